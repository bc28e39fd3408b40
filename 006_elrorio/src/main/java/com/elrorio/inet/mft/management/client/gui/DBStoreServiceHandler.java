package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DBStoreServiceHandler implements EventResultHandler, ClientEventHandler {
    static Class boundClassOne;
    static Class boundClassTwo;
    static Class descriptorBaseClass;
    private static final String[] labels;
    private final EventContext eventContext;
    public static boolean enabled;

    public DBStoreServiceHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(boundClassOne == null ? (boundClassOne = loadClass(labels[1])) : boundClassOne, this);
        this.eventContext.bind(boundClassTwo == null ? (boundClassTwo = loadClass(labels[2])) : boundClassTwo, this);

    }

    public void handleResult(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof DBStoreServiceDescriptor) {
            event.setPanel(new DBStorePanel(eventContext, (DBStoreServiceDescriptor) descriptor));
        }
    }

    public void onEvent(ResultEvent event) {
        Class type = event.getType();
        if ((descriptorBaseClass == null ? (descriptorBaseClass = loadClass(labels[0])) : descriptorBaseClass).equals(type)) {
            event.addResult(new DBStorePanel(eventContext));
        }
    }

    static {
        labels = new String[]{decodeString(toDecodeChars("")), decodeString(toDecodeChars("")), decodeString(toDecodeChars(""))};

    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toDecodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 17;
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        int position = 0;
        for (int length = chars.length; position < length; position++) {
            chars[position] ^= (position % 5 == 0 ? 85 : position % 5 == 1 ? 31 : position % 5 == 2 ? 43 : position % 5 == 3 ? 78 : 17);
        }

        return new String(chars).intern();
    }
}
