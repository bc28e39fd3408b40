/*
 * Workflow task that binds itself on the inherited context as a DirectoryDeleteEvent handler
 * during construction and hands each handled event to the inherited onEvent. destroy undoes the
 * binding under the same lazily loaded key, so the instance remains registered until then. The key
 * class is resolved by name from the decoded className and kept in the static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;

@SuppressWarnings("all")
public class DirectoryDeleteWorkflowListener
extends WorkflowTask
implements DirectoryDeleteEvent.Handler {

    /**
     * One cached class per JVM class, filled by the first construction and read by every later
     * bind and unbind.
     */
    static Class eventClass;

    //-- properties ----------------------------------------------------------------------------------------------------
    private static final String className = decrypt(toChars(""));

    //-- constructors --------------------------------------------------------------------------------------------------
    public DirectoryDeleteWorkflowListener(MftDomain domain) {
        super(domain);
        // The bind uses the class loaded here; a load failure escapes the constructor before
        // anything is bound.
        this.context.bind(eventClass == null ? (eventClass = DirectoryDeleteWorkflowListener.loadClass(className)) : eventClass, this);
    }

    //-- public methods ------------------------------------------------------------------------------------------------
    @Override
    public void destroy() {
        // Same key as the constructor's bind, so this removes exactly that registration.
        this.context.unbind(eventClass == null ? (eventClass = DirectoryDeleteWorkflowListener.loadClass(className)) : eventClass, this);
    }

    @Override
    public void handle(DirectoryDeleteEvent event) {
        // Hands the event unchanged to the inherited onEvent.
        this.onEvent(event);
    }

    /**
     * Any failure from Class.forName leaves unchecked through AbstractWorkflowListener.rethrow,
     * with ClassNotFoundException first wrapped in NoClassDefFoundError.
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
            // For a one-char input, XOR 38 here plus XOR 112 in decrypt gives 38 ^ 112 = 86.
            chars[0] = (char)(chars[0] ^ 38);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decrypt(char[] chars) {
        // The array is rewritten in place; index 3 (3 % 5 = 3) is XORed with 42 and index 5 with
        // 112.
        int bound;
        int length = bound = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (bound > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ (index % 5 == 0 ? 112 : (index % 5 == 1 ? 95 : (index % 5 == 2 ? 95 : (index % 5 == 3 ? 42 : 38)))));
            ++index;
            bound = length;
        }
        return new String(buffer).intern();
    }
}
