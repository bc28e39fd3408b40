/*
 * Matches one exact event class and creates a QuotaExceededListener for a domain through
 * createHandler. The event class name is computed at static initialization by prepareKey and then
 * decodeString. loadClass resolves it the first time matchesType runs, and classRef caches it for
 * later comparisons.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class QuotaExceededListenerFactory extends AbstractWorkflowFactory {


    public QuotaExceededListenerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean matchesType(Class aClass) {
        // == accepts only the exact class, so subclasses fail the test. If the first-use load
        // fails, the error propagates out of this method.
        return aClass == (classRef == null ? (classRef = loadClass(className)) : classRef);
    }

    // Handled event class, loaded on first use
    static Class classRef;

    private static final String className = decodeString(prepareKey(""));

    /**
     * A one-char array is XORed with 112 before decodeString applies 98 at index 0; value 1
     * becomes 113, then 19. Arrays of other lengths pass through unchanged.
     */
    private static char[] prepareKey(String c) {
        char[] newName = c.toCharArray();
        if (newName.length == 1) {
            newName[0] ^= 112;
        }

        return newName;
    }

    // XOR with a rotating five-value key
    private static String decodeString(char[] value) {
        int len = value.length;

        // Both locals alias the argument, so the passed array is rewritten with the decoded chars.
        char[] chars = value;
        for (int i = 0; i < len; ++i) {
            char[] newName = chars;
            int index = i;
            char value1 = chars[i];
            char newValue;
            switch (i % 5) {
                case 0:
                    newValue = 98;
                    break;
                case 1:
                    newValue = 114;
                    break;
                case 2:
                    newValue = 14;
                    break;
                case 3:
                    newValue = 126;
                    break;
                default:
                    newValue = 112;
            }

            newName[index] = (char) (value1 ^ newValue);
        }

        // intern gives the shared pooled String for the decoded content.
        return new String(chars).intern();
    }

    @Override
    protected Workflow createHandler(MftDomain domain) {
        // Returns a new listener on each call; no instance is reused.
        return new QuotaExceededListener(domain);
    }

    /**
     * forName loads and initializes the class with this class's loader. A ClassNotFoundException
     * is rewrapped as NoClassDefFoundError with the cause kept, and all throwables pass unchanged
     * through rethrow.
     */
    static Class loadClass(String className) {
        Class loaded;
        try {
            try {
                loaded = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

        return loaded;
    }

    /**
     * The generic cast lets any checked Throwable be thrown undeclared. The method never returns,
     * so its RuntimeException return type is only for "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
