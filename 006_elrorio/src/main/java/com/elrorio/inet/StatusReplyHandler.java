/*
 * Binds itself to a session for one class loaded by name and registers two shared protocol codecs
 * when a request event arrives. sendSuccess and sendFailure build the replies as
 * DataTransferMessage: status 0 with two empty texts, or status 4 with texts from table entries 1
 * and 2.
 */
package com.elrorio.inet;

public class StatusReplyHandler extends CommandRequestHandler implements ConnectionHandler2 {

    private static final ProtocolCodecType[] handlers;
    static Class eventClass;
    private static final String[] strings;

    static {
        String[] sa = new String[3];
        sa[0] = decodeChars(toXorChars(""));
        sa[1] = decodeChars(toXorChars(""));
        sa[2] = decodeChars(toXorChars(""));
        strings = sa;
        // These codec instances are shared by every session that registers them.
        handlers = new ProtocolCodecType[]{new TimedBlobCodec(), new LongIntMessageCodec()};
    }

    public void handle(RequestEvent e) {
        Session session = e.getSession();
        // Loads the class only on first use and caches it; a missing class raises
        // NoClassDefFoundError.
        session.bind(null == eventClass ? (eventClass = StatusReplyHandler.loadBoundClass(strings[0])) : eventClass, this);
        this.registerAll(session, handlers);
    }

    protected void sendSuccess(Session session, long commandId) {
        new DataTransferMessage(session, commandId, 0, "", "").send();
    }

    /**
     * No cause is passed in, so every failure gets the same status 4 and the same two texts.
     */
    protected void sendFailure(Session session, long commandId) {
        new DataTransferMessage(session, commandId, 4, strings[1], strings[2]).send();
    }

    /**
     * Converts ClassNotFoundException into an unchecked NoClassDefFoundError, with the original as
     * its cause.
     */
    static Class loadBoundClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ 'u');
        }
        return cArray;
    }

    // XOR-decodes an obfuscated string literal with a five-key cycle
    private static String decodeChars(char[] cArray) {
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char[] cArray2 = cArray;
            int n3 = n2;
            cArray2[n3] = (char) (cArray2[n3] ^ (char) (n2 % 5 == 0 ? 119 : (n2 % 5 == 1 ? 87 : (n2 % 5 == 2 ? 39 : (n2 % 5 == 3 ? 61 : 117)))));
            ++n2;
            n = cArray.length;
        }
        return new String(cArray).intern();
    }
}
