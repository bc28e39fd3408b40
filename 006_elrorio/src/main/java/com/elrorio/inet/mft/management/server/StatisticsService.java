/*
 * Serves statistics through the management layer. Service requests with the handled descriptor
 * class get a StatisticsAuditor for their domain. GetStatisticsMsg messages are answered with a
 * StatisticsMsg carrying statistics collected for the named domain. When a session connects
 * through handle(RequestEvent), the service binds itself on that session and registers assemblers
 * for the request and reply message types. Class names and messages come from a static table built
 * at class initialization, and each Class is resolved on first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.StatisticsAuditor;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.StatisticsCollector;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class StatisticsService extends AbstractServiceHandler implements ConnectionHandler2, GetStatisticsMsg.Handler, ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener {
    /**
     * Shared by all instances: one assembler for GetStatisticsMsg and one for StatisticsMsg,
     * registered on each connecting session.
     */
    protected static final ManagerMsgAssembler[] assemblers;
    /**
     * Entries 1, 2, 4 and 5 are resolved to classes, entry 3 is the warning log message and entry
     * 0 is the error text sent when collecting statistics fails.
     */
    private static final String[] strings;

    public StatisticsService(EventContext ctxt, String mgmtHost, DataFileFactory dff) {
        super(ctxt, mgmtHost, dff);
        bindEvents();
    }

    public synchronized void handleServiceRequest(ServiceRequest request) {
        if (!isHandled(request.getDescriptor())) {
            return;
        }

        try {
            // The permission check precedes construction, so a denied caller gets
            // PermissionDeniedResult and no auditor is created. Any other Throwable is logged at
            // WARNING and returned as ErrorResult.
            checkPermission(request, requestClass == null ? (requestClass = truncate(strings[4])) : requestClass);
            request.setComponent(new StatisticsAuditor(request.getDomain()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResult());
        } catch (Throwable t) {
            logger2.log(Level.WARNING, strings[3], t);
            request.setError(new ErrorResult(t));
        }
    }
    
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 sde) {
        if (!isRequestOfType(sde.getCommand())) {
            return;
        }
        
        // Nothing is read from the command; a matching command always gets a new default
        // StatisticsServiceDescriptor.
        sde.setDescriptor(new StatisticsServiceDescriptor());
    }
    
    public synchronized void onEvent(BindRequest br) {
        // Delegates to the inherited denyIfMatches with the descriptor and request classes,
        // resolving either one first if it is not cached yet.
        denyIfMatches(br, descriptorClass == null ? (descriptorClass = truncate(strings[5])) : descriptorClass,
                requestClass == null ? (requestClass = truncate(strings[4])) : requestClass);
    }

    /**
     * Not synchronized, unlike the other handlers. It binds this instance on the connecting
     * session under the handler class, then registers the shared assemblers.
     */
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(handlerClass == null ? (handlerClass = truncate(strings[1])) : handlerClass, this);
        registerAssemblers(session, assemblers);
    }

    /**
     * The reply goes to the message's own session with its id, so it pairs with the request. A
     * ResourceOperationException from any step gets an empty error reply; any other Exception gets
     * a reply with the stored text and the exception. setHandled runs in every case, even when
     * sending a reply throws.
     */
    public synchronized void handle(GetStatisticsMsg message) {
        try {
            MftDomain d = findSession(message.getDomainName());
            StatisticsCollector sc = new StatisticsCollector(d);
            // collect returns the collector whose statistics are sent, so its result replaces sc.
            sc = sc.collect();
            new StatisticsMsg(message.getSession(), message.getId(), sc.getStatistics()).send();
        } catch (ResourceOperationException e) {
            sendEmptyError(message.getSession(), message.getId());
        } catch (Exception e) {
            sendError(message.getSession(), message.getId(), strings[0], e);
        } finally {
            message.setHandled();
        }
    }

    protected void bindEvents() {
        super.bindEvents();
        context.bind(bindingClass == null ? (bindingClass = truncate(strings[2])) : bindingClass, this);
    }

    protected boolean isHandled(ServiceDescriptor descriptor) {
        // Exact class equality, so descriptors of a subclass are not handled here.
        return (descriptorClass == null ? (descriptorClass = truncate(strings[5])) : descriptorClass).equals(descriptor.getClass());
    }

    private boolean isRequestOfType(AbstractMftComponent component) {
        return (requestClass == null ? (requestClass = truncate(strings[4])) : requestClass).equals(component.getClass());
    }

    static {
        String[] as = strings = new String[6];
        as[0] = toXorChars(decodeString(""));

        as[1] = toXorChars(decodeString(""));

        as[2] = toXorChars(decodeString(""));

        as[3] = toXorChars(decodeString(""));

        as[4] = toXorChars(decodeString(""));

        as[5] = toXorChars(decodeString(""));

        assemblers = new ManagerMsgAssembler[]{new GetStatisticsMsg.Assembler(), new StatisticsMsg.Assembler()};
    }

    static Class requestClass;
    static Class descriptorClass;
    static Class handlerClass;
    static Class bindingClass;

    private static char[] decodeString(String str) {
        char[] ach = str.toCharArray();
        // Only a one-character array is changed here, by XOR with 0x4e; other lengths pass through
        // unchanged.
        if (ach.length == 1)
            ach[0] ^= 0x4e;
        return ach;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String toXorChars(char[] ach) {
        int i = ach.length;
        for (int j = 0; i > j; j++)
            ach[j] ^= (char) (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 'N' : '9' : '1' : '6' : 'Z');
        return (new String(ach)).intern();
    }

    static Class truncate(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            // A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as
            // cause, thrown at the first lookup that needs that entry.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }
}
