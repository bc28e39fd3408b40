/*
 * Listener factory that supplies a FileDownloadStartedHandler for the event's domain whenever a
 * dispatched event's class is exactly the class named by its decoded className. Binding happens in
 * the base constructor, and the base onEvent calls accepts first and createTask only on a match.
 * The compared class is loaded lazily into the static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

@SuppressWarnings("all")
public class ConfigWorkflowListenerFactory
extends AbstractWorkflowListener {

    /**
     * Separate from the base triggerClass and from the eventClass fields of sibling classes; it
     * stays null until the first accepts call.
     */
    static Class eventClass;

    //-- properties ----------------------------------------------------------------------------------------------------
    private static final String className = decrypt(toChars(""));

    //-- constructors --------------------------------------------------------------------------------------------------
    public ConfigWorkflowListenerFactory(EventContext context) {
        super(context);
    }

    //-- protected methods ---------------------------------------------------------------------------------------------
    @Override
    protected boolean accepts(Class type) {
        // Compares by identity, so a subclass of the loaded class, or a same-named class from
        // another loader, is rejected.
        return type == (eventClass == null ? (eventClass = ConfigWorkflowListenerFactory.loadClass(className)) : eventClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected WorkflowTask createTask(MftDomain domain) {
        // Each accepted event gets a new handler built on the domain passed in.
        return new FileDownloadStartedHandler(domain);
    }

    /**
     * A missing class surfaces as NoClassDefFoundError through AbstractWorkflowListener.rethrow,
     * so the first accepts call is where a load failure shows up.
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
            // A single char gets XOR 71 here and XOR 45 in decrypt, a combined change of 71 ^ 45 =
            // 106.
            chars[0] = (char)(chars[0] ^ 71);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decrypt(char[] chars) {
        // In-place pass over the array; index 6 (6 % 5 = 1) is XORed with 48, index 4 with 71.
        int bound;
        int length = bound = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (bound > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ (index % 5 == 0 ? 45 : (index % 5 == 1 ? 48 : (index % 5 == 2 ? 59 : (index % 5 == 3 ? 68 : 71)))));
            ++index;
            bound = length;
        }
        return new String(buffer).intern();
    }
}
