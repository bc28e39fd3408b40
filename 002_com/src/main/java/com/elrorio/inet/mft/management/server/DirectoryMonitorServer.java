/*
 * Handles management-session requests that store, delete and list directory monitors in a named
 * domain, and builds the directory monitor service and its descriptor for service requests. The
 * constructor binds this handler to session events; each session event then binds the three
 * request message classes on that session to this object and registers the message assemblers.
 * Each request handler runs a command against the domain found by name, refreshes the domain's
 * descriptor after a change, and answers with an ok, a reply message or an error. Class names come
 * from the `strings` table and are resolved on first use into the static class fields.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DeleteMonitorCommand;
import com.elrorio.inet.mft.monitor.DirectoryMonitorService;
import com.elrorio.inet.mft.monitor.ListMonitorsCommand;
import com.elrorio.inet.mft.monitor.StoreMonitorCommand;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DirectoryMonitorServer extends AbstractServiceHandler implements ConnectionHandler2, StoreMonitorMsg.Handler, DeleteMonitorMsg.Handler, GetDirectoryMonitorsMsg.Handler, ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener {

    /**
     * Shared by every session: each session event registers all four assemblers, including the one
     * for the `DirectoryMonitorsMsg` reply, although only three message classes are bound for
     * incoming requests.
     */
    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
            new StoreMonitorMsg.Assembler(),
            new DeleteMonitorMsg.Assembler(),
            new GetDirectoryMonitorsMsg.Assembler(),
            new DirectoryMonitorsMsg.Assembler()
    };

    // Classes resolved lazily by name and cached
    static Class domainClass;
    static Class serviceDescriptorClass;
    static Class storeMonitorMsgClass;
    static Class deleteMonitorMsgClass;
    static Class getDirectoryMonitorsMsgClass;
    static Class sessionEventClass;

    /**
     * Ten names built once at class initialisation, each passed through `toChars` and then
     * `decode`; the methods pick entries by index as class names or error texts.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public DirectoryMonitorServer(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
        super(eventContext, name, dataFileFactory);
        // Runs after the superclass constructor, so the session-event binding is added on top of
        // whatever the superclass binds.
        bindEvents();
    }

    /**
     * Synchronized like every handler here, so requests on one server instance run one at a time.
     */
    public synchronized void handleServiceRequest(ServiceRequest serviceRequest) {
        // The descriptor's runtime class must equal the cached class exactly, so a subclass does
        // not match; an unmatched request is left untouched.
        if (!isHandled(serviceRequest.getDescriptor())) {
            return;
        }
        try {
            // A `PermissionException` here stops the request before any service is built.
            checkPermission(serviceRequest, domainClass == null ? (domainClass = classForName(strings[1])) : domainClass);
            DirectoryMonitorServiceDescriptor descriptor = (DirectoryMonitorServiceDescriptor)serviceRequest.getDescriptor();
            serviceRequest.setComponent(new DirectoryMonitorService(serviceRequest.getDomain(), descriptor));
        } catch (PermissionException e) {
            serviceRequest.setError(new PermissionDeniedResult());
        } catch (Throwable e) {
            // Catches `Throwable`, so a `NoClassDefFoundError` from `classForName` is also logged
            // and returned as an `ErrorResult`.
            logger.log(Level.WARNING, strings[6], e);
            serviceRequest.setError(new ErrorResult(e));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 serviceDescriptorRequest) {
        // Only a component whose exact class equals the cached domain class is handled; others
        // return with no descriptor set.
        if (!isDomainMessage(serviceDescriptorRequest.getCommand())) {
            return;
        }
        DirectoryMonitorService directoryMonitorService = (DirectoryMonitorService) serviceDescriptorRequest.getCommand();
        // A fresh descriptor is filled by the component and then attached to the event, so each
        // event gets its own descriptor object.
        DirectoryMonitorServiceDescriptor descriptor = new DirectoryMonitorServiceDescriptor();
        directoryMonitorService.fillDescriptor(descriptor);
        serviceDescriptorRequest.setDescriptor(descriptor);
    }

    public synchronized void onEvent(BindRequest accessCheck) {
        // Passes both cached classes to the inherited check; on first use each is resolved from
        // the `strings` table.
        denyIfMatches(accessCheck,
                serviceDescriptorClass == null ? (serviceDescriptorClass = classForName(strings[2])) : serviceDescriptorClass,
                domainClass == null ? (domainClass = classForName(strings[1])) : domainClass);
    }

    public synchronized void handle(RequestEvent messageEvent) {
        Session s = messageEvent.getSession();
        // Binding routes each of these message classes from this session to the matching `handle`
        // overload below.
        s.bind(storeMonitorMsgClass == null ? (storeMonitorMsgClass = classForName(strings[8])) : storeMonitorMsgClass, this);
        s.bind(deleteMonitorMsgClass == null ? (deleteMonitorMsgClass = classForName(strings[9])) : deleteMonitorMsgClass, this);
        s.bind(getDirectoryMonitorsMsgClass == null ? (getDirectoryMonitorsMsgClass = classForName(strings[7])) : getDirectoryMonitorsMsgClass, this);
        // Assemblers are registered after the bindings.
        registerAssemblers(s, assemblers);
    }

    public synchronized void handle(StoreMonitorMsg storeMonitorMsg) {
        try {
            MftDomain d = findSession(storeMonitorMsg.getDomainName());
            // The descriptor is re-registered only after the command succeeds, and ok is sent only
            // after both steps succeed.
            new StoreMonitorCommand(d, storeMonitorMsg.getMonitor()).execute();
            registerDescriptor(d, domainClass == null ? (domainClass = classForName(strings[1])) : domainClass);
            sendOk(storeMonitorMsg.getSession(), storeMonitorMsg.getId());
        } catch (ResourceOperationException e) {
            // A `ResourceOperationException` gets an empty error reply. Any other `Exception` gets
            // an error carrying a text from the table. An `Error` such as `NoClassDefFoundError`
            // is not caught here, though `setHandled` still runs.
            sendEmptyError(storeMonitorMsg.getSession(), storeMonitorMsg.getId());
        } catch (Exception e) {
            sendError(storeMonitorMsg.getSession(), storeMonitorMsg.getId(), strings[3], e);
        } finally {
            // Runs on every path, so the message is always marked handled even when no reply was
            // sent.
            storeMonitorMsg.setHandled();
        }
    }

    public synchronized void handle(DeleteMonitorMsg deleteMonitorMsg) {
        try {
            MftDomain d = findSession(deleteMonitorMsg.getDomainName());
            // Same order as storing: delete, refresh the descriptor, then send ok.
            new DeleteMonitorCommand(d, deleteMonitorMsg.getMonitorName()).execute();
            registerDescriptor(d, domainClass == null ? (domainClass = classForName(strings[1])) : domainClass);
            sendOk(deleteMonitorMsg.getSession(), deleteMonitorMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(deleteMonitorMsg.getSession(), deleteMonitorMsg.getId());
        } catch (Exception e) {
            sendError(deleteMonitorMsg.getSession(), deleteMonitorMsg.getId(), strings[5], e);
        } finally {
            deleteMonitorMsg.setHandled();
        }
    }

    public synchronized void handle(GetDirectoryMonitorsMsg getDirectoryMonitorsMsg) {
        try {
            MftDomain d = findSession(getDirectoryMonitorsMsg.getDomainName());
            // Read-only: the monitors are sent back in a `DirectoryMonitorsMsg` carrying the
            // request id, and the descriptor is not re-registered.
            DirectoryMonitor[] monitors = new ListMonitorsCommand(d).execute().getMonitors();
            new DirectoryMonitorsMsg(getDirectoryMonitorsMsg.getSession(), getDirectoryMonitorsMsg.getId(), monitors).send();
        } catch (ResourceOperationException e) {
            sendEmptyError(getDirectoryMonitorsMsg.getSession(), getDirectoryMonitorsMsg.getId());
        } catch (Exception e) {
            sendError(getDirectoryMonitorsMsg.getSession(), getDirectoryMonitorsMsg.getId(), strings[0], e);
        } finally {
            getDirectoryMonitorsMsg.setHandled();
        }
    }

    protected void bindEvents() {
        // Superclass bindings are made first.
        super.bindEvents();
        context.bind(sessionEventClass == null ? (sessionEventClass = classForName(strings[4])) : sessionEventClass, this);
    }

    protected boolean isHandled(ServiceDescriptor serviceDescriptor) {
        return (serviceDescriptorClass == null ? (serviceDescriptorClass = classForName(strings[2])) : serviceDescriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isDomainMessage(AbstractMftComponent domainService) {
        return (domainClass == null ? (domainClass = classForName(strings[1])) : domainClass).equals(domainService.getClass());
    }

    /**
     * Turns a `ClassNotFoundException` into a `NoClassDefFoundError` that keeps the original as
     * its cause, so the failure is an `Error` that `catch (Exception)` blocks do not catch.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character string is changed here. Its single character is XORed with 0x44
        // before `decode` XORs index 0 again with 122.
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key
    private static String decode(char[] chars) {
        // The key repeats every five positions. For example, index 0 and index 5 both use 122, and
        // index 7 uses 83 because 7 % 5 is 2.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical instance, so equal results share one `String` object.
        return new String(chars).intern();
    }
}
