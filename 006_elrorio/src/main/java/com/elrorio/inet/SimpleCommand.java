package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * The SimpleCommand object is a command without parameters.
 */
public final class SimpleCommand extends Command {

    static Class classRef;

    private static final String name = decodeString(toXorChars(""));

    /**
     * Constructs a SimpleCommand command for the specified
     * <code>session</code>.
     *
     * @param session session
     */
    public SimpleCommand(Session session) {
        super(session);
    }

    /**
     * Returns the name of this command.
     *
     * @return command name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the parameters associated with this command.  For
     * SimpleCommand objects, this method returns an empty string.
     *
     * @return parameter for this command
     */
    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((SimpleCommandHandler)handler).handle(this);
    }

    static Class loadClass(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
        }
        return clazz;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            ((char[]) chars)[0] = (char)(chars[0] ^ 118);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            switch (i % 5) {
            case 0:
                xor = 109;
                break;
            case 1:
                xor = 21;
                break;
            case 2:
                xor = 87;
                break;
            case 3:
                xor = 109;
                break;
            default:
                xor = 118;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }

    /** The class its codecs resolve by name (lazily). */
    static Class cachedClass;
}
