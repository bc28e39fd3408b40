package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceEventListener2;
import com.elrorio.inet.mft.management.client.gui.AuthEvent;
import com.elrorio.inet.mft.management.client.gui.ClassEventListener;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmServiceDescriptorPanelFactory implements Disposable, ServiceEventListener2, ClassEventListener {
    private final EventContext eventContext;

    static Class ntlmDescriptorClass;
    static Class descriptorEventClass;
    static Class panelEventClass;

    private static final String[] messages = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public NtlmServiceDescriptorPanelFactory(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Logger.getLogger(messages[3]).log(Level.INFO, messages[4]);
        bindEvents();
    }

    public void dispose() {
        unbindEvents();
    }

    public void onDescriptorPanelRequest(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof NtlmServiceDescriptor) {
            event.setPanel(new NtlmServiceDescriptorPanel(eventContext, event.getOwner(), (NtlmServiceDescriptor) descriptor));
        }
    }

    public void onPanelLookup(AuthEvent event) {
        Class type = event.getDescriptorType();
        if ((ntlmDescriptorClass == null ? (ntlmDescriptorClass = loadClass(messages[2])) : ntlmDescriptorClass).equals(type)) {
            event.setPanel(new NtlmServiceDescriptorPanel(eventContext, event.getOwner()));
        }
    }

    private void bindEvents() {
        eventContext.bind(descriptorEventClass == null ? (descriptorEventClass = loadClass(messages[0])) : descriptorEventClass, this);
        eventContext.bind(panelEventClass == null ? (panelEventClass = loadClass(messages[1])) : panelEventClass, this);
    }

    private void unbindEvents() {
        eventContext.unbind(descriptorEventClass == null ? (descriptorEventClass = loadClass(messages[0])) : descriptorEventClass, this);
        eventContext.unbind(panelEventClass == null ? (panelEventClass = loadClass(messages[1])) : panelEventClass, this);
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
            char c3 = (char)('\u000b' ^ c2);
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
                return 'M';
            }
            case 1: {
                return 'F';
            }
            case 2: {
                return 'I';
            }
            case 3: {
                return '#';
            }
        }
        return '\u000b';
    }
}
