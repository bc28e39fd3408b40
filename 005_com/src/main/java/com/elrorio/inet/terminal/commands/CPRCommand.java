/*
 * Singleton command for a cursor position report. Executing it leaves the emulator unchanged,
 * while sending it builds a reply from the screen cursor's current row and column. The static
 * block fills prefix and CANONICAL_FORM by the same five-key XOR pass, run once for each string
 * with identical keys.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class CPRCommand implements ControlCommand
{
    public static final String CANONICAL_FORM;
    private static final String prefix;

    private static final CPRCommand instance;
    static
    {
        instance = new CPRCommand();

        // Each char is XORed with the key for its position modulo 5. The same five-key cycle is
        // repeated below to produce CANONICAL_FORM.
        char[] data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;

            int key;
            switch (keyIndex)
            {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 70;
                    break;

                default:
                    key = 32;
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
                    key = 23;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 70;
                    break;

                default:
                    key = 32;
            }

            data[i] ^= key;
        }

        CANONICAL_FORM = new String(data).intern();
    }

    public static final CPRCommand getInstance()
    {
        return instance;
    }

    private CPRCommand()
    {
    }

    /**
     * Receiving this command has no effect on the emulator or its screen.
     */
    @Override
    public void execute(int[] parameters, Terminal emulator)
    {
    }

    @Override
    public void send(int[] parameters, Terminal emulator)
    {
        // The cursor is read at send time, so the report gives the position at that moment. For
        // example, row 5 and column 12 send prefix followed by 5;12R.
        Screen.Cursor currentCursor = emulator.getScreen().getCursor();

        emulator.send(new StringBuffer(prefix).
                append(currentCursor.row()).
                append(';').
                append(currentCursor.column()).
                append('R').toString());
    }
}
