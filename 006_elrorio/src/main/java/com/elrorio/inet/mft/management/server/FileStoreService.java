/*
 * Turns service requests whose descriptor is exactly the file-store descriptor class into
 * FileStoreEntry components, maps such entries back into descriptors, and vetoes bind requests
 * whose descriptor matches an existing entry. Each class it compares against is loaded on first
 * use by a name from encodedNames, then cached in a static field shared by all instances. The
 * constructor binds the instance for binding events, and the public handlers are synchronized on
 * the instance.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.LocalPathFilter;
import com.elrorio.inet.mft.datastore.FileStoreEntry;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class FileStoreService extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ClassListEvent.Handler {
    /**
     * Filled lazily by the null-check-then-load expressions below. The file-store class is
     * compared by exact equality, so its subclasses never match.
     */
    static Class cachedFileStoreClass;
    static Class cachedBindClass;
    static Class cachedDescriptorClass;

    /**
     * bindEvents runs after the superclass constructor, so the handler is bound as soon as
     * construction finishes. An override in a subclass would run before that subclass's own fields
     * are set.
     */
    public FileStoreService(EventContext eventContext, String rootDir, DataFileFactory df) {
        super(eventContext, rootDir, df);
        bindEvents();
    }

    public synchronized void handleServiceRequest(ServiceRequest request) {
        // The try covers only handled descriptors; any other request comes back untouched.
        if (isHandled(request.getDescriptor())) try {
            FileStoreServiceDescriptor descriptor = (FileStoreServiceDescriptor) request.getDescriptor();
            LocalPathFilter filter = new LocalPathFilter(request.getDomain().getName(), "");
            // The directory is rewritten in place before the permission check, so the descriptor
            // keeps the filtered path even when the check then fails.
            descriptor.setDirectory(filter.apply(descriptor.getDirectory()));
            checkPermission(request, cachedFileStoreClass == null ? (cachedFileStoreClass = loadClass(encodedNames[1])) : cachedFileStoreClass);
            request.setComponent(new FileStoreEntry(request.getDomain(), descriptor));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, encodedNames[2], e);
            request.setError(new ErrorResult(e));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        // Runs in the opposite direction from handleServiceRequest: a fresh descriptor is filled
        // from the entry's directory and attached to the event.
        if (isFileStoreMessage(event.getCommand())) {
            FileStoreEntry entry = (FileStoreEntry) event.getCommand();
            FileStoreServiceDescriptor descriptor = new FileStoreServiceDescriptor();
            entry.applyDirectory(descriptor);
            event.setDescriptor(descriptor);
        }
    }

    public synchronized void onEvent(BindRequest request) {
        // The flag is read once, so a change during the loop has no effect. When it is true, the
        // loop stops after the first entry whether or not that entry matched.
        boolean flag = AbstractServiceHandler.singleEntryFlag;
        if (isHandled(request.getDescriptor())) {
            FileStoreServiceDescriptor descriptor = (FileStoreServiceDescriptor) request.getDescriptor();
            List list = request.getComponents(cachedFileStoreClass == null ? (cachedFileStoreClass = loadClass(encodedNames[1])) : cachedFileStoreClass);
            for (int i = 0, size = list.size(); i < size; i++) {
                FileStoreEntry entry = (FileStoreEntry) list.get(i);
                FileStoreServiceDescriptor descriptor1 = new FileStoreServiceDescriptor();
                entry.applyDirectory(descriptor1);
                // The comparison relies on FileStoreServiceDescriptor.equals. With the flag false,
                // each matching entry triggers its own setDenied call.
                if (descriptor.equals(descriptor1))
                    request.setDenied(new PermissionException(entry + encodedNames[3] + entry.getContext() + ""));
                if (flag) break;
            }
        }
    }

    public synchronized void registerRequestClass(ClassListEvent classes) {
        classes.addClass(cachedFileStoreClass == null ? (cachedFileStoreClass = loadClass(encodedNames[1])) : cachedFileStoreClass);
    }

    protected void bindEvents() {
        super.bindEvents();
        context.bind(cachedBindClass == null ? (cachedBindClass = loadClass(encodedNames[4])) : cachedBindClass, this);
    }

    protected boolean isHandled(ServiceDescriptor descriptor) {
        // Uses exact Class equality, so a subclass of the descriptor class is not handled.
        return (cachedDescriptorClass == null ? (cachedDescriptorClass = loadClass(encodedNames[0])) : cachedDescriptorClass).equals(descriptor.getClass());
    }

    private boolean isFileStoreMessage(AbstractMftComponent mftComponent) {
        return (cachedFileStoreClass == null ? (cachedFileStoreClass = loadClass(encodedNames[1])) : cachedFileStoreClass).equals(mftComponent.getClass());
    }

    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError, with the original exception as
     * its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    /**
     * Filled once during class initialization, before any constructor runs. By use, index 0 names
     * the descriptor class, 1 the file-store class, 2 the log message, 3 the text placed between
     * entry and context in a denial, and 4 the bound event class.
     */
    private static final String[] encodedNames = {
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      // Only a one-character input is pre-XORed with 0x1a. decodeString then XORs position 0 with
      // 0x35, so that character ends up XORed with 0x2f, while longer inputs reach decodeString
      // unchanged.
      if(chars.length == 1)
        chars[0] ^= 0x1a;
      return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String decodeString(char[] chars) {
      int i = chars.length;
      for(int j = 0; i > j; j++) {
        char c = chars[j];
        // For example, position 7 gives 7 % 5 = 2 and is XORed with 9. The array passed in is
        // changed in place.
        switch(j % 5) {
        case 0:
          c ^= 0x35;
          break;

        case 1:
          c ^= 0x58;
          break;

        case 2:
          c ^= 9;
          break;

        case 3:
          c ^= 8;
          break;

        default:
          c ^= 0x1a;
          break;
        }
        chars[j] = c;
      }
      // Interning makes equal results share one String instance.
      return (new String(chars)).intern();
    }

}
