/*
 * Creates TransferQuotaMonitor components from MaxTransfersServiceDescriptor objects and turns
 * running monitors back into descriptors. A request whose descriptor class matches exactly is
 * permission-checked, then receives a monitor with the descriptor's limit, reset period, bytes
 * transferred and next reset time. A descriptor request reads those four values back from the
 * monitor, so quota usage survives the round trip. Through a BindingEvent the handler also binds
 * itself for domain events on the binder's context, and when a domain stops it calls
 * registerDescriptor for that domain's component. All Class objects are resolved by name from the
 * decoded table s and cached statically, and every public handler is synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuotaMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxTransfersServiceHandler extends AbstractServiceHandler implements ConfigEventHandler2, DomainStoppable, ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, RegistrationRequest.Handler {

    public MaxTransfersServiceHandler(EventContext context, String name, DataFileFactory factory) {
        // bindEvents needs the context the superclass constructor sets up, so it runs only after
        // super(...).
        super(context, name, factory);
        bindEvents();
    }


    public synchronized void handleServiceRequest(ServiceRequest event) {
        // A descriptor of another class is ignored here, leaving the request for other handlers.
        if (!isHandled(event.getDescriptor())) return;

        try {
            checkPermission(event, componentClass != null ? componentClass : (componentClass = loadClass(s[0])));
            // The cast cannot fail, because isHandled compared the descriptor's class for exact
            // equality.
            MaxTransfersServiceDescriptor desc = (MaxTransfersServiceDescriptor) event.getDescriptor();
            // The argument order is domain, limit, reset period, bytes transferred and next reset
            // time, which handleDescriptorEvent mirrors through the monitor's getters.
            event.setComponent(new TransferQuotaMonitor(event.getDomain(), desc.getValue(), desc.getResetPeriod(), desc.getTransferredBytes(), desc.getNextResetTime()));

        } catch (PermissionException e) {
            // No component is attached when permission is denied.
            event.setError(new PermissionDeniedResult());

        } catch (Throwable t) {
            // Other failures, including class-loading errors, are logged at WARNING with message
            // s[1] and returned as an ErrorResult.
            logger.log(Level.WARNING, s[1], t);
            event.setError(new ErrorResult(t));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        if (!isAuthenticationEvent(event.getCommand())) return;

        // isAuthenticationEvent has just required an exact class match with the component class,
        // so this cast cannot fail.
        TransferQuotaMonitor monitor = (TransferQuotaMonitor) event.getCommand();
        // The bytes transferred and the next reset time are carried over with the limit, so a
        // monitor rebuilt from this descriptor resumes the current quota period instead of
        // starting a fresh one.
        event.setDescriptor(new MaxTransfersServiceDescriptor(monitor.getLimit(), monitor.getResetPeriod(), monitor.getTransferredBytes(), monitor.getNextResetTime()));
    }

    public synchronized void onEvent(BindRequest test) {
        // A bind request for either the descriptor class or the component class can be denied.
        denyIfMatches(test,
                descriptorClass != null ? descriptorClass : (descriptorClass = loadClass(s[2])),
                componentClass != null ? componentClass : (componentClass = loadClass(s[0]))
        );
    }

    public synchronized void handleRegistration(RegistrationRequest visit) {
        visit.addClass(componentClass != null ? componentClass : (componentClass = loadClass(s[0])));
    }

    public synchronized void handle(BindingEvent binder) {
        // The domain-event binding is made on the context that the BindingEvent supplies, not on
        // this handler's own context. This is how the handler comes to receive DomainStoppedEvent.
        binder.getContext().bind(domainEventClass != null ? domainEventClass : (domainEventClass = loadClass(s[3])), this);
    }

    public synchronized void handle(DomainStoppedEvent event) {
        try {
            // On domain stop, registerDescriptor is called for the stopped domain with the
            // component class, presumably so the monitor's current counters are kept as a
            // descriptor.
            registerDescriptor(event.getDomain(), componentClass != null ? componentClass : (componentClass = loadClass(s[0])));

        } catch (Exception e) {
            // A failure is logged at WARNING with message s[6] and not rethrown, so the rest of
            // the domain shutdown still runs.
            logger.log(Level.WARNING, s[6], e);
        }
    }

    protected void bindEvents() {
        super.bindEvents();
        // After the superclass bindings, the handler binds for registration requests (s[4]) and
        // binding events (s[5]); the domain-event binding comes later, through
        // handle(BindingEvent).
        context.bind(registrationRequestClass != null ? registrationRequestClass : (registrationRequestClass = loadClass(s[4])), this);
        context.bind(bindingEventClass != null ? bindingEventClass : (bindingEventClass = loadClass(s[5])), this);
    }

    protected boolean isHandled(ServiceDescriptor desc) {
        return (descriptorClass != null ? descriptorClass : (descriptorClass = loadClass(s[2]))).equals(desc.getClass());
    }

    private boolean isAuthenticationEvent(AbstractMftComponent component) {
        return (componentClass != null ? componentClass : (componentClass = loadClass(s[0]))).equals(component.getClass());
    }

    /**
     * A ClassNotFoundException is rethrown as a NoClassDefFoundError with the original exception
     * as its cause.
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
     * Only a one-character input has its character XORed with 0x2c.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // Reverses the XOR encoding of a string constant
    private static String decode(char[] chars) {
        // The five keys 32, 76, 92, 71 and 44 rotate by index % 5; for example, index 9 gives 9 %
        // 5 = 4 and key 44. The result is interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = buffer;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 44;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(buffer).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These cached classes are shared by all instances and stay null until first looked up.
     */
    static Class componentClass;
    static Class descriptorClass;
    static Class domainEventClass;
    static Class registrationRequestClass;
    static Class bindingEventClass;
    /**
     * As used above, index 0 names the component class, 2 the descriptor class, 3 the domain-event
     * class, 4 the registration-request class and 5 the binding-event class, while 1 and 6 are log
     * messages.
     */
    private static final String s[] = new String[]{
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
    };

}
