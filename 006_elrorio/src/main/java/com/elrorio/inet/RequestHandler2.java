package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

public class RequestHandler2 extends SessionHandler2 implements ConnectionHandler2 {

	private static final ProtocolCodecType[] codecs = {
			new DataMessageCodec(),
			new LongIntMessageCodec()
	};

	static Class handlerClass;

	private static final String className = decode(toXorChars(""));

	public void handle(RequestEvent event) {
		Session session = event.getSession();
		session.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, this);
		registerAll(session, codecs);
	}

	protected void sendNotification(Session session, long id) {
		new DataTransferMessage(session, id, 0, "", "").send();
	}

	
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '{';
		}
		return chars;
	}

	private static String decode(char[] s) {
		int len = s.length;
		for(int i = 0; len > i; i++) {
			s[i] ^= switch(i % 5) {
				case 0  -> 'k';
				case 1  -> '\\';
				case 2  -> 'T';
				case 3  -> ';';
				case 4  -> '{';
				default -> '\u0000';
			};
		}
		return new String(s).intern();
	}
}
