package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Simple command with no arguments.
 */
public final class SimpleCommand2 extends SessionEvent {

    private static final String name = decodeString(toChars(""));

    public SimpleCommand2(Session con) {
        super(con);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler eventHandler) {
        ((SimpleCommand2Listener) eventHandler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Strings shorter than two characters get their first character masked once more
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 1:
                    key = 0x7F;
                    break;
                case 2:
                    key = 0x6D;
                    break;
                case 3:
                    key = 0x73;
                    break;
                case 4:
                    key = 0x66;
                    break;
                default:
                    key = 0x67;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }


    /** Resolves a class by name for the codecs of this message. */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /** The class its codecs resolve by name (lazily). */
    static Class cachedClass;
}
