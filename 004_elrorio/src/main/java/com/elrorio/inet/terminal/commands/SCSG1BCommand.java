/*
 * Handles the command that designates the United States ASCII set as G1. execute installs the
 * shared USAscii instance as G1, and send writes the fixed CANONICAL_FORM string to the terminal.
 * The arguments are not read by either method. The only instance is created in the static block
 * and is returned by getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

/**
 * Designate G1 Character Set (VT100)
 *               ISO 2022 Character Set
 *               United States (USASCII)
 */
public class SCSG1BCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final SCSG1BCommand instance;
    static {
        CANONICAL_FORM = decode("").intern();
        instance = new SCSG1BCommand();
    }

    // XOR-decodes a string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with the key chosen by its index modulo 5: index 3 uses key
            // 40, and index 8 uses it again.
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    public static SCSG1BCommand getInstance()
    {
        return instance;
    }

    private SCSG1BCommand()
    {
    }

    @Override
    public void execute(int[] args, Terminal term)
    {
        // G1 alone is replaced, and any parameters in args are ignored.
        term.setG1(USAscii.getInstance());
    }

    @Override
    public void send(int[] args, Terminal term)
    {
        // This string is sent unchanged, even when args is null.
        term.send(CANONICAL_FORM);
    }
}
