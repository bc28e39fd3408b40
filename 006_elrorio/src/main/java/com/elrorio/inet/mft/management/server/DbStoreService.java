/*
 * Turns service requests whose descriptor is exactly the handled descriptor class into
 * JdbcDataStore components. It does the reverse for descriptor events, copying a store's
 * connection settings into a new DBStoreServiceDescriptor. Bind requests are checked against the
 * stores already on the request, so a store whose connection settings equal an existing one is
 * denied. The classes it compares and binds against are resolved by name on first use and cached
 * in static fields shared by all instances. The constructor registers the event bindings straight
 * away.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.datastore.JdbcDataStore;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class DbStoreService extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ClassListEvent.Handler {
    /**
     * Filled by the static initializer: entries 0, 2 and 3 are resolved to classes, entry 1 is the
     * warning log message and entry 4 is the text placed between store and context in a denial.
     */
    private static final String[] strings;

    public DbStoreService(EventContext context, String mgmtHost, DataFileFactory dff) {
        super(context, mgmtHost, dff);
        bindEvents();
    }

    /**
     * Permission is checked against the request class before any store is built, so a denied
     * caller gets PermissionDeniedResult and no component. Any other failure, including one from
     * the JdbcDataStore constructor, is logged at WARNING and reported as ErrorResult instead of
     * propagating.
     */
    public synchronized void handleServiceRequest(ServiceRequest request) {
        if (!isHandled(request.getDescriptor())) {
            return;
        }

        try {
            checkPermission(request, requestClass == null ? (requestClass = truncate(strings[2])) : requestClass);
            DBStoreServiceDescriptor dssd = (DBStoreServiceDescriptor) request.getDescriptor();
            JdbcDataStore ds2 = new JdbcDataStore(request.getDomain(), dssd);
            request.setComponent(ds2);
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResult());
        } catch (Throwable t) {
            logger2.log(Level.WARNING, strings[1], t);
            request.setError(new ErrorResult(t));
        }
    }

    /**
     * Only a command that is exactly the request class is answered; its connection settings are
     * written into a fresh descriptor, and other commands are left untouched.
     */
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        if (!isRequestOfType(event.getCommand())) {
            return;
        }

        JdbcDataStore ds = (JdbcDataStore) event.getCommand();

        DBStoreServiceDescriptor dssd = new DBStoreServiceDescriptor();

        ds.getConnectionSettings(dssd);
        event.setDescriptor(dssd);
    }

    public synchronized void onEvent(BindRequest request) {
        // Read once before the loop; when set, only the first existing component is compared.
        boolean flag = AbstractServiceHandler.singleEntryFlag;
        if (!isHandled(request.getDescriptor())) {
            return;
        }

        DBStoreServiceDescriptor dssd = (DBStoreServiceDescriptor) request.getDescriptor();

        List stores = request.getComponents(requestClass == null ? (requestClass = truncate(strings[2])) : requestClass);
        for (int i = 0, size = stores.size(); i < size; i++) {
            JdbcDataStore store = (JdbcDataStore) stores.get(i);
            DBStoreServiceDescriptor current = new DBStoreServiceDescriptor();
            store.getConnectionSettings(current);

            // deny binding a second store with an identical configuration
            if (dssd.equals(current)) {
                // The loop does not stop on a match, so with several equal stores setDenied is
                // called once per match, each time naming that store and its context.
                request.setDenied(new PermissionException(new StringBuffer().append(store).append(strings[4]).append(store.getContext()).toString()));
            }
            if (flag) break;
        }
    }

    public synchronized void registerRequestClass(ClassListEvent event) {
        // Resolves the request class by name on the first call and reuses the cached Class
        // afterwards.
        event.addClass(requestClass == null ? (requestClass = truncate(strings[2])) : requestClass);
    }

    protected void bindEvents() {
        super.bindEvents();
        context.bind(bindingClass == null ? (bindingClass = truncate(strings[3])) : bindingClass, this);
    }

    protected boolean isHandled(ServiceDescriptor descriptor) {
        // Exact class equality, so a subclass of the handled descriptor class does not match.
        return (descriptorClass == null ? (descriptorClass = truncate(strings[0])) : descriptorClass).equals(descriptor.getClass());
    }

    private boolean isRequestOfType(AbstractMftComponent component) {
        return (requestClass == null ? (requestClass = truncate(strings[2])) : requestClass).equals(component.getClass());
    }

    static {
        strings = new String[5];
        strings[0] = toXorChars(decodeString(""));

        strings[1] = toXorChars(decodeString(""));

        strings[2] = toXorChars(decodeString(""));

        strings[3] = toXorChars(decodeString(""));

        strings[4] = toXorChars(decodeString(""));
    }

    static Class requestClass;
    static Class bindingClass;
    static Class descriptorClass;

    private static char[] decodeString(String str) {
        char[] ach = str.toCharArray();
        // Only a one-character array is changed here, by XOR with 0x60; empty and longer arrays
        // pass through unchanged to the positional XOR in toXorChars.
        if (ach.length == 1)
            ach[0] ^= 0x60;
        return ach;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String toXorChars(char[] ach) {
        int i = ach.length;
        for (int j = 0; i > j; j++)
            ach[j] ^= (char) (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? '`' : 'o' : ']' : '\032' : 'i');
        // Interning returns the pooled instance, so equal results share one String object.
        return (new String(ach)).intern();
    }

    static Class truncate(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            // Rewraps the checked ClassNotFoundException as NoClassDefFoundError with the original
            // as cause, so the lazy lookups at call sites need no try block.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }
}
