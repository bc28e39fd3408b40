/*
 * Decides whether an event type belongs to this listener and, for matching events, builds a
 * DirectoryMonitorQuotaWorkflow task for the domain. accepts compares the given type with a Class
 * looked up once from className and cached in acceptedClass; createTask overrides the task factory
 * of AbstractWorkflowListener.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class ClassCheckedHandlerFactory extends AbstractWorkflowListener {
    /**
     * Lazy cache for the Class named by className, null until the first accepts call; the
     * unsynchronized check lets concurrent first calls each run the lookup and store it.
     */
    static Class acceptedClass;
    /**
     * Computed once at class initialization: the chars pass through toXorChars, then decodeString.
     */
    private static final String className = decodeString(toXorChars(""));

    public ClassCheckedHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean accepts(Class type) {
        // Identity comparison, so only that exact Class matches, not a subclass; a failed lookup
        // ends in NoClassDefFoundError instead of false.
        return type == (acceptedClass != null ? acceptedClass : (acceptedClass = ClassCheckedHandlerFactory.resolveClass(className)));
    }

    @Override
    protected WorkflowTask createTask(MftDomain domain) {
        return new DirectoryMonitorQuotaWorkflow(domain);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
     * original as its cause.
     */
    static Class resolveClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Reverses the XOR obfuscation of the class name using a five-value key.
    private static String decodeString(char[] chars) {
        // target and result point to one array, so the XOR rewrites the input in place and the
        // String is built from the changed chars.
        char[] target = chars;
        char[] result = chars;
        int length = result.length;
        int i = 0;
        while (length > i) {
            char[] buffer = target;
            int index = i;
            // The key depends on the index mod 5, e.g. index 7 gives 7 % 5 = 2 and takes the value
            // 12.
            buffer[index] = (char)(buffer[index] ^ (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 123 : 101) : 12) : 46) : 126));
            ++i;
        }
        return new String(result).intern();
    }

    /**
     * Only input of exactly one char is changed here (XOR with 123); any other length passes
     * through unchanged to decodeString.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            char[] target = chars;
            int index = 0;
            target[index] = (char)(target[index] ^ 123);
        }
        return chars;
    }
}
