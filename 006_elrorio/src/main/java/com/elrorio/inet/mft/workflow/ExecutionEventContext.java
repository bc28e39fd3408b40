/*
 * Workflow listener that accepts only one event class, loaded by name on first use and cached
 * statically, and creates a FileDeletedListenerWorkflow task for each domain passed to createTask.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class ExecutionEventContext extends AbstractWorkflowListener {

    public ExecutionEventContext(EventContext context) {
        super(context);
    }

    protected boolean accepts(Class eventType) {
        // Compares class identity, so subclasses of the loaded event class are not accepted.
        return eventType == (eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass);
    }

    protected WorkflowTask createTask(MftDomain domain) {
        return new FileDeletedListenerWorkflow(domain);
    }

    private static final String eventClassName = decryptString(toXorChars(""));

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing event class becomes a NoClassDefFoundError that carries the
            // ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x52;
        return chars;
    }

    private static String decryptString(char[] encoded) {
        // XORs each char with a key picked by its index modulo 5, then interns the result.
        for (int i = 0, len = encoded.length; i < len; i++)
            encoded[i] ^= i % 5 == 0 ? 0x5b : i % 5 == 1 ? 0x5f : i % 5 == 2 ? 0x3b : i % 5 == 3 ? 0x76 : 0x52;

        return new String(encoded).intern();
    }

    static Class eventClass;
}
