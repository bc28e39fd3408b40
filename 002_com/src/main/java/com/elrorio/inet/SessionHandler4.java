/*
 * Session handler that, on each request event, binds itself to the session under a class loaded by
 * name and then registers three codecs for that session. notifyOk and notifyFailed reply with a
 * TwoPartPacket carrying codes 2 and 4 respectively. The two replies have different first labels
 * and share labels[1] as their second part. The bound class is cached in a static field after the
 * first event.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

public class SessionHandler4 extends AbstractSessionHandler implements ConnectionHandler2 {
	public void handle(RequestEvent event) {
		Session session = event.getSession();
		// The class named by labels[2] is resolved on the first event and reused afterwards.
		session.bind(boundClass == null ? (boundClass = loadClass(labels[2])) : boundClass, this);
		registerCodecs(session, handlers);
	}

	protected void notifyOk(Session session, long requestId) {
		new TwoPartPacket(session, requestId, 2, labels[3], labels[1]).send();
	}

	protected void notifyFailed(Session session, long requestId) {
		new TwoPartPacket(session, requestId, 4, labels[0], labels[1]).send();
	}

	static final Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * A single static codec array, passed to registerCodecs for every session of every instance.
	 */
	private static final ProtocolCodecType[] handlers = {new DataMessageSerializer(), new DataPacketCodec(), new RangeMessageCodec()};
	static Class boundClass;
	private static final String[] labels = { decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")) };

	private static char[] decodeChars(String s) {
		int let;
		char[] chars = s.toCharArray();
		let = chars.length;
		if (let == 1)
			chars[0] ^= 0x25;
		return chars;
	}

	// Restores a string constant hidden by XOR with a five-value key.
	private static String decodeString(char[] chars) {
		char before;
		char[] encChars = chars;
		int enc;
		int len = encChars.length;
		// The key value is chosen by index modulo 5 and repeats every five characters.
		for (int no = 0; (enc = len) > no; no++) {
			before = encChars[no];
			switch (no % 5) {
			case 0:
				enc = 75;
				break;
			case 1:
				enc = 15;
				break;
			case 2:
				enc = 2;
				break;
			case 3:
				enc = 55;
				break;
			default:
				enc = 37;
				break;
			}
			encChars[no] = (char) (before ^ enc);
		}
		return new String(encChars).intern();
	}

}
