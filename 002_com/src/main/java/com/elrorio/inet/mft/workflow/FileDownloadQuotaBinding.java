/*
 * Binding that answers requests for one event class, named by its decoded encodedName and resolved
 * on first use, by attaching a new FileDownloadQuotaListener built from the request's domain. The
 * base constructor handles registration with the EventContext. This class adds only the type test
 * and the factory that dispatch uses.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class FileDownloadQuotaBinding extends AbstractEventHandler {

    private static final String encodedName = decodeString(prepareKey(""));
    /**
     * Lazily resolved event type; it stays null until the first call to matchesType.
     */
    static Class eventClass;

    public FileDownloadQuotaBinding(EventContext eventContext) {
        super(eventContext);
    }

    protected WorkflowEventHandler createHandler(MftDomain domain) {
        // Creates a fresh listener per matching request, tied to that request's domain.
        return  new FileDownloadQuotaListener(domain);
    }

    protected boolean matchesType(Class eventClazz) {
        // An exact Class identity check; a failed lookup throws NoClassDefFoundError from this
        // method.
        return eventClazz == (eventClass == null ? (eventClass = resolveClass(encodedName)) : eventClass);
    }
    static Class resolveClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            // Converts the checked exception into an unchecked error with the original as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] prepareKey(String s) {
        char[] chars = (s).toCharArray();
        if (chars.length == 1) {
            // Applied only to single-character input, which is XORed with 111.
            chars[0] ^= 111;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] decoded = chars;
        for (int index = 0; length > index; index++) {
            char[] target = decoded;
            int position = index;
            char current = target[position];
            int key;
            // Index 8 gives 8 % 5 = 3, so the key is 108.
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 111;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }


}
