/*
 * Turns custom-authentication service descriptors into CustomAuthenticationService components and
 * back, and answers bind and configuration events for that service type. A service request whose
 * descriptor class matches exactly is permission-checked and converted through
 * CustomAuthenticationConfig. A descriptor event whose component class matches is converted the
 * other way through a fresh config. The service, descriptor and listener classes are resolved by
 * name on first use and cached in static fields shared by every instance.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.authentication.CustomAuthenticationService;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class CustomAuthServiceManager extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ConfigurationEvent.Handler {

    /**
     * Cached Class objects, null until first resolved from decodedStrings; they are static, so one
     * resolution serves all instances.
     */
    static Class serviceClass;
    static Class descriptorClass;
    static Class listenerClass;

    public CustomAuthServiceManager(EventContext eventContext, String mftServerName, DataFileFactory dataFileFactory) {
        super(eventContext, mftServerName, dataFileFactory);
        bindEvents();
    }

    /**
     * Requests for other descriptor types are ignored, so several managers can see the same
     * request. The permission check runs before any component is built, so a denied request gets
     * only a PermissionDeniedResult. Any other failure, including the NoClassDefFoundError from
     * loadClass, is logged and returned as an ErrorResult instead of propagating.
     */
    public synchronized void handleServiceRequest(ServiceRequest request) {
        if (!isHandled(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, serviceClass == null ? (serviceClass = loadClass(decodedStrings[0])) : serviceClass);
            CustomAuthenticationConfig descriptor = CustomAuthenticationConfig.fromDescriptor((CustomAuthenticationServiceDescriptor) request.getDescriptor());
            request.setComponent(new CustomAuthenticationService(request.getDomain(), descriptor));
        } catch (PermissionException x) {
            request.setError(new PermissionDeniedResult());
        } catch (Throwable t) {
            logger.log(Level.WARNING, decodedStrings[2], t);
            request.setError(new ErrorResult(t));
        }
    }

    /**
     * Works in the reverse direction: reads settings out of a live component into a new config and
     * puts its descriptor form on the event. Components of any other class, subclasses included,
     * are left for other handlers.
     */
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 e) {
        if (!matchesRequest(e.getCommand())) {
            return;
        }
        CustomAuthenticationService service = (CustomAuthenticationService) e.getCommand();
        CustomAuthenticationConfig descriptor = CustomAuthenticationConfig.create();
        service.applyTo(descriptor);
        e.setDescriptor(descriptor.toDescriptor());
    }

    /**
     * Passes the descriptor class and the service class to the inherited denyIfMatches, resolving
     * either one here if it is not yet cached.
     */
    public synchronized void onEvent(BindRequest event) {
        denyIfMatches(event, descriptorClass == null ? (descriptorClass = loadClass(decodedStrings[1])) : descriptorClass, serviceClass == null ? (serviceClass = loadClass(decodedStrings[0])) : serviceClass);
    }

    /**
     * Registers the service class on the configuration event.
     */
    public synchronized void configure(ConfigurationEvent target) {
        target.addClass(serviceClass == null ? (serviceClass = loadClass(decodedStrings[0])) : serviceClass);
    }

    /**
     * Compares with equals on getClass, so only the exact descriptor class matches, never a
     * subclass.
     */
    protected boolean isHandled(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(decodedStrings[1])) : descriptorClass).equals(descriptor.getClass());
    }

    private boolean matchesRequest(AbstractMftComponent command) {
        return (serviceClass == null ? (serviceClass = loadClass(decodedStrings[0])) : serviceClass).equals(command.getClass());
    }

    /**
     * Superclass bindings are made first; this then binds this object under the class named by
     * decodedStrings[3]. The constructor calls this after super() has returned.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(listenerClass == null ? (listenerClass = loadClass(decodedStrings[3])) : listenerClass, this);
    }

    // Resolves a class by name; callers cache the result.
    static Class loadClass(String name) {
        // A missing class becomes a NoClassDefFoundError carrying the ClassNotFoundException as
        // cause; as an Error it passes through catch blocks that catch only Exception.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Strings of any length other than one come back as plain char arrays; a one-character string
     * has that character XORed with 0x7c before decodeString applies its own keys.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // Reverses the XOR masking of an embedded string constant.
    private static String decodeString(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // uses the case 2 key. XOR is its own inverse, so running the same key sequence twice
        // restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
    /**
     * Filled during class initialization, before any method can read it. The code uses index 0 as
     * the service class name, 1 as the descriptor class name, 2 as the warning message and 3 as
     * the listener class name.
     */
    private static final String[] decodedStrings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
}
