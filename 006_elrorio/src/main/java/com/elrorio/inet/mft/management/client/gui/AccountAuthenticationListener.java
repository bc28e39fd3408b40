/*
 * Registers itself with an event context under two handler classes and supplies panels for
 * account-authentication services. handleResult attaches an EmptyServicePanel built from the
 * event's descriptor, but only when that descriptor is an AccountAuthenticationServiceDescriptor.
 * onEvent adds a blank EmptyServicePanel when the event's type equals a third class. All three
 * class names come from the labels array, which is decoded once when the class loads, and each
 * class is loaded only on first use.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AccountAuthenticationListener implements EventResultHandler, ClientEventHandler {

    private final EventContext context;
    /**
     * Class caches that loadClass fills on first use and that later calls reuse.
     */
    static Class serviceHandlerClass;
    static Class typeHandlerClass;
    static Class panelType;
    private static final String[] labels = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public AccountAuthenticationListener(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The class named by labels[2] is bound first, then the one named by labels[1]; both
        // bindings register this same instance.
        this.context.bind(serviceHandlerClass == null
                ? (serviceHandlerClass = loadClass(labels[2])) : serviceHandlerClass, this);
        this.context.bind(typeHandlerClass == null
                ? (typeHandlerClass = loadClass(labels[1])) : typeHandlerClass, this);
    }

    public void handleResult(ServiceEvent2 event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();
        if (serviceDescriptor instanceof AccountAuthenticationServiceDescriptor) {
            event.setPanel(new EmptyServicePanel((AccountAuthenticationServiceDescriptor) serviceDescriptor));
        }
    }

    public void onEvent(ResultEvent event) {
        Class type = event.getType();
        // The class is resolved only on the first call, and later calls compare against the cached
        // value. Any other type leaves the event untouched.
        if ((panelType == null ? (panelType = loadClass(labels[0])) : panelType).equals(type))
            event.addResult(new EmptyServicePanel());
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the
     * original as its cause, so constructors and static initialisers that call it need no try
     * block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(ex));
        }
    }

    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so the XOR steps here and in xorDecode never change the
        // input string. Only a one-character input gets the extra fixed mask.
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x63;
        return c;
    }

    // Decodes a string constant XOR-ed with a repeating five-value key.
    private static String xorDecode(char[] c) {
        int len = c.length;
        // Position i takes its key from slot i % 5, so the key pattern repeats every five
        // characters.
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 99;
                    break;
            }
            c[i] ^= key;
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(c).intern();
    }
}
