/*
 * Factory for a console command that carries one string argument. The table has three entries:
 * strings[0] is the label, strings[1] the description and strings[2] the target class name. create
 * passes the raw argument text straight into a new StringArgCommandB. describe gives that argument
 * back as the command's description. The target class is loaded by name on first use and cached in
 * a static field.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.ConsoleRequest;

public final class StringArgCommandBDescriptor implements CommandFactory {
    public String getLabel() {
        return strings[0];
    }

    public String getDescription() {
        return strings[1];
    }

    public Class getTargetClass() {
        // The first call loads and stores the class; later calls reuse the stored reference.
        return cachedClass == null ? (cachedClass = loadClass(strings[2])) : cachedClass;
    }

    public String describe(ConsoleRequest consoleRequest) {
        // This path makes no class assertion. A request that is not a StringArgCommandB fails here
        // with ClassCastException.
        return ((StringArgCommandB)consoleRequest).getArgument();
    }

    public ConsoleRequest create(Session session, String str)
    {
        // str is handed over as given; any checks on it are left to StringArgCommandB.
        return new StringArgCommandB(session, str);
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
            // Wraps the checked exception in an unchecked NoClassDefFoundError, with the original
            // kept as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] decryptChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();

        if (chars.length == 1) {

            chars[0] = (char)(chars[0] ^ (char)100);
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

            // Example: index 3 gives 3 % 5 == 3, so that character is XORed with 58.
            switch (i % 5) {
                case 0:
                    xorHex = 113;
                    break;
                case 1:
                    xorHex = 6;
                    break;
                case 2:
                    xorHex = 68;
                    break;
                case 3:
                    xorHex = 58;
                    break;
                default:
                    xorHex = 100;
            }
            currentChar = (char)(currentChar ^ (char)xorHex);

            builder.append(currentChar);
        }

        return builder.toString().intern();
    }

    private static final String[] strings = { decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")) };
}
