/*
 * Extends ResponseHandler with a session setup step and status replies carrying two text parts.
 * handle binds this object under a class loaded from strings[2] and adds two codecs. notifySuccess
 * sends a TwoPartPacket with status 0 and empty texts; notifyFailure sends status 4 with two fixed
 * texts from strings.
 */
package com.elrorio.inet;

/**
 * Registers its codecs for a session and replies to requests with status
 * packets.
 */
public class ResponseHandler2 extends ResponseHandler implements ConnectionHandler2 {

    /**
     * Shared by every session; filled in a second static block, after strings.
     */
    private static final ProtocolCodecType[] handlers2;

    static Class handlerClass;

    private static final String[] strings;

    static {
        String[] x = {
                "",
                "", "",
        };

        strings = new String[] {decodeString(decodeChars(x[0])),
                decodeString(decodeChars(x[1])), decodeString(decodeChars(x[2])), };
    }

    static {
        handlers2 = new ProtocolCodecType[] {
                new RecordCodec2(), new RangeMessageCodec() };
    }

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // The class is cached in handlerClass, so only the first call pays for Class.forName.
        session.bind(handlerClass == null
                ? (handlerClass = loadClass(strings[2]))
                : handlerClass, this);
        addCodecs(session, handlers2);
    }

    protected void notifySuccess(Session session, long id) {
        TwoPartPacket result = new TwoPartPacket(session, id,
                0, "", "");
        result.send();
    }

    protected void notifyFailure(Session session, long id) {
        // strings[1] is passed before strings[0], the reverse of the array order.
        TwoPartPacket result = new TwoPartPacket(session, id,
                4, strings[1], strings[0]);
        result.send();
    }

    /**
     * Wraps a missing class in NoClassDefFoundError with the original exception as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            final NoClassDefFoundError error = new NoClassDefFoundError();
            throw (NoClassDefFoundError) error.initCause(e);
        }
    }

    /**
     * Only a one-character input is XORed before decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] s_ = s.toCharArray();
        if (s_.length == 1) {
            s_[0] ^= 0x47;
        }
        return s_;
    }

    /**
     * XORs each char in place by position modulo 5 and interns the result.
     */
    private static String decodeString(char[] s) {
        for (int i = 0, len = s.length; i < len; i++) {
            char ch = s[i];
            int t = 0x47;
            switch (i % 5) {
                case 0:
                    t = 0x22;
                    break;
                case 1:
                    t = 0x3c;
                    break;
                case 2:
                    t = 0x25;
                    break;
                case 3:
                    t = 0x9;
                    break;
            }
            s[i] = (char) (ch ^ t);
        }
        return new String(s).intern();
    }


}
