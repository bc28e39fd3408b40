package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The text command.
 */
public final class TextCommand2 extends SessionEvent {
    static Class handlerClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


    private static final String[] labels = new String[]{decodeString(toChars("")), decodeString(toChars(""))};

    private final String text;

    public TextCommand2(Session con, String text) {
        super(con);
        Assert.isValidString(text);
        this.text = text;
    }

    /**
     * Get the text.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[0]);
        sb.append(text);
        return sb.toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((TextCommand2Listener) eventHandler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Strings shorter than two characters get their first character masked once more
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 1:
                    key = 0x7B;
                    break;
                case 2:
                    key = 0x29;
                    break;
                case 3:
                    key = 0x5D;
                    break;
                case 4:
                    key = 0x56;
                    break;
                default:
                    key = 0x4D;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

}
