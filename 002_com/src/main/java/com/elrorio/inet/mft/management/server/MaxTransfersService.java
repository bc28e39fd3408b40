/*
 * Manages file transfer quota rules for one domain. A supported descriptor becomes a
 * FileTransferQuota after the permission check, and a matching quota is turned back into a
 * descriptor holding its limit, reset period, transferred bytes and next reset time. The handler
 * also follows the domain lifecycle: on a DomainBusEvent it binds itself to that event's context,
 * and on a DomainStoppedEvent it asks saveDescriptor to store state for the stopped domain. Every
 * class lookup goes through resolve, which loads each class from the string table once and keeps
 * it in a static field.
 */
package com.elrorio.inet.mft.management.server;




import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.CommandEvent;
import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.FileTransferQuota;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxTransfersService extends ServiceHandler implements EventListener2, ServiceRequestHandler, PermissionRequestHandler, CommandVisitor, DomainStoppable {

    public MaxTransfersService(EventContext eventContext, String domainName, DataFileFactory descriptorFactory) {
        super(eventContext, domainName, descriptorFactory);
        registerListeners();
    }

    /**
     * Requests with a descriptor of another class are ignored. Inside the try, a
     * PermissionException becomes a PermissionDeniedResponse, and any other throwable is logged
     * and stored as the request's failure.
     */
    public synchronized void handleServiceRequest(ServiceRequest request) {
        if (isSupported(request.getServiceDescriptor())) {
            try {
                // resolve(1) is the service class; permission is checked against it before any
                // quota is built.
                checkPermission(request, MaxTransfersService.resolve(1));
                MaxTransfersServiceDescriptor descriptor = (MaxTransfersServiceDescriptor) request.getServiceDescriptor();
                // The descriptor's transferred bytes and next reset time are passed in with the
                // limit and reset period, so the new quota starts from the stored counters instead
                // of from zero.
                request.setResponse(new FileTransferQuota(
                        request.getSession(),
                        descriptor.getValue(),
                        descriptor.getResetPeriod(),
                        descriptor.getTransferredBytes(),
                        descriptor.getNextResetTime()
                ));
            } catch (PermissionException e) {
                request.setResponse(new PermissionDeniedResponse());
            } catch (Throwable e) {
                logger2.log(Level.WARNING, encryptedStrings[5], e);
                request.setFailure(new ErrorResponse(e));
            }
        }

    }

    /**
     * Mirror of handleServiceRequest: the four quota values go back into a descriptor in the same
     * order the descriptor supplies them.
     */
    public synchronized void fillDescriptor(DescriptorResponse response) {
        if (isSupportedService(response.getService())) {
            FileTransferQuota rule = (FileTransferQuota) response.getService();
            response.setDescriptor(new MaxTransfersServiceDescriptor(rule.getValue(), rule.getResetPeriod(), rule.getTransferredBytes(), rule.getNextResetTime()));
        }
    }

    /**
     * resolve(0) is the descriptor class and resolve(1) the service class, in the order
     * denyIfMatching takes them.
     */
    public synchronized void handlePermission(ServicePermissionRequest request) {
        denyIfMatching(request, MaxTransfersService.resolve(0), MaxTransfersService.resolve(1));
    }

    public synchronized void visit(CommandEvent command) {
        command.addServiceType(MaxTransfersService.resolve(1));
    }

    /**
     * Binds to the context carried by the event, not the one passed to the constructor, so the
     * handler also listens there.
     */
    public synchronized void handle(DomainBusEvent domainBusEvent) {
        domainBusEvent.getEventContext().bind(MaxTransfersService.resolve(6), this);
    }

    /**
     * Save failures are logged and not rethrown. A NoClassDefFoundError from resolve is an Error
     * and is not caught by this block.
     */
    public synchronized void handle(DomainStoppedEvent domainStoppedEvent) {
        try {
            saveDescriptor(domainStoppedEvent.getDomain(), MaxTransfersService.resolve(1));
        } catch (Exception e) {
            logger2.log(Level.WARNING, encryptedStrings[2], e);
        }
    }

    /**
     * After the superclass bindings, this object is bound under two more classes, slots 3 and 4.
     */
    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(MaxTransfersService.resolve(3), this);
        eventContext.bind(MaxTransfersService.resolve(4), this);
    }

    /**
     * Exact class equality: a subclass of the descriptor type does not count as supported.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return MaxTransfersService.resolve(0).equals(descriptor.getClass());
    }

    private boolean isSupportedService(AbstractMftComponent service) {
        return MaxTransfersService.resolve(1).equals(service.getClass());
    }

    /**
     * Caches filled by resolve; each stays null until its index is first asked for, and all
     * instances share them.
     */
    static Class serviceType;

    static Class descriptorType;

    static Class bindType;

    static Class bindClass1;

    static Class bindClass2;

    // Loads the class named by the given string slot once and caches it.
    private static Class resolve(int i) {
        // Slots 2 and 5 of the string table hold log messages, so there is no case for them, and
        // indexes 2, 5 or any unknown index return null.
        switch (i) {
            case 0:
                if (descriptorType == null) {
                    descriptorType = MaxTransfersService.loadClass(encryptedStrings[0]);
                }
                return descriptorType;
            case 1:
                if (serviceType == null) {
                    serviceType = MaxTransfersService.loadClass(encryptedStrings[1]);
                }
                return serviceType;
            case 3:
                if (bindClass1 == null) {
                    bindClass1 = MaxTransfersService.loadClass(encryptedStrings[3]);
                }
                return bindClass1;
            case 4:
                if (bindClass2 == null) {
                    bindClass2 = MaxTransfersService.loadClass(encryptedStrings[4]);
                }
                return bindClass2;
            case 6:
                if (bindType == null) {
                    bindType = MaxTransfersService.loadClass(encryptedStrings[6]);
                }
                return bindType;
        }
        return null;
    }

    /**
     * Built once at class initialization; slots 0, 1, 3, 4 and 6 name classes for resolve, and
     * slots 2 and 5 are the log messages.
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
     * Only a one-char input has its single char XORed with 60; longer inputs pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] ^= 60;
        }
        return data;
    }

    // XORs each char with a repeating five-value key.
    private static String decryptString(char[] data) {
        // Key index is i % 5; for example, position 6 uses 109 because 6 % 5 = 1.
        for (int i = 0, l = data.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 97;
                    break;
                case 1:
                    data[i] ^= 109;
                    break;
                case 2:
                    data[i] ^= 44;
                    break;
                case 3:
                    data[i] ^= 114;
                    break;
                default:
                    data[i] ^= 60;
                    break;
            }
        }
        return new String(data).intern();
    }

    /**
     * The ClassNotFoundException becomes the cause of a NoClassDefFoundError, so callers catching
     * only Exception do not stop it.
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
