/*
 * Factory and metadata for a console command that takes no argument. The label is strings[2], the
 * description strings[0] and the target class name strings[3], all built once when the class
 * loads. create makes a NoArgCommandB for the session and ignores the argument text. describe
 * first checks that the request's class is the target class, then returns an empty description.
 * getTargetClass loads the class by name on its first call and keeps it in a static field for
 * later calls.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.ConsoleRequest;
import com.elrorio.util.Assert;

public final class NoArgCommandBDescriptor implements CommandFactory {
    public String getLabel() {
        return strings[2];
    }

    public String getDescription() {
        return strings[0];
    }

    public Class getTargetClass() {
        // The first call resolves the class through loadClass and stores it in cachedClass. Later
        // calls return that reference without another lookup.
        return cachedClass == null ? (cachedClass = loadClass(strings[3])) : cachedClass;
    }

    public String describe(ConsoleRequest consoleRequest) {
        // Assert.areEqual compares exact runtime classes, so an instance of a subclass of the
        // target class does not match. strings[1] is passed as the assertion message.
        Assert.areEqual(getTargetClass(), consoleRequest.getClass(), strings[1]);
        return "";
    }

    public ConsoleRequest create(Session session, String str)
    {
        // The argument text str is not used, since this command is built from the session alone.
        return new NoArgCommandB(session);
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
            // ClassNotFoundException is checked, so it is rewrapped as an unchecked
            // NoClassDefFoundError with the original exception as its cause. This keeps
            // getTargetClass free of a throws clause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] decryptChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();

        if (chars.length == 1) {

            chars[0] = (char)(chars[0] ^ (char)63);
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

            // Example: index 7 gives 7 % 5 == 2, so that character is XORed with 45.
            switch (i % 5) {
                case 0:
                    xorHex = 65;
                    break;
                case 1:
                    xorHex = 6;
                    break;
                case 2:
                    xorHex = 45;
                    break;
                case 3:
                    xorHex = 75;
                    break;
                default:
                    xorHex = 63;
            }
            currentChar = (char)(currentChar ^ (char)xorHex);

            builder.append(currentChar);
        }

        return builder.toString().intern();
    }

    private static final String[] strings = { decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")) };
}
