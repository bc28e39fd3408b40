/*
 * Decides whether an event class is exactly one runtime-loaded type and, for a domain, creates a
 * FileUploadStartedListener task. The type name is computed once at class initialization through
 * prepareKey and decodeString; accepts resolves it on first use and caches the Class in a static
 * field.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class AuditWorkflowFactory extends AbstractWorkflowListener {
    static Class cachedClass;

    private static final String typeName =
            decodeString(prepareKey(""));

    public AuditWorkflowFactory(EventContext eventContext) {
        super(eventContext);
    }

    /**
     * Compares by reference, so a subclass does not match; the first call throws
     * NoClassDefFoundError if the name cannot be resolved, leaving the cache null so a later call
     * retries.
     */
    protected boolean accepts(Class clazz) {

        String invokedName = typeName;

        if (cachedClass == null)
            cachedClass = loadClass(invokedName);

        Class expected = cachedClass;

        return clazz == expected;

    }

    protected WorkflowTask createTask(MftDomain domain) {
        return new FileUploadStartedListener(domain);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] prepareKey(String className) {
        char[] charArray = className.toCharArray();
        if (charArray.length == 1)
            charArray[0] ^= 36;

        return charArray;
    }


    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(char[] encryptedText) {
        int length = encryptedText.length;

        for (int i = 0; length > i; i++) {
            // The key value depends on i % 5; for i = 7, 7 % 5 = 2 picks the third one.
            encryptedText[i] ^= i % 5 == 0 ? ';' : (i % 5 == 1 ? '\005' : (i % 5 == 2 ? '\030' : (i % 5 == 3 ? 'i' : '$')));
        }

        return (new String(encryptedText)).intern();
    }

}
