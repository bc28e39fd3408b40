package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.VT52Set;

/**
 * <PRE>
 * RM        Reset Mode
 *
 * Resets one or more device modes. The handled parameter values are:
 * 2      Switches the terminal to the VT52 command set.
 * 6      Turns origin mode off.
 * 7      Turns auto-wrap mode off.
 * 20     Turns line feed/new line mode (LNM) off.
 * </PRE>
 */
public class RMCommand implements ControlCommand {
    public static final String CANONICAL_FORM = decode("");
    private static final String sequencePrefix = decode("");
    private static final RMCommand instance = new RMCommand();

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
                    key = 120;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static RMCommand getInstance() {
        return instance;
    }

    private RMCommand() {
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
            resetMode(args[i], terminal);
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
        sb.append('l');
        terminal.send(sb.toString());
    }

    /**
     * Resets device mode.
     *
     * @param mode     mode
     * @param terminal terminal
     */
    private void resetMode(int mode, Terminal terminal) {
        switch (mode) {
            case 2:
                terminal.setCommandSet(VT52Set.getInstance());
                break;

            case 6:
                terminal.getScreen().setOriginMode(false);
                break;

            case 7:
                terminal.setAutoWrapMode(false);
                break;

            case 20:
                terminal.setLNMMode(false);
                break;
        }
    }
}
