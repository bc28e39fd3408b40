/*
 * Registers a task with the event context as a directory-updated listener and passes each
 * DirectoryMonitorUpdatedEvent to the inherited onEvent. Registration happens in the constructor
 * under a Class resolved by name and cached in a static field; destroy removes it under the same
 * Class, so a task dropped without destroy stays bound.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedListener;
import com.elrorio.util.event.Event;

public class DirectoryMonitorUpdatedWorkflow extends WorkflowTask implements DirectoryMonitorUpdatedListener {

    static Class cachedClass;

    private static final String typeName =
            decodeString(prepareKey(""));

    public DirectoryMonitorUpdatedWorkflow(MftDomain domain) {
        super(domain);

        String invokedName = typeName;

        // On the first construction the name is resolved here; a failed resolution throws
        // NoClassDefFoundError, so bind is never reached.
        if (cachedClass == null)
            cachedClass = loadClass(invokedName);

        Class expected = cachedClass;

        context.bind(expected, this);
    }

    public void destroy() {
        String invokedName = typeName;

        if (cachedClass == null)
            cachedClass = loadClass(invokedName);

        Class expected = cachedClass;

        context.unbind(expected, this);
    }

    public void handleUpdated(DirectoryMonitorUpdatedEvent event) {
        onEvent((Event) event);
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
            charArray[0] ^= 15;
        return charArray;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(char[] encryptedText) {
        int length = encryptedText.length;

        for (int i = 0; length > i; i++) {
            // The key value cycles with period five; for i = 5, 5 % 5 = 0 reuses the first value.
            encryptedText[i] ^= i % 5 == 0 ? '\031' :
                    (i % 5 == 1 ? 'x' : (i % 5 == 2 ? '\031' : (i % 5 == 3 ? '%' : '\017')));
        }

        return new String(encryptedText).intern();
    }
}
