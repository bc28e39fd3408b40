package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class ShellRequest2 extends Command {

    static Class loadedClass;

    /**
     * Creates a new instance.
     */
    public ShellRequest2( Session session ) {
        super(session);
    }

    /**
     * Returns the name of this command.
     */
    public String getName() {
        return strings;
    }

    /**
     * Returns the parameters for this command.
     */
    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onShellRequest2(this);
    }

    // Resolves a class by name for the cached class reference.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String strings = decodeString(encodeChars(""));

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 101; break;
                case 1: key = 13; break;
                case 2: key = 80; break;
                case 3: key = 89; break;
                default: key = 6; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void onShellRequest2(ShellRequest2 event);
    }
}
