/*
 * Serves one kind of service within the ServiceHandler framework, an IP login lockout. For a
 * supported descriptor, handleServiceRequest checks permission and builds an IPLoginLockout from
 * the descriptor's three limits, and handleDescriptorRequest turns such a lockout back into a
 * descriptor. The constructor registers this object as a listener, while handlePermission and
 * visit hand the descriptor and service classes to the permission and command machinery. These
 * classes are resolved by name on first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.CommandEvent;
import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.security.IPLoginLockout;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ServerContext extends ServiceHandler implements EventListener2, PermissionRequestHandler, CommandVisitor {
    /**
     * Filled by loadClass on first use. In the checks below, cachedClass2 is compared with the
     * service class and cachedClass4 with the descriptor class.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass4;
    private static final String[] strings;

    public ServerContext(EventContext eventContext, String str, DataFileFactory dataFileFactory) {
        super(eventContext, str, dataFileFactory);
        // Runs the overridden registerListeners, which adds this object's own binding after the
        // base registrations.
        registerListeners();
    }

    public synchronized void handleServiceRequest(ServiceRequestEvent event) {
        // Requests for other descriptor classes are left without a result.
        if (!isSupported(event.getDescriptor())) {
            return;
        }

        try {
            // Permission is checked before the descriptor is cast or a lockout is built, so a
            // denied request creates nothing.
            checkPermission(event, cachedClass2 == null ? (cachedClass2 = ServerContext.loadClass(strings[2])) : cachedClass2);

            IPAuthorizationServiceDescriptor descriptor = (IPAuthorizationServiceDescriptor) event.getDescriptor();
            // The three limits are passed in the order max attempts, max timeout, restoring
            // timeout, and handleDescriptorRequest reads them back in the same order.
            event.setResult(new IPLoginLockout(event.getDomain(),
                    descriptor.getMaxAttempts(),
                    descriptor.getMaxTimeout(),
                    descriptor.getRestoringTimeout()));
        } catch (PermissionException ex) {
            // PermissionException is caught before Throwable, so a denial yields
            // PermissionDeniedResponse rather than an ErrorResponse. Any other failure, including
            // a failed cast, is logged as a warning and returned as an ErrorResponse.
            event.setResult(new PermissionDeniedResponse());
        } catch (Throwable th) {
            log.log(Level.WARNING, strings[1], th);
            event.setResult(new ErrorResponse(th));
        }
    }

    public synchronized void handleDescriptorRequest(DescriptorResponse descriptorResponse) {
        // Only a service whose exact class is cachedClass2 is described, which is what makes the
        // cast below hold.
        if (!isSupportedService(descriptorResponse.getService())) {
            return;
        }

        IPLoginLockout lockout = (IPLoginLockout) descriptorResponse.getService();
        descriptorResponse.setDescriptor(new IPAuthorizationServiceDescriptor(
                lockout.getMaxAttempts(),
                lockout.getMaxTimeout(),
                lockout.getRestoringTimeout()));
    }

    public synchronized void handlePermission(ServicePermissionRequest servicePermissionRequest) {
        // Passes the descriptor class and the service class to denyIfMatching, which decides on
        // the request.
        denyIfMatching(servicePermissionRequest,
                cachedClass4 == null ? (cachedClass4 = ServerContext.loadClass(strings[3])) : cachedClass4,
                cachedClass2 == null ? (cachedClass2 = ServerContext.loadClass(strings[2])) : cachedClass2);
    }

    public synchronized void visit(CommandEvent commandEvent) {
        commandEvent.addServiceType(cachedClass2 == null ? (cachedClass2 = ServerContext.loadClass(strings[2])) : cachedClass2);
    }

    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(cachedClass1 == null ? (cachedClass1 = ServerContext.loadClass(strings[0])) : cachedClass1, this);
    }

    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Uses exact class equality, so a subclass of the descriptor class is not supported.
        return (cachedClass4 == null ? (cachedClass4 = ServerContext.loadClass(strings[3])) : cachedClass4).equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedService(AbstractMftComponent abstractDomainService) {
        return (cachedClass2 == null ? (cachedClass2 = ServerContext.loadClass(strings[2])) : cachedClass2).equals(abstractDomainService.getClass());
    }

    // Loads a class by name, rethrowing any failure unchecked.
    static Class loadClass(String string) {
        try {
            try {
                return Class.forName(string);
            }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static char[] toKeyChars(String string) {
        char[] arrc = string.toCharArray();
        if (arrc.length == 1) {
            char[] arrc2 = arrc;
            arrc2[0] = (char)(arrc2[0] ^ 106);
        }
        return arrc;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] arrc) {
        int n;
        char[] arrc2 = arrc;
        char[] arrc3 = arrc2;
        int n2 = arrc3.length;
        int n3 = 0;
        while (n3 < (n = n2)) {
            char[] arrc4 = arrc2;
            int n4 = n3;
            // The key cycles by position modulo 5 through 24, 116, 101, 69 and 106; index 4 gives
            // key 106, and index 5 wraps back to 24.
            arrc4[n4] = (char)(arrc4[n4] ^ (int)(switch(n3 % 5) {
                case 0: {
                    yield 24;
                }
                case 1: {
                    yield 116;
                }
                case 2: {
                    yield 101;
                }
                case 3: {
                    yield 69;
                }
                default: {
                    yield 106;
                }
            }));
            ++n3;
        }
        return new String(arrc2).intern();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The erased cast lets a checked throwable pass without a throws clause, and the method
        // never returns normally.
        throw (T) throwable;
    }

    static {
        // Although it sits last in the file, this block runs at class initialization, before any
        // constructor or static method call, so strings is filled before loadClass first receives
        // an entry.
        String[] stringArray = new String[4];
        stringArray[0] = ServerContext.xorDecode(ServerContext.toKeyChars(""));
        stringArray[1] = ServerContext.xorDecode(ServerContext.toKeyChars(""));
        stringArray[2] = ServerContext.xorDecode(ServerContext.toKeyChars(""));
        stringArray[3] = ServerContext.xorDecode(ServerContext.toKeyChars(""));
        strings = stringArray;
    }
}
