/*
 * Binds this handler on each session under one class named by the third decoded string, and adds
 * FileDataCodec and RangeMessageCodec. sendMode sends a TwoPartPacket built from the mode value,
 * the fixed value 8, and the second and then the first decoded string. The bound class is resolved
 * lazily and cached for later sessions.
 */
package com.elrorio.inet;

public class ModeCommandHandler extends ReadHandler implements ConnectionHandler2 {

    private static final MessageCodec7 protocols[];
    /**
     * Stays null until the first RequestEvent resolves encodedStrings[2].
     */
    static Class boundClassD;
    private static final String encodedStrings[];

    public ModeCommandHandler() {
    }

    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        session.bind(boundClassD == null ? (boundClassD = classForName(encodedStrings[2])) : boundClassD, this);
        addListeners(session, protocols);
    }

    protected void sendMode(Session ctx, long mode) {
        (new TwoPartPacket(ctx, mode, 8, encodedStrings[1], encodedStrings[0])).send();
    }

    static {
        // Element order matters: index 2 names the bound class, while indexes 1 and 0 are passed
        // to sendMode in that order.
        encodedStrings = (new String[] { decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")) });
    }

    static {
        // Created once at class load and shared by every session this handler serves.
        protocols = (new MessageCodec7[] { new FileDataCodec(), new RangeMessageCodec() });
    }

    static Class classForName(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(x);
        }
        return clazz;
    }

    // Applies the single-character XOR step used for short strings.
    private static char[] toCharArray(String s) {
        // Only a one-character input is altered; longer inputs reach decode unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '"');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character rolling key.
    private static String decode(char[] chars) {
        // The array is changed in place, with the key chosen by i % 5; for example, index 3 is
        // XORed with 'W'.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (c ^ 'L');
                    break;

                case 1:
                    chars[i] = (char) (c ^ '\r');
                    break;

                case 2:
                    chars[i] = (char) (c ^ '#');
                    break;

                case 3:
                    chars[i] = (char) (c ^ 'W');
                    break;

                default:
                    chars[i] = (char) (c ^ '"');
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
