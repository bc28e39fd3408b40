/*
 * Sets up a session for a request event by binding this handler to it under a class looked up by
 * name, then registering three codecs on it. It also reports channel failures to the peer as
 * TwoPartPacket messages. sendFailure sends code 3 with one message when the cause is a
 * HandleException and code 4 with another message for any other cause. Both packets carry the same
 * second string. The string table and the codec array are built once in the static initializer and
 * shared by every instance.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ChannelErrorHandler extends UploadHandler implements ConnectionHandler2 {

    private static final String[] STRINGS;
    private static final ProtocolCodecType[] handlers3;
    static Class bindingClass;

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // The binding class is looked up from STRINGS[3] on the first call and cached in
        // bindingClass. The same static handlers3 array goes to every session, so the three codec
        // instances are shared across all sessions.
        session.bind(bindingClass == null ? (bindingClass = loadClass18(STRINGS[3])) : bindingClass, this);
        registerCodecs(session, handlers3);
    }

    /**
     * A null cause is not an instance of HandleException, so it falls into the code 4 branch. Each
     * packet is built and sent right away, and nothing is returned to the caller.
     */
    protected void sendFailure(Session session, long recipientChannel, Throwable cause) {
        if (cause instanceof HandleException) {
            (new TwoPartPacket(session, recipientChannel, 3, STRINGS[1], STRINGS[0])).send();
        } else {
            (new TwoPartPacket(session, recipientChannel, 4, STRINGS[2], STRINGS[0])).send();
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause, so
     * handle needs no checked exception.
     */
    static Class loadClass18(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-char input is changed here: its char is XORed with the key that decode uses at
     * index 4.
     */
    private static char[] xorSeed(String seed) {
        char[] chars = seed.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decode(char[] chars) {
        // work and idx are just aliases of buffer and i. Each char is XORed in place with a key
        // picked by index modulo 5, and the result is interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] work = buffer;
            int idx = i;
            char decoded = work[idx];
            switch (i % 5) {
                case 0:
                    buffer[idx] = (char) (decoded ^ 92);
                    break;
                case 1:
                    buffer[idx] = (char) (decoded ^ 20);
                    break;
                case 2:
                    buffer[idx] = (char) (decoded ^ 35);
                    break;
                case 3:
                    buffer[idx] = (char) (decoded ^ 98);
                    break;
                default:
                    buffer[idx] = (char) (decoded ^ 4);
                    break;
            }
        }

        return new String(buffer).intern();
    }

    static {
        // The code uses these by fixed index: 0 is the shared second part of failure packets, 1
        // and 2 are the failure messages, and 3 is the binding class name. Reordering them changes
        // what each one means.
        STRINGS = new String[]{decode(xorSeed("")), decode(xorSeed("")), decode(xorSeed("")), decode(xorSeed(""))};
        handlers3 = new ProtocolCodecType[]{new ResultRecordCodec(), new FileDataCodec(), new RangeMessageCodec()};
    }
}
