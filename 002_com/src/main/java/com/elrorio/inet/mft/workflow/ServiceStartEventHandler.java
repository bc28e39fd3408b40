/*
 * Workflow that binds itself in EventRegistry to one event class during construction and relays
 * each ServiceStartEvent to dispatch. destroy undoes the binding; both paths share the static
 * serviceStartEventClass, filled from the decoded name on first need.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;

public class ServiceStartEventHandler extends Workflow implements ServiceStartEvent.Handler {
    public ServiceStartEventHandler(MftDomain domain) {
        super(domain);

        // Runs after super(domain), so the Workflow state is set before this instance is handed to
        // the registry; a missing class aborts construction with NoClassDefFoundError.
        EventRegistry.bind(serviceStartEventClass == null ? (serviceStartEventClass = loadClass(className)) : serviceStartEventClass, this);
    }

    public void destroy() {
        EventRegistry.unbind(serviceStartEventClass == null ? (serviceStartEventClass = loadClass(className)) : serviceStartEventClass, this);
    }

    public void handle(ServiceStartEvent event) {
        dispatch(event);
    }

    static Class serviceStartEventClass;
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
            buf[0] = (char)(buf[0] ^ 40);
        }

        return buf;
    }

    // XORs every character with a repeating five-character key
    private static String decode(char[] buf) {
        for(int index = buf.length; index-- > 0; ) {
            buf[index] = (char)(buf[index] ^ ("S_s((".charAt(index%5)));
        }

        // Interning makes equal decoded names share one String instance.
        return new String(buf).intern();
    }
}
