/*
 * Answers write requests. On a RequestEvent, handle binds the session to a class loaded by name
 * and registers two codecs. onDataChunk then writes each chunk's data at its offset, through the
 * stream a TransformFactory yields for the session and checksum. It replies with a SizedCommand
 * for the request id, carrying 0 on success or 4 on failure.
 */
package com.elrorio.inet;

/**
 * Handles SFTP write requests: writes the chunk at its offset into the open file the handle names.
 */
public class CommandRequestHandler extends AccountBinding implements DataChunkHandler, ConnectionHandler2 {
	public void handle(RequestEvent event) {
		Session session = event.getSession();
		// The class is loaded by name on the first call and kept in the static boundClass, so
		// later sessions reuse it.
		session.bind(boundClass == null ? (boundClass = loadClass(encodedClassName)) : boundClass, this);
		registerAll(session, handlers);
	}

	public void onDataChunk(DataChunk command) {
		Session session = command.getSession();
		try {
			((RemoteFileStream) new TransformFactory(session, command.getChecksum()).create().getHandler()).write(command.getOffset(), command.getData());
			sendSuccess(session, command.getRequestId());
		} catch (Throwable t) {
			sendFailure(session, command.getRequestId());
		} finally {
			command.setHandled();
		}
	}

	protected void sendSuccess(Session session, long requestId) {
		new SizedCommand(session, requestId, 0).send();
	}

	protected void sendFailure(Session session, long requestId) {
		new SizedCommand(session, requestId, 4).send();
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError with the lookup exception as its cause.
	 */
	static final Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static final ProtocolCodecType[] handlers = { new TimedBlobCodec(), new LongIntMessageCodec()};
	static Class boundClass;
	private static final String encodedClassName;
	static {
		encodedClassName = decodeString(decodeChars(""));
	}


	private static char[] decodeChars(String s) {
		int let;
		char[] chars = s.toCharArray();
		let = chars.length;
		if (let == 1)
			chars[0] ^= 0x46;
		return chars;
	}

	// Restores a string constant hidden by XOR with a five-value key.
	private static String decodeString(char[] chars) {
		char before;
		char[] encChars = chars;
		int enc;
		int len = encChars.length;
		for (int no = 0; (enc = len) > no; no++) {
			before = encChars[no];
			switch (no % 5) {
			case 0:
				enc = 115;
				break;
			case 1:
				enc = 82;
				break;
			case 2:
				enc = 25;
				break;
			case 3:
				enc = 65;
				break;
			default:
				enc = 70;
				break;
			}
			encChars[no] = (char) (before ^ enc);
		}
		return new String(encChars).intern();
	}

}
