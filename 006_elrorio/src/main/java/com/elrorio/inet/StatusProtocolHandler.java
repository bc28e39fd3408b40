package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

public class StatusProtocolHandler extends SessionBindHandler implements ConnectionHandler2 {
    private static final ProtocolCodecType[] codecs = new ProtocolCodecType[] {
        new MessageCodecA(),
        new LongIntMessageCodec(),
    };

    /**
     * Binds this handler to the session of the event and registers the codecs.
     *
     * @param evt the request event
     */
    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        session.bind((null != cachedClass)?cachedClass:(cachedClass=loadClass(strings[2])), this);
        registerAll(session, codecs);
    }

    /**
     * Sends a message with code 8 for the given id.
     *
     * @param session the session to receive the message
     * @param id the id to send
     */
    protected void sendWithCode(Session session, long id) {
        new DataTransferMessage(session, id, 0x08, strings[1], strings[0]).send();
    }

    private final static String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    static Class cachedClass;
    static Class loadClass(String x0) {
        try {
            Class x1 = Class.forName(x0);
            return x1;
        }
        catch (ClassNotFoundException x1) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
        }
    }

    private static char[] decodeChars(String str)
    {
        int bias = 0x4f;
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= bias;
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        String result;
        while (true) {
            for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 79 : i % 5 == 3 ? 119 : i % 5 == 2 ? 18 : i % 5 == 1 ? 94 : 72);
            result = new String(chars).intern();
            return result;
        }
    }

}
