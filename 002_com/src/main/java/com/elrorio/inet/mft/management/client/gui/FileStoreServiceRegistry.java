package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FileStoreServiceRegistry implements ServiceEventListener2, ClassEventListener {

    private final EventContext context;

    static Class serviceEventClass;
    static Class classEventClass;
    static Class fileStoreClass;

    private static final String[] classNames;
    public static boolean enabled;

    public FileStoreServiceRegistry(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(serviceEventClass == null ? serviceEventClass = loadClass(classNames[2]) : serviceEventClass, this);
        this.context.bind(classEventClass == null ? classEventClass = loadClass(classNames[1]) : classEventClass, this);
    }

    public void onServiceCreated(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FileStoreServiceDescriptor) {
            event.setPanel(new FileStorePanel(context, (FileStoreServiceDescriptor)descriptor));
        }
    }

    public void onClassEvent(AuthEvent event) {
        Class customizerClass = event.getType();

        if ((fileStoreClass == null ? (fileStoreClass = loadClass(classNames[0])) : fileStoreClass).equals(customizerClass)) {
            event.setPanel(new FileStorePanel(context));
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an obfuscated string constant
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '~');
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        String xorKey = ")F\u000B\"~";

        for (int i = 0, n = chars.length; i < n; ++i) {
            char c = chars[i];
            int k = xorKey.charAt(i % xorKey.length());
            chars[i] = (char) (c ^ k);
        }

        return new String(chars).intern();
    }

    static {
        classNames = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }
}
