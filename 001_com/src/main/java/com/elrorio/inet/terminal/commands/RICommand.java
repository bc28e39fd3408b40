/*
 * A singleton command whose execute calls scrollDown on the screen's cursor, ignoring its
 * arguments. send always writes CANONICAL_FORM, decoded once at class load by the XOR helper.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class RICommand implements ControlCommand {

    private static final RICommand instance = new RICommand();

    public static RICommand getInstance() {
        return instance;
    }

    private RICommand() {
    }

    public static final String CANONICAL_FORM = decode("");

    public static boolean enabled;

    // Restores an XOR-masked string.
    private static String decode(String encoded) {
        // Character i is XORed with key[i % 5]; applying the same mask again returns the input.
        int[] key = {54, 81, 47, 100, 47};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        // Mirrors INDCommand, which calls scrollUp on the same cursor.
        cursor.scrollDown();
    }

    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
