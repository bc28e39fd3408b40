/*
 * Describes and creates the command handled by NoArgCommandA. The description, usage and assertion
 * texts come from a label array that the static block fills once. getTargetClass loads a class
 * named in the same array on first use and caches it. describeTarget checks that a request has
 * exactly that class, and createCommand returns a new NoArgCommandA for the session.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ConsoleRequest;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

public final class NoArgCommandFactoryC implements CommandFactory {
    /**
     * Each index has a fixed role: 0 is the description, 1 the usage, 2 the target class name and
     * 3 the assertion message.
     */
    private static final String[] labels;
    /**
     * The cached target class; it stays null until getTargetClass first succeeds.
     */
    static Class clazz;

    public String getDescription() {
        return labels[0];
    }

    public String getUsage() {
        return labels[1];
    }

    public Class getTargetClass() {
        // Loads the class only when the cache is empty. If loading throws, nothing is cached, so
        // the next call retries.
        return clazz == null ? (clazz = loadClass(labels[2])) : clazz;
    }

    public String describeTarget(ConsoleRequest consoleRequest) {
        // Compares the request's runtime class with the target class through Assert, using
        // labels[3] as the message. A subclass does not count as equal.
        Assert.areEqual(this.getTargetClass(), consoleRequest.getClass(), labels[3]);
        return "";
    }

    public ConsoleRequest createCommand(Session session, String s) {
        // The text argument is ignored because NoArgCommandA takes only a session.
        return new NoArgCommandA(session);
    }

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                // Keeps the ClassNotFoundException as the cause, so the missing name stays visible
                // in the error.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // A one-character literal gets its character flipped before decoding.
    private static char[] toXorArray(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            switch(c[0] = (char)(c[0] ^ 25)) {
                default:
                    return c;
            }
        } else {
            return c;
        }
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key.
    private static String decodeString(char[] c) {
        // Changes the given array in place; each call receives a fresh one from toXorArray.
        char[] cCopy = c;
        int length = c.length;

        for(int i = 0; length > i; ++i) {
            // Index i takes key number i % 5; for example, index 13 uses the fourth value because
            // 13 % 5 = 3.
            switch(i % 5) {
                case 0:
                    cCopy[i] = (char)(cCopy[i] ^ 56);
                    break;
                case 1:
                    cCopy[i] = (char)(cCopy[i] ^ 45);
                    break;
                case 2:
                    cCopy[i] = (char)(cCopy[i] ^ 124);
                    break;
                case 3:
                    cCopy[i] = (char)(cCopy[i] ^ 61);
                    break;
                default:
                    cCopy[i] = (char)(cCopy[i] ^ 25);
            }
        }

        return (new String(cCopy)).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Runs before any method can read labels. Each entry goes through its own fresh array.
        labels = new String[]{decodeString(toXorArray("")), decodeString(toXorArray("")), decodeString(toXorArray("")), decodeString(toXorArray(""))};
    }
}
