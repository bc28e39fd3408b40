package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The <code>TargetedCommand</code> object is a command that carries a target.
 */
public final class TargetedCommand extends Command {

    private final Payload target;

    static Class classRef;

    private static final String[] strings = new String[] {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    /**
     * Constructs a <code>TargetedCommand</code> object for the specified <code>session</code>
     * and <code>target</code>.
     *
     * @param session session
     * @param target target
     */
    public TargetedCommand(Session session, Payload target) {
        super(session);
        Assert.notNull(target);
        this.target = target;
    }

    /**
     * Returns the target of this command.
     *
     * @return target
     */
    public Payload getTarget() {
        return target;
    }

    /**
     * Returns the name of this command.
     *
     * @return command name
     */
    public String getName() {
        return strings[1];
    }

    /**
     * Returns the parameters associated with this command, which contain the encoded target.
     *
     * @return parameter for this command
     */
    public String getParametersString() {
        return strings[0] + MessageCodec5.encode(target);
    }

    protected void accept(EventHandler handler) {
        ((TargetedCommandHandler)handler).handle(this);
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
            ((char[]) chars)[0] = (char)(chars[0] ^ 28);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            switch (i % 5) {
            case 0:
                xor = 33;
                break;
            case 1:
                xor = 122;
                break;
            case 2:
                xor = 84;
                break;
            case 3:
                xor = 10;
                break;
            default:
                xor = 28;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }

    /** The class its codecs resolve by name (lazily). */
    static Class cachedClass;
}
