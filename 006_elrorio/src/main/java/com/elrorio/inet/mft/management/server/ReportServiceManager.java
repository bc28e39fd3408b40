/*
 * Serves audit reports. It builds ReportManager components from report-service descriptors,
 * rebuilds descriptors from a manager's report list, and answers get, store and delete report
 * messages from client sessions. Each new session is bound to the three message handlers and given
 * the shared assemblers. Each message is resolved to a domain, turned into a report event and
 * answered with a reply carrying the message id. Storing, deleting and report completion all
 * re-register the domain's service descriptor so that it follows the report set.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedListener;
import com.elrorio.inet.mft.audit.reporting.ReportLister;
import com.elrorio.inet.mft.audit.reporting.ReportManager;
import com.elrorio.inet.mft.audit.reporting.ReportRemovalEvent;
import com.elrorio.inet.mft.audit.reporting.ReportRequestEvent;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ReportServiceManager extends AbstractServiceHandler implements ReportCompletedListener, ConnectionHandler2, GetReportsMsg.Handler, StoreReportMsg.Handler, DeleteReportMsg.Handler, ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ConfigEventHandler2 {

    /**
     * Assemblers for the four report message types, shared by every instance and registered on
     * each new session.
     */
    protected static final ManagerMsgAssembler[] assemblers = {
        new GetReportsMsg.Assembler(), new ReportsMsg.Assembler(),
        new StoreReportMsg.Assembler(), new DeleteReportMsg.Assembler()
    };
    /**
     * Static class caches, null until first resolved through loadClass; each one is tied to a
     * fixed index of decodedStrings.
     */
    static Class serviceClass;
    static Class descriptorClass;
    static Class bindingListenerClass;
    static Class deleteReportKeyClass;
    static Class storeReportKeyClass;
    static Class reportsKeyClass;
    static Class getReportsKeyClass;
    static Class reportCompletedKeyClass;

    public ReportServiceManager(EventContext eventContext, String mftServerName, DataFileFactory dataFileFactory) {
        super(eventContext, mftServerName, dataFileFactory);
        bindEvents();
    }

    /**
     * Handles only requests whose descriptor class equals the cached descriptor class. Permission
     * is checked before a ReportManager is built. PermissionException yields
     * PermissionDeniedResult, and any other Throwable is logged and returned as an ErrorResult.
     */
    public synchronized void handleServiceRequest(ServiceRequest request) {
        if (!isHandled(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, serviceClass == null ? (serviceClass = loadClass(decodedStrings[6])) : serviceClass);
            ReportServiceDescriptor descriptor = (ReportServiceDescriptor) request.getDescriptor();
            request.setComponent(new ReportManager(request.getDomain(), descriptor));
        } catch (PermissionException x) {
            request.setError(new PermissionDeniedResult());
        } catch (Throwable t) {
            logger.log(Level.WARNING, decodedStrings[9], t);
            request.setError(new ErrorResult(t));
        }
    }

    /**
     * Collects the manager's current reports through a ReportLister on the manager's context and
     * wraps them in a new descriptor, so the descriptor shows the reports as they stood when the
     * event arrived.
     */
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 e) {
        if (!matchesRequest(e.getCommand())) {
            return;
        }
        ReportManager manager = (ReportManager) e.getCommand();
        com.elrorio.inet.mft.audit.reporting.ReportLister lister = new com.elrorio.inet.mft.audit.reporting.ReportLister(manager.getContext());
        manager.provideReports(lister);
        ReportServiceDescriptor descriptor = new ReportServiceDescriptor(lister.getReports());
        e.setDescriptor(descriptor);
    }

    /**
     * Delegates to the inherited denyIfMatches with the descriptor and service classes.
     */
    public synchronized void onEvent(BindRequest event) {
        denyIfMatches(event, descriptorClass == null ? (descriptorClass = loadClass(decodedStrings[7])) : descriptorClass, serviceClass == null ? (serviceClass = loadClass(decodedStrings[6])) : serviceClass);
    }

    /**
     * Binds this object, under the class named by decodedStrings[4], on whatever context the
     * binding event carries.
     */
    public synchronized void handle(BindingEvent e) {
        e.getContext().bind(bindingListenerClass == null ? (bindingListenerClass = loadClass(decodedStrings[4])) : bindingListenerClass, this);
    }

    public synchronized void onReportCompleted(ReportCompletedEvent event) {
        // Re-registers the report service descriptor for the completed report's domain. Exceptions
        // are logged and swallowed, so a failure here does not reach the event source. A
        // NoClassDefFoundError from loadClass is an Error and is not caught.
        try {
            registerDescriptor(event.getDomain(), serviceClass == null ? (serviceClass = loadClass(decodedStrings[6])) : serviceClass);
        } catch (Exception x) {
            logger.log(Level.WARNING, decodedStrings[8], x);
        }
    }

    public void handle(RequestEvent requestevent) {
        // Runs for every new session and is not synchronized. It binds three message classes to
        // this object on the session and registers the assemblers, so that the session can build
        // and read the report messages.
        Session session = requestevent.getSession();
        session.bind(deleteReportKeyClass == null ? ((deleteReportKeyClass = loadClass(decodedStrings[3]))) : deleteReportKeyClass, this);
        session.bind(storeReportKeyClass == null ? (storeReportKeyClass = loadClass(decodedStrings[2])) : storeReportKeyClass, this);
        session.bind(reportsKeyClass == null ? (reportsKeyClass = loadClass(decodedStrings[1])) : reportsKeyClass, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(GetReportsMsg msg) {
        // Looks up the domain by name, fires a ReportLister and replies with a ReportsMsg under
        // the request's id. ResourceOperationException gets an empty error reply and any other
        // Exception a generic error; the specific catch comes first so it takes precedence. The
        // finally block marks the message handled on every path, including errors not caught here.
        try {
            Report[] reports;
            MftDomain domain = findSession(msg.getDomainName());
            ReportLister event = new ReportLister(domain);
            reports = event.fire().getReports();
            (new ReportsMsg(msg.getSession(), msg.getId(), reports)).send();
        } catch (ResourceOperationException x) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), decodedStrings[0], "");
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(StoreReportMsg msg) {
        // The report is stored by firing a ReportRequestEvent, and then the descriptor is
        // re-registered. sendOk is reached only if both steps succeed; otherwise one of the error
        // replies goes out instead.
        try{
        MftDomain domain = findSession(msg.getDomainName());
        (new ReportRequestEvent(domain, msg.getReport())).fire();
        registerDescriptor(domain, serviceClass == null ? (serviceClass = loadClass(decodedStrings[6])) : serviceClass);
        sendOk(msg.getSession(), msg.getId());
        }catch(ResourceOperationException x){
            sendEmptyError(msg.getSession(), msg.getId());
        }catch(Exception e){
            sendError(msg.getSession(), msg.getId(), decodedStrings[12], "");
        }finally{
           msg.setHandled(); 
        }
    }

    public synchronized void handle(DeleteReportMsg msg) {
        // Follows the same pattern as storing: fire the removal event for the named report,
        // re-register the descriptor, then reply ok. A failure in any step skips sendOk, and the
        // message is marked handled either way.
        try{
        MftDomain domain = findSession(msg.getDomainName());
        ReportRemovalEvent event = new ReportRemovalEvent(domain, msg.getReportName());
        event.fire();
        registerDescriptor(domain, serviceClass == null ? (serviceClass = loadClass(decodedStrings[6])) : serviceClass);
        sendOk(msg.getSession(), msg.getId());
        }catch(ResourceOperationException x){
            sendEmptyError(msg.getSession(), msg.getId());
        }catch(Exception e){
            sendError(msg.getSession(), msg.getId(), decodedStrings[5], "");
        }finally{
           msg.setHandled(); 
        } 
    }

    /**
     * Superclass bindings come first; then this object is bound under the classes named by
     * decodedStrings[11] and [10].
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(getReportsKeyClass == null ? (getReportsKeyClass = loadClass(decodedStrings[11])) : getReportsKeyClass, this);
        context.bind(reportCompletedKeyClass == null ? (reportCompletedKeyClass = loadClass(decodedStrings[10])) : reportCompletedKeyClass, this);
    }

    /**
     * Exact class match on the descriptor, so subclasses are not handled.
     */
    protected boolean isHandled(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(decodedStrings[7])) : descriptorClass).equals(descriptor.getClass());
    }

    private boolean matchesRequest(AbstractMftComponent command) {
        return (serviceClass == null ? (serviceClass = loadClass(decodedStrings[6])) : serviceClass).equals(command.getClass());
    }

    // Resolves a class by name; callers cache the result.
    static Class loadClass(String name) {
        // ClassNotFoundException is rethrown as NoClassDefFoundError, with the original exception
        // as cause.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only one-character input is changed, XORed with 0x3a.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Reverses the XOR masking of an embedded string constant.
    private static String decodeString(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, and the decoded string
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    /**
     * Built at class initialization. The code reads indices 6 and 7 as the service and descriptor
     * class names, 1 to 4 and 10 to 11 as binding class names, and 0, 5, 8, 9 and 12 as messages.
     */
    private static final String[] decodedStrings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
}
