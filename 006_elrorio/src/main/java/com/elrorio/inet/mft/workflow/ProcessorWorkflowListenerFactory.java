/*
 * Listener factory that returns a FileDownloadQuotaHandler for the event's domain whenever a
 * dispatched event's class is exactly the class named by its decoded className. Registration is
 * done by the base constructor, and the base onEvent calls accepts first and createTask only when
 * it returns true. The compared class is loaded lazily into the static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

@SuppressWarnings("all")
public class ProcessorWorkflowListenerFactory
extends AbstractWorkflowListener {

    /**
     * Private to this class and null until the first accepts call fills it.
     */
    static Class eventClass;

    //-- properties ----------------------------------------------------------------------------------------------------
    private static final String className = decrypt(toChars(""));

    //-- constructors --------------------------------------------------------------------------------------------------
    public ProcessorWorkflowListenerFactory(EventContext context) {
        super(context);
    }

    //-- protected methods ---------------------------------------------------------------------------------------------
    @Override
    protected boolean accepts(Class type) {
        // Identity check, so a subclass of the loaded class, or a same-named class from another
        // loader, does not match.
        return type == (eventClass == null ? (eventClass = ProcessorWorkflowListenerFactory.loadClass(className)) : eventClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected WorkflowTask createTask(MftDomain domain) {
        // Each accepted event receives a new handler built from the given domain.
        return new FileDownloadQuotaHandler(domain);
    }

    /**
     * A load failure surfaces unchecked through AbstractWorkflowListener.rethrow, first showing up
     * on the initial accepts call.
     */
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
            // Single char: XOR 18 here and XOR 81 in decrypt, combined 18 ^ 81 = 67.
            chars[0] = (char)(chars[0] ^ 18);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decrypt(char[] chars) {
        // Rewrites in place; index 1 (1 % 5 = 1) is XORed with 105, index 3 with 97.
        int bound;
        int length = bound = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (bound > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ (index % 5 == 0 ? 81 : (index % 5 == 1 ? 105 : (index % 5 == 2 ? 51 : (index % 5 == 3 ? 97 : 18)))));
            ++index;
            bound = length;
        }
        return new String(buffer).intern();
    }
}
