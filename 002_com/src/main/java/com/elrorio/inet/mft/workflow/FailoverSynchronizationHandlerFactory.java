/*
 * Supplies failover synchronization handlers through two hooks of AbstractEventHandler.
 * matchesType accepts only the exact Class resolved from className, and createHandler builds a new
 * FailoverSynchronizationHandler for the given domain. The constructor only passes the
 * EventContext to the superclass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class FailoverSynchronizationHandlerFactory
    extends AbstractEventHandler
{
    // Encoded name of the class resolved by loadClass
    private static final String className = decode(toChars(""));
    /**
     * Filled lazily by the first matchesType call and shared by all instances.
     */
    static Class cachedClass;

    public FailoverSynchronizationHandlerFactory(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matchesType(Class type) {
        // Comparison is by identity, so a subclass, or a same-named class from another class
        // loader, does not match, and null gives false.
        return type == ((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass);
    }

    protected WorkflowEventHandler createHandler(MftDomain domain) {
        // A fresh handler is created on each call; nothing here reuses earlier ones.
        return new FailoverSynchronizationHandler(domain);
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
            cs[0] ^= 0x18;
        }
        return cs;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 24;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
