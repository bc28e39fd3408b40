/*
 * Converts between management service descriptors and PerIpConnectionLimitRule components. A
 * ServiceRequest whose descriptor class equals descriptorClass is permission-checked and turned
 * into a rule built from the request's domain and the descriptor's value. A
 * ServiceDescriptorEvent2 goes the other way and rebuilds a descriptor from the rule's per-IP
 * maximum. Bind requests, registration requests and the context binding made in the constructor
 * all use the same classes, which are loaded lazily into static fields.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PerIpConnectionLimitRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxIPConnectionsServiceHandler extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, RegistrationRequest.Handler {
    public MaxIPConnectionsServiceHandler(EventContext context, String id, DataFileFactory dataFileFactory) {
        super(context, id, dataFileFactory);
        bindEvents();
    }

    /**
     * Returns at once unless the descriptor's class is exactly descriptorClass, so a subclass is
     * not matched either. The permission check runs first, so a denied request gets no component.
     */
    public synchronized void handleServiceRequest(ServiceRequest request) {
        if (!isHandled(request.getDescriptor())) return;

        try {
            checkPermission(request, (accountsServiceClass == null ? (accountsServiceClass = loadClass(__strings[1])) : accountsServiceClass));

            MaxIPConnectionsServiceDescriptor serviceDescriptor = (MaxIPConnectionsServiceDescriptor) request.getDescriptor();

            PerIpConnectionLimitRule descriptor = new PerIpConnectionLimitRule(request.getDomain(), serviceDescriptor.getValue());
            request.setComponent(descriptor);
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResult());
        } catch (Throwable t) {
            logger2.log(Level.WARNING, __strings[3], t);
            request.setError(new ErrorResult(t));
        }
    }

    /**
     * Sets a descriptor only when the event's component class equals accountsServiceClass exactly;
     * for other components the event is left untouched.
     */
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        if (!isSecurityDescriptor(event.getCommand())) return;

        PerIpConnectionLimitRule descriptor = (PerIpConnectionLimitRule) event.getCommand();
        MaxIPConnectionsServiceDescriptor serviceDescriptor = new MaxIPConnectionsServiceDescriptor(descriptor.getMaxConnectionsPerIp());
        event.setDescriptor(serviceDescriptor);
    }

    /**
     * Hands both cached classes to the base class's denyIfMatches, loading them first if needed.
     */
    public synchronized void onEvent(BindRequest request) {
        denyIfMatches(request, (descriptorClass == null ? (descriptorClass = loadClass(__strings[2])) : descriptorClass), (accountsServiceClass == null ? (accountsServiceClass = loadClass(__strings[1])) : accountsServiceClass));
    }

    /**
     * Registers accountsServiceClass with the request, loading it on first use.
     */
    public synchronized void handleRegistration(RegistrationRequest request) {
        request.addClass((accountsServiceClass == null ? (accountsServiceClass = loadClass(__strings[1])) : accountsServiceClass));
    }

    /**
     * Keeps the base class's bindings and adds one for handlerClass on the shared context with
     * this object as handler.
     */
    protected void bindEvents() {
        super.bindEvents();
        Class cls = handlerClass;
        if (handlerClass == null) {
            cls = handlerClass = loadClass(__strings[0]);
        }
        context.bind(cls, this);
    }

    /**
     * Uses equals on Class objects, so a descriptor subclass yields false.
     */
    protected boolean isHandled(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(__strings[2])) : descriptorClass).equals(descriptor.getClass());
    }

    private boolean isSecurityDescriptor(AbstractMftComponent descriptor) {
        return (accountsServiceClass == null ? (accountsServiceClass = loadClass(__strings[1])) : accountsServiceClass).equals(descriptor.getClass());
    }

    /**
     * Loaded by loadClass on first use and cached for later calls.
     */
    static Class accountsServiceClass;
    static Class descriptorClass;
    static Class handlerClass;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Built once at class load; handlers select entries by index only.
     */
    private static final String __strings[] = {
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    /**
     * A one-character input is XORed with 0x1d first; other inputs are passed on unchanged.
     */
    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1d;
        return chars;
    }

    private static String decodeString(char chars[]) {
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++) {
            char target[] = buffer;
            int k = j;
            char c = target[k];
            int key;
            // The key cycles with position modulo 5 through 69, 121, 48, 73 and 29. For example,
            // position 8 gives 8 % 5 = 3 and key 73.
            switch(j % 5) {
                case 1: // '\001'
                    key = 121;
                    break;
                case 2: // '\002'
                    key = 48;
                    break;
                case 3: // '\003'
                    key = 73;
                    break;
                default:
                    key = 29;
                    break;
                case 0: // '\0'
                    key = 69;
                    break;
            }
            target[k] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
