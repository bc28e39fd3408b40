/*
 * Singleton command whose static block builds two response strings and CANONICAL_FORM with three
 * identical five-key XOR passes, then creates the instance last. Executing it answers through the
 * emulator with responses[0]. Sending it either emits CANONICAL_FORM or composes responses[1] with
 * the given parameters.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class DACommand implements ControlCommand
{
    public static final String CANONICAL_FORM;
    private static final String[] responses;
    private static final DACommand instance;

    static
    {
        // Here key is a char, but the XOR works the same way: each char is combined with the key
        // for its position modulo 5, using the same five keys in every pass.
        char data[], key;
        String[] strReponses = new String[2];
        data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;
            switch (keyIndex)
            {
                case 0:
                    key = '}';
                    break;
                case 1:
                    key = ' ';
                    break;
                case 2:
                    key = 'K';
                    break;
                case 3:
                    key = 'J';
                    break;

                default:
                    key = 'i';
            }
            data[i] ^= key;
        }
        strReponses[0] = (new String(data)).intern();
        data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;
            switch (keyIndex)
            {
                case 0:
                    key = '}';
                    break;
                case 1:
                    key = ' ';
                    break;
                case 2:
                    key = 'K';
                    break;
                case 3:
                    key = 'J';
                    break;

                default:
                    key = 'i';
            }
            data[i] ^= key;
        }

        strReponses[1] = (new String(data)).intern();
        data = "".toCharArray();
        for (int i=0, len=data.length; i<len; i++)
        {
            int keyIndex = i % 5;
            switch (keyIndex)
            {
                case 0:
                    key = '}';
                    break;
                case 1:
                    key = ' ';
                    break;
                case 2:
                    key = 'K';
                    break;
                case 3:
                    key = 'J';
                    break;

                default:
                    key = 'i';
            }
            data[i] ^= key;
        }

        CANONICAL_FORM = (new String(data)).intern();
        // The array is published through responses only after both entries are filled.
        responses = strReponses;
        // The instance is created after every string field is set, and the private constructor
        // reads none of them.
        instance = new DACommand();
    }

    public static DACommand getInstance()
    {
        return instance;
    }

    private DACommand()
    {
    }

    @Override
    public void execute(int parameters[], Terminal emulator)
    {
        // The incoming parameters are ignored, and the reply is always responses[0].
        emulator.send(responses[0]);
    }

    @Override
    public void send(int parameters[], Terminal emulator)
    {
        // A null or empty array sends CANONICAL_FORM. Otherwise the text starts from responses[1].
        if(parameters != null && parameters.length != 0)
        {
            StringBuffer sb = new StringBuffer(responses[1]);
            int i = 0;
            // Each parameter is appended, with ';' between entries but not after the last, and the
            // break ends the loop once i reaches the length. For example, [1, 2] sends
            // responses[1] + 1;2c and [6] sends responses[1] + 6c.
            do
            {
                if(i >= parameters.length)
                    break;
                sb.append(parameters[i]);
                if(i < parameters.length - 1)
                    sb.append(';');
                i++;
            } while(true);
            sb.append('c');
            emulator.send(sb.toString());
        } else
        {
            emulator.send(CANONICAL_FORM);
        }
    }
}
