package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ExecRequest extends Command {

    /**
     * Creates a new instance.
     * @param session
     * @param command  the command name.
     */
    public ExecRequest( Session session, String command ) {
        super(session);
        Assert.isValidString(command);
        this.argument = command;
    }

    /**
     * Returns the command.
     */
    public String getArgument() {
        return argument;
    }

    /**
     * Returns the name of this command.
     */
    public String getName() {
        return strings[0];
    }

    /**
     * @see #getArgument()
     */
    public String getParametersString() {
        return strings[1] + argument;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onExecRequest(this);
    }

    public interface Handler extends EventHandler {
        void onExecRequest(ExecRequest request);
    }

    // Resolves a class by name for the cached class reference.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public static final String EMPTY_NAME = "";

    public static final String EMPTY_VALUE = "";

    private final String argument;

    static Class loadedClass;

    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
    };

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 108; break;
                case 1: key = 95; break;
                case 2: key = 57; break;
                case 3: key = 110; break;
                default: key = 2; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** The class its codecs resolve by name (lazily). */
    static Class cachedClass;
}
