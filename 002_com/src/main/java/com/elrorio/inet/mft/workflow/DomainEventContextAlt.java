/*
 * Factory that tells whether a given Class is one particular event class and, for that class,
 * builds a GroupDeletedListener for a domain. The class name is produced once at class
 * initialization by toChars then decode, and the Class is loaded on the first matchesType call and
 * cached in boundClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class DomainEventContextAlt extends AbstractWorkflowFactory {
    public DomainEventContextAlt(EventContext context) {
        super(context);
    }

    /**
     * Compares by identity, so a subclass or a same-named class from another class loader does not
     * match; a missing class surfaces here as NoClassDefFoundError.
     */
    protected boolean matchesType(Class type) {
        return type == (boundClass == null ? (boundClass = loadClass(className)) : boundClass);
    }

    protected Workflow createHandler(MftDomain domain) {
        return new GroupDeletedListener(domain);
    }

    static Class boundClass;
    private static final String className = decode(toChars(""));



    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
    // Inputs shorter than two characters get an extra XOR on their first character
    private static char[] toChars(String input) {
        char[] buf = input.toCharArray();

        if(buf.length == 1) {
            buf[0] = (char)(buf[0] ^ 96);
        }

        return buf;
    }

    // XORs every character with a repeating five-character key
    private static String decode(char[] buf) {
        for(int index = buf.length; index-- > 0; ) {
            buf[index] = (char)(buf[index] ^ ("df=;`".charAt(index%5)));
        }

        return new String(buf).intern();
    }
}
