/*
 * Console request that carries no parameters. getName returns a name built once when the class
 * loads, getParametersString reports nothing, and accept hands the request to an
 * EmptyEventListener.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.ConsoleRequest;
import com.elrorio.util.event.EventHandler;

public final class EmptyParameterEvent extends ConsoleRequest
{
    public EmptyParameterEvent(Session session)
    {
        super(session);
    }

    public String getName()
    {
        return name;
    }

    public String getParametersString()
    {
        return "";
    }

    /**
     * Double dispatch: the event framework passes in a generic handler. Because of the cast, a
     * handler that is not an EmptyEventListener makes this throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler)
    {
        ((EmptyEventListener)eventHandler).onEvent(this);
    }

    private static char[] decryptChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();

        // Only a one-character array gets the extra XOR with 20. Empty or longer input passes
        // through unchanged before decryptString processes it.
        if (chars.length == 1) {

            chars[0] = (char)(chars[0] ^ (char)20);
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

            // Example: index 6 gives 6 % 5 == 1, so that character is XORed with 88. Index 5
            // starts the cycle again at case 0.
            switch (i % 5) {
                case 0:
                    xorHex = 48;
                    break;
                case 1:
                    xorHex = 88;
                    break;
                case 2:
                    xorHex = 49;
                    break;
                case 3:
                    xorHex = 73;
                    break;
                default:
                    xorHex = 20;
            }
            currentChar = (char)(currentChar ^ (char)xorHex);

            builder.append(currentChar);
        }

        // intern returns the pooled instance, so equal results built by separate calls share one
        // String object.
        return builder.toString().intern();
    }

    private static final String name = decryptString(decryptChars(""));


}
