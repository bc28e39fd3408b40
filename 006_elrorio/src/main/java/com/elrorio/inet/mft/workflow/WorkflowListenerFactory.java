/*
 * Listener factory that yields a UserPasswordChangedHandler for the event's domain when a
 * dispatched event's class is exactly the class named by its decoded className. The base
 * constructor binds it, and the base onEvent consults accepts before calling createTask. The
 * compared class is loaded on first use into the static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

@SuppressWarnings({"ConstantConditions", "Duplicates"})
public class WorkflowListenerFactory extends AbstractWorkflowListener {

    // Separate from the base triggerClass; it stays null until accepts first runs.
    static Class eventClass;

    //-- properties ----------------------------------------------------------------------------------------------------
    private static final String className = decrypt(toChars(""));

    //-- constructors --------------------------------------------------------------------------------------------------
    public WorkflowListenerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean accepts(Class type) {
        // Compared by identity, so only the exact loaded class is accepted.
        return type == (eventClass == null ? (eventClass = loadClass(className)) : eventClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected WorkflowTask createTask(MftDomain domain) {
        // Creates a new handler for each accepted event, using the domain passed in.
        return new UserPasswordChangedHandler(domain);
    }

    // Failures, including the wrapped NoClassDefFoundError, leave unchecked via
    // AbstractWorkflowListener.rethrow on the first accepts call.
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new NoClassDefFoundError().initCause(classNotFoundException);
            }
        } catch (Throwable throwable) {
            throw AbstractWorkflowListener.rethrow(throwable);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For one char, XOR 20 here and XOR 44 in decrypt give 20 ^ 44 = 56.
            chars[0] = (char)(chars[0] ^ 20);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decrypt(char[] chars) {
        // In-place pass; index 2 (2 % 5 = 2) is XORed with 107 and index 6 with 17.
        int bound;
        int length = bound = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (bound > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ (index % 5 == 0 ? 44 : (index % 5 == 1 ? 17 : (index % 5 == 2 ? 107 : (index % 5 == 3 ? 7 : 20)))));
            ++index;
            bound = length;
        }
        return new String(buffer).intern();
    }
}
