package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The value command.
 */
public final class ValueCommand extends SessionEvent {

    private static final String[] labels = new String[]{decodeString(toChars("")), decodeString(toChars(""))};

    private final String value;

    public ValueCommand(Session con, String value) {
        super(con);
        Assert.isValidString(value);
        this.value = value;
    }

    /**
     * Get the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[0]);
        sb.append(value);
        return sb.toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((ValueCommandListener) eventHandler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Strings shorter than two characters get their first character masked once more
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 1:
                    key = 0x3B;
                    break;
                case 2:
                    key = 0x54;
                    break;
                case 3:
                    key = 0x42;
                    break;
                case 4:
                    key = 0x28;
                    break;
                default:
                    key = 0x5F;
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
