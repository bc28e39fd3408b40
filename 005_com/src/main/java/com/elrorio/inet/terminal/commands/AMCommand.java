/*
 * Singleton control command that, when executed, switches the emulator's character set to USAscii,
 * and when sent, passes its fixed CANONICAL_FORM text to the emulator's send method. Both methods
 * ignore their parameters.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

public class AMCommand implements ControlCommand
{
    /**
     * Created in the static block. Because the constructor is private, getInstance hands out this
     * one object.
     */
    private static final AMCommand instance;

    public static final String CANONICAL_FORM;
    static
    {
        instance = new AMCommand();

        // Each char is XORed with one of five keys chosen by its position modulo 5, so the key
        // cycle repeats every five characters. The result is interned and stored as
        // CANONICAL_FORM.
        char[] data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;

            int key;
            switch (keyIndex)
            {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 100;
                    break;

                default:
                    key = 76;
            }

            data[i] ^= key;
        }

        CANONICAL_FORM = new String(data).intern();

    }

    public static AMCommand getInstance()
    {
        return instance;
    }

    private AMCommand()
    {
    }

    @Override
    public void execute(int[] parameters, Terminal emulator)
    {
        emulator.setCharSet(USAscii.getInstance());
    }

    @Override
    public void send(int[] parameters, Terminal emulator)
    {
        emulator.send(CANONICAL_FORM);
    }
}
