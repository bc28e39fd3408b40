/*
 * Carries a line of command text for a session as a Command event. It reports a fixed name and a
 * parameter string built from that text, and passes itself to a CommandVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent extends Command {
    private final String text;
    /**
     * Filled once at class load by passing each entry through toXorChars and then xorDecode. Entry
     * 0 is the event name and entry 1 is the prefix placed before the text.
     */
    private static final String[] strings;

    static {
        String[] array = new String[2];
        array[0] = xorDecode(toXorChars(""));
        array[1] = xorDecode(toXorChars(""));
        strings = array;
    }

    static Class classRef;

    /**
     * Looks up a class by name and rethrows a ClassNotFoundException as a NoClassDefFoundError,
     * keeping the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public CommandEvent(Session session, String text) {
        super(session);
        // The text must be non-null, so getText and getParametersString always work on a real
        // string.
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[1]).append(text).toString();
    }

    /**
     * The handler must implement CommandVisitor; any other EventHandler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler visitor) {
        ((CommandVisitor) visitor).visit(this);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x16;
        return c;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5, then interns the result. For
     * example, index 7 uses the index-2 key 0x47.
     */
    private static String xorDecode(char[] chars) {
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            chars[i] ^= i % 5 == 0 ? 0x54 : i % 5 == 1 ? 0xa : i % 5 == 2 ? 0x47 : i % 5 == 3 ? 0xb : 0x16;
        }
        return new String(chars).intern();
    }
}
