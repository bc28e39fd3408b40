/*
 * On each RequestEvent, binds this handler on the session under one lazily resolved class and adds
 * a single LongIntMessageCodec. handleKeepAlive then answers a ChunkEvent by sending a
 * SizedCommand built from the event's level and the fixed value 8. The event is marked handled
 * only after that send.
 */
package com.elrorio.inet;

public class KeepAliveCommandHandler extends AbstractFileEventHandler implements ConnectionHandler2 {

    private static final MessageCodec7 protocols[];
    /**
     * Stays null until the first RequestEvent resolves encodedName. Later sessions reuse the
     * cached Class.
     */
    static Class boundClass;
    private static final String encodedName;

    public KeepAliveCommandHandler() {
    }

    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        session.bind(boundClass == null ? (boundClass = classForName(encodedName)) : boundClass, this);
        addListeners(session, protocols);
    }

    public void handleKeepAlive(ChunkEvent evt) {
        Session ctx = evt.getSession();
        long level = evt.getLevel();
        // If sending throws, setHandled below is skipped, because no finally block guards it.
        sendKeepAlive(ctx, level);
        evt.setHandled();
    }

    protected void sendKeepAlive(final Session ctx, long level) {
        (new SizedCommand(ctx, level, 8)).send();
    }

    static {
        // Decoded at class load, before any handle call can read it.
        encodedName = decodeString(decodeChars(""));
    }

    static {
        protocols = (new MessageCodec7[] { new LongIntMessageCodec() });
    }

    static Class classForName(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException x) {
            // The cause is kept on the unchecked error, so a missing class shows why it failed.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(x);
        }
        return clazz;
    }

    // Applies the single-character XOR step used for short strings.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'i');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character rolling key.
    private static String decodeString(char[] encoded) {
        // Works in place with the key picked by i % 5; for example, index 6 gives 1 and is XORed
        // with the tab character.
        for (int i = 0, len = encoded.length; i < len; i++) {
            char c = encoded[i];
            switch (i % 5) {
                case 0:
                    encoded[i] = (char) (c ^ 'T');
                    break;

                case 1:
                    encoded[i] = (char) (c ^ '\t');
                    break;

                case 2:
                    encoded[i] = (char) (c ^ '"');
                    break;

                case 3:
                    encoded[i] = (char) (c ^ '#');
                    break;

                default:
                    encoded[i] = (char) (c ^ 'i');
                    break;
            }
        }
        return (new String(encoded)).intern();
    }
}
