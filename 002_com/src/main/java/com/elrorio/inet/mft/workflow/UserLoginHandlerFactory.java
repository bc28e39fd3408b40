/*
 * Supplies login handlers. matchesType compares a Class with the one resolved from className,
 * caching it in cachedClass on first use, and createHandler wraps the given MftDomain in a new
 * UserLoginHandler. Only the EventContext is passed to the superclass constructor.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class UserLoginHandlerFactory
    extends AbstractEventHandler
{
    // Encoded name of the class resolved by loadClass
    private static final String className = decode(toChars(""));
    static Class cachedClass;

    public UserLoginHandlerFactory(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matchesType(Class type) {
        // Reference equality is used, so a class with the same name from a different loader does
        // not match.
        return type == ((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass);
    }

    protected WorkflowEventHandler createHandler(MftDomain domain) {
        // Not cached; repeated calls yield distinct handler objects.
        return new UserLoginHandler(domain);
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
            cs[0] ^= 0x4f;
        }
        return cs;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The five keys rotate by index, so index 3 takes 96 and index 13 takes 96 too.
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 79;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning returns the pooled String equal to the decoded text.
        return new String(cs).intern();
    }
}
