/*
 * Keeps a task registered with the event context as a quota-exceeded listener and forwards each
 * DirectoryMonitorQuotaExceededEvent to the inherited onEvent. The constructor binds this under a
 * Class loaded by name and cached statically; destroy unbinds under that same Class, so the two
 * calls must stay paired or the binding is left behind.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededListener;
import com.elrorio.util.event.Event;

public class DirectoryMonitorQuotaWorkflow extends WorkflowTask implements DirectoryMonitorQuotaExceededListener {
    /**
     * Shared by all instances and filled by whichever of the constructor or destroy runs first.
     */
    static Class cachedClass;

    private static final String typeName =
            decodeString(prepareKey(""));

    public DirectoryMonitorQuotaWorkflow(MftDomain domain) {
        super(domain);
        String invokedName = typeName;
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

    public void handleQuotaExceeded(DirectoryMonitorQuotaExceededEvent event) {
        onEvent((Event) event);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
     * as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Returns a new char array; only a one-character input is altered, by XOR with 106.
     */
    private static char[] prepareKey(String className) {
        char[] charArray = className.toCharArray();
        if (charArray.length == 1)
            charArray[0] ^= 106;
        
        return charArray;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(char[] encryptedText) {
        int length = encryptedText.length;
        for (int i = 0; length > i; i++) {
            encryptedText[i] ^= i % 5 == 0 ? '\177' : (i % 5 == 1 ? 'N' : i % 5 == 2 ?
                    '\r' : (i % 5 == 3 ? 'O' : 'j'));
        }

        return new String(encryptedText).intern();
    }

}
