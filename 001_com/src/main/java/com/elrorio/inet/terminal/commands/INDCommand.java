/*
 * A singleton command whose execute delegates to the cursor's scrollUp, ignoring its arguments.
 * send always writes CANONICAL_FORM, which is decoded once at class load by the XOR helper.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class INDCommand implements ControlCommand {

    private static final INDCommand instance = new INDCommand();

    public static INDCommand getInstance() {
        return instance;
    }

    public static final String CANONICAL_FORM = decode("");

    private INDCommand() {
    }

    // Restores an XOR-masked string.
    private static String decode(String encoded) {
        // Character i is XORed with key[i % 5]; the mask repeats every five characters.
        int[] key = {90, 74, 37, 56, 49};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        // All movement and scrolling behaviour lives in Screen.Cursor.scrollUp.
        terminal.getScreen().getCursor().scrollUp();
    }

    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
