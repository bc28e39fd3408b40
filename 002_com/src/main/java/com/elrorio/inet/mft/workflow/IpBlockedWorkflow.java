/*
 * Registers itself with EventRegistry under one event class from the constructor and unregisters
 * in destroy. Each IP-blocked callback is forwarded straight to the inherited processEvent. The
 * event class name is built at static initialization by encode and then decode. The class is
 * loaded on first use and kept in classRef, so bind and unbind share one key.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IpBlockedListener;
import com.elrorio.util.event.Event;

public class IpBlockedWorkflow extends Workflow implements IpBlockedListener {

    public IpBlockedWorkflow(MftDomain domain) {
        super(domain);
        // Registration happens inside the constructor after super(domain), so the registry
        // references this instance as soon as it exists.
        EventRegistry.bind(classRef == null ? (classRef = loadClass(className)) : classRef, this);
    }

    @Override
    public void destroy() {
        // Unbinds with the same cached class, so the registry entry made in the constructor is the
        // one removed.
        EventRegistry.unbind(classRef == null ? (classRef = loadClass(className)) : classRef, this);
    }

    @Override
    public void onIpBlocked(IPBlockedEvent event) {
        // Every callback is cast to Event and sent to processEvent unfiltered.
        processEvent((Event) event);
    }

    // Bound event class, loaded on first use
    static Class classRef;

    private static final String className = decode(encode(""));

    /**
     * Only a one-char array changes: XOR with 74, then decode applies 90 at index 0; value 1
     * becomes 75, then 17.
     */
    private static char[] encode(String c) {
        char[] newName = c.toCharArray();
        if (newName.length == 1) {
            newName[0] ^= 74;
        }

        return newName;
    }

    // XOR with a rotating five-value key
    private static String decode(char[] value) {
        int len = value.length;

        // Both locals alias the argument, so the decoded chars replace the input array's contents.
        char[] chars = value;
        for (int i = 0; i < len; ++i) {
            char[] newName = chars;
            int index = i;
            char value1 = chars[i];
            char newValue;
            switch (i % 5) {
                case 0:
                    newValue = 90;
                    break;
                case 1:
                    newValue = 29;
                    break;
                case 2:
                    newValue = 78;
                    break;
                case 3:
                    newValue = 70;
                    break;
                default:
                    newValue = 74;
            }

            newName[index] = (char) (value1 ^ newValue);
        }

        // Interning makes equal decoded strings one shared pooled object.
        return new String(chars).intern();
    }

    /**
     * Class.forName resolves and initializes the class with this class's loader.
     * ClassNotFoundException is rewrapped as NoClassDefFoundError with the cause kept, and every
     * failure goes on through rethrow.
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
     * Casting to T lets any Throwable leave without a throws declaration. The method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
