/*
 * Plugs data-store services into the management server's request flow. The handler binds itself in
 * the event context when it is constructed. It answers service requests for one descriptor class
 * with a new DataStoreService after a permission check, and builds descriptors for running store
 * services. It denies a new store whose descriptor equals one already running. Each class it
 * compares against is loaded by name from the strings table on first use and cached in a static
 * field, so later lookups reuse the same Class object.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorRequest;

import com.elrorio.inet.mft.datastore.DataStoreService;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class DBStoreServiceHandler extends AbstractService implements ServiceRequestHandler {

    /**
     * Cached results of truncate; each stays null until the first method that needs it loads it.
     */
    static Class storeEntryClass;
    static Class bindClass;
    static Class descriptorClass;

    /**
     * Built once during class initialisation; index 0 names the bound listener class, 1 the
     * supported descriptor class and 3 the store class, while 2 and 4 are texts for the warning
     * log and the duplicate denial.
     */
    private static final String[] strings = {

            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
    };

    public DBStoreServiceHandler(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        // Called here after the superclass constructor, so the handler is bound as soon as it
        // exists, with no separate start call.
        registerListeners();
    }

    public synchronized void handleServiceRequest(ServiceRequest request) {
        // Descriptors of any other class, subclasses included, are left for other handlers and the
        // request is returned untouched.
        if (!isSupported(request.getServiceDescriptor())) {
            return;
        }
        try {
            // A PermissionException from this check skips creating the service and yields a
            // denial; the checked type is the store class, loaded here on first use.
            checkPermission(request, storeEntryClass == null ? (storeEntryClass = truncate(strings[3])) : storeEntryClass);
            // The cast relies on isSupported having matched the exact descriptor class.
            DBStoreServiceDescriptor serviceDescriptor = (DBStoreServiceDescriptor) request.getServiceDescriptor();
            request.setResponse(new DataStoreService(request.getSession(), serviceDescriptor));
        }
        catch(PermissionException e) {
            request.setFailure(new PermissionDeniedResponse());
        }
        catch(Throwable e) {
            // Anything else, including a NoClassDefFoundError from a failed class load, is logged
            // and returned as an error response instead of reaching the caller.
            logger2.log(Level.WARNING, strings[2], e);
            request.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handleCreate(ServiceDescriptorRequest request) {
        // The cast on the next line relies on this exact-class check against the store class.
        if (!acceptsMessage(request.getService())) {
            return;
        }
        DataStoreService entry = (DataStoreService) request.getService();
        DBStoreServiceDescriptor descriptor = new DBStoreServiceDescriptor();
        // The running service copies its settings into a fresh descriptor, which becomes the
        // request's answer.
        entry.fillDescriptor(descriptor);
        request.setServiceDescriptor(descriptor);
    }

    public synchronized void checkDuplicate(ServiceAccessCheck check) {
        // Read once before the loop; a non-zero value stops the scan after the first existing
        // store has been compared.
        int breakFlag = AbstractService.breakFlag;
        if (!isSupported(check.getServiceDescriptor())) {
            return;
        }
        DBStoreServiceDescriptor serviceDescriptor = (DBStoreServiceDescriptor) check.getServiceDescriptor();

        // Each registered store handler is turned back into a descriptor and compared with the
        // requested one, so a request equal to a running store is denied.
        List dbStores = check.findAllHandlers(storeEntryClass == null ? (storeEntryClass = truncate(strings[3])) : storeEntryClass);
        for(int i = 0, n = dbStores.size(); i < n; i++) {
            DataStoreService handler = (DataStoreService) dbStores.get(i);
            DBStoreServiceDescriptor store = new DBStoreServiceDescriptor();
            handler.fillDescriptor(store);

            if (serviceDescriptor.equals(store)) {
                // Each equal store calls setDenied; the message joins the handler, a fixed text
                // and the handler's session.
                check.setDenied(new PermissionException(handler + strings[4] + handler.getSession()));
            }

            if (breakFlag != 0) break;
        }
    }

    public synchronized void handleQuery(DatastoreServiceLoader loader) {
        // Advertises the store class to the loader, resolving it on the first call.
        loader.addServiceClass(storeEntryClass == null ? (storeEntryClass = truncate(strings[3])) : storeEntryClass);
    }

    protected void registerListeners() {
        super.registerListeners();
        // Parent listeners are registered first; the bind key is the class named at index 0.
        context.bind(bindClass == null ? (bindClass = truncate(strings[0])) : bindClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Exact class equality: a subclass of the supported descriptor is not accepted.
        return (descriptorClass == null ? (descriptorClass = truncate(strings[1])) : descriptorClass).equals(descriptor.getClass());
    }

    private boolean acceptsMessage(com.elrorio.inet.mft.common.AbstractMftComponent msg) {
        return (storeEntryClass == null ? (storeEntryClass = truncate(strings[3])) : storeEntryClass).equals(msg.getClass());
    }

    /**
     * Loads a class by name; a missing class becomes an unchecked NoClassDefFoundError carrying
     * the original exception as its cause, so the lazy field initialisers need no throws clause.
     */
    static Class truncate(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only one-character inputs are changed here, by XOR with 122; longer inputs pass to
        // decryptString as they are.
        if (chars.length == 1) chars[0] ^= 122;
        return chars;
    }

    // Decodes an XOR-obfuscated string with a five-byte repeating key.
    private static String decryptString(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, n = decoded.length; i < n; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 22;
                    break;
                case 4:
                    key = 122;
                    break;
                default:
                    key = 122;
            }
            decoded[i] = (char) (decoded[i] ^ key);
        }

        // The char array was changed in place; interning makes equal texts share one String
        // instance.
        return new String(decoded).intern();
    }
}
