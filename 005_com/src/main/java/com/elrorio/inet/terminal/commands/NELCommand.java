package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

/**
 * <PRE>
 * NEL       Next Line
 *
 * Moves the cursor down one line and to the left margin. If the cursor is at
 * the bottom margin, the screen performs a scroll-up.
 * </PRE>
 */
public class NELCommand implements ControlCommand {
    public static final String CANONICAL_FORM = decode("");

    private static final NELCommand instance = new NELCommand();

    /**
     * Restores an encoded string constant.
     *
     * @param encoded encoded string
     * @return decoded string
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static NELCommand getInstance() {
        return instance;
    }

    private NELCommand() {
    }

    /**
     * Executes current {@link com.elrorio.inet.terminal.commands.ControlCommand}
     * on the specified {@link com.elrorio.inet.terminal.Terminal}.
     *
     * @param terminal terminal
     * @param args     argument list
     * @see com.elrorio.inet.terminal.commands.ControlCommand
     */
    @Override
    public void execute(int[] args, Terminal terminal) {
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        cursor.scrollUp();
        cursor.moveHome();
    }

    /**
     * Sends current {@link com.elrorio.inet.terminal.commands.ControlCommand}
     * to the specified {@link com.elrorio.inet.terminal.Terminal}.
     *
     * @param terminal terminal
     * @param args     argument list
     * @see com.elrorio.inet.terminal.commands.ControlCommand
     */
    @Override
    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
