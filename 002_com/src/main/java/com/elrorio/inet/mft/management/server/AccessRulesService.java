/*
 * Serves a domain's IP access rules through management messages and service events. For each
 * session that raises a RequestEvent, handle(RequestEvent) binds this object under two message
 * types and registers the three assemblers. From then on, handle(GetAccessRulesMsg) reads the
 * rules with a ReadAccessRulesRequest and replies with an AccessRulesMsg, and
 * handle(SetAccessRulesMsg) applies rules with an UpdateAccessRulesRequest, saves the descriptor
 * and replies ok. fetchRules and applyDescriptor convert between IPAccessServiceDescriptor and
 * IPAccessList, and onIPBlocked saves the descriptor again. Class objects used as binding keys and
 * type checks are looked up by name on first use and cached in static fields shared by every
 * instance.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.security.IPBlockedListener;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.ReadAccessRulesRequest;
import com.elrorio.inet.mft.security.UpdateAccessRulesRequest;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.mft.common.DomainStopListener;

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
import com.elrorio.inet.mft.security.IPAccessList;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IpBlockedListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Service that reads and updates the IP access rules of a domain and serves them
 * through the management messages.
 */
public class AccessRulesService extends AbstractService implements ConnectionHandler2, GetAccessRulesMsg.Handler, SetAccessRulesMsg.Handler, PermissionRequestHandler, IPBlockedListener {

    /**
     * Shared by every session: handle(RequestEvent) registers all three on each session, so that
     * session can assemble get, reply and set messages.
     */
    protected static final ManagerMsgAssembler[] assemblers = {
            new GetAccessRulesMsg.Assembler(),
            new AccessRulesMsg.Assembler(),
            new SetAccessRulesMsg.Assembler()
    };

    /**
     * Filled once by the static block. Indexes 0 to 3 and 7 to 9 are class names passed to
     * truncate. Indexes 4, 5, 6 and 10 are log and error texts.
     */
    private static final String[] stringTable;

    // Classes resolved lazily by name through truncate(String).
    static Class domainClass;
    static Class serviceDescriptorClass;
    /**
     * Key under which handle(DomainBusEvent) binds this service on the event's own context.
     */
    static Class bindingClass;
    /**
     * Keys under which handle(RequestEvent) binds this service on each session.
     */
    static Class typeClassOne;
    static Class typeClassTwo;
    /**
     * Keys under which registerListeners binds this service on its own event context.
     */
    static Class listenerClassOne;
    static Class listenerClassTwo;    

    public AccessRulesService(EventContext context, String servicePointName, DataFileFactory fileFactory) {
        super(context, servicePointName, fileFactory);
        // Runs during construction, so the first class lookups happen here; a name that does not
        // resolve surfaces as NoClassDefFoundError from the constructor.
        registerListeners();
    }

    @Override
    public synchronized void fetchRules(ServiceRequestEvent e) {

        // Leaves the event with no response and no failure unless the descriptor's exact class
        // matches; a subclass does not match.
        if (!isSupported(e.getServiceDescriptor())) {
            return;
        }

        try {

            // A PermissionException becomes PermissionDeniedResponse. Any other Throwable,
            // including a failed cast or a NoClassDefFoundError from truncate, is logged and
            // returned as ErrorResponse.
            checkPermission(e, domainClass == null ? (domainClass = truncate(stringTable[0])) : domainClass);

            IPAccessServiceDescriptor descriptor = (IPAccessServiceDescriptor) e.getServiceDescriptor();
            // The rule list is wrapped together with the requesting session.
            e.setResponse(new IPAccessList(e.getSession(), descriptor.getRules()));

        }
        catch (PermissionException e1) {
            e.setFailure(new PermissionDeniedResponse());
        }
        catch (Throwable e1) {
            logger2.log(Level.WARNING, stringTable[10], e1);
            e.setFailure(new ErrorResponse(e1));
        }

    }


    @Override
    public synchronized void applyDescriptor(DescriptorResponse e) {

        // Exact class comparison, as in isSupported; other component types are ignored.
        if (!isDomainType(e.getService())) {
            return;
        }

        IPAccessList serviceDescriptor = (IPAccessList) e.getService();
        // Reverse of fetchRules: the list's rules become a new descriptor.
        e.setDescriptor(new IPAccessServiceDescriptor(serviceDescriptor.getRules()));

    }

    @Override
    public synchronized void handlePermission(ServicePermissionRequest e) {
        // Both cached classes are handed to deniesIfMatching, resolving each on first use.
        deniesIfMatching(
                e,
                serviceDescriptorClass == null ? (serviceDescriptorClass = truncate(stringTable[1])) : serviceDescriptorClass, 
                domainClass == null ? (domainClass = truncate(stringTable[0])) : domainClass
        );
    }

    public synchronized void handle(DomainBusEvent e) {
        e.getEventContext().bind(bindingClass == null ? (bindingClass = truncate(stringTable[9])) : bindingClass, this);
    }

    public synchronized void onIPBlocked(IPBlockedEvent e) {
        try {
            // A failed save is logged at WARNING and not rethrown to the event's sender.
            saveDescriptor(e.getDomain(), domainClass == null ? (domainClass = truncate(stringTable[0])) : domainClass);
        }
        catch (Exception e1) {
            logger2.log(Level.WARNING, stringTable[4], e1);
        }
    }

    public synchronized void handle(RequestEvent messageEvent) {

        Session session = messageEvent.getSession();
        session.bind(typeClassOne == null ? (typeClassOne = truncate(stringTable[7])) : typeClassOne, this);
        session.bind(typeClassTwo == null ? (typeClassTwo = truncate(stringTable[8])) : typeClassTwo, this);

        // Done after binding, so the session has both its handler bindings and its assemblers
        // before any message from it is processed here.
        registerAssemblers(session, assemblers);

    }    

    public synchronized void handle(GetAccessRulesMsg getAccessRulesMsg) {

        try {

            // An unknown name raises DomainNotFoundException and gets an empty error reply rather
            // than a throwable one.
            MftDomain domain = findServer(getAccessRulesMsg.getDomainName());
            IPAccessRule[] accessRules = new ReadAccessRulesRequest(domain).execute().getRules();
            new AccessRulesMsg(getAccessRulesMsg.getSession(), getAccessRulesMsg.getId(), accessRules).send();

        }
        catch (DomainNotFoundException e) {
            sendEmptyError(getAccessRulesMsg.getSession(), getAccessRulesMsg.getId());
        }
        catch (Exception e) {
            sendThrowableError(getAccessRulesMsg.getSession(), getAccessRulesMsg.getId(), stringTable[5], e);
        }
        finally {
            // Runs on every path, including after an error reply, so the message is always marked
            // handled.
            getAccessRulesMsg.setHandled();
        }

    }

    public synchronized void handle(SetAccessRulesMsg setAccessRulesMsg) {

        try {

            MftDomain domain = findServer(setAccessRulesMsg.getDomainName());
            // The rules are applied before the descriptor is saved; if the save throws, the update
            // has already run but the client receives an error.
            new UpdateAccessRulesRequest(domain, setAccessRulesMsg.getRules()).execute();
            saveDescriptor(domain, domainClass == null ? (domainClass = truncate(stringTable[0])) : domainClass);
            sendOk(setAccessRulesMsg.getSession(), setAccessRulesMsg.getId());

        }
        catch (DomainNotFoundException e) {
            sendEmptyError(setAccessRulesMsg.getSession(), setAccessRulesMsg.getId());
        }
        catch (Exception e) {
            sendThrowableError(setAccessRulesMsg.getSession(), setAccessRulesMsg.getId(), stringTable[6], e);
        }
        finally {
            setAccessRulesMsg.setHandled();
        }

    }

    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(listenerClassOne == null ? 
                (listenerClassOne = truncate(stringTable[3])) : listenerClassOne, this);
        eventContext.bind(listenerClassTwo == null ?
                (listenerClassTwo = truncate(stringTable[2])) : listenerClassTwo, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Equality, not isAssignableFrom, so only this exact descriptor class counts as supported.
        return (serviceDescriptorClass == null ? 
                (serviceDescriptorClass = truncate(stringTable[1])) : serviceDescriptorClass).equals(descriptor.getClass());
    }

    private boolean isDomainType(AbstractMftComponent e) {
        return (domainClass == null ? (domainClass = truncate(stringTable[0])) : domainClass ).equals(e.getClass());
    }
    
    /**
     * Resolves a class by name; a ClassNotFoundException is rethrown as NoClassDefFoundError with
     * the original as its cause.
     */
    static Class truncate(String arg0) {

        try {
            return Class.forName(arg0);

        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }

    }    
    
    // Decodes the obfuscated string constants of this class.
    private static char[] toXorChars(String ed) {
        char[] chars = ed.toCharArray();

        // Only one-character input gets this XOR with 100; longer or empty input is returned
        // unchanged and then passed to decryptString.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 100);
        return chars;
    }

    private static String decryptString(char[] box) {

        int length = box.length;
        char[] unhandled = box;

        // Each char is XORed in place with a key chosen by col % 5; for example, col 7 gives 7 % 5
        // = 2, so key 112. The input array itself is modified and the result is interned.
        for (int col = 0; col < length; col++) {
            char current = unhandled[col];

            int shift;
            switch (col % 5) {

                case 0:
                    shift = 37;
                    break;

                case 1:
                    shift = 14;
                    break;

                case 2:
                    shift = 112;
                    break;

                case 3:
                    shift = 113;
                    break;

                default:
                    shift = 100;
            }
            unhandled[col] = (char) (current ^ shift);
        }
        return new String(unhandled).intern();
    }    

    static {
        // Entry order matters, because every method reads this table by fixed index.
        stringTable = new String[]{
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
                decryptString(toXorChars("")),      
        };
    }    
    
}
