/*
 * Exposes resource services both as service components and through management messages.
 * handleServiceRequest builds a ResourceService from a matching ResourceServiceDescriptor, and
 * handleDescriptorEvent exports a ResourceService into a new descriptor. Each connection request
 * binds this instance on its session for two message classes and registers the store and delete
 * assemblers, so StoreResourceMsg and DeleteResourceMsg reach the message handlers below. Those
 * handlers find the named domain, fire an add or delete request, call registerDescriptor and
 * reply. Every public handler is synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.resources.AddResourceRequest;
import com.elrorio.inet.mft.resources.DeleteResourceRequest;
import com.elrorio.inet.mft.resources.ResourceService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ResourceManagementService extends AbstractServiceHandler implements ConnectionHandler2, StoreResourceMsg.Handler, DeleteResourceMsg.Handler, ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener {

    /**
     * One static pair of assemblers is registered on every session that handle(RequestEvent) sees.
     */
    protected static final ManagerMsgAssembler[] assemblers = {
            new StoreResourceMsg.Assembler(),
            new DeleteResourceMsg.Assembler()
    };
    /**
     * Index 1 resolves to the ResourceService component class, and index 0 to the descriptor class
     * used by isHandled and onEvent.
     */
    static Class accessRequestClass;
    static Class eventClass;
    /**
     * Indices 4 and 3 name the two classes bound on each session; index 2 names the class bound in
     * bindEvents.
     */
    static Class initClassOne;
    static Class initClassTwo;
    static Class registerClass;
    /**
     * Indices 5, 6 and 7 are the texts for the request-failure log, the store error reply and the
     * delete error reply.
     */
    private static final String[] encodedStrings = {decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars(""))};

    public ResourceManagementService(final EventContext ctx, final String instanceId, final DataFileFactory datafileFactory) {
        super(ctx, instanceId, datafileFactory);
        bindEvents();
    }

    public synchronized void handleServiceRequest(final ServiceRequest serviceRequest) {
        if (!isHandled(serviceRequest.getDescriptor()))
            return;

        try {
            // Denial ends in a PermissionDeniedResult before any ResourceService is constructed.
            checkPermission(serviceRequest, accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[1])) : accessRequestClass);
            ResourceServiceDescriptor descriptor = (ResourceServiceDescriptor)serviceRequest.getDescriptor();
            // The service is built from the request's domain and the descriptor; the isHandled
            // check above guarantees the cast.
            ResourceService service = new ResourceService(serviceRequest.getDomain(), descriptor);
            serviceRequest.setComponent(service);
        } catch (PermissionException e) {
            serviceRequest.setError(new PermissionDeniedResult());
        } catch (Throwable e) {
            // Any other failure is logged at WARNING and returned as an ErrorResult rather than
            // thrown.
            logger2.log(Level.WARNING, encodedStrings[5], e);
            serviceRequest.setError(new ErrorResult(e));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        // Only a command whose exact class matches the index 1 class is exported; other commands
        // are ignored.
        if (!isSupportedMessage(event.getCommand()))
            return;

        ResourceService service = (ResourceService)event.getCommand();
        // A fresh descriptor is filled by service.export, so no state carries over between events.
        ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor();
        service.export(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void onEvent(BindRequest bindRequest) {
        // Hands the descriptor class and service class to the inherited bind-refusal check.
        denyIfMatches(bindRequest, eventClass == null ? (eventClass = loadClass(encodedStrings[0])) : eventClass, accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[1])) : accessRequestClass);
    }

    public synchronized void handle(RequestEvent evt) {
        Session s = evt.getSession();
        // Runs for each connection request, so every session gets its own bindings and assembler
        // registration.
        s.bind(initClassOne == null ? (initClassOne = loadClass(encodedStrings[4])) : initClassOne, this);
        s.bind(initClassTwo == null ? (initClassTwo = loadClass(encodedStrings[3])) : initClassTwo, this);
        registerAssemblers(s, assemblers);
    }

    public synchronized void handle(StoreResourceMsg msg) {
        try {
            // The domain is looked up by name first; if the lookup throws, the add is skipped and
            // control goes to the matching catch.
            MftDomain domain = findSession(msg.getDomainName());
            new AddResourceRequest(domain, msg.getDescriptor()).fire();
            // registerDescriptor runs only after fire has returned without throwing, and sendOk
            // runs only after both have finished.
            registerDescriptor(domain, accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[1])) : accessRequestClass);
            sendOk(msg.getSession(), msg.getId());
        } catch (ResourceOperationException ex) {
            sendEmptyError(msg.getSession(), msg.getId());;
        } catch (Exception ex) {
            sendError(msg.getSession(), msg.getId(), encodedStrings[6], ex);
        } finally {
            // Because this is in finally, the message is marked handled on success and on every
            // caught error path.
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteResourceMsg msg) {
        try {
            MftDomain domain = findSession(msg.getDomainName());
            // Follows the store handler step for step, but fires a DeleteResourceRequest for the
            // named resource and uses its own error text.
            new DeleteResourceRequest(domain, msg.getResourceName()).fire();
            registerDescriptor(domain, accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[1])) : accessRequestClass);
            sendOk(msg.getSession(), msg.getId());
        } catch (ResourceOperationException ex) {
            sendEmptyError(msg.getSession(), msg.getId());;
        } catch (Exception ex) {
            sendError(msg.getSession(), msg.getId(), encodedStrings[7], ex);
        } finally {
            msg.setHandled();
        }
    }

    protected void bindEvents() {
        super.bindEvents();
        // Adds the binding for the class at index 2 after the base class has made its own
        // bindings.
        context.bind(registerClass == null ? (registerClass = loadClass(encodedStrings[2])) : registerClass, this);
    }

    protected boolean isHandled(ServiceDescriptor serviceDescriptor) {
        // Exact-class comparison with the descriptor class at index 0.
        return (eventClass == null ? (eventClass = loadClass(encodedStrings[0])) : eventClass).equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedMessage(final AbstractMftComponent message) {
        return (accessRequestClass == null ? (accessRequestClass = loadClass(encodedStrings[1])) : accessRequestClass).equals(message.getClass());
    }

    static Class loadClass(final String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Only a single-character input is altered, XORed with 9.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = ((char)(chars[0] ^ 9));
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String decryptString(char[] chars) {
        // Each key repeats every five positions, so positions 1 and 6 share a key.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 62; break;
                case 1: key = 72; break;
                case 2: key = 34; break;
                case 3: key = 109; break;
                default: key = 9; break;
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        return new String(chars).intern();
    }

    /**
     * Throws t unchanged; the RuntimeException return type is never produced.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw ((T)t); }
}
