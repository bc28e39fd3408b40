package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * <PRE>
 * SM        Set Mode
 *
 * Sets one or more device modes. The handled parameter values are:
 * 6      Turns origin mode on.
 * 7      Turns auto-wrap mode on.
 * 20     Turns line feed/new line mode (LNM) on.
 * </PRE>
 */
public class SMCommand implements ControlCommand {
    public static final String CANONICAL_FORM = decode("");
    private static final String sequencePrefix = decode("");
    private static final SMCommand instance = new SMCommand();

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
                    key = 59;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SMCommand getInstance() {
        return instance;
    }

    private SMCommand() {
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
        if (args == null || args.length <= 0) return;
        for (int i = 0; i < args.length; i++) {
            setMode(args[i], terminal);
        }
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
        if (args == null || args.length == 0) {
            terminal.send(CANONICAL_FORM);
            return;
        }

        StringBuffer sb = new StringBuffer(sequencePrefix);
        for (int i = 0; i < args.length; i++) {
            sb.append(args[i]);
            if (i < args.length - 1) {
                sb.append(';');
            }
        }
        sb.append('h');
        terminal.send(sb.toString());
    }

    /**
     * Sets device mode.
     *
     * @param mode     mode
     * @param terminal terminal
     */
    private void setMode(int mode, Terminal terminal) {
        switch (mode) {
            case 6:
                terminal.getScreen().setOriginMode(true);
                break;

            case 7:
                terminal.setAutoWrapMode(true);
                break;

            case 20:
                terminal.setLNMMode(true);
                break;
        }
    }
}
