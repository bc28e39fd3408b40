/*
 * A singleton command that erases part of the cursor's line on execute and writes itself back to
 * the terminal on send. A null or empty argument list runs eraseInLine with selector 0; otherwise
 * each argument runs in turn. send emits CANONICAL_FORM for no arguments. Otherwise it emits
 * introducer, then the values joined by ';', then 'K'.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class ELCommand implements ControlCommand {

    private static final ELCommand instance = new ELCommand();

    public static ELCommand getInstance() {
        return instance;
    }

    public static final String CANONICAL_FORM = decode("");

    private ELCommand() {
    }

    private static final String introducer = decode("");

    // Restores an XOR-masked string.
    private static String decode(String encoded) {
        // Character i is XORed with key[i % 5]; the mask cycles every five characters and reverses
        // itself.
        int[] key = {2, 16, 12, 96, 31};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        if (args == null || args.length == 0) {
            eraseInLine(0, terminal);
        } else {
            // Each value is handled in order, so {0, 1} clears from the cursor to the end and then
            // from column 1 to the cursor.
            for (int i = 0; i < args.length; i++) {
                eraseInLine(args[i], terminal);
            }
        }
    }

    public void send(int[] args, Terminal terminal) {
        if (args == null || args.length == 0)
            terminal.send(CANONICAL_FORM);
        else {
            // Example: args {2} produces introducer + "2K"; a semicolon appears only between two
            // values.
            StringBuffer sb = new StringBuffer(introducer);
            for (int i = 0; i < args.length; i++) {
                sb.append(args[i]);
                if (i < args.length - 1)
                    sb.append(';');
            }
            sb.append('K');
            terminal.send(sb.toString());
        }
    }

    private void eraseInLine(int eraserType, Terminal terminal) {
        Screen screen = terminal.getScreen();
        // Both bounds are read once per selector. Example: cursor at column 10 on an 80-column
        // screen gives ranges 10..80 for 0, 1..10 for 1 and 1..80 for 2, with the cursor column
        // included in the first two.
        int cursorCol = screen.getCursor().column();
        int maxColumn = screen.getMaxCol();
        // Any other selector is ignored without effect.
        switch (eraserType) {
            case 0:
                screen.eraseLine(cursorCol, maxColumn);
                break;
            case 1:
                screen.eraseLine(1, cursorCol);
                break;
            case 2:
                screen.eraseLine(1, maxColumn);
                break;
        }
    }

}
