/*
 * Command that carries one identifier string, checked by Assert.isValidString when it is built.
 * Its parameter string is a fixed prefix followed by the identifier, and accept dispatches it to a
 * MessageVisitor2. The static block builds two public identifier constants together with the label
 * and the prefix.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedParameterMessage extends Command {
    private final String identifier;

    public NamedParameterMessage(Session binding, String identifier) {
        super(binding);
        // Rejects identifiers that Assert.isValidString refuses, so the stored identifier is never
        // null once construction succeeds.
        Assert.isValidString(identifier);
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return label;
    }

    public String getParametersString() {
        // param is the fixed prefix resolved in the static block, and the identifier is appended
        // as it is.
        return param + identifier;
    }

    protected void accept(EventHandler visitor) {
        ((MessageVisitor2)visitor).visit(this);
    }

    /**
     * A missing class is reported as NoClassDefFoundError with its cause and thrown through
     * sneakyThrow so no checked exception is declared.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static char[] maskedChars(String s) {
        // Applies XOR with 0x23 only when the string has exactly one character.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String unmask(char[] chars) {
        // Keys repeat every five positions, chosen by index modulo 5, and the final string is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets any throwable escape unchecked; the return type only allows throw
        // sneakyThrow(...) at the call site.
        throw (T) thrown;
    }

    static Class classRef;
    /**
     * Public constants assigned in the static block below, so they are set once the class has
     * initialized.
     */
    public static final String PRIMARY_IDENTIFIER;
    public static final String SECONDARY_IDENTIFIER;
    private static final String[] strings;

    static {
        // The final fields are assigned here before strings, and the label and param initializers
        // must stay after this block because static initialization runs in textual order; moved
        // above it, they would read a null array and class initialization would fail.
        String[] values = new String[2];
        SECONDARY_IDENTIFIER = unmask(maskedChars(""));
        PRIMARY_IDENTIFIER = unmask(maskedChars(""));
        values[0] = unmask(maskedChars(""));
        values[1] = unmask(maskedChars(""));
        strings = values;
    }

    /**
     * Index 0 holds the command label and index 1 holds the prefix used in getParametersString.
     */
    private final static String label = strings[0];
    private final static String param = strings[1];

    /** The class its codecs resolve by name (lazily). */
    static Class cachedClass;
}
