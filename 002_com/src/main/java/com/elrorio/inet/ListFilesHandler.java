/*
 * On a request event the handler binds itself on the session under a class looked up by name and
 * registers three codecs there. visit resolves the message path through a FileResolver and sends
 * one reply keyed by the message's request id. That reply is the file entries, an empty marker or
 * an error marker. The message is marked handled on every path.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

public class ListFilesHandler extends AbstractFileEventHandler implements ConnectionHandler2, DataVisitor2 {
	private final static String className = xorDecode(toXorChars(""));
	/**
	 * One shared set of codec instances is registered on every session that handle sees.
	 */
	private final static ProtocolCodecType[] handlers = {
		new LongBytesCodec2(),
		new ArrayRecordCodec(),
		new LongIntMessageCodec()
	};
	
	static Class cachedClass;

	public void handle(RequestEvent e) {
		Session session = e.getSession();
		session.bind(cachedClass == null ? (cachedClass = loadClass( className )) : cachedClass, this);
		registerAll( session, handlers );
	}

	public void visit( HexDataMessage msg ) {
		Session session = msg.getSession();
		try {
			// Any Throwable from here on leads to the error reply, including a ClassCastException
			// if the response is not a FileListing.
			FileListing res = (FileListing) new FileResolver( session, msg.getPath() ).send().getResponse();
			FileInfo[] files = res.getFiles();
			// A null array sends the empty marker, while an empty array sends a FileSetCommand
			// with zero entries.
			if ( files != null ) {
				sendFiles( session, msg.getRequestId(), files );
			} else {
				sendEmpty( session, msg.getRequestId() );
			}
		} catch ( Throwable e ) {
			sendError( session, msg.getRequestId() );
		} finally {
      // Because this is in finally, the message is marked handled even when sendError itself
      // throws.
      msg.setHandled();
		}
	}

	protected void sendFiles( Session session, long requestId, FileInfo[] files) {
		FileEntry2[] entries = new FileEntry2[ files.length ];
		for ( int i = 0; i < entries.length; i++ ) {
			// Entries are built one for one, keeping the order of the FileInfo array.
			entries[i] = new FileEntry2( files[i] );
		}
		new FileSetCommand( session, requestId, entries ).send();
	}

	protected void sendEmpty( Session session, long requestId ) {
		// Sends code 1, while sendError sends 4, so the two replies differ only in this number.
		new SizedCommand( session, requestId, 1 ).send();
	}
	
	protected void sendError( Session session, long requestId ) {
		new SizedCommand( session, requestId, 4 ).send();
	}
	
	static Class loadClass( String name ) {
		try {
			return Class.forName( name );
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
		}
	}
	
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 59;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XORs each char in place with a key chosen by the index mod 5, then interns the
            // result.
            chars[i] ^= (i % 5 == 0 ? 21 : i % 5 == 1 ? 95 : i % 5 == 2 ? 88 : i % 5 == 3 ? 3 : 59);
        }
        return new String(chars).intern();
    }
}
