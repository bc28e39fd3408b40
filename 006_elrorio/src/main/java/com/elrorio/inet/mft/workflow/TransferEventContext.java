/*
 * Workflow listener that accepts exactly one event class, resolved by name on first use and cached
 * statically, and builds a LogUpdatedListenerWorkflow task for each domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class TransferEventContext extends AbstractWorkflowListener {

    public TransferEventContext(EventContext context) {
        super(context);
    }

    protected boolean accepts(Class eventType) {
        // Compares identity, so subclasses of the cached class are rejected.
        return eventType == (eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass);
    }

    protected WorkflowTask createTask(MftDomain domain) {
        return new LogUpdatedListenerWorkflow(domain);
    }

    private static final String eventClassName = decryptString(toXorChars(""));

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input first has that character XORed with 0xf; longer inputs are left as
        // they are.
        if (chars.length == 1)
            chars[0] ^= 0xf;
        return chars;
    }

    private static String decryptString(char[] encoded) {
        // Then every char is XORed with 3, 85, 33, 104 or 15 according to its index modulo 5; for
        // example, index 6 uses 85.
        for (int i = 0, len = encoded.length; i < len; i++)
            encoded[i] ^= i % 5 == 0 ? 3 : i % 5 == 1 ? 85 : i % 5 == 2 ? 33 : i % 5 == 3 ? 104 : 15;

        return new String(encoded).intern();
    }

    static Class eventClass;
}
