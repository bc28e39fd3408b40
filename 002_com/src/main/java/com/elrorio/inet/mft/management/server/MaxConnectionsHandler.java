/*
 * Serves the maximum-concurrent-connections service. After a permission check, a service request
 * whose descriptor is exactly the class named by keys[0] becomes a ConnectionLimitRule for the
 * request's domain. A descriptor event runs the other way and rebuilds a
 * MaxConcurrentConnectionsServiceDescriptor from such a rule. The constructor binds the handler to
 * the event context, and registration and bind requests are answered with the class named by
 * keys[1]. These classes are looked up by name on first use and cached in static fields shared by
 * every instance.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ConnectionLimitRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxConnectionsHandler extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, RegistrationRequest.Handler {
    static Class serviceClass;
    static Class descriptorClass;
    static Class listenedEventClass;
    private static final String[] keys = {decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    public MaxConnectionsHandler(EventContext eventContext, String string, DataFileFactory dataFileFactory) {
        super(eventContext, string, dataFileFactory);
        bindEvents();
    }

    public synchronized void handleServiceRequest(ServiceRequest serviceRequestEvent) {
        // Class equality, not instanceof, is used, so descriptor subclasses are ignored and the
        // cast below cannot fail.
        if (!isHandled(serviceRequestEvent.getDescriptor())) {
            return;
        }
        try {
            checkPermission(serviceRequestEvent, serviceClass == null ? (serviceClass = MaxConnectionsHandler.loadClass(keys[1])) : serviceClass);
            MaxConcurrentConnectionsServiceDescriptor maxConcurrentConnectionsServiceDescriptor = (MaxConcurrentConnectionsServiceDescriptor)serviceRequestEvent.getDescriptor();
            serviceRequestEvent.setComponent(new ConnectionLimitRule(serviceRequestEvent.getDomain(), maxConcurrentConnectionsServiceDescriptor.getValue()));
        } catch (PermissionException permissionException) {
            serviceRequestEvent.setError(new PermissionDeniedResult());
        } catch (Throwable throwable) {
            logger2.log(Level.WARNING, keys[2], throwable);
            serviceRequestEvent.setError(new ErrorResult(throwable));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 descriptorResponse) {
        // Only components whose exact class is the one named by keys[1] are converted; this check
        // is what makes the cast below safe to perform.
        if (!this.isSupportedMessage(descriptorResponse.getCommand())) {
            return;
        }
        ConnectionLimitRule concurrentUserLimit = (ConnectionLimitRule)descriptorResponse.getCommand();
        descriptorResponse.setDescriptor(new MaxConcurrentConnectionsServiceDescriptor(concurrentUserLimit.getMaxConnections()));
    }

    public synchronized void onEvent(BindRequest servicePermissionRequest) {
        denyIfMatches(servicePermissionRequest, descriptorClass == null ? (descriptorClass = MaxConnectionsHandler.loadClass(keys[0])) : descriptorClass, serviceClass == null ? (serviceClass = MaxConnectionsHandler.loadClass(keys[1])) : serviceClass);
    }

    public synchronized void handleRegistration(RegistrationRequest commandEvent) {
        commandEvent.addClass(serviceClass == null ? (serviceClass = MaxConnectionsHandler.loadClass(keys[1])) : serviceClass);
    }

    protected void bindEvents() {
        // The inherited bindings are made first; then this handler is bound for the event class
        // named by keys[3].
        super.bindEvents();
        context.bind(listenedEventClass == null ? (listenedEventClass = MaxConnectionsHandler.loadClass(keys[3])) : listenedEventClass, this);
    }

    protected boolean isHandled(ServiceDescriptor serviceDescriptor) {
        return (descriptorClass == null ? (descriptorClass = MaxConnectionsHandler.loadClass(keys[0])) : descriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedMessage(AbstractMftComponent service) {
        return (serviceClass == null ? (serviceClass = MaxConnectionsHandler.loadClass(keys[1])) : serviceClass).equals(service.getClass());
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            // Wrapping the failure in an Error lets the lazy lookups run inside expressions and
            // methods that declare no checked exceptions; the ClassNotFoundException stays
            // attached as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        // A one-character input gets an extra XOR here before decryptString; other lengths are
        // returned unchanged.
        if (cArray.length == 1) {
            cArray[0] ^= 0x15;
        }
        return cArray;
    }

    // Reverses the repeating five-key XOR applied to the string constants.
    private static String decryptString(char[] cArray) {
        for (int i = 0, j = cArray.length; i < j; ++i) {
            cArray[i] ^= (char) new int[]{20, 6, 116, 46, 21}[i % 5];
        }
        // The array is decoded in place, and interning returns the canonical String instance.
        return new String(cArray).intern();
    }
}
