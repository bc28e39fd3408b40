/*
 * Supplies configuration panels for the PAM authentication service in the management GUI. The
 * constructor binds this object on the event context for two classes resolved by name, after which
 * the context calls onDescriptorPanelRequest to edit an existing descriptor or onNewPanelRequest
 * to create a new service. Each callback sets a panel only when the request concerns the PAM
 * service and otherwise leaves the event untouched for other listeners. Class objects are resolved
 * by loadClass on first use and then cached in static fields.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.AuthEvent;
import com.elrorio.inet.mft.management.client.gui.ClassEventListener;
import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceEventListener2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class PamAuthenticationGuiRegistrar implements ServiceEventListener2,
        ClassEventListener {
    private final EventContext eventContext;
    /**
     * These caches stay null until first needed; each check-then-assign expression in the code
     * fills its field once and reuses it afterwards.
     */
    static Class panelClass;
    static Class descriptorPanelClass;
    static Class newPanelClass;
    private static final String[] encodedStrings = { decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public PamAuthenticationGuiRegistrar(EventContext eventContext) {
        // A null context fails here, before any binding publishes this object to the context.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext
                .bind(panelClass == null ? (panelClass = loadClass(encodedStrings[1])) : panelClass, this);
        this.eventContext
                .bind(descriptorPanelClass == null ? (descriptorPanelClass = loadClass(encodedStrings[0])) : descriptorPanelClass, this);
    }

    public void onDescriptorPanelRequest(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getServiceDescriptor();
        // instanceof also accepts subclasses of the descriptor type, and a null descriptor fails
        // the test, so no panel is set.
        if (descriptor instanceof PamAuthenticationServiceDescriptor) {
            event.setPanel(new PamAuthenticationServicePanel(eventContext,
                    event.getOwner(),
                    (PamAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void onNewPanelRequest(AuthEvent event) {
        Class subsystemClass = event.getServiceClass();
        // Matched with equals on the exact class, so a subclass of the resolved class gets no
        // panel; a null service class also gives false.
        if ((newPanelClass == null ? (newPanelClass = loadClass(encodedStrings[2])) : newPanelClass)
                .equals(subsystemClass)) {
            event.setPanel(new PamAuthenticationServicePanel(eventContext,
                    event.getOwner()));
        }
    }
    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so callers such as the constructor need no throws clause; a missing
     * class fails at that call.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(e);
        }
    }
    private static char[] decodeChars(String encoded) {
        char[] arr = encoded.toCharArray();
        // Only a one-character input gets this extra XOR, applied before decodeString XORs every
        // character with its key.
        if (arr.length == 1)
            arr[0] ^= 17;
        return arr;
    }
    // XOR-decodes an embedded string with a five-character key
    private static String decodeString(char[] cipher) {
        char[] key = cipher;
        for (int i = 0, len = key.length; i < len; i++)
            key[i] ^= "g\006=H\021".charAt(i % 5);
        // The array is changed in place, and interning makes equal decoded strings share one
        // instance.
        return new String(key).intern();
    }
}
