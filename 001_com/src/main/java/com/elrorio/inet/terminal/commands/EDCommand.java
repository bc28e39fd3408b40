/*
 * A singleton control command that erases parts of the terminal's screen on execute and writes
 * itself back to the terminal as text on send. execute treats a null or empty argument list as a
 * single selector 0, and otherwise runs eraseInDisplay once per argument in order. send emits
 * CANONICAL_FORM when there are no arguments. With arguments it builds introducer, then the
 * arguments joined by semicolons, then a closing 'J'. Both strings are produced once, at class
 * load, by the XOR decode helper.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EDCommand implements ControlCommand {

    private static final EDCommand instance = new EDCommand();

    public static EDCommand getInstance() {
        return instance;
    }

    public static final String CANONICAL_FORM = decode("");

    private EDCommand() {
    }

    private static final String introducer = decode("");

    // Restores an XOR-masked string.
    private static String decode(String encoded) {
        // Each character at index i is XORed with key[i % 5], so the key repeats every five
        // characters; for example, index 7 uses key[2]. XOR with the same key restores the input,
        // and the result is interned.
        int[] key = {3, 112, 49, 126, 30};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        // No arguments behaves exactly like an explicit single 0.
        if (args == null || args.length == 0) {
            eraseInDisplay(0, terminal);
        } else {
            // Arguments are applied one after another, so {1, 2} first calls erase(1, 1) and then
            // the no-argument erase.
            for (int i = 0; i < args.length; i++) {
                eraseInDisplay(args[i], terminal);
            }
        }
    }

    public void send(int[] args, Terminal terminal) {
        if (args == null || args.length == 0)
            terminal.send(CANONICAL_FORM);
        else {
            // Example: args {1, 2} yields introducer + "1;2J"; the loop adds a semicolon only
            // between values, never after the last.
            StringBuffer sb = new StringBuffer(introducer);
            for (int i = 0; i < args.length; i++) {
                sb.append(args[i]);
                if (i < args.length - 1)
                    sb.append(';');
            }
            sb.append('J');
            terminal.send(sb.toString());
        }
    }

    private void eraseInDisplay(int eraserType, Terminal terminal) {
        Screen screen = terminal.getScreen();
        // Selectors other than 0, 1 and 2 match no case and change nothing.
        switch (eraserType) {
            case 0:
                screen.erase(screen.getMaxRow(), screen.getMaxCol());
                break;
            case 1:
                screen.erase(1, 1);
                break;
            case 2:
                screen.erase();
                break;
        }
    }

}
