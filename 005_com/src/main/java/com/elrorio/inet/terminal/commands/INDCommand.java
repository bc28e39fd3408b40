package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * <PRE>
 * IND       Index
 *
 * Moves the cursor down one line in the same column. If the cursor is at the
 * bottom margin, the screen performs a scroll-up.
 * </PRE>
 */
public class INDCommand implements ControlCommand {
    public static final String CANONICAL_FORM = decode("");

    private static final INDCommand instance = new INDCommand();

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
                    key = 122;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static INDCommand getInstance() {
        return instance;
    }

    private INDCommand() {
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
        terminal.getScreen().getCursor().scrollUp();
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
