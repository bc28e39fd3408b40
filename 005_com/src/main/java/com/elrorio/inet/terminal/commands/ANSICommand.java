/*
 * Singleton control command that, when executed, replaces the emulator's command set with
 * VT100Set, and when sent, passes its fixed CANONICAL_FORM text to the emulator's send method.
 * Both methods ignore their parameters.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.VT100Set;

public class ANSICommand implements ControlCommand
{
    /**
     * Built in the static block before CANONICAL_FORM is assigned. This works because the private
     * constructor reads no fields.
     */
    private static final ANSICommand instance;

    public static final String CANONICAL_FORM;
    static
    {
        instance = new ANSICommand();

        // Each char is XORed with the key for its position modulo 5. The five keys repeat in
        // order, and the interned result becomes CANONICAL_FORM.
        char[] data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;

            int key;
            switch (keyIndex)
            {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 10;
                    break;

                default:
                    key = 122;
            }

            data[i] ^= key;
        }

        CANONICAL_FORM = new String(data).intern();

    }

    public static ANSICommand getInstance()
    {
        return instance;
    }

    private ANSICommand()
    {
    }

    @Override
    public void execute(int[] parameters, Terminal emulator)
    {
        emulator.setCommandSet(VT100Set.getInstance());
    }

    @Override
    public void send(int[] parameters, Terminal emulator)
    {
        emulator.send(CANONICAL_FORM);
    }
}
