/*
 * Receives each ServiceStopEvent through the Handler interface and passes it on to the inherited
 * onEvent. The constructor binds this instance in the inherited eventContext, keyed by a Class
 * resolved from a name built at static initialisation. destroy unbinds it with the same cached
 * key, so stop events reach this handler until destroy is called.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;

public class ServiceStopHandler extends Workflow implements ServiceStopEvent.Handler {

    public ServiceStopHandler(MftDomain domain) {
        super(domain);
        // The key Class is loaded on the first construction and reused by later instances and by
        // destroy.
        eventContext.bind(cachedClass == null ? (cachedClass = loadClass(targetClassName)) : cachedClass, this);
    }

    public void destroy() {
        // Unbinds under the identical cached Class, matching the constructor's binding.
        eventContext.unbind(cachedClass == null ? (cachedClass = loadClass(targetClassName)) : cachedClass, this);
    }

    public void handle(ServiceStopEvent event) {
        // No filtering happens here; every delivered event goes to onEvent.
        onEvent(event);
    }

    static Class cachedClass;

    private static final String targetClassName = decodeString(decodeChars(""));

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError().initCause(classnotfoundexception);
            }
        } catch (Throwable throwable) {
            // Any throwable, including the wrapped NoClassDefFoundError, is rethrown unchecked
            // through sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x00000031;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decodeString(char[] chars) {
        for(int i=0,j=chars.length; i<j; ++i) {
            int key;
            switch(i%5) {
                case 0: key = 0x00000072; break;
                case 1: key = 0x0000004D; break;
                case 2: key = 0x0000007F; break;
                case 3: key = 0x00000016; break;
                default: key = 0x00000031; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

}
