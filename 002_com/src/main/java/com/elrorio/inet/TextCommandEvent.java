package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying the text of a text command.
 */
public final class TextCommandEvent extends Command {
    
    private static final String[] strings;
    static Class cachedClass;
    private final String text;
    
    /**
     * Creates the event.
     * 
     * @param from
     *      the session the event belongs to
     * @param text
     *      the text of the event (required)
     */
    public TextCommandEvent(Session from, String text) {
        super(from);
        Assert.notNull(text);
        this.text = text;
    }
    
    /**
     * Returns the text of this event.
     *  
     * @return
     *      the text of this event, never <tt>null</tt>
     */
    public String getText() {
        return text;
    }

    public String getName() {
        return strings[0];
    }
    
    protected void accept(EventHandler handler) {
        ((TextCommandListener) handler).onTextCommand(this);
    }

    public String getParametersString() {
        return strings[1] + text;
    }

    // Loads a class by name, used to fill the cached class
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes a string constant
    private static String xorToString(char[] chars) {
        int length = chars.length;

        int i;
        for (i = 0; length > i; ++i) {
            switch (i % 5) {
            case 0:
                chars[i] = (char) (chars[i] ^ 15);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 112);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 6);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 115);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 33);
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharArrayXor(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '!';
        }

        return charArray;
    }

    static {
        String[] array = new String[2];
        array[0] = xorToString(toCharArrayXor(""));
        array[1] = xorToString(toCharArrayXor(""));
        strings = array;
    }
}
