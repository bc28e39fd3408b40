/*
 * Supplies the login-failure monitor for IP authorization service descriptors. When a service
 * request carries a descriptor of exactly the handled class, the handler checks the caller's
 * permission and attaches a LoginFailureMonitor2 built from the descriptor's attempt limit and
 * timeout. A descriptor event does the reverse: it rebuilds a descriptor from a matching monitor's
 * failure limit and time window. The handler also names its component class on registration and
 * passes bind requests to denyIfMatches. The public handlers are synchronized on the instance, and
 * three class references are resolved by name and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LoginFailureMonitor2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class IPAuthorizationServiceHandler extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, RegistrationRequest.Handler {

    public IPAuthorizationServiceHandler(EventContext eventcontext, String ips, DataFileFactory datafilefactory) {
        super(eventcontext, ips, datafilefactory);
		// Adds this class's own binding on top of those made by the superclass version.
		bindEvents();
    }

    public synchronized void handleServiceRequest(ServiceRequest authorizationrequestevent) {
        // Requests whose descriptor has another class are ignored, so no component or error is set
        // for them.
        if (!isHandled(authorizationrequestevent.getDescriptor())) {
            return;
        }
        try {
            checkPermission(authorizationrequestevent, cachedClass1 != null ? cachedClass1 : (cachedClass1 = IPAuthorizationServiceHandler.loadClass(decodedStrings[0])));
            // The cast relies on the isHandled check above, which already compared the
            // descriptor's class.
            IPAuthorizationServiceDescriptor ipauthorizationservicedescriptor = (IPAuthorizationServiceDescriptor) authorizationrequestevent.getDescriptor();
            authorizationrequestevent.setComponent(new LoginFailureMonitor2(authorizationrequestevent.getDomain(), ipauthorizationservicedescriptor.getMaxAttempts(), ipauthorizationservicedescriptor.getMaxTimeout()));
        } catch (PermissionException permissionexception) {
            // A permission failure is reported as a denied result without logging. Any other
            // Throwable is logged and wrapped in an ErrorResult, and no component is attached in
            // either case.
            authorizationrequestevent.setError(new PermissionDeniedResult());
        } catch (Throwable throwable) {
            logger2.log(Level.WARNING, decodedStrings[1], throwable);
            authorizationrequestevent.setError(new ErrorResult(throwable));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 authorizationupdateevent) {
        // Exact class match against the cached component class. Events for other components are
        // left untouched so other handlers can answer them.
        if (!isMatchingComponent(authorizationupdateevent.getCommand())) {
            return;
        } else {
            LoginFailureMonitor2 loginfailuremonitor2 = (LoginFailureMonitor2) authorizationupdateevent.getCommand();
            // The monitor's failure limit and window become the descriptor's two constructor
            // arguments, mirroring the getMaxAttempts and getMaxTimeout values used in
            // handleServiceRequest.
            authorizationupdateevent.setDescriptor(new IPAuthorizationServiceDescriptor(loginfailuremonitor2.getMaxFailures(), loginfailuremonitor2.getWindowMillis()));
            return;
        }
    }

    public synchronized void onEvent(BindRequest editaction) {
        // Passes the descriptor class, then the component class, in that order.
        denyIfMatches(editaction, cachedClass2 != null ? cachedClass2 : (cachedClass2 = IPAuthorizationServiceHandler.loadClass(decodedStrings[3])), cachedClass1 != null ? cachedClass1 : (cachedClass1 = IPAuthorizationServiceHandler.loadClass(decodedStrings[0])));
    }

    public synchronized void handleRegistration(RegistrationRequest statusqueryevent) {
        // Reports the component class this handler provides.
        statusqueryevent.addClass(cachedClass1 != null ? cachedClass1 : (cachedClass1 = IPAuthorizationServiceHandler.loadClass(decodedStrings[0])));
    }

    protected void bindEvents() {
        // Calls the superclass first so its bindings are in place before this handler's extra
        // binding.
        super.bindEvents();
        context.bind(cachedClass3 != null ? cachedClass3 : (cachedClass3 = IPAuthorizationServiceHandler.loadClass(decodedStrings[2])), this);
    }

    protected boolean isHandled(ServiceDescriptor servicedescriptor) {
        // Uses equals on Class objects, not isAssignableFrom, so a descriptor whose class is a
        // subclass of the handled one does not match.
        return (cachedClass2 != null ? cachedClass2 : (cachedClass2 = IPAuthorizationServiceHandler.loadClass(decodedStrings[3]))).equals(servicedescriptor.getClass());
    }

    private boolean isMatchingComponent(AbstractMftComponent abstractmftcomponent) {
        return (cachedClass1 != null ? cachedClass1 : (cachedClass1 = IPAuthorizationServiceHandler.loadClass(decodedStrings[0]))).equals(abstractmftcomponent.getClass());
    }

    static Class loadClass(String className) {
        try                {
            try {
            return Class.forName(className);
        }  catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError().initCause(cnfe);
        }
                }
            catch (Throwable throwable) {
            // Rethrown without a checked-exception declaration, so a missing class surfaces as
            // NoClassDefFoundError wherever a cached field is first filled.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // First step of decoding an obfuscated string literal.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 29;
                    break;
            }
            // Key index cycles every five characters.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Filled lazily: cachedClass1 from entry 0, cachedClass2 from entry 3, cachedClass3 from entry
     * 2.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    /**
     * Entries 0, 2 and 3 are class names for loadClass. Entry 1 is the warning text logged in
     * handleServiceRequest.
     */
    private static final String decodedStrings[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

}
