package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * Set Mode (SM).
 */
public class SMCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final SMCommand instance;
    private static final String commandPrefix;
    static {
        commandPrefix = decode("").intern();
        CANONICAL_FORM = decode("").intern();
        instance = new SMCommand();
    }

    // XOR-decodes a string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    public static SMCommand getInstance()
    {
        return instance;
    }

    private SMCommand()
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
            setMode(args[i], term);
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
                buffer.append('h');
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
     * Ps = 1  -  GATM (guarded area transfer mode) (ignored)
     *
     * Ps = 2  -  KAM (keyboard action mode) (ignored)
     *
     * Ps = 3  -  CRM (control representation mode) (ignored)
     *
     * Ps = 4  -  IRM (insert/replace mode) (ignored)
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
     * Ps = 1 9 - Set print extent to full screen (DEC Private) (ignored)
     *
     * Ps = 2 0  -  Treat Return as LF.
     */
    private void setMode(int code, Terminal term)
    {
        // with the flag set each case falls through to the next
        switch(code) {
            case 6: {
                term.getScreen().setOriginMode(true);
                if (RICommand.flag == 0) {
                    return;
                }
            }
            case 7: {
                term.setAutoWrapMode(true);
                if (RICommand.flag == 0) {
                    return;
                }
            }
            case 20: {
                term.setLNMMode(true);
                break;
            }
            default: {
            }
        }
    }
}
