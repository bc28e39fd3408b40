/*
 * Tells the inherited factory logic whether an event class is the one handled here, and creates an
 * IpAccessRulesUpdatedWorkflow per domain. The class name is built once during static
 * initialisation, and the class is loaded lazily and cached in a static field.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class IpAccessRulesUpdatedFactory extends AbstractWorkflowFactory {

    public IpAccessRulesUpdatedFactory(EventContext context) {
        super(context);
    }

    protected boolean matchesType(Class c) {
        // Loading happens only while the cache is null. After that, the check is a plain identity
        // comparison, so subclasses do not match.
        return c == (cachedClass == null ? (cachedClass = loadClass(targetClassName)) : cachedClass);
    }

    protected Workflow createHandler(MftDomain domain) {
        // Each domain request gets a new workflow instance.
        return new IpAccessRulesUpdatedWorkflow(domain);
    }

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError().initCause(classnotfoundexception);
            }
        } catch (Throwable throwable) {
            // Both the wrapped NoClassDefFoundError and any other throwable from forName leave
            // unchanged through sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    private static char[] prepareKey(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x0000000C;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decodeString(char[] chars) {
        for(int i=0,j=chars.length; i<j; ++i) {
            int key;
            switch(i%5) {
                case 0: key = 0x00000023; break;
                case 1: key = 0x0000003B; break;
                case 2: key = 0x0000002C; break;
                case 3: key = 0x00000025; break;
                default: key = 0x0000000C; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical pooled instance of the decoded text.
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    static Class cachedClass;
    private static final String targetClassName = decodeString(prepareKey(""));

}
