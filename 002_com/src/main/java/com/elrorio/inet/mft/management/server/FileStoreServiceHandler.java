/*
 * Answers service events for file-store descriptors, and claims an event only when the runtime
 * class of the descriptor or store matches exactly. A store request has its directory resolved
 * against the session name and passes a permission check before it is answered with an
 * AccountGroupDataStore. A permission request is denied when its descriptor equals one rebuilt
 * from an existing store. Three Class fields are cached on first use, from names in the shared
 * messages table. Every handler method is synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.VariableResolver;
import com.elrorio.inet.mft.datastore.AccountGroupDataStore;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class FileStoreServiceHandler extends ServiceHandler implements PermissionRequestHandler {

    public FileStoreServiceHandler(EventContext context, String header, DataFileFactory factory) {
        super(context, header, factory);
        // This call runs inside the constructor, before any subclass constructor body. An override
        // must not depend on subclass fields already being set.
        registerListeners();
    }


    public synchronized void handleStore(ServiceRequestEvent event) {
        // An event whose descriptor class is not exactly the loaded descriptor class is ignored,
        // and that includes subclasses.
        if (!isSupported(event.getServiceDescriptor())) return;
        try {
            FileStoreServiceDescriptor descriptor = ((FileStoreServiceDescriptor) event.getServiceDescriptor());
            VariableResolver sub = new VariableResolver(event.getSession().getName(), "");
            String original = descriptor.getDirectory();
            // resolve the directory against the session name
            descriptor.setDirectory(sub.apply(original));
            checkPermission(event, fileStoreClass == null ? fileStoreClass = loadClass(messages[0]) :
                    fileStoreClass);
            event.setResponse(new AccountGroupDataStore(event.getSession(), descriptor));
        } catch (PermissionException e) {
            // A denied permission produces a denial response, not a failure.
            event.setResponse(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[1], e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handleCreate(DescriptorResponse event) {
        // Only a store whose class is exactly the file-store class is handled here. Other stores
        // are left for other handlers.
        if (!isFileStoreType(event.getStore())) return;

        AccountGroupDataStore store = (AccountGroupDataStore) event.getStore();
        FileStoreServiceDescriptor descriptor = new FileStoreServiceDescriptor();
        store.configure(descriptor);
        event.setDescriptor(descriptor);
    }


    public synchronized void handlePermission(ServicePermissionRequest event) {
        // breakFlag is read once, before the loop. When it is nonzero, the loop stops after the
        // first store, whether or not that store caused a denial.
        int breakOut = ServiceHandler.breakFlag;
        if (!isSupported(event.getServiceDescriptor())) return;
        FileStoreServiceDescriptor descriptor = ((FileStoreServiceDescriptor)event.getServiceDescriptor());
        List handlers = event.findAllHandlers(fileStoreClass == null ? fileStoreClass = loadClass(messages[0]) :
                fileStoreClass);
        for (int i = 0, n = handlers.size(); i < n; ++i) {
            AccountGroupDataStore store = ((AccountGroupDataStore) handlers.get(i));
            FileStoreServiceDescriptor compareTo = new FileStoreServiceDescriptor();
            store.configure(compareTo);
            // A store conflicts when the incoming descriptor equals a descriptor freshly
            // configured from that store. setDenied is called once for each matching store.
            if (descriptor.equals(compareTo)) {
                event.setDenied(new PermissionException(new StringBuffer().append(store)
                .append(messages[4]).append(store.getName()).append("").toString()));
            }
            if (breakOut != 0) break;
        }
    }

    public synchronized void handleRegister(DatastoreServiceLoader event) {
        event.registerClass(fileStoreClass == null ? fileStoreClass = loadClass(messages[0]) : fileStoreClass);
    }

    protected void registerListeners() {
        super.registerListeners();
        // The parent's listeners are registered first. This instance is then bound under the class
        // whose name is in messages[2].
        binder.bind(bindingClass == null ? bindingClass = loadClass(messages[2])
                : bindingClass, this);
    }

    protected boolean isSupported(ServiceDescriptor eventDescriptor) {
        // Class.equals is identity, so a subclass of the descriptor class is not supported. A null
        // descriptor throws NullPointerException.
        return (descriptorClass == null ? descriptorClass = loadClass(messages[3]) :
                descriptorClass).equals(eventDescriptor.getClass());
    }

    private boolean isFileStoreType(AbstractMftComponent service) {
        return (fileStoreClass == null ? fileStoreClass = loadClass(messages[0]) : fileStoreClass).equals(service.getClass());
    }


    static Class fileStoreClass;
    static Class bindingClass;
    static Class descriptorClass;


    /**
     * Decoded once during static initialization. By use, index 0 names the class cached in
     * fileStoreClass, 2 names bindingClass and 3 names descriptorClass. Index 1 is the warning log
     * text, and index 4 is inserted between the store and its name in denial messages.
     */
    private static final String[] messages = new String[] {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
    };

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The cause is kept, so the missing name shows up in stack traces.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes XOR-scrambled string constants

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before the general pass.
        if (chars.length == 1) chars[0] ^= 104;
        return chars;
    }

    private static String decryptString(char[] chars) {
        int offset = 0;
        for (; chars.length > offset; ++offset)
        {
            // Each char is XORed with the key at index offset mod 5, so offsets 0 and 5 share a
            // key.
            chars[offset] = (char) ((int) chars[offset] ^ new int[] {95, 10, 18, 30, 104}[offset % 5]);
        }
        return new String(chars).intern();
    }
}
