package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.CommandEvent;
import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.mft.common.Service;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ConcurrentUserLimit;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxConnectionsHandler extends ServiceHandler implements EventListener2, PermissionRequestHandler, CommandVisitor {
    static Class serviceClass;
    static Class descriptorClass;
    static Class listenedEventClass;
    private static final String[] keys = {decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    public MaxConnectionsHandler(EventContext eventContext, String string, DataFileFactory dataFileFactory) {
        super(eventContext, string, dataFileFactory);
        this.registerListeners();
    }

    public synchronized void onRequest(ServiceRequestEvent serviceRequestEvent) {
        if (!this.isSupported(serviceRequestEvent.getServiceDescriptor())) {
            return;
        }
        try {
            this.checkPermission(serviceRequestEvent, serviceClass == null ? (serviceClass = MaxConnectionsHandler.loadClass(keys[1])) : serviceClass);
            MaxConcurrentConnectionsServiceDescriptor maxConcurrentConnectionsServiceDescriptor = (MaxConcurrentConnectionsServiceDescriptor)serviceRequestEvent.getServiceDescriptor();
            serviceRequestEvent.setResponse(new ConcurrentUserLimit(serviceRequestEvent.getSession(), maxConcurrentConnectionsServiceDescriptor.getValue()));
        } catch (PermissionException permissionException) {
            serviceRequestEvent.setResponse(new PermissionDeniedResponse());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, keys[2], throwable);
            serviceRequestEvent.setFailure(new ErrorResponse(throwable));
        }
    }

    public synchronized void onResponse(DescriptorResponse descriptorResponse) {
        if (!this.isRequestType(descriptorResponse.getService())) {
            return;
        }
        ConcurrentUserLimit concurrentUserLimit = (ConcurrentUserLimit)descriptorResponse.getService();
        descriptorResponse.setDescriptor(new MaxConcurrentConnectionsServiceDescriptor(concurrentUserLimit.getMaxConnections()));
    }

    public synchronized void handlePermission(ServicePermissionRequest servicePermissionRequest) {
        this.denyIfMatching(servicePermissionRequest, descriptorClass == null ? (descriptorClass = MaxConnectionsHandler.loadClass(keys[0])) : descriptorClass, serviceClass == null ? (serviceClass = MaxConnectionsHandler.loadClass(keys[1])) : serviceClass);
    }

    public synchronized void visit(CommandEvent commandEvent) {
        commandEvent.addServiceClass(serviceClass == null ? (serviceClass = MaxConnectionsHandler.loadClass(keys[1])) : serviceClass);
    }

    protected void registerListeners() {
        super.registerListeners();
        super.context.bind(listenedEventClass == null ? (listenedEventClass = MaxConnectionsHandler.loadClass(keys[3])) : listenedEventClass, this);
    }

    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        return (descriptorClass == null ? (descriptorClass = MaxConnectionsHandler.loadClass(keys[0])) : descriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isRequestType(Service service) {
        return (serviceClass == null ? (serviceClass = MaxConnectionsHandler.loadClass(keys[1])) : serviceClass).equals(service.getClass());
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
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
        return new String(cArray).intern();
    }
}
