/*
 * Workflow task that binds itself to an event class, loaded by name and cached in a static field,
 * when it is constructed and unbinds on destroy; each external file upload it receives goes to the
 * inherited onEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadListener;
import com.elrorio.inet.mft.common.MftDomain;

/**
 * Passes external file upload events to its triggers.
 */
public class ExternalFileUploadHandler extends WorkflowTask implements ExternalFileUploadListener {

    public ExternalFileUploadHandler(MftDomain domain) {
        super(domain);
        // Because binding happens in the constructor, the handler receives events as soon as it
        // exists, until destroy releases the binding.
        context.bind(eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass, this);
    }

    public void destroy() {
        // Unbinds the same class it bound and reloads it only if the static cache is still empty.
        context.unbind(eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass, this);
    }

    public void handleExternalFileUpload(ExternalFileUploadEvent event) {
        onEvent(event);
    }

    private static final String eventClassName = decryptString(toXorChars(""));

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x57;
        return chars;
    }

    private static String decryptString(char[] encoded) {
        // The key cycles over five constants by index modulo 5; for example, index 3 uses 0x4C.
        for (int i = 0, len = encoded.length; i < len; i++)
            encoded[i] ^= i % 5 == 0 ? 0x78 : i % 5 == 1 ? 0x17 : i % 5 == 2 ? 0x53 : i % 5 == 3 ? 0x4C : 0x57;

        return new String(encoded).intern();
    }

    static Class eventClass;
}
