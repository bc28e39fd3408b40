/*
 * Hooks file upload events into the workflow. Each instance enrolls in EventRegistry during
 * construction, under a Class loaded by name and kept in cachedClass. It relays every
 * FileUploadEvent to the inherited handleEvent and leaves the registry when destroy is called.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;

public class FileUploadListener2
    extends WorkflowEventHandler
    implements FileUploadEvent.Handler
{
    // Encoded name of the class resolved by loadClass
    private static final String className = decode(toChars(""));
    static Class cachedClass;

    public FileUploadListener2(MftDomain domain) {
        super(domain);
        EventRegistry.bind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    public void destroy() {
        // Must be called to end the registration made by the constructor; unbinding reuses the
        // cached Class.
        EventRegistry.unbind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    public void handle(FileUploadEvent event) {
        // No filtering happens here; every event is forwarded.
        handleEvent(event);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Arrays longer than one character, and empty ones, are not touched here.
            cs[0] ^= 0x54;
        }
        return cs;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Index 4 falls to the default branch with key 84, and index 5 starts over at 120.
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 84;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
