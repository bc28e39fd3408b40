/*
 * Singleton command that, when executed, moves the screen cursor to position 1,1 whatever its
 * parameters are. When sent, it passes its fixed CANONICAL_FORM to the emulator.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class CUHCommand implements ControlCommand
{
    private static final CUHCommand instance;

    public static final String CANONICAL_FORM;
    static
    {
        instance = new CUHCommand();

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
                    key = 22;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 80;
                    break;

                default:
                    key = 53;
            }

            data[i] ^= key;
        }

        CANONICAL_FORM = new String(data).intern();

    }

    public static CUHCommand getInstance()
    {
        return instance;
    }

    private CUHCommand()
    {
    }

    @Override
    public void execute(int[] parameters, Terminal emulator)
    {
        // Parameters are ignored, and the target is fixed at moveTo(1,1). This is the same spot
        // CUPCommand picks when it is given no parameters.
        emulator.getScreen().getCursor().moveTo(1,1);
    }

    @Override
    public void send(int[] parameters, Terminal emulator)
    {
        emulator.send(CANONICAL_FORM);
    }
}
