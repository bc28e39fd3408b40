/*
 * Serves per-domain IP access rules through the event context. The constructor binds the service
 * to the context. A service request whose descriptor has the expected class gets an
 * IPAccessController built from the descriptor's rules, and descriptor events turn such a
 * controller back into a descriptor. On each session it binds itself as a message handler and
 * registers the three assemblers. Get and set messages read or write a domain's rules and reply on
 * the session. Setting rules and an IP block both re-register the domain's descriptor. Class
 * objects are resolved lazily from names in the string table and cached in static fields. Every
 * handler is synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.security.AccessRulesWriter;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class IPAccessRulesService extends AbstractServiceHandler implements ConfigEventHandler2, ConnectionHandler2, IPBlockedListener, GetAccessRulesMsg.Handler, SetAccessRulesMsg.Handler, ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener {

    /**
     * These assemblers are registered on each session in handle(RequestEvent).
     */
    protected static final ManagerMsgAssembler[] assemblers = {
            new GetAccessRulesMsg.Assembler(),
            new AccessRulesMsg.Assembler(),
            new SetAccessRulesMsg.Assembler() };

    /**
     * These caches fill on first use through the "null ? truncate(...) : cached" pattern. If a
     * named class cannot be found, the caller gets a NoClassDefFoundError.
     */
    static Class bindClassThree;
    static Class bindClassFour;
    static Class serviceDescriptorClass;
    static Class accessServiceClass;
    static Class blockedEventClass;
    static Class bindClassOne;
    static Class bindClassTwo;
    /**
     * Eleven entries, addressed by index. Entries 0, 1, 3–6 and 9 are passed to truncate as class
     * names. Entries 2, 7, 8 and 10 serve as log or error messages.
     */
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * bindEvents runs after the superclass constructor, so the base bindings come first and the
     * two extra bindings follow.
     */
    public IPAccessRulesService(EventContext eventContext, String s, DataFileFactory dataFileFactory) {
        super(eventContext, s, dataFileFactory);
        bindEvents();
    }

    /**
     * Descriptors of any other class are ignored and left for other handlers. A permission failure
     * becomes PermissionDeniedResult. Any other Throwable is logged and wrapped in ErrorResult.
     */
    public synchronized void handleServiceRequest(ServiceRequest event) {
        if (!isHandled(event.getDescriptor())) {
            return;
        }

        try {
            checkPermission(event, accessServiceClass == null ? (accessServiceClass = truncate(strings[1])) : accessServiceClass);
            // The cast relies on isHandled having already matched the descriptor's exact class.
            IPAccessServiceDescriptor descriptor = (IPAccessServiceDescriptor)event.getDescriptor();
            event.setComponent(new IPAccessController(event.getDomain(), descriptor.getRules()));
        } catch (PermissionException  e) {
            event.setError(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, strings[10], e);
            event.setError(new ErrorResult(e));
        }
    }

    /**
     * Only components whose exact class is the controller class are converted. Their rules are
     * copied into a new descriptor.
     */
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
        if (!isAccessServiceEvent(event.getCommand())) {
            return;
        }

        IPAccessController ipAccessController = (IPAccessController)event.getCommand();
        event.setDescriptor(new IPAccessServiceDescriptor(ipAccessController.getRules()));
    }

    /**
     * Passes the descriptor class and the controller class to denyIfMatches.
     */
    public synchronized void onEvent(BindRequest event) {
        denyIfMatches(event,
                             serviceDescriptorClass == null ? (serviceDescriptorClass = truncate(strings[0])) : serviceDescriptorClass,
                             accessServiceClass == null ? (accessServiceClass = truncate(strings[1])) : accessServiceClass);
    }

    /**
     * Binds this handler in the event's context under the class named by strings[9].
     */
    public synchronized void handle(BindingEvent event) {
        event.getContext().bind(
                blockedEventClass == null ? (blockedEventClass = truncate(strings[9])) : blockedEventClass,
                this);
    }

    /**
     * A failure is only logged, so handling the block event never propagates an exception.
     */
    public synchronized void onIPBlocked(IPBlockedEvent event) {
        try {
            registerDescriptor(event.getDomain(), accessServiceClass == null ? (accessServiceClass = truncate(strings[1])) : accessServiceClass);
        } catch (Exception e) {
            logger2.log(Level.WARNING, strings[2], e);
        }
    }

    /**
     * Runs once per session: binds this handler under two message classes, then registers the
     * assemblers so that session can build and parse the three message types.
     */
    public synchronized void handle(RequestEvent event) {
        Session msgBinding = event.getSession();
        msgBinding.bind(
                bindClassOne == null ? (bindClassOne = truncate(strings[3])) : bindClassOne,
                        this);
        msgBinding.bind(
                bindClassTwo == null ? (bindClassTwo = truncate(strings[4])) : bindClassTwo,
                        this);
        registerAssemblers(msgBinding, assemblers);
    }

    /**
     * ResourceOperationException sends an empty error, and other exceptions send an error with
     * strings[7]. setHandled runs in finally, so the message is marked handled whatever the
     * outcome.
     */
    public synchronized void handle(GetAccessRulesMsg msg) {
        try {
            MftDomain domain = findSession(msg.getDomainName());
            com.elrorio.inet.mft.security.AccessRulesReader rulesReader =
                new com.elrorio.inet.mft.security.AccessRulesReader(domain);
            IPAccessRule[] rules = rulesReader.execute().getRules();
            AccessRulesMsg accessRulesMsg =
                new AccessRulesMsg(msg.getSession(), msg.getId(), rules);
            accessRulesMsg.send();
        } catch (ResourceOperationException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), strings[7], e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The steps run in order: write the rules, re-register the descriptor, send OK. If writing
     * fails, the descriptor is not re-registered and no OK is sent.
     */
    public synchronized void handle(SetAccessRulesMsg msg) {
        try {
            MftDomain domain = findSession(msg.getDomainName());
            AccessRulesWriter rulesWriter = new AccessRulesWriter(domain, msg.getRules());
            rulesWriter.execute();
            registerDescriptor(domain, accessServiceClass == null ? (accessServiceClass = truncate(strings[1])) : accessServiceClass);
            sendOk(msg.getSession(), msg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), strings[8], e);
        } finally {
            msg.setHandled();
        }
    }

    
    /**
     * Calls the superclass bindings first, then binds this handler under two more classes.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(bindClassThree == null ? (bindClassThree = truncate(strings[5])) : bindClassThree, this);
        context.bind(bindClassFour == null ? (bindClassFour = truncate(strings[6])) : bindClassFour, this);
    }

    /**
     * The test is exact class equality, so subclasses of the descriptor class do not match.
     */
    protected boolean isHandled(ServiceDescriptor event) {
        return (serviceDescriptorClass == null ? (serviceDescriptorClass = truncate(strings[0])) : serviceDescriptorClass).equals(
                event.getClass());
    }

    private boolean isAccessServiceEvent(AbstractMftComponent component) {
        return (accessServiceClass == null ? (accessServiceClass = truncate(strings[1])) : accessServiceClass).equals(component.getClass());
    }

    /**
     * Wraps ClassNotFoundException as the unchecked NoClassDefFoundError and keeps it as the
     * cause, so the inline lazy lookups need no checked-exception handling.
     */
    static Class truncate(String className)  {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Only a one-character input is changed, XORed with 0x46; inputs of any other length come back
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] b = s.toCharArray();

        if (b.length == 1) {
            b[0] = (char) (b[0] ^ 0x46);
        }

        return b;
    }

    /**
     * Each character is XORed in place with a key picked by i % 5: 89, 40, 2, 92, 70. For example,
     * index 6 gives 6 % 5 = 1, so key 40. The result is interned.
     */
    private static String decodeString(char[] b) {
        int n = b.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
            case 0:
                b[i] = (char) (b[i] ^ 89);
                break;
            case 1:
                b[i] = (char) (b[i] ^ 40);
                break;
            case 2:
                b[i] = (char) (b[i] ^ 2);
                break;
            case 3:
                b[i] = (char) (b[i] ^ 92);
                break;
            default:
                b[i] = (char) (b[i] ^ 70);
                break;
            }
        }
        return new String(b).intern();
    }

}
