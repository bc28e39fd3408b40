/*
 * Workflow for one domain that registers itself with EventRegistry under a single event class when
 * constructed and forwards each DomainStoppedEvent it receives to dispatch. destroy removes that
 * registration; the event class is resolved from a decoded name on first use and cached in a
 * static field shared by all instances.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;

public class DomainStoppedEventHandler extends Workflow implements DomainStopListener {
    public DomainStoppedEventHandler(MftDomain domain) {
        super(domain);

        // Registration happens after super(domain) finishes, and a missing event class ends
        // construction with NoClassDefFoundError.
        EventRegistry.bind(domainStoppedEventClass == null ? (domainStoppedEventClass = loadClass(className)) : domainStoppedEventClass, this);
    }

    public void destroy() {
        // Uses the same cached Class as the constructor, so unbind is given the key that bind
        // used.
        EventRegistry.unbind(domainStoppedEventClass == null ? (domainStoppedEventClass = loadClass(className)) : domainStoppedEventClass, this);
    }

    public void handle(DomainStoppedEvent event) {
        dispatch(event);
    }

    static Class domainStoppedEventClass;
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
            buf[0] = (char)(buf[0] ^ 28);
        }

        return buf;
    }

    // XORs every character with a repeating five-character key
    private static String decode(char[] buf) {
        for(int index = buf.length; index-- > 0; ) {
            buf[index] = (char)(buf[index] ^ ("La>1\u001C".charAt(index%5)));
        }

        return new String(buf).intern();
    }
}
