/*
 * Gives an AbstractWorkflowListener its two hooks. accepts picks one event class, and createTask
 * builds a new ExternalFileDownloadListener for a domain. The accepted class is loaded by name the
 * first time accepts runs and then cached. The name is built during class initialization with the
 * XOR helpers.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class TransferWorkflowFactory extends AbstractWorkflowListener {

    /**
     * Cached Class. It is null before the first successful load and is tried again after a
     * failure.
     */
    static Class cachedClass;
    private static final String eventClassName = fromXorChars(toXorChars(""));

    public TransferWorkflowFactory(EventContext eventContext) {
        // Hands the EventContext to the base class and nothing more.
        super(eventContext);
    }

    protected boolean accepts(Class eventClass) {
        // An identity test, so only that exact Class object returns true.
        return eventClass == ((cachedClass != null) ? cachedClass : (cachedClass = loadClass(eventClassName)));
    }

    protected WorkflowTask createTask(MftDomain domain) {
        // Each call gives a new task bound to the supplied domain.
        return new ExternalFileDownloadListener(domain);
    }

    /**
     * Converts a failed Class.forName into NoClassDefFoundError and keeps the cause.
     */
    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Applies XOR 116 only to a one-character input.
     */
    private static char[] toXorChars(java.lang.String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 116);
        }

        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static java.lang.String fromXorChars(char[] chars) {
        int length = chars.length;

        // The keys 52, 3, 124, 55, 116 repeat every five chars. For example, index 7 uses 124.
        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 116;
            }

            chars[index] = (char)(current ^ key);
        }

        // Returns the interned result.
        return (new java.lang.String(chars)).intern();
    }
}
