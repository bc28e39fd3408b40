/*
 * Turns a maximum-download-size descriptor into a FileSizeLimitRule component for the request's
 * domain, and turns such a rule back into a descriptor. Requests and commands are filtered by
 * comparing their exact runtime class with classes named in STRINGS, each resolved once and cached
 * in a static field. Permission is checked before a component is built; a denied check gives a
 * PermissionDeniedResult, and other failures are logged and returned as an ErrorResult. The
 * handler methods are synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.FileSizeLimitRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxFileDownloadSizeService extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, RegistrationRequest.Handler {

    // fields
    // classes resolved by name on first use and cached
    static Class componentClass;
    static Class descriptorClass;
    static Class boundEventClass;
    /**
     * Looked up by index: 0 names the component class, 2 the descriptor class, 3 the bound event
     * class, and 1 is the warning text.
     */
    private static final String[] STRINGS = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};

    // constructors
    public MaxFileDownloadSizeService(EventContext context, String instanceName, DataFileFactory factory) {
        super(context, instanceName, factory);
        // Binding runs in the constructor after the superclass is set up, so the instance gets its
        // events as soon as it is built.
        bindEvents();
    }

    // operations
    public synchronized void handleServiceRequest(ServiceRequest request) {
        // Requests with any other descriptor type return at once, without a component or an error
        // being set.
        if (!isHandled(request.getDescriptor())) {
            return;
        }
        try {
            // Permission is checked before the cast and before the rule is built, so a denied
            // request never creates a component.
            checkPermission(request, componentClass == null ? (componentClass = classForName(STRINGS[0])) : componentClass);
            MaxFileDownloadSizeServiceDescriptor descriptor = (MaxFileDownloadSizeServiceDescriptor) request
                    .getDescriptor();
            // The descriptor's value becomes the size limit of a rule for the request's domain.
            request.setComponent(new FileSizeLimitRule(request
                    .getDomain(), descriptor.getValue()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, STRINGS[1], e);
            request.setError(new ErrorResult(e));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 serviceDescriptorEvent2) {
        // Only a command whose class is exactly the component class is converted; a subclass fails
        // the equals check and is skipped.
        if (!isSecurityMessage(serviceDescriptorEvent2.getCommand())) {
            return;
        }
        FileSizeLimitRule rule = (FileSizeLimitRule) serviceDescriptorEvent2
                .getCommand();
        // The reverse of handleServiceRequest: the rule's maximum size in bytes becomes the
        // descriptor's value.
        serviceDescriptorEvent2.setDescriptor(new MaxFileDownloadSizeServiceDescriptor(rule
                .getMaxSizeBytes()));
    }

    public synchronized void onEvent(BindRequest bindRequest) {
        // Passes both the descriptor class and the component class to denyIfMatches.
        denyIfMatches(bindRequest,
                descriptorClass == null ? (descriptorClass = classForName(STRINGS[2])) : descriptorClass,
                componentClass == null ? (componentClass = classForName(STRINGS[0])) : componentClass);
    }

    public synchronized void handleRegistration(RegistrationRequest registrationRequest) {
        registrationRequest.addClass(componentClass == null ? (componentClass = classForName(STRINGS[0])) : componentClass);
    }

    protected void bindEvents() {
        super.bindEvents();
        // Adds one more context binding after the base class's own, for the event class named in
        // STRINGS[3].
        context.bind(boundEventClass == null ? (boundEventClass = classForName(STRINGS[3])) : boundEventClass, this);
    }

    protected boolean isHandled(ServiceDescriptor descriptor) {
        // An exact class comparison, so descriptors of subclasses are not handled.
        return (descriptorClass == null ? (descriptorClass = classForName(STRINGS[2])) : descriptorClass)
                .equals(descriptor.getClass());
    }

    private boolean isSecurityMessage(AbstractMftComponent component) {
        return (componentClass == null ? (componentClass = classForName(STRINGS[0])) : componentClass)
                .equals(component.getClass());
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // strings are stored masked; unmask and decode reverse the XOR mask
    private static char[] unmask(String value) {
        char[] chars = value.toCharArray();
        // As in the sibling class, only a one-character value is changed here, by XOR with 0x32,
        // before decode applies its own keys.
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Here the key cycles through 35, 81, 28, 37 and 50; index 6, for example, gives 6 % 5
            // = 1 and so uses 81.
            switch (index % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
