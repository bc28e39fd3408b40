/*
 * Factory for a second one-argument console command, with the same layout as its sibling.
 * strings[0] is the label, strings[1] the description and strings[2] the class name. create wraps
 * the argument text in a StringArgCommandC. describe returns the stored argument, and the target
 * class is cached after its first lookup.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.ConsoleRequest;

public final class StringArgCommandCDescriptor implements CommandFactory {
    public String getLabel() {
        return strings[0];
    }

    public String getDescription() {
        return strings[1];
    }

    public Class getTargetClass() {
        // The class is resolved once by name and kept in cachedClass for every later call.
        return cachedClass == null ? (cachedClass = loadClass(strings[2])) : cachedClass;
    }

    public String describe(ConsoleRequest consoleRequest) {
        // The cast throws ClassCastException if the request is not a StringArgCommandC.
        return ((StringArgCommandC)consoleRequest).getArgument();
    }

    public ConsoleRequest create(Session session, String str)
    {
        return new StringArgCommandC(session, str);
    }

    static Class cachedClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Rethrows a failed lookup as an unchecked error and keeps the original as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] decryptChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();

        // Only a one-character array is changed here, by an XOR with 105.
        if (chars.length == 1) {

            chars[0] = (char)(chars[0] ^ (char)105);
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

            // Example: index 5 gives 5 % 5 == 0, so the cycle restarts and that character is XORed
            // with 66.
            switch (i % 5) {
                case 0:
                    xorHex = 66;
                    break;
                case 1:
                    xorHex = 91;
                    break;
                case 2:
                    xorHex = 49;
                    break;
                case 3:
                    xorHex = 94;
                    break;
                default:
                    xorHex = 105;
            }
            currentChar = (char)(currentChar ^ (char)xorHex);

            builder.append(currentChar);
        }

        return builder.toString().intern();
    }

    private static final String[] strings = { decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")) };
}
