package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * <PRE>
 * RI        Reverse Index
 *
 * Moves the cursor up one line in the same column. If the cursor is at the top
 * margin, the screen performs a scroll-down.
 * </PRE>
 */
public class RICommand implements ControlCommand {

    /** Obfuscator flag; 0 in normal runs. */
    public static int checkFlag;

    public static final String CANONICAL_FORM = decode("");

    private static final RICommand instance = new RICommand();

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
                    key = 54;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static RICommand getInstance() {
        return instance;
    }

    private RICommand() {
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
        terminal.getScreen().getCursor().scrollDown();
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
