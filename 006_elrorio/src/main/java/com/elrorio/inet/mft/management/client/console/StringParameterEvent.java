/*
 * Console request that carries one string value. The value is validated in the constructor and
 * kept immutable. getName returns strings[1], getParametersString puts strings[0] in front of the
 * value, and accept routes the request to a ClientEventListener. The two-entry table is built once
 * by the static initializer.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.ConsoleRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParameterEvent extends ConsoleRequest
{
    public StringParameterEvent(Session session, String value)
    {
        super(session);
        // The value is checked before it is stored, so getValue and getParametersString only ever
        // see a value that passed Assert.isValidString.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public String getName()
    {
        return strings[1];
    }

    public String getParametersString()
    {
        // Example: for value v the result is strings[0] immediately followed by v. No separator is
        // added here.
        return (new StringBuffer()).append(strings[0]).append(value).toString();
    }

    /**
     * The cast requires a ClientEventListener; any other handler type throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler)
    {
        ((ClientEventListener)eventHandler).onEvent(this);
    }

    private static char[] decryptChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();

        // Only a one-character input is XORed with 38; other lengths pass through unchanged.
        if (chars.length == 1) {

            chars[0] = (char)(chars[0] ^ (char)38);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String decryptString(char[] encryptedString) {
        StringBuffer builder = new StringBuffer();

        int xorHex;
        char[] chars = encryptedString;
        int length = encryptedString.length;

        for (int i = 0; i < length; i++) {
            char currentChar = chars[i];

            // Example: index 4 gives 4 % 5 == 4, so the default branch XORs that character with
            // 38.
            switch (i % 5) {
                case 0:
                    xorHex = 29;
                    break;
                case 1:
                    xorHex = 84;
                    break;
                case 2:
                    xorHex = 114;
                    break;
                case 3:
                    xorHex = 86;
                    break;
                default:
                    xorHex = 38;
            }
            currentChar = (char)(currentChar ^ (char)xorHex);

            builder.append(currentChar);
        }

        return builder.toString().intern();
    }

    private static final String strings[];

    static 
    {
        // Runs once when the class loads. Index 0 is the parameter prefix and index 1 is the
        // request name.
        strings = (new String[] {
            decryptString(decryptChars("")), decryptString(decryptChars(""))
        });
    }

    private final String value;


}
