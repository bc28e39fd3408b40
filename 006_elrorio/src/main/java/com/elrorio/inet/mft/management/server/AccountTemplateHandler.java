/*
 * Connects account-template management to the server's messaging and service layers. A service
 * request whose descriptor matches is permission-checked and turned into an AccountTemplateRequest
 * component. Descriptor events run the reverse path, filling a fresh
 * AccountTemplateServiceDescriptor from such a component. Binding events per domain and per
 * session attach this handler to incoming store and delete messages, which it runs as commands
 * against the named domain and answers with an OK or an empty error. Class objects used for
 * matching and binding are looked up by name on first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.mft.AccountTemplateRequest;
import com.elrorio.inet.mft.DeleteAccountTemplateCommand;
import com.elrorio.inet.mft.DomainHaltedEvent;
import com.elrorio.inet.mft.DomainHaltedListener;
import com.elrorio.inet.mft.DomainStoppingEvent;
import com.elrorio.inet.mft.DomainStoppingListener;
import com.elrorio.inet.mft.StoreAccountTemplateCommand;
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

public class AccountTemplateHandler extends AbstractServiceHandler implements ConfigEventHandler2, ConnectionHandler2, StoreAccountTemplateMsg.Handler, DeleteAccountTemplateMsg.Handler, ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, DomainStoppingListener, DomainHaltedListener {

    /**
     * Assemblers shared by every instance, one for store messages and one for delete messages;
     * handle(RequestEvent) registers them on each session.
     */
    protected static final ManagerMsgAssembler[] assemblers;

    /**
     * Each of these Class fields starts null and is filled the first time its ternary calls
     * loadClass, so later calls reuse the cached Class.
     */
    static Class templateDescriptorClass;
    static Class storeRequestClass;
    static Class accountTemplateClass;
    static Class storeBindClass;
    static Class deleteBindClass;
    static Class domainStopClass;
    static Class domainStartClass;
    static Class domainStoppedClass;
    static Class domainRemovedClass;
    /**
     * Texts used as class names and log messages, each built once at class initialisation by
     * passing a char array through toXorChars and then decodeString; the methods below refer to
     * them by fixed index.
     */
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    static {
        assemblers = new ManagerMsgAssembler[]{
                new StoreAccountTemplateMsg.Assembler(),
                new DeleteAccountTemplateMsg.Assembler()
        };
    }

    /**
     * Binding happens in the constructor, so the handler receives events as soon as it is built.
     */
    public AccountTemplateHandler(EventContext eventcontext, String fileName, DataFileFactory datafilefactory) {
        super(eventcontext, fileName, datafilefactory);
        bindEvents();
    }

    /**
     * A request whose descriptor class is not the exact handled class is left untouched for other
     * handlers. A matching request ends in exactly one of three outcomes: a new
     * AccountTemplateRequest set as its component, a PermissionDeniedResult, or an ErrorResult
     * wrapping any other failure, which is also logged.
     */
    public synchronized void handleServiceRequest(ServiceRequest servicerequest) {
        if (!isHandled(servicerequest.getDescriptor())) {
            return;
        }
        try {
            checkPermission(servicerequest, templateDescriptorClass == null ? (templateDescriptorClass = loadClass(strings[1])) :
                templateDescriptorClass);
            // The cast relies on isHandled having already matched the descriptor class.
            AccountTemplateServiceDescriptor accounttemplateservicedescriptor = (AccountTemplateServiceDescriptor) servicerequest.getDescriptor();
            servicerequest.setComponent(new AccountTemplateRequest(servicerequest.getDomain(), accounttemplateservicedescriptor));
        } catch (PermissionException permissionexception) {
            servicerequest.setError(new PermissionDeniedResult());
        } catch (Throwable throwable) {
            logger2.log(Level.WARNING, strings[0], throwable);
            servicerequest.setError(new ErrorResult(throwable));
        }
    }

    /**
     * Only a command whose runtime class equals the cached template class is handled; subclasses
     * do not match because getClass is compared with equals. The request copies its state into a
     * new descriptor through populate, and that descriptor is then set on the event.
     */
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 servicedescriptorevent2) {
        if (!isTemplateMessage(servicedescriptorevent2.getCommand())) {
            return;
        } else {
            AccountTemplateRequest accounttemplaterequest =
                (AccountTemplateRequest) servicedescriptorevent2.getCommand();
            AccountTemplateServiceDescriptor accounttemplateservicedescriptor = new AccountTemplateServiceDescriptor();
            accounttemplaterequest.populate(accounttemplateservicedescriptor);
            servicedescriptorevent2.setDescriptor(accounttemplateservicedescriptor);
            return;
        }
    }

    public synchronized void onEvent(BindRequest bindrequest) {
        denyIfMatches(bindrequest, storeRequestClass == null ? (storeRequestClass = loadClass(strings[2])) :
            storeRequestClass, accountTemplateClass == null ? (accountTemplateClass = loadClass(strings[3])) :
            accountTemplateClass);
    }

    /**
     * For each domain announced by a binding event, two message classes are routed to this
     * handler.
     */
    public synchronized void handle(BindingEvent bindingevent) {
        MftDomain mftdomain = bindingevent.getDomain();
        mftdomain.bind(storeBindClass == null ? (storeBindClass = loadClass(strings[4])) : storeBindClass, this);
        mftdomain.bind(deleteBindClass == null ? (deleteBindClass = loadClass(strings[5])) :
            deleteBindClass
            , this);
    }

    /**
     * Registers the template descriptor for the stopping domain. A failure is logged as a warning
     * and not passed on, so the stop continues; onDomainStopped does the same for a halted domain.
     */
    public void onDomainStopping(DomainStoppingEvent event) {
        try {
            registerDescriptor(event.getDomain(), accountTemplateClass == null ? (accountTemplateClass = loadClass(strings[3])) :
                accountTemplateClass);
        } catch (Exception exception) {
            logger2.log(Level.WARNING, strings[8], exception);
        }
    }

    public void onDomainStopped(DomainHaltedEvent event) {
        try {
            registerDescriptor(
                    event.getDomain(), accountTemplateClass == null ? (accountTemplateClass = loadClass(strings[3])) :
                    accountTemplateClass);
        } catch (Exception exception) {
            logger2.log(Level.WARNING, strings[8], exception);
        }
    }

    /**
     * For each session, binds two classes to this handler and registers the store and delete
     * assemblers so the session can build those message objects.
     */
    public synchronized void handle(RequestEvent requestevent) {
        Session messagebinding = requestevent.getSession();
        messagebinding.bind(domainStopClass == null ? (domainStopClass = loadClass(strings[7])) : domainStopClass, this);
        messagebinding.bind(domainStartClass == null ? (domainStartClass = loadClass(strings[6])) : domainStartClass, this);
        registerAssemblers(messagebinding, assemblers);
    }

    /**
     * Looks up the domain by name and runs the store command; OK is sent only if execution returns
     * normally. A ResourceOperationException becomes an empty error carrying the message id.
     * setHandled runs in finally, so the message is marked handled on success, on the caught
     * error, and also when any other exception propagates.
     */
    public void handle(StoreAccountTemplateMsg storeaccounttemplatemsg) {
        try {
            MftDomain mftdomain = findSession(storeaccounttemplatemsg.getDomainName());
            (new StoreAccountTemplateCommand(mftdomain, storeaccounttemplatemsg.getTemplate())).execute();
            sendOk(storeaccounttemplatemsg);
        } catch (ResourceOperationException resourceoperationexception) {
            sendEmptyError(storeaccounttemplatemsg.getSession(), storeaccounttemplatemsg.getId());
            return;
        } finally {
            storeaccounttemplatemsg.setHandled();
        }
    }

    /**
     * Same flow as the store handler, except that the command removes the template named in the
     * message.
     */
    public void handle(DeleteAccountTemplateMsg deleteaccounttemplatemsg) {
        try {
            MftDomain mftdomain = findSession(deleteaccounttemplatemsg.getDomainName());
            (new DeleteAccountTemplateCommand(mftdomain, deleteaccounttemplatemsg.getTemplateName())).execute();
            sendOk(deleteaccounttemplatemsg);
        } catch (ResourceOperationException resourceoperationexception) {
            sendEmptyError(deleteaccounttemplatemsg.getSession(), deleteaccounttemplatemsg.getId());
            return;
        } finally {
            deleteaccounttemplatemsg.setHandled();
        }
    }

    /**
     * Adds two context bindings on top of the parent's; super.bindEvents runs first so its
     * bindings are kept.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(domainStoppedClass == null ? (domainStoppedClass = loadClass(strings[10])) : domainStoppedClass, this);
        context.bind(domainRemovedClass == null ? (domainRemovedClass = loadClass(strings[9])) : domainRemovedClass, this);
    }

    /**
     * Uses exact class equality, so a subclass of the descriptor class is not treated as handled.
     */
    protected boolean isHandled(ServiceDescriptor servicedescriptor) {
        return (storeRequestClass == null ? (storeRequestClass = loadClass(strings[2])) :
            storeRequestClass).equals(servicedescriptor.getClass());
    }

    private boolean isTemplateMessage(AbstractMftComponent abstractmftcomponent) {
        return (accountTemplateClass == null ? (accountTemplateClass = loadClass(strings[3])) :
            accountTemplateClass).equals(abstractmftcomponent.getClass());
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the original
     * exception as cause, so the lazy lookups can sit inside expressions without try blocks.
     */
    static Class loadClass(String className) {
        Class class1;
        try {
            class1 = Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
        return class1;
    }

    /**
     * A one-character input has that character XORed with a fixed value; input of any other length
     * is returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char ac[];
        int i = (ac = s.toCharArray()).length;
        if (i == 1) {
            ac[0] = (char) (ac[0] ^ 119);
        }
        return ac;
    }

    /**
     * XORs every character in place with a five-value key chosen by position modulo 5, so
     * positions 0, 5 and 10 share one value, and 1, 6 and 11 share the next. The result is
     * interned, so equal texts share one String instance.
     */
    private static String decodeString(char ac[]) {
        int i = (ac = ac).length;
        for (int j = 0; (i = i) > j; j++) {
            char[] data;
            char c = (data = ac)[j];
            int i1 = j % 5;
            char c1;
            switch (i1) {
                case 0:
                    c1 = '\033';
                    break;

                case 1:
                    c1 = '#';
                    break;

                case 2:
                    c1 = ',';
                    break;

                case 3:
                    c1 = 'P';
                    break;

                default:
                    c1 = 'w';
                    break;
            }
            data[j] = (char) (c ^ c1);
        }
        return (new String(ac)).intern();
    }

}
