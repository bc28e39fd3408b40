/*
 * Supplies FileLogServicePanel instances on request. At construction it binds itself to two event
 * classes on the EventContext, and each handler puts a panel into the event only when the event
 * matches. A descriptor event gets an edit panel for its FileLogServiceDescriptor. A class event
 * gets a new panel when the requested class equals the class named by names[0]. All other events
 * are left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FileLogServiceListener implements ServiceEventListener2, ClassEventListener {

    private final EventContext context;

    /**
     * Loaded by name on first use and shared by all instances. classA and classB are the bound
     * event classes; classC is the class compared in onClassEvent.
     */
    static Class classA;
    static Class classB;
    static Class classC;

    public FileLogServiceListener(EventContext eventContext) {
        Assert.notNull(eventContext);
        context = eventContext;
        context.bind(classA == null ? (classA = loadClass(names[1])) : classA, this);
        context.bind(classB == null ? (classB = loadClass(names[2])) : classB, this);
    }

    public void onServiceDescriptorEvent(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // instanceof is false for null, so an event without a descriptor gets no panel.
        if (descriptor instanceof FileLogServiceDescriptor)
            event.setPanel(new FileLogServicePanel(context, (FileLogServiceDescriptor) descriptor));
    }

    public void onClassEvent(AuthEvent event) {
        Class clazz = event.getDescriptorClass();
        // Compares Class objects with equals, so a subclass does not match and a null class yields
        // false.
        if ((classC == null ? (classC = loadClass(names[0])) : classC).equals(clazz))
            event.setPanel(new FileLogServicePanel(context));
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
        if (c.length == 1) c[0] ^= 8;
        return c;
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++)
            c[i] ^= i % 5 == 0 ? 43 : i % 5 == 1 ? 93 : i % 5 == 2 ? 52 : i % 5 == 3 ? 14 : 8;
        return new String(c).intern();
    }

    private static final String[] names = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };
}
