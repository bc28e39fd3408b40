/*
 * Creates a SqlAuthenticator from a DBAuthenticationServiceDescriptor and turns such an
 * authenticator back into a descriptor. handleServiceRequest filters by exact descriptor class,
 * runs the permission check, and builds the authenticator through AuthenticationHelper.
 * handleDescriptorEvent goes the other way through writeSettings and toDescriptor. onEvent and
 * configure register the authenticator class for bind checks and configuration. All public
 * handlers lock the instance, and the cached Class fields are static.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.authentication.SqlAuthenticator;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DBAuthenticationService extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ConfigurationEvent.Handler {

    /**
     * Index 2 resolves to the authenticator class used for permission, configuration and
     * isSupportedMessage; here it is index 2, not index 1 as in the access variant.
     */
    static Class accessRequestClass;
    /**
     * Index 1 resolves to the descriptor class; index 0 resolves to the event class bound in
     * bindEvents.
     */
    static Class descriptorClass;
    static Class eventClass;
    /**
     * Index 3 holds the warning text for failed component creation.
     */
    private static final String[] encodedStrings = {decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars(""))};

    public DBAuthenticationService(final EventContext ctx, final String instanceId, final DataFileFactory datafileFactory) {
        super(ctx, instanceId, datafileFactory);
        // Adds this handler's own event binding to the bindings made by the base class.
        bindEvents();
    }

    public synchronized void handleServiceRequest(final ServiceRequest serviceRequest) {
        // Foreign descriptor types return silently, so another registered handler can answer the
        // same request.
        if (!isHandled(serviceRequest.getDescriptor()))
            return;

        try {
            // Permission is checked before any component is built, so a denied request never
            // constructs a SqlAuthenticator.
            checkPermission(serviceRequest, accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[2])) : accessRequestClass);
            DBAuthenticationServiceDescriptor descriptor = (DBAuthenticationServiceDescriptor)serviceRequest.getDescriptor();
            AuthenticationHelper helper = AuthenticationHelper.fromDescriptor(descriptor);
            // The authenticator receives the request's domain along with the helper built from the
            // descriptor.
            SqlAuthenticator authenticator = new SqlAuthenticator(serviceRequest.getDomain(), helper);
            serviceRequest.setComponent(authenticator);

        } catch (PermissionException e) {
            serviceRequest.setError(new PermissionDeniedResult());
        } catch (Throwable e) {
            // Every other Throwable is logged and returned as an ErrorResult, so failures never
            // propagate to the caller.
            logger2.log(Level.WARNING, encodedStrings[3], e);
            serviceRequest.setError(new ErrorResult(e));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        // Only a command whose exact class is SqlAuthenticator's resolved class is converted.
        if (!isSupportedMessage(event.getCommand()))
            return;

        SqlAuthenticator authenticator = (SqlAuthenticator)event.getCommand();
        // An empty helper is filled from the authenticator, which makes this the inverse of
        // AuthenticationHelper.fromDescriptor above.
        AuthenticationHelper helper = AuthenticationHelper.createEmpty();
        authenticator.writeSettings(helper);
        event.setDescriptor(helper.toDescriptor());
    }

    public synchronized void onEvent(BindRequest bindRequest) {
        // Descriptor class and authenticator class go to the base denyIfMatches, which applies the
        // refusal rule.
        denyIfMatches(bindRequest, descriptorClass == null ? (descriptorClass = loadClass(encodedStrings[1])) : descriptorClass, accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[2])) : accessRequestClass);
    }

    public synchronized void configure(ConfigurationEvent event) {
        // Reports the authenticator class to the configuration event.
        event.addClass(accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[2])) : accessRequestClass);
    }

    protected void bindEvents() {
        super.bindEvents();
        context.bind(eventClass == null ? (eventClass = loadClass(encodedStrings[0])) : eventClass, this);
    }

    protected boolean isHandled(ServiceDescriptor serviceDescriptor) {
        // Exact-class comparison; any other descriptor type is declined.
        return (descriptorClass == null ? (descriptorClass = loadClass(encodedStrings[1])) : descriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedMessage(final AbstractMftComponent message) {
        return (accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[2])) : accessRequestClass).equals(message.getClass());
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
     * Alters the input only when it has exactly one character, flipping that character with 21.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = ((char)(chars[0] ^ 21));
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String decryptString(char[] chars) {
        // The cycle of five keys restarts at every multiple of five positions.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 71; break;
                case 1: key = 33; break;
                case 2: key = 90; break;
                case 3: key = 15; break;
                default: key = 21; break;
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        return new String(chars).intern();
    }

    /**
     * Lets loadClass throw any Throwable unchanged, because the generic cast has no runtime
     * effect.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw ((T)t); }
}
