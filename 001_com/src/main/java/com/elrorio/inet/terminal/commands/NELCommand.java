/*
 * A singleton command whose execute calls scrollUp on the screen's cursor and then moveHome,
 * ignoring its arguments. send always writes CANONICAL_FORM, decoded once at class load.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class NELCommand implements ControlCommand {

    private static final NELCommand instance = new NELCommand();

    public static NELCommand getInstance() {
        return instance;
    }

    public static final String CANONICAL_FORM = decode("");

    private NELCommand() {
    }

    // Restores an XOR-masked string.
    private static String decode(String encoded) {
        // Character i is XORed with key[i % 5], so the key cycles every five characters.
        int[] key = {59, 106, 87, 19, 62};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        // scrollUp runs before moveHome, so the cursor is placed by moveHome only after the line
        // change has been applied.
        cursor.scrollUp();
        cursor.moveHome();
    }

    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
