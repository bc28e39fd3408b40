/*
 * Handles the command that designates the DEC Special Graphics and Line Drawing set as G0.
 * Executing it installs the shared SpecialGraphic instance as the terminal's G0 set. Sending it
 * writes the fixed CANONICAL_FORM string to the terminal. Neither method reads its arguments, and
 * the one instance is built in the static block and handed out by getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

/**
 * Designate G0 Character Set (VT100)
 *               ISO 2022 Character Set
 *               These are the DEC Special Graphics and Line
 *               Drawing Set.
 */
public class SCSG00Command implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final SCSG00Command instance;
    static {
        // intern() returns the pooled copy, so equal strings from elsewhere are the same object.
        CANONICAL_FORM = decode("").intern();
        instance = new SCSG00Command();
    }

    // XOR-decodes a string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters: index 7 gives 7 % 5 = 2, so key 10. XOR with
            // the same key undoes itself.
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    public static SCSG00Command getInstance()
    {
        return instance;
    }

    private SCSG00Command()
    {
    }

    @Override
    public void execute(int[] args, Terminal term)
    {
        // Parameters are ignored; only G0 changes, and G1 is left as it was.
        term.setG0(SpecialGraphic.getInstance());
    }

    @Override
    public void send(int[] args, Terminal term)
    {
        term.send(CANONICAL_FORM);
    }
}
