/*
 * A workflow task that binds itself to an event class when built and unbinds in destroy. It
 * forwards each FileUploadAbortedEvent.Handler callback to the inherited onEvent. The event Class
 * is loaded by name once and cached statically, so registration and removal use one object. The
 * name is derived during class initialization with toXorChars followed by fromXorChars.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;

public class FileUploadAbortedListener extends WorkflowTask implements FileUploadAbortedEvent.Handler {

    /**
     * Null until the first successful Class.forName. A failure leaves it null so the lookup is
     * tried again.
     */
    static Class cachedClass;
    private static final String eventClassName = fromXorChars(toXorChars(""));

    public FileUploadAbortedListener(MftDomain domain) {
        super(domain);
        Class eventClass = (cachedClass != null) ? cachedClass : (cachedClass = loadClass(eventClassName));
        // Needs the inherited context that super(domain) prepares. The binding lasts until destroy
        // is called.
        context.bind(eventClass, this);
    }

    public void destroy() {
        Class eventClass = (cachedClass != null) ? cachedClass : (cachedClass = loadClass(eventClassName));
        // Unbinds the cached Class that was bound earlier.
        context.unbind(eventClass, this);
    }

    public void handle(FileUploadAbortedEvent event) {
        // Forwards the event to the common task handling in onEvent.
        onEvent(event);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, with the cause kept for diagnosis.
     */
    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * XORs with 34 only for input of length one. Empty or longer input passes through.
     */
    private static char[] toXorChars(java.lang.String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 34);
        }

        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static java.lang.String fromXorChars(char[] chars) {
        int length = chars.length;

        // The key sequence is 70, 103, 60, 33, 34, chosen by index % 5. For example, index 2 uses
        // 60. The array is rewritten in place.
        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 34;
            }

            chars[index] = (char)(current ^ key);
        }

        // Returns the interned String.
        return (new java.lang.String(chars)).intern();
    }
}
