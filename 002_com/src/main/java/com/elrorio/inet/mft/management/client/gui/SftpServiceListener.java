/*
 * Answers three kinds of events, binding itself to their classes on the EventContext at
 * construction. A panel request for an SftpServiceDescriptor, or for the class named by names[0],
 * gets an SftpServiceEditPanel. That happens only if the key store settings yield at least one
 * key-pair alias. A third handler attaches SftpServiceInfo to a descriptor request. Failures while
 * getting aliases or building a panel are reported as ErrorEvents rather than thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class SftpServiceListener implements ServiceEventListener2, ServiceCreateListener, ClassEventListener {

    private static final String titleKey = decodeString(toXorChars(""));
    private static final String messageKey = decodeString(toXorChars(""));
    private final EventContext context;
    /**
     * Loaded by name on first use and shared by all instances. classA, classB and classC are bound
     * in the constructor; classD is compared in onClassEvent.
     */
    static Class classA;
    static Class classB;
    static Class classC;
    static Class classD;


    public SftpServiceListener(EventContext eventContext) {
        Assert.notNull(eventContext);
        context = eventContext;
        context.bind(classA == null ? (classA = loadClass(names[2])) : classA, this);
        context.bind(classB == null ? (classB = loadClass(names[3])) : classB, this);
        context.bind(classC == null ? (classC = loadClass(names[1])) : classC, this);
    }

    public void onServiceDescriptorEvent(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // getServiceAliases reports its own failures and returns an empty array. This catch
        // therefore covers errors raised while building the panel.
        try {
            if (descriptor instanceof SftpServiceDescriptor) {
                String aliases[] = getServiceAliases();
                // With no aliases this listener sets no panel on the event.
                if (aliases.length > 0)
                    event.setPanel(new SftpServiceEditPanel(context, aliases, (SftpServiceDescriptor) descriptor));
            }
        } catch (Throwable exception) {
            (new ErrorEvent(context, exception, true)).fire();
        }
    }

    public void onDescriptorRequest(ObfuscationState event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof SftpServiceDescriptor)
            event.setInfo(new SftpServiceInfo((SftpServiceDescriptor) descriptor));
    }

    public void onClassEvent(AuthEvent event) {
        Class clazz = event.getDescriptorClass();
        try {
            // A NoClassDefFoundError from loadClass is also caught below and reported as an
            // ErrorEvent.
            if ((classD == null ? (classD = loadClass(names[0])) : classD).equals(clazz)) {
                String aliases[] = getServiceAliases();
                if (aliases.length > 0)
                    event.setPanel(new SftpServiceEditPanel(context, aliases));
            }
        } catch (Throwable exception) {
            (new ErrorEvent(context, exception, true)).fire();
        }
    }

    private String[] getServiceAliases() {
        try {
            // Calls KeyStoreSettings.load on every request, so each panel sees the aliases present
            // at that moment.
            return KeyStoreSettings.load(context).getKeyPairMap().getAliases();
        } catch (Throwable exception) {
            (new ErrorEvent(context, exception, true)).fire();
            // The empty array makes both callers skip creating a panel after the error has been
            // reported.
            return new String[0];
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x3a;
        return c;
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++)
            c[i] ^= i % 5 == 0 ? 84 : i % 5 == 1 ? 82 : i % 5 == 2 ? 114 : i % 5 == 3 ? 118 : 58;
        return new String(c).intern();
    }

    private static final String names[] = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };
}
