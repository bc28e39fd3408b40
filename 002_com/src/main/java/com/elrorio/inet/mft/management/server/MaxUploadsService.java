/*
 * Manages file upload quota rules for one domain. A supported MaxUploadsServiceDescriptor becomes
 * a FileUploadQuotaRule after the permission check, and fillDescriptor turns a matching rule back
 * into a descriptor. The handler binds itself to a domain event's context on DomainBusEvent and
 * saves its descriptor when that domain stops. Each class reference is loaded from the string
 * table on first use and cached in a static field, with the conditional written out at each call
 * site.
 */
package com.elrorio.inet.mft.management.server;




import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.CommandEvent;
import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.FileUploadQuotaRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxUploadsService extends ServiceHandler implements EventListener2, ServiceRequestHandler, PermissionRequestHandler, CommandVisitor, DomainStoppable {

    public MaxUploadsService(EventContext eventContext, String domainName, DataFileFactory descriptorFactory) {
        super(eventContext, domainName, descriptorFactory);
        registerListeners();
    }

    /**
     * Only requests whose descriptor class matches exactly are handled. A PermissionException
     * becomes a PermissionDeniedResponse; any other throwable from the try is logged with slot 4's
     * message and set as the request's failure.
     */
    public synchronized void handleServiceRequest(ServiceRequest request) {
        if (isSupported(request.getServiceDescriptor())) {
            try {
                // Slot 1 is the service class. It is loaded once into serviceType and checked
                // before the descriptor is read.
                checkPermission(request, serviceType == null ? serviceType = loadClass(encryptedStrings[1]) : serviceType);
                MaxUploadsServiceDescriptor descriptor = (MaxUploadsServiceDescriptor) request.getServiceDescriptor();
                // Limit, reset period, transferred bytes and next reset time come straight from
                // the descriptor, so a rebuilt rule keeps its stored counters.
                request.setResponse(new FileUploadQuotaRule(
                        request.getSession(),
                        descriptor.getValue(),
                        descriptor.getResetPeriod(),
                        descriptor.getTransferredBytes(),
                        descriptor.getNextResetTime()
                ));
            } catch (PermissionException e) {
                request.setResponse(new PermissionDeniedResponse());
            } catch (Throwable e) {
                logger2.log(Level.WARNING, encryptedStrings[4], e);
                request.setFailure(new ErrorResponse(e));
            }
        }

    }

    /**
     * The rule's four values go into the descriptor in the same order handleServiceRequest reads
     * them back, so a saved descriptor round-trips into an equal rule.
     */
    public synchronized void fillDescriptor(DescriptorResponse response) {
        if (isSupportedService(response.getService())) {
            FileUploadQuotaRule rule = (FileUploadQuotaRule) response.getService();
            response.setDescriptor(
                new MaxUploadsServiceDescriptor(
                    rule.getValue(),
                    rule.getResetPeriod(),
                    rule.getTransferredBytes(),
                    rule.getNextResetTime()
                )
            );
        }
    }

    /**
     * The descriptor class from slot 0 is passed first and the service class from slot 1 second.
     * Either is loaded here if it is still null.
     */
    public synchronized void handlePermission(ServicePermissionRequest request) {
        denyIfMatching(
                request,
                descriptorType == null ? descriptorType = loadClass(encryptedStrings[0]) : descriptorType,
                serviceType == null ? serviceType = loadClass(encryptedStrings[1]) : serviceType
        );
    }

    public synchronized void visit(CommandEvent command) {
        command.addServiceType(serviceType == null ? serviceType = loadClass(encryptedStrings[1]) : serviceType);
    }

    /**
     * Binds on the event's own context, separate from the one given to the constructor.
     */
    public synchronized void handle(DomainBusEvent event) {
        event.getEventContext().bind(bindType == null ? bindType = loadClass(encryptedStrings[3]) : bindType, this);
    }

    /**
     * Failures while saving are logged with slot 2's message and swallowed. A NoClassDefFoundError
     * from loading the service class is an Error and escapes this catch.
     */
    public synchronized void handle(DomainStoppedEvent event) {
        try {
            saveDescriptor(
                    event.getDomain(), serviceType == null ? serviceType = loadClass(encryptedStrings[1]) : serviceType
            );
        } catch (Exception e) {
            logger2.log(Level.WARNING, encryptedStrings[2], e);
        }
    }

    /**
     * Superclass bindings come first. Note the slot order: bindClass1 comes from slot 6 and
     * bindClass2 from slot 5.
     */
    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(
                bindClass1 == null ? bindClass1 = loadClass(encryptedStrings[6]) : bindClass1, this
        );
        eventContext.bind(
                bindClass2 == null ? bindClass2 = loadClass(encryptedStrings[5]) : bindClass2, this
        );
    }

    /**
     * Exact class equality, so subclasses of the descriptor type are not supported.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorType == null ? descriptorType = loadClass(encryptedStrings[0]) : descriptorType).equals(descriptor.getClass());
    }

    private boolean isSupportedService(AbstractMftComponent service) {
        return (serviceType == null ? serviceType = loadClass(encryptedStrings[1]) : serviceType).equals(service.getClass());
    }

    /**
     * Static caches shared by all instances, null until the first method that needs each one loads
     * it.
     */
    static Class serviceType;

    static Class descriptorType;

    static Class bindType;

    static Class bindClass1;

    static Class bindClass2;

    /**
     * Built once at class initialization; slots 0, 1, 3, 5 and 6 name classes, and 2 and 4 are log
     * messages.
     */
    private static final String[] encryptedStrings = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
    };

    /**
     * Only a one-char input has its single char XORed with 33; longer inputs pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] ^= 33;
        }
        return data;
    }

    // XORs each char with a repeating five-value key.
    private static String decryptString(char[] data) {
        // Key index is i % 5; for example, position 8 uses 125 because 8 % 5 = 3.
        for (int i = 0, l = data.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 61;
                    break;
                case 1:
                    data[i] ^= 123;
                    break;
                case 2:
                    data[i] ^= 103;
                    break;
                case 3:
                    data[i] ^= 125;
                    break;
                default:
                    data[i] ^= 33;
                    break;
            }
        }
        return new String(data).intern();
    }

    /**
     * The ClassNotFoundException becomes the cause of a NoClassDefFoundError, so the failure
     * surfaces as an Error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError fatal = new NoClassDefFoundError();
            throw (NoClassDefFoundError) fatal.initCause(e);
        }
    }
}
