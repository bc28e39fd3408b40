/*
 * Immutable name and value pair. Both parts pass through DomainStopListener.normalize on
 * construction. toString renders the pair with two fixed separator strings that the static
 * initializer builds once, using this class's own XOR key cycle.
 */
package com.elrorio;

public class NameValue
{

    public NameValue(String name1, String value1)
    {
        name = DomainStopListener.normalize(name1);
        value = DomainStopListener.normalize(value1);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        // Order is separators[1], then the name, then separators[0], then the value: the second
        // separator leads and the first sits between name and value.
        return separators[1] + name + separators[0] + value;
    }

    private String name;
    private String value;
    private static final String separators[];
    static
    {
        separators = (new String[] {
            decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))
        });
    }

    /**
     * Single-character input is XORed with 74; input of any other length is returned unchanged.
     */
    private static char[] decodeToChars(String value)
    {
        char chArray[] = value.toCharArray();
        if (chArray.length == 1)
            chArray[0] ^= 74;
        return chArray;
    }

    /**
     * Characters are XORed in place with a key chosen by index modulo 5; for example, index 3 uses
     * 84. The string is interned before it is returned.
     */
    private static String decodeToString(char data[])
    {
        int k = data.length;
        for (int i = 0; i < k; i++)
            switch (i % 5)
            {
                case 0: // '\0'
                    data[i] ^= 108;
                    break;

                case 1: // '\001'
                    data[i] ^= 62;
                    break;

                case 2: // '\002'
                    data[i] ^= 115;
                    break;

                case 3: // '\003'
                    data[i] ^= 84;
                    break;

                default:
                    data[i] ^= 74;
                    break;
            }

        return (new String(data)).intern();
    }
}
