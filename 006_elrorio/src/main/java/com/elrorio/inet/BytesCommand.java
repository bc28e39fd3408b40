/*
 * A command that carries a byte payload bound to a session. It can be built from text, encoded
 * with the charset named in its static string table, and read back as text with that same entry.
 * The static block fills the table once at class load through toXorChars and decryptString.
 * getName, getParametersString and the text methods all read from that table. accept casts the
 * handler to Handler and dispatches to it, so callers must pass a Handler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class BytesCommand extends Command {

    private final byte[] data;

    private static final String[] strings;

    static {
        String[] chars = {"", "", "", ""};
        strings = new String[chars.length];
        for (int i = 0; i < chars.length; ++i) {
            strings[i] = decryptString(toXorChars(chars[i]));
        }
    }

    public BytesCommand(Session session, byte[] data) {
        super(session);
        // A null payload is rejected at construction, so getData and getText never see null; the
        // array is stored as given, not copied.
        Assert.notNull(data);
        this.data = data;
    }

    public BytesCommand(Session session, String str) {
        // Encoding here and decoding in getText use the same table entry, so text built this way
        // comes back equal for characters that charset can represent.
        this(session, StringTools.encode(str, strings[2]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[2]);
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // The parameter text is a table prefix, the inherited id, a second table entry, then the
        // payload decoded anew on each call.
        StringBuffer params = new StringBuffer(strings[1]).append(id).append(strings[0]);
        params.append(getText());
        return params.toString();
    }

    /**
     * A handler that does not implement Handler fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).visit(this);
    }

    /** Receives SSH_MSG_SERVICE_ACCEPT. */
    public interface Handler extends EventHandler {
        void visit(BytesCommand command);
    }

    /**
     * Only a one-character input has its char XORed with 115; inputs of any other length pass
     * through unchanged, and toCharArray gives a fresh array, so the source string is untouched.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 115;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by its index modulo 5, so indexes 0
     * and 5 share a key; an empty array yields an empty string, and the result is interned.
     */
    private static final String decryptString(char[] chars) {
        int i1 = chars.length;
        char[] chars1 = chars;
        int i2 = 0;
        while ((i1 = i1) > i2) {
            label0:
            {
                int i3 = i2 % 5;
                switch ((i3)) {
                    case (0):
                        int i4 = 120;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (1):
                        i4 = 92;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (2):
                        i4 = 20;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (3):
                        i4 = 77;
                        chars1[i2] ^= (char) i4;
                        break;
                    default:
                        i4 = 115;
                        chars1[i2] ^= (char) i4;

                }
            }
            i2++;
        }
        return new String(chars1).intern();
    }
}
