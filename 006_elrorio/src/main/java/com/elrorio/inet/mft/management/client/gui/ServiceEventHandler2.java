/*
 * Registers itself on the event context for two event classes and answers with
 * DBAuthenticationServicePanel instances. handleResult attaches a panel built from a
 * DBAuthenticationServiceDescriptor to a ServiceEvent2; onEvent adds a new panel to a ResultEvent
 * whose type matches a third class. The three class names come from the static block at class
 * load, and each Class is resolved by name on first use and cached in a static field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ServiceEventHandler2 implements EventResultHandler, ClientEventHandler
{
    static Class firstEventClass;
    static Class secondEventClass;
    static Class descriptorClass;
    /**
     * Entries 1 and 0 name the bound event classes, entry 2 the type matched in onEvent.
     */
    private static final String[] classNames;
    private final EventContext context;

    public ServiceEventHandler2(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Binding happens in the constructor, so each new handler registers itself on its context.
        this.context.bind(firstEventClass == null ? (firstEventClass = loadClass(classNames[1])) : firstEventClass, this);
        this.context.bind(secondEventClass == null ? (secondEventClass = loadClass(classNames[0])) : secondEventClass, this);
    }

    public void handleResult(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Other descriptor kinds leave the event's panel untouched.
        if (descriptor instanceof DBAuthenticationServiceDescriptor) {
            event.setPanel(new DBAuthenticationServicePanel(this.context, event.getName(), (DBAuthenticationServiceDescriptor)descriptor));
        }

    }

    public void onEvent(ResultEvent event) {
        Class type = event.getType();
        // The comparison is by Class equality, so subclasses of that type do not match.
        if ((descriptorClass == null ? (descriptorClass = loadClass(classNames[2])) : descriptorClass).equals(type)) {
            // This panel is built from the event's name only, without a descriptor.
            event.addResult(new DBAuthenticationServicePanel(this.context, event.getName()));
        }

    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * A single-character input gets a pre-XOR with 44.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 44);
        }

        return chars;
    }

    /**
     * Key per index modulo 5 is 13, 114, 71, 23, 44; chars are changed in place, then interned.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 13);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 114);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 71);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 23);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 44);
            }
        }

        return (new String(chars)).intern();
    }

    static {
        // Runs when the class initializes, before any constructor, so classNames is ready when
        // binding loads the classes.
        classNames = new String[]{decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars(""))};
    }
}
