/*
 * Workflow task that registers as a DirectoryMonitorDeletedListener on the inherited context when
 * constructed and routes each notification into the inherited onEvent as an Event. destroy removes
 * the registration under the same key, so the listener stays active until destroy is called. The
 * key class comes from the decoded className and is cached in the static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedListener;
import com.elrorio.util.event.Event;

@SuppressWarnings({"ConstantConditions", "Duplicates"})
public class DirectoryMonitorDeletedWorkflowListener extends WorkflowTask implements DirectoryMonitorDeletedListener {

    // Filled on the first construction and then reused, so bind and unbind always see the same
    // Class object.
    static Class eventClass;

    //-- properties ----------------------------------------------------------------------------------------------------
    private static final String className = decrypt(toChars(""));

    //-- constructors --------------------------------------------------------------------------------------------------
    public DirectoryMonitorDeletedWorkflowListener(MftDomain domain) {
        super(domain);
        // The first construction loads the key class; if that throws, the constructor fails and
        // nothing is bound.
        context.bind(eventClass == null ? (eventClass = loadClass(className)) : eventClass, this);
    }

    //-- public methods ------------------------------------------------------------------------------------------------
    @Override
    public void destroy() {
        // Removes the registration made in the constructor, using the identical cached key.
        context.unbind(eventClass == null ? (eventClass = loadClass(className)) : eventClass, this);
    }

    @Override
    public void onDirectoryMonitorDeleted(DirectoryMonitorDeletedEvent event) {
        // The cast presents the notification to the inherited onEvent as an Event.
        onEvent((Event) event);
    }

    // NoClassDefFoundError wraps a missing class; every throwable then passes through
    // AbstractWorkflowListener.rethrow without being declared.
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
            // Single-char input: XOR 92 here, XOR 65 in decrypt, 92 ^ 65 = 29 in all.
            chars[0] = (char)(chars[0] ^ 92);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decrypt(char[] chars) {
        // Changes the array in place; index 2 (2 % 5 = 2) gets XOR 116, index 7 the same.
        int bound;
        int length = bound = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (bound > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ (index % 5 == 0 ? 65 : (index % 5 == 1 ? 52 : (index % 5 == 2 ? 116 : (index % 5 == 3 ? 79 : 92)))));
            ++index;
            bound = length;
        }
        return new String(buffer).intern();
    }
}
