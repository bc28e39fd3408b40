/*
 * Answers one event class by returning a GroupDeletedWorkflowListener task for the domain. The
 * class name is built in the static initialiser through prepareKey and decodeString. accepts
 * resolves it on first call with loadClass and caches it in cachedClass, after which each check is
 * a single reference comparison.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class FileTransferTaskFactory
  extends AbstractWorkflowListener {
    private static final String className;
    
    public FileTransferTaskFactory(EventContext context) {
        super(context);
    }
    
    protected boolean accepts(Class clazz) {
        // The match is by reference, so a subclass does not match. A failed load propagates and
        // leaves cachedClass null, so the next call retries.
        return clazz == ((FileTransferTaskFactory.cachedClass != null) ? FileTransferTaskFactory.cachedClass : (FileTransferTaskFactory.cachedClass = FileTransferTaskFactory.loadClass(FileTransferTaskFactory.className)));
    }
    
    protected WorkflowTask createTask(MftDomain domain) {
        return new GroupDeletedWorkflowListener(domain);
    }
    
    private static char[] prepareKey(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            // The XOR with 0x6F applies only when the input is exactly one character.
            key[0] ^= 0x6F;
        }
        return key;
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // The checked ClassNotFoundException becomes an unchecked error that carries it as its
            // cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
    
    private static String decodeString(char[] ac) {
        // XOR each char with a repeating five-entry key
        for (int i = 0; i < ac.length; i++) {
            ac[i] ^= ((i % 5) != 0) ? ((i % 5 == 1) ? 14 : ((i % 5 == 2) ? 27 : ((i % 5 == 3) ? 48 : 111))) : 122;
        }
        return new String(ac).intern();
    }
    
    static {
        className = decodeString(prepareKey(""));
    }
    
    static Class cachedClass;
}
