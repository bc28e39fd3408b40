package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetManagerConfigurationMsg extends ManagerMsg {

	public static GetManagerConfigurationMsg createOutgoing(Session session) {
		return new GetManagerConfigurationMsg(session, new GetIdRequest(session).fire().getId());
	}

	public GetManagerConfigurationMsg(Session session, long id) {
		super(session, id);
	}

	public String getName() {
		return strings[0];
	}

	@Override
	public String getParametersString() {
		return strings[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((GetManagerConfigurationMsg$Handler) handler).handle(this);
	}

	// Resolves a class by name, reporting a missing class as NoClassDefFoundError.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5f;
		}
		return chars;
	}

	// Decodes the characters with a rotating five-value XOR key.
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 120;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 95;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static Class messageClassCache;
	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

}
