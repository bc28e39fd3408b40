/*
 * Manages the account-template service: it turns descriptor requests into an
 * AccountTemplateService for the requesting session, fills descriptors back from a live service,
 * and answers permission requests through the inherited denyIfMatching. The constructor binds this
 * manager to the event context. Each DomainBusEvent binds it to that domain, and each RequestEvent
 * binds it to that session and registers the store and delete assemblers there. Store and delete
 * messages find a domain by name, run the matching operation and reply with OK or an empty error.
 * The Class objects used for bindings and type checks are looked up by name from the strings table
 * on first use and kept in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.mft.AccountTemplateService;
import com.elrorio.inet.mft.DeleteAccountTemplateOperation;
import com.elrorio.inet.mft.DomainRemovalListener;
import com.elrorio.inet.mft.DomainRemovedEvent;
import com.elrorio.inet.mft.DomainRenameListener;
import com.elrorio.inet.mft.DomainRenamedEvent;
import com.elrorio.inet.mft.StoreAccountTemplateOperation;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Descriptor, permission, bus and session handlers are synchronized on this instance, while the
 * domain callbacks and the two message handlers are not.
 */
public class AccountTemplateServiceManager extends ServiceHandler implements ConnectionHandler2, StoreAccountTemplateMsg.Handler, DeleteAccountTemplateMsg.Handler, PermissionRequestHandler {
    /**
     * One shared pair of assemblers, registered on every session that passes through
     * handle(RequestEvent).
     */
    protected static final ManagerMsgAssembler[] assemblers = {
            new StoreAccountTemplateMsg.Assembler(),
            new DeleteAccountTemplateMsg.Assembler()
    };
    /**
     * Each of these nine fields stays null until the first method that needs it calls
     * classForName, then holds the result. If the lookup fails, the field stays null and
     * NoClassDefFoundError propagates to the caller.
     */
    static Class permissionClass;
    static Class descriptorClass;
    static Class serviceClass;
    static Class domainListenerClass;
    static Class otherDomainListenerClass;
    static Class sessionHandlerClass;
    static Class otherSessionHandlerClass;
    static Class listenerClass;
    static Class otherListenerClass;
    /**
     * Entries are used by index: 0 to 5, 7, 8 and 10 as class names for classForName, and 6 and 9
     * as log messages. The array is built once, when the class is initialized.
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
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * registerListeners runs after super(...) returns, so the override adds this class's two
     * bindings on top of the inherited ones.
     */
    public AccountTemplateServiceManager(EventContext eventContext, String configFile, DataFileFactory fileFactory) {
        super(eventContext, configFile, fileFactory);
        registerListeners();
    }

    /**
     * Descriptors of any other exact class are ignored and left for other handlers. A
     * PermissionException becomes a normal PermissionDeniedResponse, while any other Throwable,
     * including errors from the class lookup, is logged and reported through setFailure.
     */
    public synchronized void processDescriptorRequest(ServiceRequestEvent event) {
        if (!isSupported(event.getServiceDescriptor())) return;
        try {
            checkPermission(event, permissionClass == null ? (permissionClass = classForName(strings[10])) : permissionClass);
            AccountTemplateServiceDescriptor descriptor = (AccountTemplateServiceDescriptor)event.getServiceDescriptor();
            event.setResponse(new AccountTemplateService(event.getSession(), descriptor));
        } catch (PermissionException e) {
            event.setResponse(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, strings[9], e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    /**
     * This is the reverse of processDescriptorRequest: it acts only when the service's runtime
     * class equals the cached service class, then lets the service write its state into a fresh
     * descriptor.
     */
    public synchronized void fillDescriptor(DescriptorResponse response) {
        if (!isSupportedMessage(response.getService())) return;
        AccountTemplateService handler = (AccountTemplateService)response.getService();
        AccountTemplateServiceDescriptor descriptor = new AccountTemplateServiceDescriptor();
        handler.describe(descriptor);
        response.setDescriptor(descriptor);
    }

    /**
     * Passes both the descriptor class and the service class, so one call covers both kinds of
     * request.
     */
    public synchronized void handlePermission(ServicePermissionRequest request) {
        denyIfMatching(request, descriptorClass == null ? (descriptorClass = classForName(strings[0])) : descriptorClass,
                serviceClass == null ? (serviceClass = classForName(strings[1])) : serviceClass);
    }

    /**
     * Binds under two looked-up classes, strings[3] first and then strings[2].
     */
    public synchronized void handle(DomainBusEvent event) {
        MftDomain domain = event.getDomain();
        domain.bind(domainListenerClass == null ? (domainListenerClass = classForName(strings[3])) : domainListenerClass, this);
        domain.bind(otherDomainListenerClass == null ? (otherDomainListenerClass = classForName(strings[2])) : otherDomainListenerClass, this);
    }

    /**
     * Saves the descriptor for the service class. Any Exception is logged with strings[6] and
     * swallowed, so the caller of this callback never sees it.
     */
    public void onDomainRemoved(DomainRemovedEvent event) {
        try {
            saveDescriptor(event.getDomain(), serviceClass == null ? (serviceClass = classForName(strings[1])) : serviceClass);
        } catch (Exception e) {
            logger2.log(Level.WARNING, strings[6], e);
        }

    }

    /**
     * Handled exactly like removal: it saves the same service class and logs and swallows failures
     * in the same way.
     */
    public void onDomainRenamed(DomainRenamedEvent event) {
        try {
            saveDescriptor(event.getDomain(), serviceClass == null ? (serviceClass = classForName(strings[1])) : serviceClass);
        } catch (Exception e) {
            logger2.log(Level.WARNING, strings[6], e);
        }

    }

    /**
     * Runs for every request event, binding this manager to that session under two classes before
     * registering the shared assemblers.
     */
    public synchronized void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(sessionHandlerClass == null ? (sessionHandlerClass = classForName(strings[5])) : sessionHandlerClass, this);
        session.bind(otherSessionHandlerClass == null ? (otherSessionHandlerClass = classForName(strings[4])) : otherSessionHandlerClass, this);
        registerAssemblers(session, assemblers);
    }

    /**
     * Only DomainNotFoundException is turned into a reply, as an empty error sent to the message's
     * source and id. Other exceptions from the operation propagate, but the finally block still
     * marks the message handled.
     */
    public void handle(StoreAccountTemplateMsg msg) {
        try {
            MftDomain domain = findDomain(msg.getDomainName());
            new StoreAccountTemplateOperation(domain, msg.getTemplate()).execute();
            sendOkFor(msg);
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getSource(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Mirrors the store handler, but passes only the template name to
     * DeleteAccountTemplateOperation.
     */
    public void handle(DeleteAccountTemplateMsg msg) {
        try {
            MftDomain domain = findDomain(msg.getDomainName());
            new DeleteAccountTemplateOperation(domain, msg.getTemplateName()).execute();
            sendOkFor(msg);
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getSource(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Inherited listeners are registered first, then this class adds two more, under strings[8]
     * and strings[7].
     */
    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(listenerClass == null ? (listenerClass = classForName(strings[8])) : listenerClass, this);
        eventContext.bind(otherListenerClass == null ? (otherListenerClass = classForName(strings[7])) : otherListenerClass, this);
    }

    /**
     * Compares exact classes with equals, so a subclass of the descriptor class is not treated as
     * supported.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = classForName(strings[0])) : descriptorClass).equals(descriptor.getClass());
    }

    private boolean isSupportedMessage(AbstractMftComponent domainService) {
        return (serviceClass == null ? (serviceClass = classForName(strings[1])) : serviceClass).equals(domainService.getClass());
    }

    // Resolves a class by name; callers cache the result in the static class fields.
    static Class classForName(String name) {
        // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
        // keeps the original as its cause, so callers need no throws clause.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input gets an extra XOR on its single character; empty and longer
     * inputs come back unchanged as a char array.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Reverses the XOR masking of the stored strings.
    private static String decode(char[] chars) {
        // The key cycles with position modulo 5; for example, index 7 gives 7 % 5 = 2 and uses the
        // case-2 key. The array is changed in place, and the result is interned, so equal results
        // share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
