/*
 * On each request event, binds this handler to the event's session under a class resolved by name
 * and cached on first use, then registers three codecs from a static array. sendEmpty and
 * sendError answer a given event id with a TwoPartPacket: code 1 with two empty strings, or code 4
 * with two decoded constant strings.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

/**
 * Handler that binds itself to the session and registers its message codecs.
 */
public class DefaultCommandHandler extends ListFilesHandler implements ConnectionHandler2 {
	
	public void handle(RequestEvent event) {
		
		Session session = event.getSession();
		// The class lookup runs before bind, so a missing class surfaces as NoClassDefFoundError
		// and registerCodecs is never reached.
		session.bind((cachedClass == null) ? (cachedClass = loadClass(strings[2])) : cachedClass, this);
		registerCodecs(session, codecs);
		
	}
	
	protected void sendEmpty(Session session, long eventId) {
		
		new TwoPartPacket(session, eventId, 1, "", "").send();
		
	}
	
	protected void sendError(Session session, long eventId) {
		
		new TwoPartPacket(session, eventId, 4, strings[0], strings[1]).send();
		
	}
	
	/**
	 * Static, so every session receives these same codec instances rather than new ones.
	 */
	private static final ProtocolCodecType[] codecs =
			{new LongBytesCodec2(), new ArrayRecordCodec(), new RangeMessageCodec()};
	
	static Class cachedClass;
	
	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] toXorChars(String original) {
		char[] chars = original.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\035';
		}
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 'k';
				break;
			case 1:
				chars[i] ^= 'k';
				break;
			case 2:
				chars[i] ^= 'u';
				break;
			case 3:
				chars[i] ^= '\023';
				break;
			default:
				chars[i] ^= '\035';
				break;
			}
		}
		
		return new String(chars).intern();
	}
	
	private static final String strings[] = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	
}
