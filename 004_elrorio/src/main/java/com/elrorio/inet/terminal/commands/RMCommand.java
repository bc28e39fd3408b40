package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.VT52Set;

/**
 * Reset Mode (RM).
 */
public class RMCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final RMCommand instance;
    private static final String commandPrefix;
    static {
        commandPrefix = decode("").intern();
        CANONICAL_FORM = decode("").intern();
        instance = new RMCommand();
    }

    // XOR-decodes a string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    public static RMCommand getInstance()
    {
        return instance;
    }

    private RMCommand()
    {
    }

    @Override
    public void execute(int[] args, Terminal term)
    {
        int start = 0;
        if (RICommand.flag != 0) {
            // a set flag skips all arguments
            start = args.length;
        } else if (args == null || args.length <= 0) {
            return;
        }
        for (int i = start; i < args.length; i++) {
            resetMode(args[i], term);
            if (RICommand.flag != 0) {
                break;
            }
        }
    }

    @Override
    public void send(int[] args, Terminal term)
    {
        if ((RICommand.flag == 0 && args == null) || args.length == 0)
        {
            term.send(CANONICAL_FORM);
            if (RICommand.flag == 0) {
                return;
            }
        }
        StringBuffer buffer = new StringBuffer(commandPrefix);
        int i = 0;
        while (true) {
            if (i >= args.length) {
                buffer.append('l');
                break;
            }
            buffer.append(args[i]);
            if (RICommand.flag != 0) {
                break;
            }
            if (i < args.length - 1) {
                buffer.append(';');
            }
            i++;
        }
        term.send(buffer.toString());
    }

    /**
     * Ps = 0  -  Error (ignored)
     *
     * Ps = 1  -  GATM (guarded area transfer mode)  (ignored)
     *
     * Ps = 2  -  Switch to the VT52 command set
     *
     * Ps = 3  -  CRM (control representation mode)  (ignored)
     *
     * Ps = 4  -  IRM (insert/replace mode)          (ignored)
     *
     * Ps = 5  -  SRTM (status-reporting transfer mode) (ignored)
     *
     * Ps = 6  -  Origin mode (DEC Private), VT100.
     *
     * Ps = 7  - Wraparound mode (DEC Private), VT100.
     *
     * Ps = 8  - Auto repeat mode (DEC Private) (ignored)
     *
     * Ps = 1 8 - Print form feed (DEC Private) (ignored)
     *
     * Ps = 1 9 - Set print extent to full screen (DEC Private)
     *              (ignored)
     *
     * Ps = 2 0  -  Turn off new line mode.
     */
    private void resetMode(int code, Terminal term) 
    {
        // with the flag set each case falls through to the next
        switch(code) {
            case 2: {
                term.setCommandSet(VT52Set.getInstance());
                if (RICommand.flag == 0) {
                    return;
                }
            }
            case 6: {
                term.getScreen().setOriginMode(false);
                if (RICommand.flag == 0) {
                    return;
                }
            }
            case 7: {
                term.setAutoWrapMode(false);
                if (RICommand.flag == 0) {
                    return;
                }
            }
            case 20: {
                term.setLNMMode(false);
                break;
            }
            default: {
            }
        }
    }
}
