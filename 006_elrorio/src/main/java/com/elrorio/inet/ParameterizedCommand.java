/*
 * A command with no fields of its own. Its name and parameter text come from a two-entry table,
 * with the inherited id appended to the parameters, and visiting handlers are cast to
 * CommandVisitor3.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class ParameterizedCommand extends Command {

    private static final String[] strings;

    static {
        String[] sa = new String[2];
        sa[0] = decodeStrings(toMaskedChars(""));
        sa[1] = decodeStrings(toMaskedChars(""));
        strings = sa;
    }

    public ParameterizedCommand(Session session) {
        super(session);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The parameter text is table entry 0 followed by the id, so an id of 42 appends "42".
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * A handler that is not a CommandVisitor3 raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandVisitor3) handler).visit(this);
    }

    /**
     * Only a one-char input is XORed, with 'l'; otherwise the chars are returned as they are.
     */
    private static char[] toMaskedChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ 'l');
        }
        return cArray;
    }

    // XOR-decodes an obfuscated string literal with a five-key cycle
    private static String decodeStrings(char[] cArray) {
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char[] cArray2 = cArray;
            int n3 = n2;
            cArray2[n3] = (char) (cArray2[n3] ^ (char) (n2 % 5 == 0 ? 105 : (n2 % 5 == 1 ? 61 : (n2 % 5 == 2 ? 80 : (n2 % 5 == 3 ? 54 : 108)))));
            ++n2;
            n = cArray.length;
        }
        return new String(cArray).intern();
    }
}
