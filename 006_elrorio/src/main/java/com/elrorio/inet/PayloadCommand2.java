/*
 * Timed data command that marks itself with a fixed tag and carries a byte payload, shown as text
 * in its parameter string. It passes itself to a SecureVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class PayloadCommand2 extends AbstractTimedDataCommand {
    private final byte[] payload2;
    private static final String[] strings;
    public static final byte[] tagBytes;
    public static final String tagName;

    static {
        String[] array = new String[2];
        array[0] = decodeString(toXorChars(""));
        array[1] = decodeString(toXorChars(""));
        // strings must be assigned before the next two lines run, because tagBytes is encoded with
        // the strings[1] charset.
        strings = array;
        tagName = decodeString(toXorChars(""));
        tagBytes = StringTools.encode(tagName, strings[1]);
    }

    public PayloadCommand2(Session session, long delay, boolean schedule, byte[] payload2) {
        // Every instance passes the same shared tagBytes array to the superclass, together with
        // its delay and schedule flag.
        super(session, delay, tagBytes, schedule);
        Assert.notNull(payload2);
        // The payload must be non-null. It is stored as given, and getPayload2 returns it.
        this.payload2 = payload2;
    }

    public PayloadCommand2(Session session, long delay, boolean schedule, String text) {
        // Text is encoded with strings[1], the same charset getPayloadText decodes with, so text
        // round-trips.
        this(session, delay, schedule, StringTools.encode(text, strings[1]));
    }

    public byte[] getPayload2() {
        return payload2;
    }

    public String getPayloadText() {
        return StringTools.decode(payload2, strings[1]);
    }

    public String getParametersString() {
        // Adds strings[0] and the decoded payload after the superclass's parameter text.
        return new StringBuffer().append(super.getParametersString()).append(strings[0]).append(getPayloadText()).toString();
    }

    /**
     * The handler must be a SecureVisitor, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler visitor) {
        ((SecureVisitor) visitor).visit(this);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x10;
        return c;
    }

    private static String decodeString(char[] chars) {
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            // The XOR key is chosen by index mod 5, and the string is interned.
            chars[i] ^= i % 5 == 0 ? 0x77 : i % 5 == 1 ? 0x21 : i % 5 == 2 ? 0x75 : i % 5 == 3 ? 8 : 0x10;
        }
        return new String(chars).intern();
    }
}
