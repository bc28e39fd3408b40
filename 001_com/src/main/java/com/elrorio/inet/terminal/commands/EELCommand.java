/*
 * A singleton command whose execute clears the current line from the cursor's column through the
 * screen's last column, ignoring its arguments. send always emits CANONICAL_FORM, whatever
 * arguments it receives.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EELCommand implements ControlCommand {

    private static final EELCommand instance = new EELCommand();

    public static EELCommand getInstance() {
        return instance;
    }

    public static final String CANONICAL_FORM = decode("");

    private EELCommand() {
    }

    // Restores an XOR-masked string.
    private static String decode(String encoded) {
        // The key repeats every five characters: character i is XORed with key[i % 5], and
        // applying the same key again restores it.
        int[] key = {16, 6, 125, 117, 70};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        Screen screen = terminal.getScreen();
        // The cursor's current column is the start of the range, so where the cursor stands
        // decides how much of the line is cleared.
        screen.eraseLine(screen.getCursor().column(), screen.getMaxCol());
    }

    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
