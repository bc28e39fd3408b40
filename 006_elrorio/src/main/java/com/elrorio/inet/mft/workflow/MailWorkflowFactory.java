/*
 * Matches one event type and creates an ActionEventHandler for each domain. accepts resolves the
 * type lazily: the first call loads a Class from the decoded className and stores it in
 * cachedClass, and later calls compare against the stored value.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class MailWorkflowFactory extends AbstractWorkflowListener {

    private static final String className = decrypt(toChars(""));
    static Class cachedClass = null;

    public MailWorkflowFactory(EventContext context) {
        super(context);
    }

    protected boolean accepts(Class type) {
        // Uses ==, so a null type or any other Class returns false. Errors from loading the Class
        // propagate out of this method instead of returning false.
        return type == ((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass);
    }

    protected WorkflowTask createTask(MftDomain domain) {
        return new ActionEventHandler(domain);
    }


    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(ex);
        }
    }


    private static char[] toChars(java.lang.String s) {
        // toCharArray returns a new array, so decrypt can modify it without touching the input
        // string.
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x05;
        }

        return chars;
    }


    // XOR-decodes the characters with a repeating five-value key
    private static java.lang.String decrypt(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (char) (i % 5 == 0x0 ? 0x46 : i % 5 == 0x1 ? 0x0a : i % 5 == 0x2 ? 0x16 : i % 5 == 0x3 ? 0x1f : 0x05);
        }

        return new java.lang.String(chars).intern();
    }
}
