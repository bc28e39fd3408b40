/*
 * Answers service requests for an event service, building an EventRegistry response when a
 * request's descriptor class matches. It also fills descriptors from existing registries, takes
 * part in access checks and adds its service class to loaders. Classes are named in lookupStrings,
 * resolved on first use and cached in static fields shared by every instance. The constructor
 * binds the handler into the event context, so it takes part in dispatch from creation on. The
 * public handlers are synchronized on the instance, so one handler serves one event at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.EventRegistry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class EventServiceHandler extends AbstractService implements EventServiceContract {

    /**
     * Resolved from lookupStrings the first time a method needs them; later calls reuse the cached
     * Class instead of calling Class.forName again.
     */
    static Class responseClass;
    static Class descriptorClass;
    static Class handlerClass;
    /**
     * Built once when the class is initialised; indexes 0 to 2 feed the three cached class fields,
     * and index 3 is the warning text logged for unexpected failures.
     */
    private static final String[] lookupStrings = new String[]{
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
    };

    public EventServiceHandler(EventContext eventContext,
                               String serviceId,
                               DataFileFactory dataFileFactory) {
        super(eventContext, serviceId, dataFileFactory);
        // Runs during construction, so the instance is bound to the event context before any
        // subclass constructor body runs.
        registerListeners();
    }

    public synchronized void handleServiceRequest(ServiceRequest serviceRequest) {
        // A request with another descriptor class is left untouched so another handler can take
        // it.
        if (!isSupported(serviceRequest.getServiceDescriptor())) {
            return;
        }
        try {
            // A PermissionException from this check becomes a PermissionDeniedResponse below and
            // is not logged.
            checkPermission(
                serviceRequest,
                responseClass == null ? (responseClass = truncate(lookupStrings[1])) : responseClass
            );
            EventServiceDescriptor my_descriptor =
                (EventServiceDescriptor) serviceRequest.getServiceDescriptor();
            // Both setResponse and setFailure mark the request handled, so every matching request
            // leaves this method answered one way or the other.
            serviceRequest.setResponse(
                new EventRegistry(
                    serviceRequest.getSession(),
                    my_descriptor
                )
            );
        } catch (PermissionException e) {
            serviceRequest.setFailure(new PermissionDeniedResponse());
        } catch (Throwable e) {
            // Any other problem, errors included, is logged and wrapped so that the caller's
            // execute rethrows it.
            logger2.log(Level.WARNING, lookupStrings[3], e);
            serviceRequest.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handleDescriptorRequest(
        ServiceDescriptorRequest serviceDescriptorRequest) {
        // Only services whose runtime class equals the class at index 1 are described; the cast
        // below assumes that class is an EventRegistry.
        if (!accepts(serviceDescriptorRequest.getService())) {
            return;
        }
        EventRegistry registry = (EventRegistry) serviceDescriptorRequest.getService();
        EventServiceDescriptor descriptor = new EventServiceDescriptor();
        registry.fillDescriptor(descriptor);
        serviceDescriptorRequest.setDescriptor(descriptor);
    }

    public synchronized void handleInvocation(ServiceAccessCheck serviceAccessCheck) {
        denyIfMatching(
            serviceAccessCheck,
            descriptorClass == null ? (descriptorClass = truncate(lookupStrings[0])) : descriptorClass,
            responseClass == null ? (responseClass = truncate(lookupStrings[1])) : responseClass
        );
    }

    public synchronized void handleSessionEvent(EventServiceLoader eventServiceLoader) {
        eventServiceLoader.addServiceClass(responseClass == null ? (responseClass = truncate(lookupStrings[1])) : responseClass);
    }

    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(
            handlerClass == null ? (handlerClass = truncate(lookupStrings[2])) : handlerClass,
            this
        );
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Uses exact class equality, so a subclass of the expected descriptor class is not treated
        // as supported.
        return (descriptorClass == null ? (descriptorClass = truncate(lookupStrings[0])) : descriptorClass
        ).equals(descriptor.getClass());
    }

    private boolean accepts(AbstractMftComponent abstractDomainService) {
        return (responseClass == null ? (responseClass = truncate(lookupStrings[1])) : responseClass
        ).equals(abstractDomainService.getClass());
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so calls inside field initialisers and ternaries need no try block.
     */
    static Class truncate(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            throw (NoClassDefFoundError) error.initCause(e);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string is changed here, by XOR with 127; longer strings pass
        // through unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 127);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-character repeating XOR key
    private static String decryptString(char[] chars) {
        // Works in place: each character is XORed with the key for its position modulo 5, e.g.
        // index 7 gives 7 % 5 = 2 and key 5. The result is interned, so equal constants share one
        // String.
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
