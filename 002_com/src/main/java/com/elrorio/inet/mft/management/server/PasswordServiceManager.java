/*
 * Manages the password-policy service. It builds a PasswordPolicyHandler for permitted descriptor
 * requests, fills descriptors back from a live handler, denies matching permission requests, and
 * adds its service class to a PasswordServiceLoader when asked. The constructor runs
 * registerListeners, which adds one binding to the event context on top of the inherited ones.
 * Descriptor and service classes are looked up by name from the strings table on first use and
 * cached in static fields. Permission is checked against the service class itself.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordPolicyHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * All public handlers are synchronized on this instance.
 */
public class PasswordServiceManager extends ServiceHandler implements PasswordServiceListener {
    /**
     * These fields stay null until first use. A failed lookup leaves the field null and throws
     * NoClassDefFoundError.
     */
    static Class serviceClass;
    static Class descriptorClass;
    static Class listenerClass;
    /**
     * Used by index: 0 for the service class, 1 for a log message, 2 for the listener class and 3
     * for the descriptor class.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * registerListeners is called only after super(...) finishes, so the override builds on the
     * inherited registrations.
     */
    public PasswordServiceManager(EventContext eventContext, String configFile, DataFileFactory fileFactory) {
        super(eventContext, configFile, fileFactory);
        registerListeners();
    }

    /**
     * Descriptors of other exact classes are ignored. A PermissionException gives a
     * PermissionDeniedResponse, and any other Throwable is logged with strings[1] and reported
     * through setFailure.
     */
    public synchronized void processDescriptorRequest(ServiceRequestEvent event) {
        if (!isSupported(event.getServiceDescriptor())) return;
        try {
            checkPermission(event, serviceClass == null ? (serviceClass = classForName(strings[0])) : serviceClass);
            PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor)event.getServiceDescriptor();
            event.setResponse(new PasswordPolicyHandler(event.getSession(), descriptor));
        } catch (PermissionException e) {
            event.setResponse(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, strings[1], e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    /**
     * Acts only when the service's runtime class equals the cached service class. The handler then
     * writes its state into a new descriptor, which is set on the response.
     */
    public synchronized void fillDescriptor(DescriptorResponse response) {
        if (!isSupportedMessage(response.getService())) return;
        PasswordPolicyHandler handler = (PasswordPolicyHandler)response.getService();
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
        handler.describe(descriptor);
        response.setDescriptor(descriptor);
    }

    /**
     * Passes both cached classes to denyIfMatching, resolving each one first if needed.
     */
    public synchronized void checkAccess(ServicePermissionRequest request) {
        denyIfMatching(request, descriptorClass == null ? (descriptorClass = classForName(strings[3])) : descriptorClass,
                serviceClass == null ? (serviceClass = classForName(strings[0])) : serviceClass);
    }

    /**
     * Adds the cached service class to the loader's list of service classes.
     */
    public synchronized void registerService(PasswordServiceLoader loader) {
        loader.addServiceClass(serviceClass == null ? (serviceClass = classForName(strings[0])) : serviceClass);
    }

    /**
     * Matches the exact class only; subclasses of the descriptor class are not supported.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = classForName(strings[3])) : descriptorClass).equals(descriptor.getClass());
    }

    /**
     * Matches the service's exact runtime class against the cached service class.
     */
    private boolean isSupportedMessage(AbstractMftComponent domainService) {
        return (serviceClass == null ? (serviceClass = classForName(strings[0])) : serviceClass).equals(domainService.getClass());
    }

    /**
     * Inherited listeners are registered first, then this class binds under strings[2].
     */
    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(listenerClass == null ? (listenerClass = classForName(strings[2])) : listenerClass, this);
    }

    // Resolves a class by name; callers cache the result in the static class fields.
    static Class classForName(String name) {
        // Wraps ClassNotFoundException as an unchecked NoClassDefFoundError that keeps the cause.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Applies an extra XOR only when the input has exactly one character.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // Reverses the XOR masking of the stored strings.
    private static String decode(char[] chars) {
        // The key is chosen by index modulo 5, so indexes 0 and 5 share a key. The array is
        // changed in place, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
