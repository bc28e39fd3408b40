/*
 * Registers a handler that builds the console event handlers once the application reports it has
 * initialized. The constructor checks the shared event context and binds itself into it under a
 * class that is resolved by name. handle later passes that same context to ConsoleEventHandlers.
 * The class reference is loaded on first use and cached in a static field, and load failures
 * surface as unchecked errors.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.event.EventContext;

public class ApplicationInitHandler implements ApplicationInitEvent.Handler {
    /**
     * The constructor binds to this context and handle passes it on, so both use the same
     * instance.
     */
    private final EventContext eventContext;

    public ApplicationInitHandler(EventContext eventContext) {
        // Rejects a missing context before it is stored or used for binding.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Uses the cached class when it is set; otherwise it loads the class from labelName. The
        // static block has already filled labelName, because static initialization finishes before
        // any constructor runs.
        eventContext.bind(clazz == null ? (clazz = loadClass(labelName)) : clazz, this);
    }

    public void handle(ApplicationInitEvent applicationInitEvent) {
        // Each call builds a new ConsoleEventHandlers on the shared context, and the result is not
        // kept here.
        new ConsoleEventHandlers(eventContext);
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the original exception as its cause; any
     * other throwable is rethrown unchanged.
     */
    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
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
            switch(c[0] = (char)(c[0] ^ 58)) {
                default:
                    return c;
            }
        } else {
            return c;
        }
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key.
    private static String decodeString(char[] c) {
        // Works on the given array itself. toXorArray supplies a fresh copy from toCharArray, so
        // the source literal is never changed.
        char[] cCopy = c;
        int length = c.length;

        for(int i = 0; length > i; ++i) {
            // Index i uses key number i % 5; for example, index 7 gets the third value because 7 %
            // 5 = 2.
            switch(i % 5) {
                case 0:
                    cCopy[i] = (char)(cCopy[i] ^ 62);
                    break;
                case 1:
                    cCopy[i] = (char)(cCopy[i] ^ 33);
                    break;
                case 2:
                    cCopy[i] = (char)(cCopy[i] ^ 115);
                    break;
                case 3:
                    cCopy[i] = (char)(cCopy[i] ^ 114);
                    break;
                default:
                    cCopy[i] = (char)(cCopy[i] ^ 58);
            }
        }

        // Interning makes equal results share one String instance.
        return (new String(cCopy)).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String labelName;
    static Class clazz;

    static {
        labelName = decodeString(toXorArray(""));
    }
}
