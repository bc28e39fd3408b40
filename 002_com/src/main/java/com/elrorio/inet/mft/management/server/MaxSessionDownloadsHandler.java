/*
 * Turns its descriptor into a ResourceCountFilter for a session and turns such a filter back into
 * a descriptor. A service request with the handled descriptor class is permission-checked for
 * remote callers, then answered with a filter limited by the descriptor's value.
 * handleDescriptorUpdate reads the limit back with getMaxItemCount, so a stored value of 5 becomes
 * a 5-item filter and is saved again as 5. Access checks and command events use the same lazily
 * loaded request class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ResourceCountFilter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxSessionDownloadsHandler
        extends AbstractService
        implements ServiceHandler {

    public MaxSessionDownloadsHandler(
            EventContext eventContext, String dataDir, DataFileFactory dataFileFactory) {
        super(eventContext, dataDir, dataFileFactory);
        // Runs after super, so bindings happen once the inherited fields are set.
        registerListeners();
    }

    public synchronized void handleServiceRequest(ServiceRequest event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(event, requestClass == null ?
                    (requestClass = truncate(encryptedStrings[1])) : requestClass);
            // The cast assumes the class matched by isSupported is
            // MaxSessionDownloadsServiceDescriptor; a ClassCastException would land in the
            // Throwable branch and become an ErrorResponse.
            MaxSessionDownloadsServiceDescriptor descriptor = (MaxSessionDownloadsServiceDescriptor) event.getServiceDescriptor();
            event.setResponse(new ResourceCountFilter(event.getSession(), descriptor.getValue()));
        } catch (PermissionException ex) {
            event.setResponse(new PermissionDeniedResponse());
        } catch (Throwable ex) {
            logger2.log(Level.WARNING, encryptedStrings[3], ex);
            event.setResponse(new ErrorResponse(ex));
        }
    }

    public synchronized void handleDescriptorUpdate(DescriptorResponse event) {
        // Only services whose class exactly equals the request class are described; others are
        // left to other handlers.
        if (!isDownloadRequest(event.getService())) {
            return;
        } else {
            // The cast assumes the request class is ResourceCountFilter.
            ResourceCountFilter throttler = (ResourceCountFilter) event.getService();
            event.setDescriptor(
                    new MaxSessionDownloadsServiceDescriptor(throttler.getMaxItemCount()));
            return;
        }
    }

    public synchronized void checkDenied(ServiceAccessCheck event) {
        denyIfMatching(event, descriptorClass == null ?
                (descriptorClass = truncate(encryptedStrings[0])) : descriptorClass, requestClass == null ? (requestClass = truncate(encryptedStrings[1])) : requestClass);
    }

    /**
     * Adds this handler's request class to the classes registered on the command event.
     */
    public synchronized void handleAccessCheck(CommandEvent event) {
        event.registerRequestClass(
                requestClass == null ? (requestClass = truncate(encryptedStrings[1])) : requestClass);
    }

    /**
     * Adds one binding, for the class named by entry 2, after the six bound by the base class.
     */
    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(bindClass == null ?
                        (bindClass = truncate(encryptedStrings[2])) : bindClass,
                this);
    }

    /**
     * Exact class match, so a subclass of the descriptor class is not supported.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return ((descriptorClass == null ?
                        (descriptorClass =
                                truncate(encryptedStrings[0])) : descriptorClass))
                .equals(descriptor.getClass());
    }

    private boolean isDownloadRequest(AbstractMftComponent domainService) {
        return ((requestClass == null ?
                        (requestClass = truncate(encryptedStrings[1])) : requestClass))
                .equals(domainService.getClass());
    }

    static Class truncate(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u006f';
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char[] encoded) {
        // Same XOR scheme with its own keys: index 8 gives 8 % 5 = 3 and key '\\'.
        int length = encoded.length;
        char[] chars = encoded;
        for (int index = 0; length > index; index++) {
            chars[index] ^= switch (index % 5) {
                case 0 -> '$';
                case 1 -> '2';
                case 2 -> 'J';
                case 3 -> '\\';
                default -> 'o';
            };
        }
        return new String(chars).intern();
    }

    /**
     * Entry 0 names the descriptor class, 1 the request class, 2 the bound class, and 3 is the
     * warning logged on failure.
     */
    private static final String[] encryptedStrings = {
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")) //$NON-NLS-1$
    };

    /**
     * Loaded on first use and then shared by all instances.
     */
    static Class requestClass;
    static Class descriptorClass;
    static Class bindClass;
}
