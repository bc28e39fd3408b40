/*
 * Base for server-side service handlers that keep a service descriptor and configuration per
 * domain through ServerDataDirectory and answer save, delete, get-descriptor and access-check
 * events bound on the shared EventContext. Subclasses supply isSupported to claim descriptor
 * classes and call registerListeners once constructed. They also reuse the helpers here to resolve
 * configuration, check remote permission and deny access checks for their own request class. Every
 * storage access goes through openStorage, which combines the context, domain, serviceName and
 * dataFileFactory, so one instance always works under one service name.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AccessFilter;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.management.client.gui.ResourceSaver;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractService
        extends AbstractManagerHandler implements AccessFilter {

    /**
     * Passed with every storage open, so each handler reads and writes only the data kept under
     * its own name; the constructor checks it is a valid string.
     */
    protected final String serviceName;
    protected final DataFileFactory dataFileFactory;
    protected final Logger logger2;
    /**
     * Event classes bound in registerListeners, loaded on first use and then kept; being static
     * they are shared by every subclass and instance.
     */
    static Class bindClass1;
    static Class bindClass2;
    static Class bindClass3;
    static Class bindClass4;
    static Class bindClass5;
    static Class bindClass6;
    /**
     * String table read by position: entry 1 names the logger, entries 0, 2, 3 and 4 are the
     * warning messages, entry 5 is part of the denial text, and entries 6 to 11 name the classes
     * loaded in registerListeners.
     */
    private static final String[] encryptedStrings = {
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")) //$NON-NLS-1$
    };

    protected AbstractService(EventContext eventContext, String serviceName,
                              DataFileFactory dataFileFactory) {
        super(eventContext);
        // Arguments are validated through Assert before they are assigned.
        Assert.isValidString(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;
        logger2 = Logger.getLogger(encryptedStrings[1]);
    }

    /**
     * Stores the event's descriptor when this handler supports its class; an unsupported
     * descriptor returns with the event untouched so another bound handler can take it. Storage is
     * opened with create set, so a first save for a domain makes the directory. The event is
     * marked handled only after the write returns; any Throwable is logged and reported as a
     * failure wrapped in ServiceResponse.
     */
    public synchronized void handleSave(ResourceSaver event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            MftDomain domain = event.getRequest();
            // Locking the domain object as well as this handler keeps writes to the same domain
            // from different handler instances from overlapping.
            synchronized (event.getRequest()) {
                ServerDataDirectory storage = openStorage(domain, true);
                storage.writeServiceDescriptor(event.getDescriptor());
            }
            event.setHandled();
        } catch (Throwable ex) {
            logger2.log(Level.WARNING, encryptedStrings[0], ex);
            event.setFailure(new ServiceResponse(ex));
        }
    }

    /**
     * Deletes the stored service file for a supported descriptor, opening storage without create;
     * unlike handleSave, the failure carries the raw throwable.
     */
    public synchronized void handleDelete(DeleteServiceEvent event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            MftDomain session = event.getDomain();
            synchronized (event.getDomain()) {
                ServerDataDirectory storage = openStorage(session, false);
                storage.getServiceFile().delete();
            }
            event.setHandled();
        } catch (Throwable ex) {
            logger2.log(Level.WARNING, encryptedStrings[2], ex);
            event.setFailure(ex);
        }
    }

    /**
     * Answers every get request, with no isSupported check and no domain lock; when nothing is
     * stored the descriptor stays unset, and failures are set on the event without logging.
     */
    public synchronized void handleGetDescriptor(GetServiceEvent event) {
        try {
            ServerDataDirectory directory = openStorage(event.getDomain(), false);
            ServiceDescriptor descriptor = directory.readServiceDescriptor();
            if (descriptor != null)
                event.setDescriptor(descriptor);
        } catch (Throwable ex) {
            event.setFailure(ex);
        }
    }

    protected abstract boolean isSupported(ServiceDescriptor serviceDescriptor);

    /**
     * Binds this handler for six event classes; subclass overrides call this first and then add
     * their own binding, and their constructors call it after super returns.
     */
    protected void registerListeners() {
        context.bind(bindClass1 == null ?
                (bindClass1 = loadClass(encryptedStrings[10])) : bindClass1, this);
        context.bind(bindClass2 == null ?
                (bindClass2 = loadClass(encryptedStrings[8])) : bindClass2, this);
        context.bind(bindClass3 == null ?
                (bindClass3 = loadClass(encryptedStrings[9])) : bindClass3, this);
        context.bind(bindClass4 == null ?
                (bindClass4 = loadClass(encryptedStrings[11])) : bindClass4, this);
        context.bind(bindClass5 == null ?
                (bindClass5 = loadClass(encryptedStrings[7])) : bindClass5, this);
        context.bind(bindClass6 == null ?
                (bindClass6 = loadClass(encryptedStrings[6])) : bindClass6, this);
    }

    /**
     * An event that carries no configuration of the given class writes nothing and reports no
     * failure.
     */
    protected void saveConfiguration(DomainConfigurationWriter event, Class configurationClass) {
        Configuration configuration = event.findConfiguration(configurationClass);
        if (configuration == null)
            return;
        try {
            openStorage(event.getDomain(), true).writeConfiguration(configuration);
        } catch (Throwable ex) {
            logger2.log(Level.WARNING, encryptedStrings[3], ex);
            event.setFailure(ex);
        }
    }

    /**
     * Falls back to the default both when nothing is stored (null) and when reading throws an
     * Exception, which is logged; an Error is not caught here.
     */
    protected Configuration loadConfiguration(MftDomain domain, Configuration defaultConfiguration) {
        try {
            Configuration configuration = openStorage(domain, false).readConfiguration();
            return configuration != null ? configuration : defaultConfiguration;
        } catch (Exception ex) {
            logger2.log(Level.WARNING, encryptedStrings[4], ex);
        }
        return defaultConfiguration;
    }

    /**
     * Precedence: configuration carried on the event, then stored configuration, then the given
     * default.
     */
    protected Configuration resolveConfiguration(ServiceRequest event, Class configurationClass, Configuration defaultConfiguration) {
        Configuration configuration = event.findConfiguration(configurationClass);
        return configuration != null ? configuration : loadConfiguration(
                event.getSession(), defaultConfiguration);
    }

    /**
     * Denies only when the descriptor's class equals descriptorClass exactly (a subclass does not
     * match) and the check finds a handler for requestClass; the message joins that handler,
     * string entry 5 and the server context.
     */
    protected void denyIfMatching(ServiceAccessCheck event, Class descriptorClass, Class requestClass) {
        if (!descriptorClass.equals(event.getServiceDescriptor().getClass()))
            return;
        AbstractMftComponent domainService = event.findHandler(requestClass);
        // nothing to deny when no such service exists
        if (domainService == null)
            return;
        PermissionException permissionException
                = new PermissionException(new StringBuffer()
                .append(domainService)
                .append(encryptedStrings[5])
                .append(event.getServerContext())
                .append("")
                .toString());
        event.setDenied(permissionException);
    }

    /**
     * Asks the domain's service for its descriptor by executing a DescriptorResponse, which the
     * bound handleDescriptorUpdate listeners fill, then writes it, creating storage if needed; I/O
     * and handling errors propagate to the caller.
     */
    protected void saveDescriptor(MftDomain domain, Class descriptorClass) throws IOException, HandleException {
        DomainLookup lookup = new DomainLookup(domain);
        AbstractMftComponent domainService
                = lookup.getServices().findService(descriptorClass);
        // nothing to save when the domain has no such service
        if (domainService == null)
            return;
        DescriptorResponse event
                = new DescriptorResponse(context, domainService).execute();
        ServiceDescriptor descriptor = event.getDescriptor();
        openStorage(domain, true).writeServiceDescriptor(descriptor);
    }

    /**
     * create chooses whether a missing directory is made: saves pass true, reads and deletes pass
     * false.
     */
    protected ServerDataDirectory openStorage(MftDomain domain, boolean create) throws IOException {
        return ServerDataDirectory.open(context, domain, serviceName,
                dataFileFactory, create);
    }

    /**
     * Only remote requests are checked; local ones pass straight through. Dispatching the
     * ServiceAccessCheck lets each bound checkDenied listener deny it; the subclasses catch
     * PermissionException from this call and answer with PermissionDeniedResponse.
     */
    protected void checkPermission(ServiceRequest event, Class requestClass)
            throws PermissionException {
        if (event.isRemote()) {
            ServiceAccessCheck accessCheck = new ServiceAccessCheck(
                    context, event.getSession(), event.getServiceDescriptor(), requestClass);
            accessCheck.dispatch();
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as cause, so lazy lookups inside expressions need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character input is changed, its character XORed with the constant; any other
     * length comes back as the plain character array.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u0054';
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char[] encoded) {
        // XORs each character in place with a key picked by index modulo 5, so index 7 gives 7 % 5
        // = 2 and key 27; the result is interned, so equal strings share one instance.
        int length = encoded.length;
        char[] chars = encoded;
        for (int index = 0; length > index; index++) {
            chars[index] ^= switch (index % 5) {
                case 0 -> 'v';
                case 1 -> 31;
                case 2 -> 27;
                case 3 -> 'U';
                default -> 84;
            };
        }
        return new String(chars).intern();
    }

    /**
     * Read by WebDavAdapter.getLanguages, whose loop stops after the first entry when this is
     * nonzero.
     */
    public static int breakFlag = 0;
}
