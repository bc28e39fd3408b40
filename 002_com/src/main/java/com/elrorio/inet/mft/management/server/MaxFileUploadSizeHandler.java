/*
 * Answers upload-size service requests: when a request's descriptor has the expected class, the
 * caller's permission is checked, and a MaxTransferSizeFilter built from the session and the
 * descriptor's value becomes the response. applyDescriptorUpdate turns such a filter back into a
 * descriptor. Three Class objects decide which descriptors, requests and events match; each is
 * loaded by name from encodedStrings on first use and then cached in a static field. The
 * constructor binds the handler to the event class, and the four public handler methods are
 * synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.CommandEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorRequest;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.MaxTransferSizeFilter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxFileUploadSizeHandler extends AbstractService implements ServiceRequestHandler, CommandVisitor {

    public MaxFileUploadSizeHandler(EventContext context, String name, DataFileFactory fileFactory) {
        super(context, name, fileFactory);
        registerListeners();
    }

    /**
     * Descriptors of any other class return with no response set. The permission check runs before
     * the cast and before the filter is built, so a denied caller only gets
     * PermissionDeniedResponse. Any other throwable, including a failed class load, is logged at
     * WARNING and reported through setFailure.
     */
    public synchronized void handleServiceRequest(ServiceRequest serviceRequest) {
        if (!isSupported(serviceRequest.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(serviceRequest, requestClass == null ? (requestClass = truncate(encodedStrings[2])) : requestClass);
            MaxFileUploadSizeServiceDescriptor descriptor = (MaxFileUploadSizeServiceDescriptor) serviceRequest.getServiceDescriptor();
            final MaxTransferSizeFilter filter = new MaxTransferSizeFilter(serviceRequest.getSession(), descriptor.getValue());
            serviceRequest.setResponse(filter);
        } catch (PermissionException e) {
            serviceRequest.setResponse(new PermissionDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedStrings[3], t);
            serviceRequest.setFailure(new ErrorResponse(t));
        }
    }

    /**
     * Only a request whose class is exactly the cached request class is converted, and the new
     * descriptor carries that filter's maximum transfer size.
     */
    public synchronized void applyDescriptorUpdate(ServiceDescriptorRequest updateRequest) {

        if (!isRequestSupported(updateRequest.getRequest())) {
            return;
        }

        MaxTransferSizeFilter filter = (MaxTransferSizeFilter) updateRequest.getRequest();
        updateRequest.setDescriptor(new MaxFileUploadSizeServiceDescriptor(filter.getMaxTransferSize()));
    }

    public synchronized void handleServiceEvent(ServiceAccessCheck accessCheck) {
        denyIfMatching(accessCheck,
                descriptorClass == null ? (descriptorClass = MaxFileUploadSizeHandler.truncate(encodedStrings[0])) : descriptorClass,
                requestClass == null ? (requestClass = MaxFileUploadSizeHandler.truncate(encodedStrings[2])) : requestClass);
    }

    public synchronized void visit(CommandEvent commandEvent) {
        commandEvent.setEventClass(requestClass == null ? (requestClass = truncate(encodedStrings[2])) : requestClass);
    }

    /**
     * Binding to the event class happens inside the constructor, after the base listeners are
     * registered.
     */
    protected void registerListeners() {
        super.registerListeners();
        eventBinder.bind(eventClass == null ? (eventClass = truncate(encodedStrings[1])) : eventClass, this);
    }

    /**
     * Class equality is exact, so a subclass of the descriptor class is not supported. The
     * descriptor must be non-null, since getClass is called on it outside any try.
     */
    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        return (descriptorClass == null ? (descriptorClass = truncate(encodedStrings[0])) : descriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isRequestSupported(AbstractMftComponent service) {
        return (requestClass == null ? (requestClass = truncate(encodedStrings[2])) : requestClass).equals(service.getClass());
    }

    /**
     * Each of these stays null until the first ternary that needs it loads it.
     */
    static Class requestClass;
    static Class descriptorClass;
    static Class eventClass;

    // Encoded class names and log message, decoded when the class is loaded.
    private static final String encodedStrings[] = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
    };

    /**
     * Only a one-character input is XORed here; inputs of any other length pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] encodedChars;
        if ((encodedChars = s.toCharArray()).length == 1) {
            encodedChars[0] = (char) ('\u0062' ^ encodedChars[0]);
        }
        return encodedChars;
    }

    // XOR-decodes the characters with a five-value rotating key.
    private static String decryptString(char[] encodedChars) {

        // chars aliases encodedChars, so decoding overwrites the input array.
        char[] chars = encodedChars;

        for (int i = 0, int_len = chars.length; i < int_len; i++) {
            char encodedChar = encodedChars[i];
            int key;
            // Index 7 gives 7 % 5 = 2 and key 84; index 10 wraps back to key 67.
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 98;
                    break;
            }
            encodedChars[i % chars.length] = (char) (encodedChar ^ key);
        }
        return new String(encodedChars).intern();
    }

    /**
     * A ClassNotFoundException from Class.forName comes out as NoClassDefFoundError with the
     * original as its cause, thrown unchecked through rethrow.
     */
    static Class truncate(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is erased, so t is thrown as it is, while callers infer RuntimeException and
     * need no throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
