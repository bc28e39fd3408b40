/*
 * Supplies the account-authentication service component and its descriptor to the event system.
 * When a ServiceRequest carries a descriptor of exactly the cached descriptor class, the handler
 * checks permission for the component class and attaches a new AccountAuthenticationHandler for
 * the request's domain. When asked to describe a component of exactly that class, it returns a
 * fresh AccountAuthenticationServiceDescriptor. The three Class objects are resolved by name from
 * the decoded table s, cached in static fields and reused on later calls, and every public handler
 * method is synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.authentication.AccountAuthenticationHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountAuthenticationServiceHandler extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ConfigurationEvent.Handler {

    /**
     * bindEvents runs only after super(...) returns, so the context it binds on has already been
     * set up by the superclass.
     */
    public AccountAuthenticationServiceHandler(EventContext context, String name, DataFileFactory factory) {
        super(context, name, factory);
        bindEvents();
    }

    public synchronized void handleServiceRequest(ServiceRequest event) {
        // A request whose descriptor has another class is left untouched, so other handlers bound
        // to the same event can answer it.
        if (!isHandled(event.getDescriptor())) return;

        try {
            checkPermission(event, componentClass != null ? componentClass : (componentClass = loadClass(s[0])));
            event.setComponent(new AccountAuthenticationHandler(event.getDomain()));

        } catch (PermissionException e) {
            event.setError(new PermissionDeniedResult());

        } catch (Throwable t) {
            logger.log(Level.WARNING, s[3], t);
            event.setError(new ErrorResult(t));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        // The command's runtime class must equal the component class exactly; subclasses do not
        // match because the test uses Class.equals.
        if (!isAuthenticationEvent(event.getCommand())) return;

        event.setDescriptor(new AccountAuthenticationServiceDescriptor());
    }

    public synchronized void onEvent(BindRequest test) {
        // Both the descriptor class and the component class are handed to denyIfMatches, so a bind
        // request for either one can be denied.
        denyIfMatches(test,
                descriptorClass != null ? descriptorClass : (descriptorClass = loadClass(s[2])),
                componentClass != null ? componentClass : (componentClass = loadClass(s[0]))
        );
    }

    public synchronized void configure(ConfigurationEvent visit) {
        visit.addClass(componentClass != null ? componentClass : (componentClass = loadClass(s[0])));
    }

    protected void bindEvents() {
        super.bindEvents();
        // The superclass bindings come first, and this one adds the configuration-event class so
        // that configure is reached.
        context.bind(configurationEventClass != null ? configurationEventClass : (configurationEventClass = loadClass(s[1])), this);
    }

    protected boolean isHandled(ServiceDescriptor desc) {
        return (descriptorClass != null ? descriptorClass : (descriptorClass = loadClass(s[2]))).equals(desc.getClass());
    }

    private boolean isAuthenticationEvent(AbstractMftComponent component) {
        return (componentClass != null ? componentClass : (componentClass = loadClass(s[0]))).equals(component.getClass());
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError with the original as its cause, and
     * rethrow lets any Throwable escape without a throws clause.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Only a one-character input has its character XORed with 0x71; any other input comes back
     * unchanged.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // Reverses the XOR encoding of a string constant
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys picked by index % 5; for example, index 7
        // gives 7 % 5 = 2 and key 107. The result is interned, so equal decoded strings share one
        // instance.
        int length = chars.length;
        char[] buffer = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = buffer;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 113;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(buffer).intern();
    }

    /**
     * The generic T is inferred as an unchecked type at the call site, so even a checked Throwable
     * is thrown without being declared; the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These cached classes stay null until first use and are shared by all instances.
     */
    static Class componentClass;
    static Class descriptorClass;
    static Class configurationEventClass;
    /**
     * As used above, index 0 names the component class, 1 the configuration-event class, 2 the
     * descriptor class, and 3 is the warning log message.
     */
    private static final String s[] = new String[]{
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
    };

}
