/*
 * Workflow task that binds itself as a GroupDeletedListener on the inherited context during
 * construction and forwards each group deletion notice to the inherited onEvent as an Event.
 * destroy unbinds with the same cached key, so each instance keeps receiving notices until destroy
 * runs. The key is a class loaded by name from the decoded className and held in the static
 * eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.datastore.GroupDeletedEvent;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.GroupDeletedListener;
import com.elrorio.util.event.Event;

@SuppressWarnings("all")
public class GroupDeletedWorkflowListener extends WorkflowTask implements GroupDeletedListener {

    /**
     * Loaded by the first construction and shared by every instance for bind and unbind.
     */
    static Class eventClass;

    //-- properties ----------------------------------------------------------------------------------------------------
    private static final String className = decrypt(toChars(""));

    //-- constructors --------------------------------------------------------------------------------------------------
    public GroupDeletedWorkflowListener(MftDomain domain) {
        super(domain);
        // The key class is resolved on first use only; a load failure ends construction with no
        // binding in place.
        this.context.bind(eventClass == null ? (eventClass = GroupDeletedWorkflowListener.loadClass(className)) : eventClass, this);
    }

    //-- public methods ------------------------------------------------------------------------------------------------
    @Override
    public void destroy() {
        // Uses the same key as the constructor, so the matching registration is removed.
        this.context.unbind(eventClass == null ? (eventClass = GroupDeletedWorkflowListener.loadClass(className)) : eventClass, this);
    }

    @Override
    public void onGroupDeleted(GroupDeletedEvent event) {
        // Casts so the inherited onEvent receives the notice as an Event.
        this.onEvent((Event) event);
    }

    /**
     * A ClassNotFoundException is turned into NoClassDefFoundError, and all throwables escape
     * unchecked via AbstractWorkflowListener.rethrow.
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
            // A lone char is XORed with 98 here and 119 in decrypt, so 98 ^ 119 = 21 overall.
            chars[0] = (char)(chars[0] ^ 98);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decrypt(char[] chars) {
        // Rewrites the array in place; for example index 1 (1 % 5 = 1) is XORed with 30 and index
        // 6 also with 30.
        int bound;
        int length = bound = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (bound > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ (index % 5 == 0 ? 119 : (index % 5 == 1 ? 30 : (index % 5 == 2 ? 5 : (index % 5 == 3 ? 24 : 98)))));
            ++index;
            bound = length;
        }
        return new String(buffer).intern();
    }
}
