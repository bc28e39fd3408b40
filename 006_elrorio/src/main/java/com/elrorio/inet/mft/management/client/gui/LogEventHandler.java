package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * 
 * <p>
 * <b>Description</b> <i>A class used to handle active events associated with database log.</i>
 */
public class LogEventHandler implements EventResultHandler, ClientEventHandler {

    private final EventContext eventContext;

    private static final String[] encodedStrings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    public LogEventHandler(EventContext eventContext) {
        super();

        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        this.eventContext.bind(logEventClass == null ? (logEventClass = loadClass(encodedStrings[2])) : logEventClass, this);
        this.eventContext.bind(listenerEventClass == null ? (listenerEventClass = loadClass(encodedStrings[1])) : listenerEventClass, this);
    }

    public void handleResult(ServiceEvent2 currentResult) {
        ServiceDescriptor descriptor = currentResult.getDescriptor();

        if (descriptor instanceof DBLogServiceDescriptor) {
            currentResult.setPanel(new DBLogServicePanel(eventContext, (DBLogServiceDescriptor) descriptor));
        }
    }

    public void onEvent(ResultEvent event) {
        Class type = event.getType();

        if ((targetEventClass == null ? (targetEventClass = loadClass(encodedStrings[0])) : targetEventClass).equals(type)) {
            event.addResult(new DBLogServicePanel(eventContext));
        }
    }
    // Lazily resolved classes, cached after the first lookup
    static Class logEventClass;
    static Class listenerEventClass;
    static Class targetEventClass;
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable x) {
            throw sneakyThrow(x);
        }
    }
    // Restores an encoded string by XOR-ing each character with a rotating key
    private static final String decodeString(final char[] encoded) {
        final int length = encoded.length;
        final char[] decoded = encoded;
        for (int decodeCounter = 0; decodeCounter < length; ++decodeCounter) {
            final char[] array = decoded;
            final int index = decodeCounter;
            final int key;
            switch (decodeCounter % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 18;
                    break;
            }
            array[index] ^= (char) key;
        }
        return new String(decoded).intern();
    }
    private static final char[] xorChars(final String input) {
        final char[] encoded = input.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 18;
        }
        return encoded;
    }
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T)t;
    }
}
