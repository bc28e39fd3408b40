/*
 * Handles the command that designates the United States ASCII set as G0. execute installs the
 * shared USAscii instance as the terminal's G0 set, and send writes the fixed CANONICAL_FORM
 * string to the terminal. Both ignore their arguments. The single instance is created once in the
 * static block, after CANONICAL_FORM is set, and is reached through getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

/**
 * Designate G0 Character Set (VT100)
 *               ISO 2022 Character Set
 *               United States (USASCII)
 */
public class SCSG0BCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final SCSG0BCommand instance;
    static {
        CANONICAL_FORM = decode("").intern();
        instance = new SCSG0BCommand();
    }

    // XOR-decodes a string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the character's position: index 9 gives 9 % 5 = 4, which
            // falls to the default branch, key 127.
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    public static SCSG0BCommand getInstance()
    {
        return instance;
    }

    private SCSG0BCommand()
    {
    }

    @Override
    public void execute(int[] args, Terminal term)
    {
        // No parameters are read, so any arguments passed are dropped.
        term.setG0(USAscii.getInstance());
    }

    @Override
    public void send(int[] args, Terminal term)
    {
        // The same string is sent whatever args holds, including null.
        term.send(CANONICAL_FORM);
    }
}
