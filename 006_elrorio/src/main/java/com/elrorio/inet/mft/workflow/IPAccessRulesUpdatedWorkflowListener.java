/*
 * Workflow task that binds itself as an IPAccessRulesListener on the inherited context at
 * construction and passes each rules-updated notice to the inherited onEvent as an Event. destroy
 * unbinds under the same key, so the instance keeps receiving notices until destroy is called. The
 * key class is resolved from the decoded className and cached in the static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.security.IPAccessRulesListener;
import com.elrorio.util.event.Event;

@SuppressWarnings({"Duplicates", "ConstantConditions"})
public class IPAccessRulesUpdatedWorkflowListener extends WorkflowTask implements IPAccessRulesListener {

    // Loaded during the first construction and reused by every later bind and unbind.
    static Class eventClass;

    //-- properties ----------------------------------------------------------------------------------------------------
    private static final String className = decrypt(toChars(""));

    //-- constructors --------------------------------------------------------------------------------------------------
    public IPAccessRulesUpdatedWorkflowListener(MftDomain domain) {
        super(domain);
        // The key class is loaded lazily here; if loading throws, the constructor fails and no
        // binding exists.
        context.bind(eventClass == null ? (eventClass = loadClass(className)) : eventClass, this);
    }

    //-- public methods ------------------------------------------------------------------------------------------------
    @Override
    public void destroy() {
        // Removes exactly the constructor's registration by using the same cached class.
        context.unbind(eventClass == null ? (eventClass = loadClass(className)) : eventClass, this);
    }

    @Override
    public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event) {
        // Casts so the inherited onEvent receives the notice typed as Event.
        onEvent((Event) event);
    }

    // ClassNotFoundException is wrapped in NoClassDefFoundError, and all throwables pass through
    // AbstractWorkflowListener.rethrow undeclared.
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
            // A one-char input gets XOR 42 here and XOR 122 in decrypt, 42 ^ 122 = 80 in total.
            chars[0] = (char)(chars[0] ^ 42);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decrypt(char[] chars) {
        // Edits the array in place; index 4 (4 % 5 = 4) is XORed with 42 and index 0 with 122.
        int bound;
        int length = bound = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (bound > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ (index % 5 == 0 ? 122 : (index % 5 == 1 ? 34 : (index % 5 == 2 ? 72 : (index % 5 == 3 ? 110 : 42)))));
            ++index;
            bound = length;
        }
        return new String(buffer).intern();
    }
}
