/*
 * Registers each new instance with EventRegistry under one event class as soon as it is built, and
 * removes it in destroy. Each directory-monitor-deleted callback goes straight to the inherited
 * processEvent. The event class name is computed once at static initialization by encode and then
 * decode. loadClass resolves it on first use and caches it in classRef, so bind and unbind use the
 * same Class object.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedListener;
import com.elrorio.util.event.Event;

public class DirectoryMonitorDeletedWorkflow extends Workflow implements DirectoryMonitorDeletedListener {

    public DirectoryMonitorDeletedWorkflow(MftDomain domain) {
        super(domain);
        // Binding happens after super(domain) but before the constructor returns, so the registry
        // holds this instance even if a subclass constructor later fails.
        EventRegistry.bind(classRef == null ? (classRef = loadClass(className)) : classRef, this);
    }

    @Override
    public void destroy() {
        // The lookup uses the same cached class as the constructor, so the unbind key matches the
        // bind key.
        EventRegistry.unbind(classRef == null ? (classRef = loadClass(className)) : classRef, this);
    }

    @Override
    public void onDirectoryMonitorDeleted(DirectoryMonitorDeletedEvent event) {
        // There is no filtering here; every callback is cast to Event and handed to processEvent.
        processEvent((Event) event);
    }

    // Bound event class, loaded on first use
    static Class classRef;

    private static final String className = decode(encode(""));

    /**
     * Only a one-char array is changed, by XOR with 97, before decode applies 55 at index 0; value
     * 1 becomes 96, then 87.
     */
    private static char[] encode(String c) {
        char[] newName = c.toCharArray();
        if (newName.length == 1) {
            newName[0] ^= 97;
        }

        return newName;
    }

    // XOR with a rotating five-value key
    private static String decode(char[] value) {
        int len = value.length;

        // chars and newName alias the argument, so decoding rewrites the given array in place.
        char[] chars = value;
        for (int i = 0; i < len; ++i) {
            char[] newName = chars;
            int index = i;
            char value1 = chars[i];
            char newValue;
            switch (i % 5) {
                case 0:
                    newValue = 55;
                    break;
                case 1:
                    newValue = 54;
                    break;
                case 2:
                    newValue = 74;
                    break;
                case 3:
                    newValue = 31;
                    break;
                default:
                    newValue = 97;
            }

            newName[index] = (char) (value1 ^ newValue);
        }

        // The interned result is the JVM-wide pooled String for this text.
        return new String(chars).intern();
    }

    /**
     * forName resolves and initializes the class through this class's loader.
     * ClassNotFoundException is wrapped as NoClassDefFoundError with the cause set, and all
     * throwables leave via rethrow unchanged.
     */
    static Class loadClass(String className) {
        Class loaded;
        try {
            try {
                loaded = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

        return loaded;
    }

    /**
     * The unchecked cast to T lets checked exceptions propagate undeclared. The return type is
     * never produced; it exists so the call can sit after throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
