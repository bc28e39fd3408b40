package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

import com.elrorio.util.event.HandleException;

public class ErrorAwareHandler extends FileWriteHandler implements ConnectionHandler2 {

	private static final ProtocolCodecType[] codecs = {
			new IdDataCodec(),
			new LongIntMessageCodec()
	};

	static Class handlerClass;

	private static final String[] encodedStrings = {
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars(""))
	};


	public void handle(RequestEvent event) {
		Session session = event.getSession();
		session.bind(handlerClass == null ? (handlerClass = loadClass(encodedStrings[3])) : handlerClass, this);
		registerAll(session, codecs);
	}

	protected void sendStatus(Session session, long id) {
		new DataTransferMessage(session, id, 0, "", "").send();
	}

	protected void sendError(Session session, long id, Throwable e) {
		if(e instanceof HandleException) {
			new DataTransferMessage(session, id, 3, encodedStrings[2], encodedStrings[0]).send();
		} else {
			new DataTransferMessage(session, id, 4, encodedStrings[1], encodedStrings[0]).send();
		}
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
			chars[0] ^= '\u0018';
		}
		return chars;
	}

	private static String decode(char[] s) {
		int len = s.length;
		for(int i = 0; len > i; i++) {
			s[i] ^= switch(i % 5) {
				case 0  -> '[';
				case 1  -> '\u0016';
				case 2  -> 'T';
				case 3  -> '&';
				case 4  -> '\u0018';
				default -> '\u0000';
			};
		}
		return new String(s).intern();
	}
}
