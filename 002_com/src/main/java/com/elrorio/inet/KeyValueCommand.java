/*
 * Command holding a string key and a string value, both of which must be non-null. The key can be
 * left out, in which case it becomes empty. getParametersString shows the key and value after
 * fixed labels, and accept passes the command to a KeyValueCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class KeyValueCommand extends Command {

    private final String value;
    private final String key;
    static Class classRef;
    private static final String strings[];

    static {
        String decoded[] = new String[3];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        strings = decoded;
    }

    /**
     * The value comes before the key in this argument list, the reverse of the field order in
     * getParametersString.
     */
    public KeyValueCommand(Session session, String value, String key) {
        super(session);
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(value);
        this.value = value;
    }

    public KeyValueCommand(Session session, String value) {
        // Uses an empty key.
        this(session, value, "");
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        return (new StringBuffer()).append(strings[0]).append(key)
                .append(strings[1]).append(value).toString();
    }

    protected void accept(EventHandler handler) {
        ((KeyValueCommandHandler) handler).handle(this);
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
            chars[0] ^= 24;
        return chars;
    }

    // Reverses the XOR string obfuscation with a five-value key.
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= i % 5 <= 1 ? i % 5 != 0 ? 117 : 109 : i % 5 <= 2 ? 122 : i % 5 != 3 ? 24 : 67;
        return (new String(chars)).intern();
    }
}
