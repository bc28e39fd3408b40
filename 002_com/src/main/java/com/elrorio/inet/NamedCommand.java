/*
 * A session-bound Command that carries a name, upper-cased once in the constructor and exposed
 * through getIdentifier. getParametersString puts a fixed string from the static table in front of
 * that identifier, and getName returns another entry of the same table. accept hands the command
 * to a CommandHandler, and the static block fills the string table when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.console.CommandHandler;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedCommand extends Command {
    private final String identifier;

    public NamedCommand(Session session, String name) {
        super(session);
        Assert.notNull(name);
        // A null name is rejected by Assert.notNull first. toUpperCase follows the default
        // locale's rules, so a name such as "list" is stored as "LIST".
        this.identifier = name.toUpperCase();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(identifier)
                .toString();
    }

    /**
     * Any handler passed here must be a CommandHandler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandHandler) handler)
                .handle(this);
    }

    private static final String[] strings;

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1b;
        return chars;
    }

    // Reverses the XOR mask applied to embedded strings.
    private static String unmaskString(char[] chars) {
        int length = 0;
        length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ "\u001f\"#,\u001b"
                    .charAt(i % "\u001f\"#,\u001b".length()));
        }
        return new String(chars).intern();
    }

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(null)
                        .initCause(ex);
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable t) throws T {
        throw (T) t;

    }

    static {
        strings = new String[2];
        strings[0] = unmaskString(toMaskedChars(""));
        strings[1] = unmaskString(toMaskedChars(""));
    }

    static Class cachedClass;
}
