/*
 * Singleton command that moves the screen cursor left by a count taken from the first parameter.
 * On send, it emits CANONICAL_FORM, with that count placed inside it when one is given.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class CUBCommand implements ControlCommand
{
    private static final CUBCommand instance;

    public static final String CANONICAL_FORM;
    static
    {
        instance = new CUBCommand();

        // Each char is XORed with the key for its position modulo 5. The interned result is
        // CANONICAL_FORM.
        char[] data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;

            int key;
            switch (keyIndex)
            {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 91;
                    break;

                default:
                    key = 115;
            }

            data[i] ^= key;
        }

        CANONICAL_FORM = new String(data).intern();

    }

    public static final CUBCommand getInstance()
    {
        return instance;
    }

    private CUBCommand()
    {
    }

    @Override
    public void execute(int[] parameters, Terminal emulator)
    {
        // The count defaults to 1 for a null or empty array, and a zero is raised to 1. So [] and
        // [0] move one step, while [4] moves four. Only parameters[0] is read, and negative values
        // pass through unchanged.
        int attempts = parameters == null ? 1 : parameters.length > 0 ? parameters[0] : 1;
        if (attempts == 0)
            attempts = 1;
        emulator.getScreen().getCursor().moveLeft(attempts);
    }

    @Override
    public void send(int[] parameters, Terminal emulator)
    {
        // With no parameters, CANONICAL_FORM is sent as is. Otherwise the decimal digits of
        // parameters[0] are inserted after its first two characters; for example, 12 goes in as 1
        // then 2 at offset 2.
        if (parameters == null ||parameters.length == 0)
            emulator.send(CANONICAL_FORM);
        else
            emulator.send(new StringBuffer(CANONICAL_FORM).insert(2, parameters[0]).toString());
    }
}
