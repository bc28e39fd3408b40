package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.RequestCountFilter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxSessionUploadsHandler extends AbstractService
        implements ServiceHandler {

    static Class requestClass, descriptorClass, bindClass;

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u006a';
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char[] encoded) {
        int length = encoded.length;
        char[] chars = encoded;
        for (int index = 0; length > index; index++) {
            chars[index] ^= switch (index % 5) {
                case 0 -> '\u000f';
                case 1 -> 'N';
                case 2 -> 'h';
                case 3 -> '~';
                default -> 'j';
            };
        }
        return new String(chars).intern();
    }

    private static final String[] encryptedStrings = {
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
    };

    public MaxSessionUploadsHandler(EventContext eventContext, String dataDir, DataFileFactory dataFileFactory) {
        super(eventContext, dataDir, dataFileFactory);
        registerListeners();
    }

    public synchronized void handleServiceRequest(ServiceRequest event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, requestClass == null ?
                    (requestClass = truncate(encryptedStrings[1])) : requestClass);
            MaxSessionUploadsServiceDescriptor descriptor = (MaxSessionUploadsServiceDescriptor) event.getServiceDescriptor();
            event.setResponse(new RequestCountFilter(event.getSession(), descriptor.getValue()));
        } catch (PermissionException ex) {
            event.setResponse(new PermissionDeniedResponse());
        } catch (Throwable ex) {
            logger2.log(Level.WARNING, encryptedStrings[2], ex);
            event.setResponse(new ErrorResponse(ex));
        }
    }

    public synchronized void handleDescriptorUpdate(DescriptorResponse event) {
        if (!isUploadRequest(event.getService())) {
            return;
        } else {
            RequestCountFilter throttler = (RequestCountFilter) event.getService();
            event.setDescriptor(
                    new MaxSessionUploadsServiceDescriptor(throttler.getMaxRequestCount()));
            return;
        }
    }

    public synchronized void checkDenied(ServiceAccessCheck event) {
        denyIfMatching(event, descriptorClass == null ?
                (descriptorClass = truncate(encryptedStrings[3])) : descriptorClass, requestClass == null ?
                (requestClass = truncate(encryptedStrings[1])) : requestClass);
    }

    public synchronized void handleAccessCheck(CommandEvent event) {
        event.registerRequestClass(requestClass == null ?
                (requestClass = truncate(encryptedStrings[1])) : requestClass);
    }

    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(bindClass == null ?
                (bindClass = truncate(encryptedStrings[0])) : bindClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorClass == null ?
                (descriptorClass = truncate(encryptedStrings[3])) : descriptorClass)
                .equals(descriptor.getClass());
    }

    private boolean isUploadRequest(AbstractMftComponent domainService) {
        return (requestClass == null ?
                (requestClass = truncate(encryptedStrings[1])) : requestClass)
                .equals(domainService.getClass());
    }

    static Class truncate(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
