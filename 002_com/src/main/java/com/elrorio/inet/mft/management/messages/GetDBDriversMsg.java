package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDBDriversMsg extends ManagerMsg {

	private static final String parametersTag = decode(unmask(""));

	private static final String nameTag = decode(unmask(""));

	public static GetDBDriversMsg createOutgoing(Session session) {
		return new GetDBDriversMsg(session, (new GetIdRequest(session)).fire().getId());
	}
	
	public GetDBDriversMsg(Session session, long id)
	{
		super(session, id);
	}	

	public String getName() {
		return nameTag;
	}
	
	public String getParametersString()
	{
		return (new StringBuffer()).append(parametersTag).append(id).toString();
	}

	protected void accept(EventHandler eventHandler)
	{
		((GetDBDriversMsg$Handler) eventHandler).handle(this);
	}

	// Decodes the XOR-masked string constants.
	private static char[] unmask(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5c;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 11;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
