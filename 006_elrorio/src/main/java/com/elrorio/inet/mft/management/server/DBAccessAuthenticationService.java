/*
 * Creates a DbConnectionAuthenticator from a matching service descriptor and converts such an
 * authenticator back into a descriptor. handleServiceRequest accepts only requests whose
 * descriptor class matches exactly, checks permission, then builds the component through
 * AccessAuthenticationHelper.fromDescriptor. handleDescriptorEvent takes the reverse path through
 * writeSettings and toDescriptor. onEvent and configure pass the same authenticator class to the
 * inherited bind-permission check and to configuration. Every public handler is synchronized on
 * the instance, while the lazily resolved Class fields are statics shared by all instances.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.authentication.DbConnectionAuthenticator;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DBAccessAuthenticationService extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ConfigurationEvent.Handler {

    /**
     * Index 1 resolves to the authenticator class that is checked for permission, added to
     * configuration and matched in isSupportedMessage.
     */
    static Class accessRequestClass;
    /**
     * Index 2 resolves to the descriptor class tested in isHandled; index 0 resolves to the extra
     * event class bound in bindEvents.
     */
    static Class descriptorClass;
    static Class eventClass;
    /**
     * Resolved once during class initialization; index 3 is the warning text logged when building
     * a component fails.
     */
    private static final String[] encodedStrings = {decryptString(xorChars("")),
                decryptString(xorChars("")), decryptString(xorChars("")),
                decryptString(xorChars(""))};

    public DBAccessAuthenticationService(final EventContext ctx, final String instanceId, final DataFileFactory datafileFactory) {
        super(ctx, instanceId, datafileFactory);
        // The override adds one binding after super.bindEvents, so this handler is also registered
        // for the class at index 0.
        bindEvents();
    }

    public synchronized void handleServiceRequest(final ServiceRequest serviceRequest) {
        // Descriptor classes are compared for exact equality, so a subclass of the descriptor type
        // is not handled here.
        if (!isHandled(serviceRequest.getDescriptor()))
            return;

        try {
            // A PermissionException skips component creation and produces a PermissionDeniedResult
            // rather than a logged error.
            checkPermission(serviceRequest, accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[1])) : accessRequestClass);
            // The isHandled check above guarantees the cast.
            DBAccessAuthenticationServiceDescriptor descriptor = (DBAccessAuthenticationServiceDescriptor)serviceRequest.getDescriptor();
            AccessAuthenticationHelper helper = AccessAuthenticationHelper.fromDescriptor(descriptor);
            DbConnectionAuthenticator authenticator = new DbConnectionAuthenticator(serviceRequest.getDomain(), helper);
            serviceRequest.setComponent(authenticator);

        } catch (PermissionException e) {
            serviceRequest.setError(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, encodedStrings[3], e);
            serviceRequest.setError(new ErrorResult(e));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        // Commands of any other exact class are ignored, which leaves them to other descriptor
        // handlers.
        if (!isSupportedMessage(event.getCommand()))
            return;

        DbConnectionAuthenticator authenticator = (DbConnectionAuthenticator)event.getCommand();
        // Mirrors handleServiceRequest: the authenticator writes its settings into an empty
        // helper, and that helper then produces the descriptor.
        AccessAuthenticationHelper helper = AccessAuthenticationHelper.createEmpty();
        authenticator.writeSettings(helper);
        event.setDescriptor(helper.toDescriptor());
    }

    public synchronized void onEvent(BindRequest bindRequest) {
        // Passes the descriptor class and the authenticator class to the inherited denyIfMatches,
        // which decides whether the bind is refused.
        denyIfMatches(bindRequest, descriptorClass == null ? (descriptorClass = loadClass(encodedStrings[2])) : descriptorClass, accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[1])) : accessRequestClass);
    }

    public synchronized void configure(ConfigurationEvent event) {
        event.addClass(accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[1])) : accessRequestClass);
    }

    protected void bindEvents() {
        super.bindEvents();
        context.bind(eventClass == null ? (eventClass = loadClass(encodedStrings[0])) : eventClass, this);
    }

    /**
     * Only an exact class match counts; the descriptor class is resolved on the first call.
     */
    protected boolean isHandled(ServiceDescriptor serviceDescriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(encodedStrings[2])) : descriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedMessage(final AbstractMftComponent message) {
        return (accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[1])) : accessRequestClass).equals(message.getClass());
    }

    static Class loadClass(final String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Flips the character with 9 only for single-character input; any other length comes back
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = ((char)(chars[0] ^ 9));
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String decryptString(char[] chars) {
        // Position i takes its key from i % 5, so a six-character input uses the case 0 key again
        // at position 5.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 21; break;
                case 1: key = 23; break;
                case 2: key = 60; break;
                case 3: key = 109; break;
                default: key = 9; break;
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        return new String(chars).intern();
    }

    /**
     * Throws t as given, because the cast to T is erased; the return type only allows the throw
     * rethrow(t) form in loadClass.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw ((T)t); }
}
