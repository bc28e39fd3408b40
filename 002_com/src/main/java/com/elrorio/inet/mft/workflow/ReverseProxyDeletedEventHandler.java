/*
 * Workflow that binds itself to EventRegistry under three event classes and forwards
 * ReverseProxyDeletedEvent instances to dispatch; destroy unbinds the same three. The class names
 * are decoded into classNames when the class initializes, and each Class is loaded on first use
 * and cached in its own static field. The constructor also writes the static
 * AbstractWorkflowFactory.enabled flag depending on Event.active.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.util.event.Event;

public class ReverseProxyDeletedEventHandler extends Workflow implements ReverseProxyDeletedEvent.Handler {
    public ReverseProxyDeletedEventHandler(MftDomain domain) {
        super(domain);

        // Captured before any binding, so a load failure in the binds below leaves enabled
        // unchanged.
        boolean first = AbstractWorkflowFactory.enabled;

        // firstEventClass comes from index 1 and secondEventClass from index 0; destroy uses the
        // same mapping.
        EventRegistry.bind(firstEventClass == null ? (firstEventClass = loadClass(classNames[1])) : firstEventClass, this);
        EventRegistry.bind(secondEventClass == null ? (secondEventClass = loadClass(classNames[0])) : secondEventClass, this);
        EventRegistry.bind(thirdEventClass == null ? (thirdEventClass = loadClass(classNames[2])) : thirdEventClass, this);

        // When Event.active is true, enabled becomes the opposite of its value at entry, so false
        // at entry gives true; when Event.active is false, enabled is left alone.
        if(Event.active) {
            AbstractWorkflowFactory.enabled = !first;
        }
    }

    public void destroy() {
        EventRegistry.unbind(firstEventClass == null ? (firstEventClass = loadClass(classNames[1])) : firstEventClass, this);
        EventRegistry.unbind(secondEventClass == null ? (secondEventClass = loadClass(classNames[0])) : secondEventClass, this);
        EventRegistry.unbind(thirdEventClass == null ? (thirdEventClass = loadClass(classNames[2])) : thirdEventClass, this);
    }

    public void handle(ReverseProxyDeletedEvent event) {
        dispatch(event);
    }

    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    private static final String[] classNames = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};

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
            buf[0] = (char)(buf[0] ^ 16);
        }

        return buf;
    }

    // XORs every character with a repeating five-character key
    private static String decode(char[] buf) {
        for(int index = buf.length; index-- > 0; ) {
            buf[index] = (char)(buf[index] ^ ("\u001BGK+\u0010".charAt(index%5)));
        }

        return new String(buf).intern();
    }
}
