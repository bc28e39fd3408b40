/*
 * Handles account-lockout service requests for one domain. When a request carries the exact
 * descriptor class this handler supports, it checks permission against the service class and
 * answers with an AccountLockoutRule built from the descriptor's attempt limit and timeouts.
 * fillDescriptor goes the other way, turning a matching rule back into a descriptor. Permission
 * requests and command visits use the same two cached classes, so every entry point agrees on
 * which descriptor and service types this handler owns. The constructor binds the handler to its
 * event context as soon as the superclass is set up.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.CommandEvent;
import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.AccountLockoutRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountAuthorizationService extends ServiceHandler implements EventListener2, ServiceRequestHandler, PermissionRequestHandler, CommandVisitor {

    public AccountAuthorizationService(EventContext eventContext, String domainName, DataFileFactory descriptorFactory) {
        super(eventContext, domainName, descriptorFactory);
        registerListeners();
    }

    /**
     * Requests whose descriptor class does not match are left untouched. Inside the try, a
     * PermissionException becomes a PermissionDeniedResponse, and any other throwable is logged
     * and stored with setFailure instead of being thrown to the caller.
     */
    public synchronized void handleServiceRequest(ServiceRequest request) {
        if (isSupported(request.getServiceDescriptor())) {
            try {
                // The service class is loaded on first use and kept in the static field. The
                // permission check runs before the descriptor is read, so a denied request never
                // gets a rule built for it.
                checkPermission(request, serviceType == null ? serviceType = loadClass(encryptedStrings[0]) : serviceType);
                // The cast matches the exact class test in isSupported. Max attempts, max timeout
                // and restoring timeout map, in that order, to the rule's constructor arguments
                // after the session.
                AccountAuthorizationServiceDescriptor descriptor = (AccountAuthorizationServiceDescriptor) request.getServiceDescriptor();
                request.setResponse(new AccountLockoutRule(
                        request.getSession(),
                        descriptor.getMaxAttempts(),
                        descriptor.getMaxTimeout(),
                        descriptor.getRestoringTimeout()
                ));
            } catch (PermissionException e) {
                request.setResponse(new PermissionDeniedResponse());
            } catch (Throwable e) {
                logger2.log(Level.WARNING, encryptedStrings[1], e);
                request.setFailure(new ErrorResponse(e));
            }
        }

    }

    /**
     * Only a service whose class equals the cached service class is described. The rule's
     * attempts, window millis and lockout millis fill the descriptor's three arguments in the same
     * order that handleServiceRequest reads them back.
     */
    public synchronized void fillDescriptor(DescriptorResponse response) {
        if (isSupportedService(response.getService())) {
            AccountLockoutRule rule = (AccountLockoutRule)response.getService();
            response.setDescriptor(
                    new AccountAuthorizationServiceDescriptor(
                            rule.getMaxAttempts(),
                            rule.getWindowMillis(),
                            rule.getLockoutMillis()
                    )
            );
        }
    }

    /**
     * The descriptor class is passed first and the service class second. Both are loaded here if
     * still null, so this path works even when no service request has come before it.
     */
    public synchronized void handlePermission(ServicePermissionRequest request) {
        denyIfMatching(
                request,
                descriptorType == null ? descriptorType = loadClass(encryptedStrings[2]) : descriptorType,
                serviceType == null ? serviceType = loadClass(encryptedStrings[0]) : serviceType
        );
    }

    /**
     * Reports this handler's service class to the command being visited.
     */
    public synchronized void visit(CommandEvent command) {
        command.addServiceType(serviceType == null ? serviceType = loadClass(encryptedStrings[0]) : serviceType);
    }

    /**
     * Superclass listeners are bound first, then this object is bound once more under the class
     * named by slot 3.
     */
    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(bindType == null ? bindType = loadClass(encryptedStrings[3]) : bindType, this);
    }

    /**
     * Exact class equality, so a subclass of the descriptor type is not treated as supported.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorType == null ? descriptorType = loadClass(encryptedStrings[2]) : descriptorType).equals(descriptor.getClass());
    }

    private boolean isSupportedService(AbstractMftComponent service) {
        return (serviceType == null ? serviceType = loadClass(encryptedStrings[0]) : serviceType).equals(service.getClass());
    }

    /**
     * Static caches shared by all instances; each stays null until some method loads it.
     */
    static Class serviceType;

    static Class descriptorType;

    static Class bindType;

    /**
     * Computed once, at class initialization, by the two helpers below; slots 0, 2 and 3 name
     * classes, and slot 1 is the log message.
     */
    private static final String[] encryptedStrings = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
    };

    /**
     * Only a one-char input has its single char XORed with 127 here; longer inputs pass through
     * unchanged to decryptString.
     */
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] ^= 127;
        }
        return data;
    }

    // XORs each char with a repeating five-value key.
    private static String decryptString(char[] data) {
        // Position i uses key index i % 5; for example, char 7 is XORed with 22 because 7 % 5 = 2.
        for (int i = 0, l = data.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 55;
                    break;
                case 1:
                    data[i] ^= 79;
                    break;
                case 2:
                    data[i] ^= 22;
                    break;
                case 3:
                    data[i] ^= 94;
                    break;
                default:
                    data[i] ^= 127;
                    break;
            }
        }
        // Interned, so equal results share one String instance.
        return new String(data).intern();
    }

    /**
     * The ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError. Being an
     * Error, it passes through catch (Exception) blocks, although handleServiceRequest's catch
     * (Throwable) still stops it there.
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
