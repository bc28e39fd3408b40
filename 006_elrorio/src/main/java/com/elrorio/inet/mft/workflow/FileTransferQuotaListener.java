/*
 * A workflow task that binds itself on construction to an event class looked up by name, and
 * unbinds in destroy. As a QuotaExceededListener, it receives FileTransferQuotaExceededEvent
 * callbacks and passes each one, as an Event, to the inherited onEvent. The Class is resolved once
 * by Class.forName and cached in a static field, so both binding calls agree. The class name is
 * built during class initialization by the XOR helpers below.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.QuotaExceededListener;
import com.elrorio.util.event.Event;

public class FileTransferQuotaListener extends WorkflowTask implements QuotaExceededListener {

    /**
     * Holds the loaded event class after the first success. A failed load leaves it null for a
     * retry.
     */
    static Class cachedClass;
    private static final String eventClassName = fromXorChars(toXorChars(""));

    public FileTransferQuotaListener(MftDomain domain) {
        super(domain);
        Class eventClass = (cachedClass != null) ? cachedClass : (cachedClass = loadClass(eventClassName));
        // context is inherited and ready once super(domain) returns, which is why this bind comes
        // second.
        context.bind(eventClass, this);
    }

    public void destroy() {
        Class eventClass = (cachedClass != null) ? cachedClass : (cachedClass = loadClass(eventClassName));
        // Removes the same binding the constructor added, using the cached Class.
        context.unbind(eventClass, this);
    }

    public void handle(FileTransferQuotaExceededEvent event) {
        // Passes the event on as an Event to the inherited handling.
        onEvent((Event) event);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError and keeps it as the cause.
     */
    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Applies XOR 48 to the character only if the input has exactly one. Otherwise it returns the
     * plain array.
     */
    private static char[] toXorChars(java.lang.String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 48);
        }

        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static java.lang.String fromXorChars(char[] chars) {
        int length = chars.length;

        // Keys repeat every five positions: 47, 22, 45, 109, 48. Index 4 and index 9 both use 48.
        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 48;
            }

            chars[index] = (char)(current ^ key);
        }

        // Interned, so equal names share one instance.
        return (new java.lang.String(chars)).intern();
    }
}
