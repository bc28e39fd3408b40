/*
 * Handles triggers for a domain. onTrigger runs the inherited trigger handling and then switches
 * off the trigger's default error event, and onTriggerError forwards each TriggerErrorEvent to the
 * inherited onEvent. The constructor binds this instance in the inherited eventContext under a
 * Class resolved from a name built at static initialisation, and destroy unbinds it with the
 * cached key.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;

public class TriggerHandler extends Workflow implements TriggerListener {

    public TriggerHandler(MftDomain domain) {
        super(domain);
        // Loads and caches the key Class on the first construction.
        eventContext.bind(cachedClass == null ? (cachedClass = loadClass(targetClassName)) : cachedClass, this);
    }

    public void destroy() {
        eventContext.unbind(cachedClass == null ? (cachedClass = loadClass(targetClassName)) : cachedClass, this);
    }

    /**
     * Synchronized on this instance, so concurrent triggers pass through here one at a time.
     */
    public synchronized void onTrigger(Trigger trigger) {
        // The flag is cleared only after super.onTrigger returns, so it overrides any value the
        // superclass call left.
        super.onTrigger(trigger);
        // disable default errorEvent
        trigger.setAllowErrorEvent(false);
    }

    public void onTriggerError(TriggerErrorEvent event) {
        // The cast sends the error event through the generic onEvent path.
        onEvent((Event) event);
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
            // A missing class arrives here as a NoClassDefFoundError with its cause and is
            // rethrown unchecked.
            throw sneakyThrow(throwable);
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x00000023;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decodeString(char[] chars) {
        for(int i=0,j=chars.length; i<j; ++i) {
            int key;
            switch(i%5) {
                case 0: key = 0x0000006E; break;
                case 1: key = 0x00000068; break;
                case 2: key = 0x0000006D; break;
                case 3: key = 0x00000075; break;
                default: key = 0x00000023; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

}
