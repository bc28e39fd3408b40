/*
 * A singleton command that, on execute, calls Screen.erase with the screen's maximum row and
 * column, ignoring the arguments. send always writes CANONICAL_FORM, which decode builds once at
 * class load.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EESCommand implements ControlCommand {

    private static final EESCommand instance = new EESCommand();

    public static EESCommand getInstance() {
        return instance;
    }

    public static final String CANONICAL_FORM = decode("");

    private EESCommand() {
    }

    // Restores an XOR-masked string.
    private static String decode(String encoded) {
        // Character i is XORed with key[i % 5], so the key repeats every five characters; the same
        // operation reverses itself.
        int[] key = {55, 83, 112, 40, 14};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        Screen screen = terminal.getScreen();
        // Arguments are not read; the bounds come from the screen's own size.
        screen.erase(screen.getMaxRow(), screen.getMaxCol());
    }

    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
