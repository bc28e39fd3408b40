/*
 * Singleton command that sends a fixed response string when executed and a fixed CANONICAL_FORM
 * when sent. Both methods ignore their parameters. Both strings come from the same five-key XOR
 * pass in the static block, run once for each string.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class DECIDCommand implements ControlCommand
{
    /**
     * Static initializers run in textual order, so this is set before the static block below runs.
     * That works because the private constructor uses neither string.
     */
    private static final DECIDCommand instance = new DECIDCommand();

    public static final String CANONICAL_FORM;

    private static final String response;
    static
    {
        char[] data;
        char key;
        // Each char is XORed with the key for its position modulo 5. The interned result becomes
        // response, and the same keys are applied again to produce CANONICAL_FORM.
        data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;
            switch (keyIndex)
            {
                case 0:
                    key = 'y';
                    break;
                case 1:
                    key = 'o';
                    break;
                case 2:
                    key = '|';
                    break;
                case 3:
                    key = '=';
                    break;

                default:
                    key = 'l';
            }
            data[i] ^= key;
        }

        response = (new String(data)).intern();

        data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;
            switch (keyIndex)
            {
                case 0:
                    key = 'y';
                    break;
                case 1:
                    key = 'o';
                    break;
                case 2:
                    key = '|';
                    break;
                case 3:
                    key = '=';
                    break;

                default:
                    key = 'l';
            }
            data[i] ^= key;
        }

        CANONICAL_FORM = (new String(data)).intern();
    }

    public static DECIDCommand getInstance()
    {
        return instance;
    }

    private DECIDCommand()
    {
    }

    @Override
    public void execute(int[] parameters, Terminal emulator)
    {
        // Executing replies through the emulator instead of changing its state. It uses response,
        // a separate field from the CANONICAL_FORM that send emits.
        emulator.send(response);
    }

    @Override
    public void send(int[] parameters, Terminal emulator)
    {
        emulator.send(CANONICAL_FORM);
    }
}
