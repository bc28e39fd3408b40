/*
 * Command-line entry point. It passes the first argument to a ServerRunner and runs it with the
 * current time in milliseconds. A RuntimeException is caught and replaced by a printed message on
 * standard output. That includes a missing argument, because reading args[0] from an empty array
 * throws ArrayIndexOutOfBoundsException. Exceptions of other kinds leave main, which declares
 * throws Exception.
 */
package com.elrorio.inet.mft.management.server;

public class ServerLauncher {

    public ServerLauncher() {
    }

    public static void main(String args[]) throws Exception {
        try {
            (new ServerRunner(args[0])).run(System.currentTimeMillis());
        } catch (RuntimeException runtimeexception) {
            // Builds the message from three parts: table entry 2, the class object (whose toString
            // gives its kind and name), then entry 0. The stack trace is not printed.
            System.out.println((new StringBuffer()).append(decodedStrings[2]).append(cachedClass1 != null ? cachedClass1 : (cachedClass1 = ServerLauncher.loadClass(decodedStrings[1]))).append(decodedStrings[0]).toString());
        }
    }

    static Class loadClass(String className) {
        try                {
            try {
            return Class.forName(className);
        }  catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError().initCause(cnfe);
        }
                }
            catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // First step of decoding an obfuscated string literal.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Filled only when the catch in main runs.
     */
    static Class cachedClass1;
    private static final String decodedStrings[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

}
