/*
 * Handles one descriptor type, identified by a class resolved by name. A permitted request
 * carrying that descriptor is answered with a PerIpConnectionLimit built from the descriptor's
 * value. An update for such a service is answered with a new descriptor holding its current per-IP
 * maximum. The constructor binds this instance on the event context in addition to the superclass
 * bindings. Three class references are resolved on first use and cached in static fields shared by
 * all instances.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.CommandEvent;
import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PerIpConnectionLimit;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxIPConnectionsService extends ServiceHandler implements EventListener2, PermissionRequestHandler, CommandVisitor {
    public MaxIPConnectionsService(EventContext eventContext, String serviceName, DataFileFactory dataFileFactory) {
        super(eventContext, serviceName, dataFileFactory);
        registerListeners();
    }

    /**
     * Descriptors of any other class are ignored. A PermissionException yields a
     * PermissionDeniedResponse; any other Throwable is logged and returned as an ErrorResponse
     * rather than propagated.
     */
    public synchronized void handleDescriptorRequest(ServiceRequestEvent event) {
        if (!isSupported(event.getServiceDescriptor()))
            return;
        try {
            checkPermission(event, (requestClass == null ? (requestClass = truncate(e_(1))) : requestClass));
            MaxIPConnectionsServiceDescriptor descriptor = (MaxIPConnectionsServiceDescriptor) event.getServiceDescriptor();
            event.setResponse(new PerIpConnectionLimit(event.getSession(), descriptor.getValue()));
        } catch (PermissionException e) {
            event.setResponse(new PermissionDeniedResponse());
        } catch (Throwable throwable) {
            logger2.log(Level.WARNING, e_(3), throwable);
            event.setResponse(new ErrorResponse(throwable));
        }
    }

    /**
     * Matching uses exact class equality, so for a service of any other class the response is left
     * untouched.
     */
    public synchronized void handleDescriptorUpdate(DescriptorResponse response) {
        if (!isMaxIPRequest(response.getService()))
            return;
        PerIpConnectionLimit service = (PerIpConnectionLimit) response.getService();
        response.setDescriptor(new MaxIPConnectionsServiceDescriptor(service.getMaxConnectionsPerIp()));
    }

    /**
     * Passes the descriptor class and the request class to denyIfMatching, resolving either one
     * first if it has not been loaded yet.
     */
    public synchronized void handlePermission(ServicePermissionRequest request) {
        denyIfMatching(request, (descriptorClass == null ? (descriptorClass = truncate(e_(0))) : descriptorClass), (requestClass == null ? (requestClass = truncate(e_(1))) : requestClass));
    }

    public synchronized void visit(CommandEvent event) {
        event.addServiceClass((requestClass == null ? (requestClass = truncate(e_(1))) : requestClass));
    }

    /**
     * The superclass bindings are made first, then this instance is bound to the listener class.
     */
    protected void registerListeners() {
        super.registerListeners();
        this.eventContext.bind((listenerClass == null ? (listenerClass = truncate(e_(2))) : listenerClass), this);
    }

    /**
     * Uses exact class equality, so an instance of a subclass of the descriptor class returns
     * false.
     */
    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        return (descriptorClass == null ? (descriptorClass = truncate(e_(0))) : descriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isMaxIPRequest(AbstractMftComponent service) {
        return (requestClass == null ? (requestClass = truncate(e_(1))) : requestClass).equals(service.getClass());
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError with the original exception as cause.
     */
    static Class truncate(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XORs each char with a repeating five-value key
    private static String decryptString(char[] encryptedStringChars) {
        // Edits the array in place, and the key depends only on index mod 5; for example, index 6
        // uses the case 1 key.
        int index = 0;
        while (index < encryptedStringChars.length) {
            char key;
            switch (index % 5) {
                case 0:
                    key = '\f';
                    break;
                case 1:
                    key = 'a';
                    break;
                case 2:
                    key = 'C';
                    break;
                case 3:
                    key = '9';
                    break;
                default:
                    key = '?';
                    break;
            }
            encryptedStringChars[index] = (char) (encryptedStringChars[index] ^ key);
            index++;
        }
        return (new String(encryptedStringChars)).intern();
    }

    /**
     * Only a value of exactly one char is pre-XORed with 0x3F; values of other lengths pass
     * through unchanged.
     */
    private static char[] toXorChars(String orgValue) {
        char[] encodedChars = orgValue.toCharArray();
        if (encodedChars.length == 1) {
            encodedChars[0] = (char) (encodedChars[0] ^ 0x3F);
        }
        return encodedChars;
    }

    /**
     * Four entries, read through e_: index 0 names the descriptor class, 1 the request class, 2
     * the listener class, and 3 is the warning logged on failure.
     */
    private static final String[] encodedStrings = {decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

    private static String e_(int i) {
        return encodedStrings[i];
    }

    /**
     * Each is filled on first use; requestClass is shared by the permission check, update matching
     * and command visits.
     */
    static Class requestClass;
    static Class descriptorClass;
    static Class listenerClass;
}
