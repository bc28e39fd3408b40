package com.elrorio.inet;


public class ErrorReplyHandler extends RenameFileHandler implements ConnectionHandler2 {
    private static final ProtocolCodecType[] serializers;

    static {
        BaseTreeItem basicTreeItem = new BaseTreeItem();
        LongIntMessageCodec toUpperHandler = new LongIntMessageCodec();
        serializers = new ProtocolCodecType[]{basicTreeItem, toUpperHandler};
    }

    static Class handlerClass4;
    private static final String[] strings;

    static {
        String string = "";
        String string2 = "";
        String string3 = "";
        String string4 = "";
        strings = new String[]{ErrorReplyHandler.xorDecode(ErrorReplyHandler.toXorChars(string)), ErrorReplyHandler.xorDecode(ErrorReplyHandler.toXorChars(string2)), ErrorReplyHandler.xorDecode(ErrorReplyHandler.toXorChars(string3)), ErrorReplyHandler.xorDecode(ErrorReplyHandler.toXorChars(string4))};
    }

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(handlerClass4 == null ? (handlerClass4 = loadClass8(strings[0])) : handlerClass4, this);
        registerAll(session, serializers);
    }

    protected void logStarted(Session session, long ccn) {
        new DataTransferMessage(session, ccn, 0, "", "").send();
    }

    protected void logError(Session session, long ccn, Throwable cause) {
        if (cause instanceof SecurityException) {
            new DataTransferMessage(session, ccn, 3, strings[2], strings[3]).send();
        } else {
            new DataTransferMessage(session, ccn, 4, strings[1], strings[3]).send();
        }
    }

    static Class loadClass8(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 35);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length;
        for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i] ^ "\u0006\u0017]6#".charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
