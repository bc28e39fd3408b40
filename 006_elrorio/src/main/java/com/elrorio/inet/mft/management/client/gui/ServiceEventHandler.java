/*
 * Connects the DBAccessAuthenticationPanel to the client's event flow. The constructor binds this
 * handler in the event context to two event classes loaded by name. handleResult sets a panel on a
 * service event whose descriptor is a DBAccessAuthenticationServiceDescriptor. onEvent adds a new
 * panel as a result when the event's type equals a third loaded class. Each loaded class is cached
 * in a static field on first use.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ServiceEventHandler implements EventResultHandler, ClientEventHandler {
    private final EventContext context;

    private static final String[] eventClassNames =
            new String[] {
                decode(decodeChars("")),
                decode(decodeChars("")),
                decode(decodeChars(""))
            };

    public ServiceEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Each class is loaded only while its cache field is still null. A name that cannot be
        // resolved makes construction fail with NoClassDefFoundError.
        this.context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(eventClassNames[1])) : serviceEventClass, this);
        this.context.bind(dbAccessEventClass == null ? (dbAccessEventClass = loadClass(eventClassNames[2])) : dbAccessEventClass, this);
    }

    public void handleResult(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Descriptors of any other type leave the event's panel unchanged.
        if (descriptor instanceof DBAccessAuthenticationServiceDescriptor) {
            event.setPanel(new DBAccessAuthenticationPanel(context, event.getName(), (DBAccessAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void onEvent(ResultEvent event) {
        Class clazz = event.getType();
        // This class is loaded on the first onEvent call rather than in the constructor. Events of
        // any other type are ignored.
        if ((providerEventClass == null ? (providerEventClass = loadClass(eventClassNames[0])) : providerEventClass).equals(clazz)) {
            event.addResult(new DBAccessAuthenticationPanel(context, event.getName()));
        }
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * keeps the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Turns the stored text into a mutable char array. A one-character input is additionally XORed
     * with 80 before decoding.
     */
    private static char[] decodeChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 80);
        }
        return chars;
    }

    /**
     * Decodes in place by XORing each char with a key chosen by its position modulo 5, then
     * returns the interned string.
     */
    private static String decode(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= '{';
                    break;
                case 1:
                    chars[index] ^= 'P';
                    break;
                case 2:
                    chars[index] ^= 15;
                    break;
                case 3:
                    chars[index] ^= 49;
                    break;
                case 4:
                    chars[index] ^= 'P';
            }
        }
        return new String(chars).intern();
    }
    static Class dbAccessEventClass;
    static Class providerEventClass;
    static Class serviceEventClass;
}
