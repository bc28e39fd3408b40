/*
 * Answers management requests for a maximum download size setting. A request whose descriptor is
 * exactly the resolved descriptor type is permission-checked and then turned into a
 * MaxFileSizeFilter for the request's target. A filter of the resolved service type is turned back
 * into a descriptor holding its maximum size. The three Class fields are looked up by name through
 * loadClass on first use and cached, so every check compares against the same Class objects. The
 * constructor binds this instance on the event context through registerListeners, and the
 * synchronized handlers take turns on the instance lock.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.CommandEvent;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.MaxFileSizeFilter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxFileDownloadManagerService extends AbstractService implements CommandVisitor {
    // types resolved lazily by name
    static Class serviceClass;
    static Class descriptorClass;
    static Class handlerClass;
    // xor-encoded strings, decoded once at class initialization
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public MaxFileDownloadManagerService(EventContext context, String appName, DataFileFactory factory) {
        super(context, appName, factory);
        registerListeners();
    }

    /**
     * Returns without setting a result when the descriptor's exact class differs from the resolved
     * type. A PermissionException becomes a PermissionDeniedResponse. Any other Throwable,
     * including a failed class lookup or cast, is logged and returned as an ErrorResponse.
     */
    public synchronized void onDescriptorRequest(ServiceRequestEvent e) {
        if (!isSupported(e.getDescriptor())) {
            return;
        }

        try {
            checkPermission(e, serviceClass == null ? (serviceClass = loadClass(strings[2])) : serviceClass);
            MaxFileDownloadSizeServiceDescriptor request = (MaxFileDownloadSizeServiceDescriptor) e.getDescriptor();
            e.setResult(new MaxFileSizeFilter(e.getTarget(), request.getValue()));
        } catch (PermissionException ex) {
            e.setResult(new PermissionDeniedResponse());
        } catch (Throwable t) {
            logger2.log(Level.WARNING, strings[3], t);
            e.setResult(new ErrorResponse(t));
        }
    }

    /**
     * Only a service whose exact class equals the resolved service type is answered; the cast
     * below relies on that check.
     */
    public synchronized void onDescriptorResponse(DescriptorResponse e) {
        if (!isRequestSupported(e.getService())) {
            return;
        }

        MaxFileSizeFilter filter = (MaxFileSizeFilter) e.getService();
        e.setDescriptor(new MaxFileDownloadSizeServiceDescriptor(filter.getMaxSize()));

    }

    /**
     * Passes the resolved descriptor type and service type, in that order, to denyIfMatching.
     */
    public synchronized void applyServiceDescriptor(ServiceAccessCheck e) {
        denyIfMatching(e, descriptorClass == null ? (descriptorClass = loadClass(strings[0])) : descriptorClass,
                serviceClass == null ? (serviceClass = loadClass(strings[2])) : serviceClass);
    }

    public synchronized void visit(CommandEvent e) {
        e.setServiceClass(serviceClass == null ? (serviceClass = loadClass(strings[2])) : serviceClass);
    }

    /**
     * The base listeners are bound before the handler type is bound to this instance.
     */
    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(handlerClass == null ? (handlerClass = loadClass(strings[1])) : handlerClass, this);
    }

    /**
     * Compares exact classes with equals, so a subclass of the descriptor type is not supported.
     */
    protected boolean isSupported(ServiceDescriptor d) {
        return (descriptorClass == null ? (descriptorClass = loadClass(strings[0])) : descriptorClass).equals(d.getClass());
    }

    private boolean isRequestSupported(AbstractMftComponent request) {
        return (serviceClass == null ? (serviceClass = loadClass(strings[2])) : serviceClass).equals(request.getClass());
    }

    /**
     * Wraps a ClassNotFoundException as the cause of a NoClassDefFoundError. That error, or any
     * other Throwable, is rethrown unchecked through sneakyThrow, so callers inside field
     * initializers need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A one-character input is XORed with 0x58 here and again by decode. Longer or empty inputs
     * pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5; for example index 7 gives 7
     * % 5 = 2 and key 51. The result is interned so that equal decoded strings share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, leaves without being
     * declared. The method never returns normally, and its return type only lets callers write
     * throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
