package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainStartListener;
import com.elrorio.inet.mft.common.DomainStartedEvent;

public class DomainStartedEventHandler extends Workflow implements DomainStartListener {
    public DomainStartedEventHandler(MftDomain domain) {
        super(domain);

        EventRegistry.bind(domainStartedEventClass == null ? (domainStartedEventClass = loadClass(className)) : domainStartedEventClass, this);
    }

    public void destroy() {
        EventRegistry.unbind(domainStartedEventClass == null ? (domainStartedEventClass = loadClass(className)) : domainStartedEventClass, this);
    }

    public void handle(DomainStartedEvent domainStartedEvent) {
        dispatch(domainStartedEvent);
    }

    static Class domainStartedEventClass;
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
            buf[0] = (char)(buf[0] ^ 81);
        }

        return buf;
    }

    // XORs every character with a repeating five-character key
    private static String decode(char[] buf) {
        for(int index = buf.length; index-- > 0; ) {
            buf[index] = (char)(buf[index] ^ ("D6\u0012\u000EQ".charAt(index%5)));
        }

        return new String(buf).intern();
    }
}
