package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceEventListener2;
import com.elrorio.inet.mft.management.client.gui.AuthEvent;
import com.elrorio.inet.mft.management.client.gui.ClassEventListener;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ServiceDescriptorPanelFactory implements ServiceEventListener2, ClassEventListener {
    private final EventContext eventContext;

    static Class eventClassOne;
    static Class eventClassTwo;
    static Class panelTypeClass;

    private static final String[] classNames = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public ServiceDescriptorPanelFactory(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(eventClassOne == null ? (eventClassOne = loadClass(classNames[0])) : eventClassOne, this);
        this.eventContext.bind(eventClassTwo == null ? (eventClassTwo = loadClass(classNames[1])) : eventClassTwo, this);
    }

    public void onDescriptorPanelRequest(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof ServiceBindingDescriptor) {
            event.setPanel(new SyslogServicePanel(eventContext, (ServiceBindingDescriptor) descriptor));
        }
    }

    public void onPanelLookup(AuthEvent event) {
        Class type = event.getDescriptorType();
        if ((panelTypeClass == null ? (panelTypeClass = loadClass(classNames[2])) : panelTypeClass).equals(type)) {
            event.setPanel(new SyslogServicePanel(eventContext));
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int n = 0;
            char c2 = c[0];
            char c3 = (char)('3' ^ c2);
            c[n] = c3;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        int len = c.length;
        for (int i = 0; i < len; ++i) {
            char[] cArray = c;
            int n = i;
            char c2 = cArray[n];
            char c3 = (char)(c2 ^ (int)getXorKey(i));
            cArray[n] = c3;
        }
        return new String(c).intern();
    }

    private static char getXorKey(int n) {
        switch (n % 5) {
            case 0: {
                return 'c';
            }
            case 1: {
                return '#';
            }
            case 2: {
                return '7';
            }
            case 3: {
                return '\u0002';
            }
        }
        return '3';
    }
}
