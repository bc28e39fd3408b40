/*
 * Supplies CustomAuthenticationPanel instances to the event context for two kinds of events, whose
 * types are resolved from class names in the labels table. The constructor binds this object for
 * two event classes. Later, handleResult attaches a panel to a ServiceEvent2 whose descriptor is a
 * CustomAuthenticationServiceDescriptor, and onEvent adds a panel to a ResultEvent whose type
 * equals a third class. The three Class objects are loaded lazily and cached in static fields that
 * all instances share.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class CustomAuthenticationBinder implements EventResultHandler, ClientEventHandler {
    private final EventContext context;

    public CustomAuthenticationBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Binding happens in the constructor, so the binder handles events as soon as it is built;
        // context must be assigned first because bind is called on it.
        this.context.bind(((serviceEventType == null) ? (serviceEventType = loadClass(labels[0])) : serviceEventType), this);
        this.context.bind(((loginEventType == null) ? (loginEventType = loadClass(labels[1])) : loginEventType), this);
    }

    public void handleResult(ServiceEvent2 serviceEvent) {
        ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        // Events with any other descriptor are left unchanged, so no panel is set for them here.
        if(descriptor instanceof CustomAuthenticationServiceDescriptor)
            serviceEvent.setPanel(new CustomAuthenticationPanel(context, serviceEvent.getName(), (CustomAuthenticationServiceDescriptor) descriptor));
    }

    public void onEvent(ResultEvent resultEvent) {
        Class type = resultEvent.getType();
        // The cached class is the receiver of equals, so a null type from the event gives no
        // match.
        if(((accessEventType == null) ? (accessEventType = loadClass(labels[2])) : accessEventType).equals(type))
            resultEvent.addResult(new CustomAuthenticationPanel(context, resultEvent.getName()));
    }

    /**
     * Any ClassNotFoundException becomes a NoClassDefFoundError carrying it as its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * These caches are filled on first use: the first two by the constructor, the third by
     * onEvent.
     */
    static Class serviceEventType;
    static Class loginEventType;
    static Class accessEventType;
    private static final String labels[];

    static {
        String as[] = new String[3];
        as[0] = xorToString(xorBytes(""));
        as[1] = xorToString(xorBytes(""));
        as[2] = xorToString(xorBytes(""));
        labels = as;
    }
    private static char[] xorBytes(String str) {
        char[] dd = str.toCharArray();
        // Only a one-character input is XORed here before decoding.
        if (dd.length==1) dd[0] = (char)(dd[0] ^ 0xf);
        return dd;
    }
    private static String xorToString(final char[] dd) {
        char[] ddd = dd;
        // The key for each character depends on its index mod 5.
        for (int i = 0, im = ddd.length; i<im; i++) {
            char d = ddd[i];
            int r = 0;
            switch (i % 5) {
	case 0:
		r = 54;
		break;
	case 1:
		r = 57;
		break;
	case 2:
		r = 29;
		break;
	case 3:
		r = 110;
		break;
	default:
		r = 15;
		break;
}
            ddd[i] = (char)(d ^ (char)r);
        }
        return new String(ddd).intern();
    }
}
