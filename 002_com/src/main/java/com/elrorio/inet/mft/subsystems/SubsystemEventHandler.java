/*
 * Connects one subsystem's NTLM authentication service to the management server's event system.
 * The constructor binds this object on the event context for seven event classes resolved by name,
 * and destroy unbinds the same seven before stopping the services held in the map. Events are
 * filtered by exact class. Service requests build an NtlmAuthenticationService from a descriptor
 * after an optional permission check, descriptor events turn a service back into a descriptor, and
 * dispatch and remove events write or delete the descriptor file in the domain's data directory.
 * Status events read that file back. Every handler is synchronized on this object, and file access
 * also locks on the domain.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ManagedService;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.StringAccountTemplate;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.AccountTemplate;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.BindRequest;
import com.elrorio.inet.mft.management.server.ConfigEventHandler;
import com.elrorio.inet.mft.management.server.ConfigurationEvent;
import com.elrorio.inet.mft.management.server.ErrorResult;
import com.elrorio.inet.mft.management.server.PermissionDeniedResult;
import com.elrorio.inet.mft.management.server.PermissionListener;
import com.elrorio.inet.mft.management.server.ServiceDispatchEvent;
import com.elrorio.inet.mft.management.server.ServiceEventHandler3;
import com.elrorio.inet.mft.management.server.ServiceRemoveRequest;
import com.elrorio.inet.mft.management.server.ServiceStatusEvent;
import com.elrorio.inet.mft.management.server.ServiceStatusHandler;
import com.elrorio.util.service.ServiceException;
import com.elrorio.inet.mft.management.server.ServerDataDirectory;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceDescriptorHandler;
import com.elrorio.inet.mft.management.server.ServiceRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SubsystemEventHandler implements Destroyable, ServiceRequestHandler, ServiceDescriptorHandler,
        ServiceEventHandler3, ConfigEventHandler, ServiceStatusHandler,
        PermissionListener, ConfigurationEvent.Handler {
    /**
     * Holds the event context used for binding listeners, dispatching permission checks and
     * opening data directories.
     */
    private final EventContext ignored;
    private final String subsystemName;
    private final DataFileFactory dataFileFactory;
    /**
     * Created empty by the constructor; startServices and stopServices treat every value as a
     * ManagedService.
     */
    private Map services;
    /**
     * Class caches that stay null until first use; each is then filled once by loadClass and
     * reused.
     */
    static Class permissionEventClass;
    static Class serviceDescriptorClass;
    static Class serviceTypeClass;
    static Class eventClass1;
    static Class eventClass2;
    static Class eventClass3;
    static Class eventClass4;
    static Class eventClass5;
    static Class eventClass6;
    static Class eventClass7;
    /**
     * Decoded once at class initialisation. Index 0 names the permission class, 1 the descriptor
     * class and 11 the service class. Indices 4 to 10 name the seven bound event classes, 2 and 3
     * give the logger name and message, and 12 is text placed inside the denial message.
     */
    private static final String[] encodedStrings = { decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public SubsystemEventHandler(EventContext eventContext, String subsystemName, DataFileFactory dataFileFactory) {
        boolean flag = NtlmServiceDescriptor.flowFlag;
        Assert.notNull(eventContext);
        this.ignored = eventContext;
        Assert.isValidString(subsystemName);
        this.subsystemName = subsystemName;
        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;
        this.services = new HashMap();
        // One INFO record is logged for each handler constructed.
        Logger.getLogger(encodedStrings[2])
                .log(Level.INFO, encodedStrings[3]);
        // Binding comes after all fields are set, because once bound the context may call back
        // into this object.
        bindListeners();
        if (Event.flag) {
            NtlmServiceDescriptor.flowFlag = !flag;
        }
    }

    public void destroy() {
        // Unbinding first stops new events from reaching this object while its services are being
        // stopped.
        unbindListeners();
        stopServices();
    }

    public synchronized void handleServiceRequest(ServiceRequest event) {
        // This filter runs outside the try, so it is not converted into an ErrorResult the way
        // later failures are.
        if (!isServiceDescriptor(event.getDescriptor())) {
            return;
        }
        try {
            // The check is made against the class at index 0. A PermissionException becomes a
            // PermissionDeniedResult, and any other failure, including a failed cast below,
            // becomes an ErrorResult.
            checkPermission(event, permissionEventClass == null ? (permissionEventClass = loadClass(encodedStrings[0])) : permissionEventClass);
            NtlmServiceDescriptor descriptor = (NtlmServiceDescriptor) event
                    .getDescriptor();
            // The descriptor's template string is turned into a StringAccountTemplate, or null
            // when it is not a valid string.
            event.setComponent(new NtlmAuthenticationService(event.getDomain(), descriptor.getHost(),
                    descriptor.getWindowsDomain(), toAccountTemplate(descriptor
                            .getAccountTemplate())));
        } catch (PermissionException t) {
            event.setError(new PermissionDeniedResult());
        } catch (Throwable t) {
            event.setError(new ErrorResult(t));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        // Only a component whose class is exactly the service class is converted; any other
        // command leaves the event unchanged.
        if (!isServiceType(event.getCommand())) {
            return;
        }
        NtlmAuthenticationService tab = (NtlmAuthenticationService) event.getCommand();
        // This is the reverse of handleServiceRequest: host, Windows domain and template string
        // are copied from the service into a new descriptor.
        event.setDescriptor(new NtlmServiceDescriptor(tab.getHost(), tab
                .getWindowsDomain(), fromAccountTemplate(tab.getAccountTemplate())));
    }

    public synchronized void handleServiceDispatch(ServiceDispatchEvent event) {
        if (!isServiceDescriptor(event.getDescriptor())) {
            return;
        }
        try {
            MftDomain domain = event.getRequest();
            // Locking the domain object serialises this file access with other code that locks the
            // same domain, in addition to the lock already held on this.
            synchronized (event.getRequest()) {
                // Passing true lets the data directory be created when a domain is saved for the
                // first time.
                getServiceFileStore(domain, true).writeServiceDescriptor(
                        event.getDescriptor());
            }
            event.setHandled();
        } catch (Throwable t) {
            // The failure is wrapped in a ServiceException and the event is not marked handled.
            event.setFailure(new ServiceException(t));
        }
    }

    public synchronized void handleConfigEvent(ServiceRemoveRequest event) {
        if (!isServiceDescriptor(event.getDescriptor())) {
            return;
        }
        try {
            MftDomain domain = event.getDomain();
            synchronized (event.getDomain()) {
                // Passing false opens the existing directory without creating one, and the stored
                // descriptor file is then deleted.
                getServiceFileStore(domain, false).getServiceFile().delete();
            }
            event.setHandled();
        } catch (Throwable t) {
            event.setFailure(t);
        }
    }

    /**
     * Unlike the other handlers, this one applies no class filter, so every status event reads
     * this subsystem's stored descriptor for the domain.
     */
    public synchronized void handleStatusEvent(ServiceStatusEvent event) {
        try {
            ServerDataDirectory fileStore = getServiceFileStore(event.getDomain(), false);
            ServiceDescriptor descriptor = fileStore.readServiceDescriptor();
            // A null read adds nothing, so a domain without a stored descriptor reports no entry
            // from this handler.
            if (descriptor != null) {
                event.addDescriptor(descriptor);
            }
        } catch (Throwable t) {
            event.setFailure(t);
        }
    }

    public synchronized void onEvent(BindRequest event) {
        // Only bind requests whose target is exactly the descriptor class are examined.
        if ((serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(encodedStrings[1])) : serviceDescriptorClass)
                .equals(event.getTarget().getClass())) {
            AbstractMftComponent handler = event.getComponent(serviceTypeClass == null ? (serviceTypeClass = loadClass(encodedStrings[11])) : serviceTypeClass);
            // When the domain already has a component of the service class, the bind is denied
            // with a message built from that component, the text at index 12 and the requested
            // name.
            if (handler != null) {
                event.setDenied(new PermissionException(
                        handler
                                + encodedStrings[12]
                                + event.getName() + ""));
            }
        }
    }

    public void configure(ConfigurationEvent event) {
        // Registers the descriptor class with the configuration event, resolving it first if this
        // is its first use.
        event.addClass(serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(encodedStrings[1])) : serviceDescriptorClass);
    }

    private void bindListeners() {
        // Each bind here is matched by an unbind in unbindListeners; both methods must list the
        // same seven classes so that destroy removes every registration.
        ignored.bind(eventClass1 == null ? (eventClass1 = loadClass(encodedStrings[7])) : eventClass1, this);
        ignored.bind(eventClass2 == null ? (eventClass2 = loadClass(encodedStrings[8])) : eventClass2, this);
        ignored.bind(eventClass3 == null ? (eventClass3 = loadClass(encodedStrings[4])) : eventClass3, this);
        ignored.bind(eventClass4 == null ? (eventClass4 = loadClass(encodedStrings[9])) : eventClass4, this);
        ignored.bind(eventClass5 == null ? (eventClass5 = loadClass(encodedStrings[6])) : eventClass5, this);
        ignored.bind(eventClass6 == null ? (eventClass6 = loadClass(encodedStrings[10])) : eventClass6, this);
        ignored.bind(eventClass7 == null ? (eventClass7 = loadClass(encodedStrings[5])) : eventClass7, this);
    }

    private void unbindListeners() {
        ignored.unbind(eventClass1 == null ? (eventClass1 = loadClass(encodedStrings[7])) : eventClass1, this);
        ignored.unbind(eventClass2 == null ? (eventClass2 = loadClass(encodedStrings[8])) : eventClass2, this);
        ignored.unbind(eventClass3 == null ? (eventClass3 = loadClass(encodedStrings[4])) : eventClass3, this);
        ignored.unbind(eventClass4 == null ? (eventClass4 = loadClass(encodedStrings[9])) : eventClass4, this);
        ignored.unbind(eventClass5 == null ? (eventClass5 = loadClass(encodedStrings[6])) : eventClass5, this);
        ignored.unbind(eventClass6 == null ? (eventClass6 = loadClass(encodedStrings[10])) : eventClass6, this);
        ignored.unbind(eventClass7 == null ? (eventClass7 = loadClass(encodedStrings[5])) : eventClass7, this);
    }

    private void startServices() throws Exception {
        boolean flag = NtlmServiceDescriptor.flowFlag;
        // Services are started in the map's iteration order, and an exception from start ends the
        // loop and propagates to the caller.
        Iterator i = services.values().iterator();
        while (i.hasNext()) {
            ManagedService defaultDomainService = (ManagedService) i
                    .next();
            defaultDomainService.start();

             if (flag) {
                 break;
             }
        }
    }

    private void stopServices() {
        boolean flag = NtlmServiceDescriptor.flowFlag;
        // Services are stopped in the map's iteration order.
        Iterator i = services.values().iterator();
        while (i.hasNext()) {
            ManagedService defaultDomainService = (ManagedService) i
                    .next();
            defaultDomainService.stop();

             if (flag) {
                 break;
             }
        }
    }

    private boolean isServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        return (serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(encodedStrings[1])) : serviceDescriptorClass)
                .equals(serviceDescriptor.getClass());
    }

    private boolean isServiceType(AbstractMftComponent domainService) {
        return (serviceTypeClass == null ? (serviceTypeClass = loadClass(encodedStrings[11])) : serviceTypeClass).equals(domainService
                .getClass());
    }

    private void checkPermission(ServiceRequest event, Class classRef)
            throws PermissionException {
        // When the request is not secure, no BindRequest is dispatched and the request proceeds
        // without a check.
        if (event.isSecure()) {
            new BindRequest(ignored, event.getDomain(),
                    event.getDescriptor(), classRef).dispatch();
        }
    }

    private AccountTemplate toAccountTemplate(String accountTemplate) {
        // This is the inverse of fromAccountTemplate: a valid string is wrapped, and anything that
        // StringTools.isValidString rejects becomes null.
        return StringTools.isValidString(accountTemplate) ? new StringAccountTemplate(
                accountTemplate)
                : null;
    }

    private String fromAccountTemplate(AccountTemplate accountTemplate) {
        // Only a StringAccountTemplate yields a string; null and every other AccountTemplate type
        // map to null.
        return accountTemplate instanceof StringAccountTemplate ? ((StringAccountTemplate) accountTemplate)
                .getTemplate()
                : null;
    }

    private ServerDataDirectory getServiceFileStore(MftDomain domain, boolean create)
            throws IOException {
        // The directory is opened for this context, the given domain and this handler's subsystem
        // name; create controls whether it may be created, and failures surface as IOException.
        return ServerDataDirectory.open(ignored, domain, subsystemName, dataFileFactory,
                create);
    }
    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so the lazy class lookups in handlers and in the constructor need no
     * throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(e);
        }
    }
    private static char[] decodeChars(String encoded) {
        char[] arr = encoded.toCharArray();
        // Only a one-character input gets this extra XOR, applied before decodeString XORs every
        // character with its key.
        if (arr.length == 1)
            arr[0] ^= 9;
        return arr;
    }
    // XOR-decodes an embedded string with a five-character key
    private static String decodeString(char[] cipher) {
        char[] key = cipher;
        for (int i = 0, len = key.length; i < len; i++)
            key[i] ^= "3\037Oq\t".charAt(i % 5);
        // The array is changed in place, and interning makes equal decoded strings share one
        // instance.
        return new String(key).intern();
    }
}
