/*
 * Singleton command that moves the screen cursor to an explicit position given by up to two
 * parameters. On send, it rebuilds the command text from those parameters. The static block makes
 * prefix and CANONICAL_FORM with two identical five-key XOR passes. send uses CANONICAL_FORM only
 * when there are no parameters, and builds on prefix otherwise.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class CUPCommand implements ControlCommand
{
    public static final String CANONICAL_FORM;
    private static final String prefix;

    private static final CUPCommand instance;
    static
    {
        instance = new CUPCommand();

        // Each char is XORed with the key for its position modulo 5. The same five keys are
        // applied again below to produce CANONICAL_FORM.
        char[] data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;

            int key;
            switch (keyIndex)
            {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 3;
                    break;

                default:
                    key = 112;
            }

            data[i] ^= key;
        }

        prefix = new String(data).intern();


        data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;

            int key;
            switch (keyIndex)
            {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 3;
                    break;

                default:
                    key = 112;
            }

            data[i] ^= key;
        }

        CANONICAL_FORM = new String(data).intern();
    }

    public static final CUPCommand getInstance()
    {
        return instance;
    }

    private CUPCommand()
    {
    }

    @Override
    public void execute(int[] parameters, Terminal emulator)
    {
        int x;
        int y;

        // Each coordinate defaults to 1 when it is missing. Unlike the single-count cursor
        // commands, a zero is not replaced and reaches moveTo as is. For example, [4] gives
        // moveTo(4, 1) and [4, 9] gives moveTo(4, 9); entries past the second are ignored.
        if (parameters == null)
        {
            x = 1;
            y = 1;
        }
        else
        {
            int len = parameters.length;
            if (len > 0)
                x = parameters[0];
            else
                x = 1;

            if (parameters.length > 1)
                y = parameters[1];
            else
                y = 1;
        }

        emulator.getScreen().getCursor().moveTo(x, y);
    }

    @Override
    public void send(int[] parameters, Terminal emulator)
    {
        if (parameters == null ||parameters.length == 0)
            emulator.send(CANONICAL_FORM);
        else
        {
            // The text is prefix, then the first parameter, then an optional ';' and the second
            // parameter, then 'H'. For example, [3, 7] sends prefix + 3;7H and [3] sends prefix +
            // 3H.
            StringBuffer sb = new StringBuffer(prefix);
            if (parameters.length > 0)
                sb.append(parameters[0]);
            if (parameters.length > 1)
                sb.append(';').append(parameters[1]);
            sb.append('H');
            emulator.send(sb.toString());
        }
    }
}
