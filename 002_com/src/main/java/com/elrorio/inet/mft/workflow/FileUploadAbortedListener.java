/*
 * Passes aborted file upload events into workflow processing. Construction registers the instance
 * with EventRegistry under a Class found by name, and handle forwards each FileUploadAbortedEvent
 * to handleEvent. destroy withdraws the registration using the same Class.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;

public class FileUploadAbortedListener
    extends WorkflowEventHandler
    implements FileUploadAbortedEvent.Handler
{
    // Encoded name of the class resolved by loadClass
    private static final String className = decode(toChars(""));
    /**
     * One value for the whole class, set on first use by either the constructor or destroy.
     */
    static Class cachedClass;

    public FileUploadAbortedListener(MftDomain domain) {
        super(domain);
        // super(domain) runs first, so the inherited state exists before this is handed to
        // EventRegistry.
        EventRegistry.bind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    public void destroy() {
        EventRegistry.unbind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    public void handle(FileUploadAbortedEvent event) {
        handleEvent(event);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so callers need not declare ClassNotFoundException; the cause
            // is preserved.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Combined with key 72 at index 0, a lone character is XORed with 94 ^ 72 = 22.
            cs[0] ^= 0x5e;
        }
        return cs;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 94;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
