package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

/**
 * <PRE>
 * SCS_G1_00 -   Designate Character Set
 *
 * Sets the character set designated for the G1 set (general set) to Special
 * Graphics.
 * </PRE>
 */
public class SCSG10Command implements ControlCommand {
    public static final String CANONICAL_FORM = decode("");

    private static final SCSG10Command instance = new SCSG10Command();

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
                    key = 89;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SCSG10Command getInstance() {
        return instance;
    }

    private SCSG10Command() {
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
        terminal.setG1(SpecialGraphic.getInstance());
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
