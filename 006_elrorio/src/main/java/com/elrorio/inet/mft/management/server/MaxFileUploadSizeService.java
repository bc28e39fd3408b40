/*
 * Turns upload-size service requests into TransferSizeLimitRule components, and turns such rules
 * back into MaxFileUploadSizeServiceDescriptor values. Handled descriptor and rule types are
 * matched by exact class against classes loaded by name from decodedNames. Each class is loaded
 * lazily into a static field the first time it is used. The constructor binds the instance for
 * registration events. The public handlers are synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferSizeLimitRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * These start as null. Each is filled by truncate when first read and then reused by every
 * instance.
 */
public class MaxFileUploadSizeService extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, RegistrationRequest.Handler { static Class sessionClass2; static Class descriptorClass; static Class registrationClass;
/**
 * The names are resolved when the class initializes. By use in the code: 0 is the rule class, 1
 * the descriptor class, 2 the warning log message and 3 the registration event class.
 */
private static final String[] decodedNames = {  decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };

    public MaxFileUploadSizeService(EventContext eventContext, String serverName, DataFileFactory factory) {
        super(eventContext, serverName, factory);
        // This runs in the constructor, so the instance is bound to the context before the
        // constructor returns.
        bindEvents();
    }

    @Override
    public synchronized void handleServiceRequest(ServiceRequest serviceRequest)  {
        // Descriptors of any other exact class are left for other handlers and get no error.
        if (!isHandled(serviceRequest.getDescriptor())) { return; }
        try {
            // The permission check comes before the cast and the rule is built, so a denied caller
            // never gets a component.
            checkPermission(serviceRequest, sessionClass2 == null ? (sessionClass2 = truncate(decodedNames[0])) : sessionClass2);
            MaxFileUploadSizeServiceDescriptor descriptor = (MaxFileUploadSizeServiceDescriptor)serviceRequest.getDescriptor();
            serviceRequest.setComponent(new TransferSizeLimitRule(serviceRequest.getDomain(), descriptor.getValue()));
        } catch (PermissionException e) {
            serviceRequest.setError(new PermissionDeniedResult());
        } catch (Throwable e) {
            // Any other failure, including a failed cast, is logged and reported on the request
            // instead of being thrown.
            logger2.log(Level.WARNING, decodedNames[2], e);

            serviceRequest.setError(new ErrorResult(e));
        }
    }

    @Override
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        // Only commands whose exact class is the rule class are converted, and cmd.getMaxBytes
        // becomes the descriptor value.
        if (!isSessionType(event.getCommand())) { return; }
        TransferSizeLimitRule cmd = (TransferSizeLimitRule)event.getCommand();
        event.setDescriptor(new MaxFileUploadSizeServiceDescriptor(cmd.getMaxBytes()));
    }

    @Override
    public synchronized void onEvent(BindRequest event)  {
        // Passes the descriptor class and the rule class, loading each one if it is not yet
        // cached.
        denyIfMatches(event,descriptorClass == null ? (descriptorClass = truncate(decodedNames[1])) : descriptorClass, sessionClass2 == null ? (sessionClass2 = truncate(decodedNames[0])) : sessionClass2);
    }

    @Override
    public synchronized void handleRegistration(RegistrationRequest registrationRequest) {
        registrationRequest.addClass(sessionClass2 == null ? (sessionClass2 = truncate(decodedNames[0])) : sessionClass2);
    }

    protected void bindEvents() {
        super.bindEvents();
        // Registers for the event class named by decodedNames[3].
        context.bind(registrationClass == null ? (registrationClass = truncate(decodedNames[3])) : registrationClass, this);
    }

    @Override
    protected boolean isHandled(ServiceDescriptor descriptor) {
        // Matching is by exact class equality, so subclasses of the descriptor class are not
        // handled.
        return (descriptorClass == null ? (descriptorClass = truncate(decodedNames[1])) : descriptorClass).equals(descriptor.getClass());
    }

    private boolean isSessionType(AbstractMftComponent session) {
        return (sessionClass2 == null ? (sessionClass2 = truncate(decodedNames[0])) : sessionClass2).equals(session.getClass());
    }

    /**
     * This works like ClassFilter2.loadClass: a missing class becomes a NoClassDefFoundError with
     * the cause attached, and anything else is thrown again unchanged.
     */
    static Class truncate(String param0) {
        try
        {
            return Class.forName(param0);
        }
        catch (ClassNotFoundException param1)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(param1);
        }
        catch (Throwable var3)
        {
            throw rethrow(var3);
        }
    }

    private static char[] toXorChars(String param0) {
        char[] toReturn = param0.toCharArray();
        // Only a one-character input is XORed, with 78 here.
        if (toReturn.length != 1) {
            return toReturn;
        } else {
            toReturn[0] ^= 78;
            return toReturn;
        }
    }

    private static String decodeString(char[] param0) {
        char[] toReturn = param0;

        int length;
        for(int x = 0; x < (length = toReturn.length); ++x) {
            // The key cycles with the index modulo 5: 17, 8, 38, 33, 78. For example, index 5
            // gives 5 % 5 = 0, so XOR with 17.
            toReturn[x] = (char)(toReturn[x] ^ (x % 5 != 0 ? (x % 5 != 1 ? (x % 5 != 2 ? (x % 5 != 3 ? 78 : 33) : 38) : 8) : 17));
        }

        return (new String(toReturn)).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable param0) throws T {
        throw (T) param0;
    }
}
