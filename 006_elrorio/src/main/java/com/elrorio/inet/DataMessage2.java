/*
 * Command that carries raw bytes under a per-session id. The text constructor encodes with the
 * strings[0] charset and getDecodedText decodes with the same entry, so text round-trips. The
 * parameter string shows the id and the decoded text.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataMessage2 extends AbstractCommand {
    private final byte[] data;
    private static final String[] strings;

    static {
        String[] array = new String[4];
        array[0] = xorDecode(toXorChars(""));
        array[1] = xorDecode(toXorChars(""));
        array[2] = xorDecode(toXorChars(""));
        array[3] = xorDecode(toXorChars(""));
        strings = array;
    }

    public DataMessage2(Session session, long id, byte[] data) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
    }

    public DataMessage2(Session session, String text) {
        // The id comes from nextId(session), so messages built from text take the next number in
        // that session's sequence.
        this(session, nextId(session), StringTools.encode(text, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getDecodedText() {
        // Decodes the stored bytes again on every call; no decoded text is cached.
        return StringTools.decode(data, strings[0]);
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // Layout is strings[1], the id, strings[2], then the decoded payload.
        return new StringBuffer().append(strings[1]).append(id).append(strings[2]).append(getDecodedText()).toString();
    }

    /**
     * The handler must implement DataMessage2.Handler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler visitor) {
        ((Handler) visitor).visit(this);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x79;
        return c;
    }

    private static String xorDecode(char[] chars) {
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            // The XOR key is chosen by index mod 5, and the string is interned.
            chars[i] ^= i % 5 == 0 ? 3 : i % 5 == 1 ? 0x47 : i % 5 == 2 ? 0x5a : i % 5 == 3 ? 0x35 : 0x79;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void visit(DataMessage2 event);
    }
}
