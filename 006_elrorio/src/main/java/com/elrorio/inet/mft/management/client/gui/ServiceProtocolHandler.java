package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ServiceProtocolHandler implements EventResultHandler, FieldEventHandler, ClientEventHandler {

    private final EventContext context;

    static Class serviceEventClass;
    static Class descriptorEventClass;
    static Class connectionEventClass;
    static Class httpDescriptorClass;
    public static int sequenceNumber;

    private static final String[] encodedStrings;

    static {
        String[] strings = new String[4];
        strings[0] = toXorChars(decodeString(""));
        strings[1] = toXorChars(decodeString(""));
        strings[2] = toXorChars(decodeString(""));
        strings[3] = toXorChars(decodeString(""));
        encodedStrings = strings;
    }

    public ServiceProtocolHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(encodedStrings[1])) : serviceEventClass, this);
        this.context.bind(descriptorEventClass == null ? (descriptorEventClass = loadClass(encodedStrings[0])) : descriptorEventClass, this);
        this.context.bind(connectionEventClass == null ? (connectionEventClass = loadClass(encodedStrings[2])) : connectionEventClass, this);
    }

    @Override
    public void handleResult(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof HttpServiceDescriptor) {
            event.setPanel(new HttpServicePanel(this.context, (HttpServiceDescriptor) descriptor));
        }
    }

    @Override
    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getServiceDescriptor();
        if (descriptor instanceof HttpServiceDescriptor) {
            event.setResponse(new HttpServiceInfo(this.context,
                    (HttpServiceDescriptor) descriptor));
        }
    }

    @Override
    public void onEvent(ResultEvent event) {
        Class eventClass = event.getType();
        if ((httpDescriptorClass == null ? (httpDescriptorClass = loadClass(encodedStrings[3])) : httpDescriptorClass).equals(eventClass)) {
            event.addResult(new HttpServicePanel(this.context));
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    private static char[] decodeString(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '/';
        }
        return chars;
    }

    private static String toXorChars(char[] chars) {
        int length = chars.length;
        char[] temp = chars;
        int offset = 0;
        while (length > offset) {
            int actual = temp[offset];
            int mask;
            switch (offset % 5) {
                case 0:
                    mask = 123; // '{'
                    break;
                case 1:
                    mask = 123; // '{'
                    break;
                case 2:
                    mask = 60; // '<'
                    break;
                case 3:
                    mask = 86; // 'V'
                    break;
                default:
                    mask = 47; // '/'
                    break;
            }
            temp[offset] = (char) (actual ^ mask);
            offset++;
            length = temp.length;
        }
        return new String(temp).intern();
    }
}
