/*
 * Command holding a key and a value that must both pass isValidString. Its name is a constant
 * computed at class load, and accept passes the command to a NamedStringCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class NamedStringCommand extends Command {

    private final String value;
    private final String key;
    static Class classRef;
    /**
     * Computed once when the class loads and returned by every getName call.
     */
    private static final String string = decodeString(decodeChars(""));

    public NamedStringCommand(Session session, String key, String value) {
        super(session);
        // The key is checked before the value, so when both are invalid the key's failure is the
        // one reported.
        Assert.isValidString(key);
        this.key = key;
        Assert.isValidString(value);
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return string;
    }

    public String getParametersString() {
        // Returns a fixed literal; neither the key nor the value appears in it.
        return "";
    }

    protected void accept(EventHandler handler) {
        ((NamedStringCommandHandler) handler).handle(this);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException
            // attached as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 65;
        return chars;
    }

    // Reverses the XOR string obfuscation with a five-value key.
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= i % 5 <= 1 ? i % 5 != 0 ? 37 : 72 : i % 5 <= 2 ? 117 : i % 5 != 3 ? 65 : 100;
        return (new String(chars)).intern();
    }
}
