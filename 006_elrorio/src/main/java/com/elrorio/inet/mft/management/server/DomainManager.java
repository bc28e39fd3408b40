/*
 * Manages the server's file transfer domains. Each domain is a subdirectory of one base directory
 * and holds a description file. Domains are rebuilt, created, reconfigured, started, stopped and
 * deleted in response to application lifecycle events and management messages. At init, a legacy
 * domains file, if present, is imported once and renamed; otherwise every subdirectory is loaded
 * as a domain. Creating and loading a domain follow the same sequence: construct the domain, fire
 * a binding event, run a count request, set up services, then fire an account-added event,
 * destroying the domain if a later step fails. Every handler except the per-session binding one is
 * synchronized on this instance, so they run one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;


import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * One instance acts as lifecycle listener, connect-task handler, connection handler and handler
 * for each management message it implements. Its only instance state is the two file locations;
 * everything else is static and shared by all instances.
 */
public class DomainManager extends AbstractManagerHandler implements ApplicationInitEvent.Handler, ApplicationStartedEvent.Handler, ApplicationDestroyedEvent.Handler, ConnectTaskHandler, ConnectionHandler2, GetDomainsMsg.Handler, StoreDomainMsg.Handler, DeleteDomainMsg.Handler, SetDomainParametersMsg.Handler, StartDomainMsg.Handler, StopDomainMsg.Handler, StartDomainsMsg.Handler, StopDomainsMsg.Handler, SetAuthenticationServiceMsg.Handler, SetDatastoreServiceMsg.Handler, SetLogServiceMsg.Handler, SetTransportServicesMsg.Handler, SetRestrictionServicesMsg.Handler, SetEventServiceMsg.Handler, SetPasswordServiceMsg.Handler, GetDefaultConfigurationsMsg.Handler {

    /**
     * Name of the file inside each domain directory that holds the domain's description text. It
     * is read by loadDomain and written by createDomain and the parameters handler, always with
     * fileEncoding.
     */
    private static final String descriptorFileName;
    private static final String fileEncoding;

    /**
     * Registered on every new session by handle(RequestEvent). It also holds assemblers for
     * DomainsMsg and DefaultConfigurationsMsg, which this class sends but does not handle.
     */
    private static final ManagerMsgAssembler[] assemblers;
    /**
     * Shared defaults merged in by withDefaultServices. The same instances are added to every list
     * that lacks them, so any change to one of these objects is seen wherever it was added.
     */
    private static final ServiceDescriptor[] defaultServiceDescriptors;

    /**
     * Base directory. Each domain lives in a direct child named exactly as the domain, which
     * getDomainDirectory enforces.
     */
    private final File domainsDirectory;
    /**
     * Read at init by importLegacyDomains and renamed afterwards whatever the outcome, so one file
     * is imported at most once.
     */
    private final File legacyDomainsFile;

    // Classes resolved by name on first use and cached
    static Class sessionBoundClass1;
    static Class sessionBoundClass2;
    static Class sessionBoundClass3;
    static Class sessionBoundClass4;
    static Class sessionBoundClass5;
    static Class sessionBoundClass6;
    static Class sessionBoundClass7;
    static Class sessionBoundClass8;
    static Class sessionBoundClass9;
    static Class sessionBoundClass10;
    static Class sessionBoundClass11;
    static Class sessionBoundClass12;
    static Class sessionBoundClass13;
    static Class sessionBoundClass14;
    static Class sessionBoundClass15;
    static Class sessionBoundClass16;
    /**
     * Same lazy caching as the session-bound fields, for the five classes under which
     * bindServiceClasses binds this instance in the shared context.
     */
    static Class contextBoundClass1;
    static Class contextBoundClass2;
    static Class contextBoundClass3;
    static Class contextBoundClass4;
    static Class contextBoundClass5;

    /**
     * Texts looked up by index throughout the class. Entries 12 to 27 name the session binding
     * classes, 28 to 32 the context binding classes and 34 is the toString result. The others are
     * log texts, error texts and the suffix for the renamed legacy file.
     */
    private static final String[] strings;

    static {
        // Sized 35 to cover indices 0 to 34. Each entry is built by passing its source through
        // toScrambledChars and then unscrambleString.
        String[] s = new String[35];
        descriptorFileName = unscrambleString(toScrambledChars(""));
        fileEncoding = unscrambleString(toScrambledChars(""));
        s[0] = unscrambleString(toScrambledChars(""));
        s[1] = unscrambleString(toScrambledChars(""));
        s[2] = unscrambleString(toScrambledChars(""));
        s[3] = unscrambleString(toScrambledChars(""));
        s[4] = unscrambleString(toScrambledChars(""));
        s[5] = unscrambleString(toScrambledChars(""));
        s[6] = unscrambleString(toScrambledChars(""));
        s[7] = unscrambleString(toScrambledChars(""));
        s[8] = unscrambleString(toScrambledChars(""));
        s[9] = unscrambleString(toScrambledChars(""));
        s[10] = unscrambleString(toScrambledChars(""));
        s[11] = unscrambleString(toScrambledChars(""));
        s[12] = unscrambleString(toScrambledChars(""));
        s[13] = unscrambleString(toScrambledChars(""));
        s[14] = unscrambleString(toScrambledChars(""));
        s[15] = unscrambleString(toScrambledChars(""));
        s[16] = unscrambleString(toScrambledChars(""));
        s[17] = unscrambleString(toScrambledChars(""));
        s[18] = unscrambleString(toScrambledChars(""));
        s[19] = unscrambleString(toScrambledChars(""));
        s[20] = unscrambleString(toScrambledChars(""));
        s[21] = unscrambleString(toScrambledChars(""));
        s[22] = unscrambleString(toScrambledChars(""));
        s[23] = unscrambleString(toScrambledChars(""));
        s[24] = unscrambleString(toScrambledChars(""));
        s[25] = unscrambleString(toScrambledChars(""));
        s[26] = unscrambleString(toScrambledChars(""));
        s[27] = unscrambleString(toScrambledChars(""));
        s[28] = unscrambleString(toScrambledChars(""));
        s[29] = unscrambleString(toScrambledChars(""));
        s[30] = unscrambleString(toScrambledChars(""));
        s[31] = unscrambleString(toScrambledChars(""));
        s[32] = unscrambleString(toScrambledChars(""));
        s[33] = unscrambleString(toScrambledChars(""));
        s[34] = unscrambleString(toScrambledChars(""));
        // Assigned only after all entries are filled, so code reading strings sees a complete
        // table.
        strings = s;

        assemblers = (new ManagerMsgAssembler[]{
                new GetDomainsMsg.Assembler(),
                new DomainsMsg.Assembler(),
                new StoreDomainMsg.Assembler(),
                new DeleteDomainMsg.Assembler(),
                new SetDomainParametersMsg.Assembler(),
                new SetAuthenticationServiceMsg.Assembler(),
                new SetDatastoreServiceMsg.Assembler(),
                new SetLogServiceMsg.Assembler(),
                new SetTransportServicesMsg.Assembler(),
                new SetRestrictionServicesMsg.Assembler(),
                new SetEventServiceMsg.Assembler(),
                new SetPasswordServiceMsg.Assembler(),
                new StartDomainMsg.Assembler(),
                new StopDomainMsg.Assembler(),
                new StartDomainsMsg.Assembler(),
                new StopDomainsMsg.Assembler(),
                new GetDefaultConfigurationsMsg.Assembler(),
                new DefaultConfigurationsMsg.Assembler(),
        });

        defaultServiceDescriptors = new ServiceDescriptor[]{
                new StatisticsServiceDescriptor(),
                new PasswordServiceDescriptor(),
                new AccountTemplateServiceDescriptor()
        };
    }

    /**
     * The base directory is checked or created before anything else, so an IOException aborts
     * construction before this instance is bound into the context. The legacy file path is stored
     * without being checked.
     */
    public DomainManager(EventContext context, String domainsFileName, String legacyDomFile) throws IOException {
        super(context);
        domainsDirectory = new File(domainsFileName);
        legacyDomainsFile = new File(legacyDomFile);
        ensureBaseDirectory();
        logger.log(Level.INFO, strings[6]);
        bindServiceClasses();
    }

    /**
     * The directory scan runs only when there is no legacy file or its import failed; a successful
     * import replaces the scan for this start.
     */
    public synchronized void handle(ApplicationInitEvent event) {
        if (!importLegacyDomains()) {
            loadDomainDirectories();
        }
    }

    /**
     * Starts all domains.
     */
    public synchronized void handle(ApplicationStartedEvent event) {
        startAllDomains();
    }

    public synchronized void handle(ApplicationDestroyedEvent event) {
        // Stops every domain currently listed, in listing order, when the application shuts down.
        stopAllDomains();
    }

    /**
     * Sets the connect task's directory to its domain's directory, creating that directory if it
     * is missing. Any failure, including a name rejected by getDomainDirectory, is only logged,
     * and the task's directory is left unset by this call.
     */
    public synchronized void replyWithDomainDirectory(ConnectTask connectTask) {
        MftDomain domain = connectTask.getDomain();
        try {
            connectTask.setDirectory(getDomainDirectory(domain.getName()));
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[2], throwable);
        }
    }

    /**
     * Not synchronized, because it touches no instance state. It binds this instance on the new
     * session under sixteen classes, each resolved once by loadClass and cached in a static field.
     * It then registers the assemblers so the session can encode and decode this class's messages.
     */
    public void handle(RequestEvent requestEvent) {
        Session session = requestEvent.getSession();
        session.bind(sessionBoundClass1 == null ? (sessionBoundClass1 = loadClass(strings[17])) : sessionBoundClass1, this);
        session.bind(sessionBoundClass2 == null ? (sessionBoundClass2 = loadClass(strings[13])) : sessionBoundClass2, this);
        session.bind(sessionBoundClass3 == null ? (sessionBoundClass3 = loadClass(strings[14])) : sessionBoundClass3, this);
        session.bind(sessionBoundClass4 == null ? (sessionBoundClass4 = loadClass(strings[18])) : sessionBoundClass4, this);
        session.bind(sessionBoundClass5 == null ? (sessionBoundClass5 = loadClass(strings[21])) : sessionBoundClass5, this);
        session.bind(sessionBoundClass6 == null ? (sessionBoundClass6 = loadClass(strings[15])) : sessionBoundClass6, this);
        session.bind(sessionBoundClass7 == null ? (sessionBoundClass7 = loadClass(strings[26])) : sessionBoundClass7, this);
        session.bind(sessionBoundClass8 == null ? (sessionBoundClass8 = loadClass(strings[22])) : sessionBoundClass8, this);
        session.bind(sessionBoundClass9 == null ? (sessionBoundClass9 = loadClass(strings[16])) : sessionBoundClass9, this);
        session.bind(sessionBoundClass10 == null ? (sessionBoundClass10 = loadClass(strings[27])) : sessionBoundClass10, this);
        session.bind(sessionBoundClass11 == null ? (sessionBoundClass11 = loadClass(strings[24])) : sessionBoundClass11, this);
        session.bind(sessionBoundClass12 == null ? (sessionBoundClass12 = loadClass(strings[19])) : sessionBoundClass12, this);
        session.bind(sessionBoundClass13 == null ? (sessionBoundClass13 = loadClass(strings[12])) : sessionBoundClass13, this);
        session.bind(sessionBoundClass14 == null ? (sessionBoundClass14 = loadClass(strings[20])) : sessionBoundClass14, this);
        session.bind(sessionBoundClass15 == null ? (sessionBoundClass15 = loadClass(strings[25])) : sessionBoundClass15, this);
        session.bind(sessionBoundClass16 == null ? (sessionBoundClass16 = loadClass(strings[23])) : sessionBoundClass16, this);
        registerAssemblers(session, assemblers);
    }

    /**
     * Builds one descriptor per listed domain, in listing order. The second constructor argument
     * comes from getPath, the same value that is written as the description file. A failure on any
     * domain discards the whole list and sends a single error reply instead.
     */
    public synchronized void handle(GetDomainsMsg getDomainsMsg) {
        try {
            MftDomain[] domains = listSessions();
            DomainDescriptor[] descriptors = new DomainDescriptor[domains.length];
            for (int i = 0; i < domains.length; i++) {
                MftDomain domain = domains[i];
                descriptors[i] = new DomainDescriptor(domain.getName(), domain.getPath());

                // The domain's current configurations, which loadDomain also passes to each
                // service it creates.
                ServiceCreateRequest configurationRequest = new ServiceCreateRequest(context, domain);
                Configuration[] configurations = configurationRequest.fire().getConfigurations();
                descriptors[i].setConfigurations(configurations);

                ServiceStatusEvent statusRequest = new ServiceStatusEvent(domain);
                // Reported services are merged with the defaults, so the client sees a default
                // descriptor whenever its class is not already among those reported.
                ServiceDescriptor[] serviceDescriptors = withDefaultServices(statusRequest.execute().getServiceDescriptors());
                descriptors[i].setServiceDescriptors(serviceDescriptors);
            }
            new DomainsMsg(getDomainsMsg.getSession(), getDomainsMsg.getId(), descriptors).send();
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[7], throwable);
            sendError(getDomainsMsg.getSession(), getDomainsMsg.getId(), "", throwable);
        } finally {
            getDomainsMsg.setHandled();
        }
    }

    public synchronized void handle(StoreDomainMsg storeDomainMsg) {
        try {
            DomainDescriptor descriptor = storeDomainMsg.getDescriptor();

            // Domain names must be unique. A lookup hit sends error strings[0] and creates
            // nothing.
            if (new DomainLookup(context, descriptor.getName()).execute().getDomain() == null) {
                // Passing false means a stored domain gets only the services in the submitted
                // descriptor; no defaults are added, unlike a legacy import.
                createDomain(descriptor, false);
                sendOk(storeDomainMsg.getSession(), storeDomainMsg.getId());
            } else {
                sendError(storeDomainMsg.getSession(), storeDomainMsg.getId(), strings[0], "");
            }
        } catch (Throwable throwable) {
            // Errors from createDomain end up here, after createDomain has already destroyed the
            // half-built domain.
            sendError(storeDomainMsg.getSession(), storeDomainMsg.getId(), strings[1], throwable);
        } finally {
            storeDomainMsg.setHandled();
        }
    }

    /**
     * Steps run in order: destroy the domain, delete its directory recursively, then announce the
     * deletion. The directory is resolved through getDomainDirectory, which recreates it first if
     * it is missing.
     */
    public synchronized void handle(DeleteDomainMsg deleteDomainMsg) {
        try {
            MftDomain domain = findSession(deleteDomainMsg.getDomainName());
            domain.destroy();
            // The delete runs while holding the domain object's monitor, so any code synchronizing
            // on the same domain waits until the files are gone.
            synchronized (domain) {
                FileTools.delete(getDomainDirectory(domain.getName()), true);
            }
            new AccountDeletedRequest(context, domain).execute();
        } catch (Exception exception) {
            logger.log(Level.WARNING, strings[7], exception);
        } finally {
            // Sent from finally, so the client gets OK whether or not the domain was found and
            // deleted; failures appear only in the log.
            sendOk(deleteDomainMsg.getSession(), deleteDomainMsg.getId());
            deleteDomainMsg.setHandled();
        }
    }

    public synchronized void handle(SetDomainParametersMsg setDomainParametersMsg) {
        try {
            MftDomain domain = findSession(setDomainParametersMsg.getDomainName());
            // The in-memory value is changed first. A failed write therefore leaves the domain
            // holding the new description while the file keeps the old one.
            // ResourceOperationException gets an empty error reply and any other exception gets
            // error strings[1].
            domain.setPath(setDomainParametersMsg.getNewDescription());
            writeDescriptionFile(domain.getPath(), getDomainDirectory(domain.getName()));
            sendOk(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId());
        } catch (Exception e) {
            sendError(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId(), strings[1], e);
        } finally {
            setDomainParametersMsg.setHandled();
        }
    }

    /**
     * Only ResourceOperationException becomes an empty error reply. Any other exception from the
     * lookup or start propagates to the caller, after finally has marked the message handled.
     */
    public synchronized void handle(StartDomainMsg startDomainMsg) {
        try {
            MftDomain domain = findSession(startDomainMsg.getDomainName());
            domain.start();
            sendOk(startDomainMsg.getSession(), startDomainMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(startDomainMsg.getSession(), startDomainMsg.getId());
        } finally {
            startDomainMsg.setHandled();
        }
    }

    public synchronized void handle(StopDomainMsg stopDomainMsg) {
        try {
            MftDomain domain = findSession(stopDomainMsg.getDomainName());
            domain.stop();
            sendOk(stopDomainMsg.getSession(), stopDomainMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(stopDomainMsg.getSession(), stopDomainMsg.getId());
        } finally {
            stopDomainMsg.setHandled();
        }
    }

    /**
     * Replies only after every listed domain has been started. An exception from one start skips
     * the remaining domains and the reply.
     */
    public synchronized void handle(StartDomainsMsg startDomainsMsg) {
        startAllDomains();
        sendOk(startDomainsMsg.getSession(), startDomainsMsg.getId());
        startDomainsMsg.setHandled();
    }

    public synchronized void handle(StopDomainsMsg stopDomainsMsg) {
        stopAllDomains();
        sendOk(stopDomainsMsg.getSession(), stopDomainsMsg.getId());
        stopDomainsMsg.setHandled();
    }

    /**
     * The same pattern is shared by all six service setters: find the domain, fetch candidate
     * classes through a request event, deploy the descriptors with a DomainServiceManager built
     * from those classes, fire a change event, then reply OK. The error reply uses strings[5].
     */
    public synchronized void handle(SetAuthenticationServiceMsg setAuthenticationServiceMsg) {
        try {
            MftDomain domain = findSession(setAuthenticationServiceMsg.getDomainName());
            ConfigurationEvent classProviderRequest = new ConfigurationEvent(context);
            Class[] classes = classProviderRequest.execute().getClasses();
            ServiceDescriptor[] serviceDescriptors = new ServiceDescriptor[]{setAuthenticationServiceMsg.getDescriptor()};
            DomainServiceManager parametersProvider = new DomainServiceManager(context, domain, classes);
            parametersProvider.deploy(serviceDescriptors);
            // Fired only after deploy returns normally, so listeners never hear about a descriptor
            // that failed to deploy.
            new ServiceDescriptorEvent(domain, setAuthenticationServiceMsg.getDescriptor()).fire();
            sendOk(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId());
        } catch (Throwable throwable) {
            sendError(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId(), strings[5], throwable);
        } finally {
            setAuthenticationServiceMsg.setHandled();
        }
    }

    /**
     * Same steps as the authentication setter; only the class-list request and the change event
     * differ.
     */
    public synchronized void handle(SetDatastoreServiceMsg setDatastoreServiceMsg) {
        try {
            MftDomain domain = findSession(setDatastoreServiceMsg.getDomainName());
            ClassListEvent classProviderRequest = new ClassListEvent(context);
            Class[] classes = classProviderRequest.execute().getClasses();
            ServiceDescriptor[] serviceDescriptors = new ServiceDescriptor[]{setDatastoreServiceMsg.getDescriptor()};
            DomainServiceManager parametersProvider = new DomainServiceManager(context, domain, classes);
            parametersProvider.deploy(serviceDescriptors);
            new DatastoreServiceChangedEvent(domain, setDatastoreServiceMsg.getDescriptor()).fire();
            sendOk(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId());
        } catch (Throwable throwable) {
            sendError(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId(), strings[5], throwable);
        } finally {
            setDatastoreServiceMsg.setHandled();
        }
    }

    /**
     * The log service is deployed with its single configuration, passed in an array parallel to
     * the descriptor array, index 0 to index 0.
     */
    public synchronized void handle(SetLogServiceMsg setLogServiceMsg) {
        try {
            MftDomain domain = findSession(setLogServiceMsg.getDomainName());
            ServiceClassRequest handler = new ServiceClassRequest(context);
            Class[] classes = handler.execute().getClasses();
            ServiceDescriptor[] serviceDescriptors = new ServiceDescriptor[]{setLogServiceMsg.getDescriptor()};
            Configuration[] configurations = new Configuration[]{setLogServiceMsg.getConfiguration()};
            DomainServiceManager parametersProvider = new DomainServiceManager(context, domain, classes);
            parametersProvider.deploy(serviceDescriptors, configurations);
            new LogServiceChangedEvent(domain, setLogServiceMsg.getDescriptor(), setLogServiceMsg.getConfiguration()).fire();
            sendOk(setLogServiceMsg.getSession(), setLogServiceMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(setLogServiceMsg.getSession(), setLogServiceMsg.getId());
        } catch (Throwable throwable) {
            sendError(setLogServiceMsg.getSession(), setLogServiceMsg.getId(), strings[5], throwable);
        } finally {
            setLogServiceMsg.setHandled();
        }
    }

    public synchronized void handle(SetTransportServicesMsg setTransportServicesMsg) {
        try {
            MftDomain domain = findSession(setTransportServicesMsg.getDomainName());
            // Each transport descriptor is validated before any class lookup or deploy. A
            // PermissionException from any descriptor aborts the whole update, and the catch-all
            // turns it into an error reply with strings[5].
            checkServicePermissions(setTransportServicesMsg.getDescriptors());
            ClassProvideRequest classProviderRequest = new ClassProvideRequest(context);
            Class[] classes = classProviderRequest.execute().getClasses();
            DomainServiceManager parametersProvider = new DomainServiceManager(context, domain, classes);
            // The descriptor and configuration arrays come straight from the message and are
            // passed as given.
            parametersProvider.deploy(setTransportServicesMsg.getDescriptors(), setTransportServicesMsg.getConfigurations());
            new TransportServicesChangedEvent(domain, setTransportServicesMsg.getDescriptors(), setTransportServicesMsg.getConfigurations()).fire();
            sendOk(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId());
        } catch (Throwable throwable) {
            sendError(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId(), strings[5], throwable);
        } finally {
            setTransportServicesMsg.setHandled();
        }
    }

    /**
     * Restriction services are deployed as a list and without configurations, like the
     * single-descriptor setters.
     */
    public synchronized void handle(SetRestrictionServicesMsg setRestrictionServicesMsg) {
        try {
            MftDomain domain = findSession(setRestrictionServicesMsg.getDomainName());
            RegistrationRequest classProviderRequest = new RegistrationRequest(context);
            Class[] classes = classProviderRequest.execute().getClasses();
            DomainServiceManager parametersProvider = new DomainServiceManager(context, domain, classes);
            parametersProvider.deploy(setRestrictionServicesMsg.getDescriptors());
            new RestrictionServicesChangedEvent(domain, setRestrictionServicesMsg.getDescriptors()).fire();
            sendOk(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId());
        } catch (Throwable throwable) {
            sendError(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId(), strings[5], throwable);
        } finally {
            setRestrictionServicesMsg.setHandled();
        }
    }

    /**
     * Same steps as the authentication setter, using the event-service class list and change
     * event.
     */
    public synchronized void handle(SetEventServiceMsg setEventServiceMsg) {
        try {
            MftDomain domain = findSession(setEventServiceMsg.getDomainName());
            ClassListEvent2 classProviderRequest = new ClassListEvent2(context);
            Class[] classes = classProviderRequest.execute().getClasses();
            ServiceDescriptor[] serviceDescriptors = new ServiceDescriptor[]{setEventServiceMsg.getDescriptor()};
            DomainServiceManager parametersProvider = new DomainServiceManager(context, domain, classes);
            parametersProvider.deploy(serviceDescriptors);
            new EventServiceChangedEvent(domain, setEventServiceMsg.getDescriptor()).fire();
            sendOk(setEventServiceMsg.getSession(), setEventServiceMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(setEventServiceMsg.getSession(), setEventServiceMsg.getId());
        } catch (Throwable throwable) {
            sendError(setEventServiceMsg.getSession(), setEventServiceMsg.getId(), strings[5], throwable);
        } finally {
            setEventServiceMsg.setHandled();
        }
    }

    /**
     * Same steps as the authentication setter, using the password-service class list and change
     * event.
     */
    public synchronized void handle(SetPasswordServiceMsg setPasswordServiceMsg) {
        try {
            MftDomain domain = findSession(setPasswordServiceMsg.getDomainName());
            PasswordServiceClassRequest classProviderRequest = new PasswordServiceClassRequest(context);
            Class[] classes = classProviderRequest.execute().getClasses();
            ServiceDescriptor[] serviceDescriptors = new ServiceDescriptor[]{setPasswordServiceMsg.getDescriptor()};
            DomainServiceManager parametersProvider = new DomainServiceManager(context, domain, classes);
            parametersProvider.deploy(serviceDescriptors);
            new PasswordServiceChangedEvent(domain, setPasswordServiceMsg.getDescriptor()).fire();
            sendOk(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId());
        } catch (ResourceOperationException e) {
            sendEmptyError(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId());
        } catch (Throwable throwable) {
            sendError(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId(), strings[5], throwable);
        } finally {
            setPasswordServiceMsg.setHandled();
        }
    }

    /**
     * This handler has no try block. setHandled runs only after a successful send, and an
     * exception from the request or send propagates to the caller.
     */
    public synchronized void handle(GetDefaultConfigurationsMsg getDefaultConfigurationsMsg) {
        ConfigurationRequest event = new ConfigurationRequest(context).execute();
        DefaultConfigurationsMsg configurationsMsg = new DefaultConfigurationsMsg(getDefaultConfigurationsMsg.getSession(), getDefaultConfigurationsMsg.getId(), event.getConfigurations());
        configurationsMsg.send();
        getDefaultConfigurationsMsg.setHandled();
    }

    public String toString() {
        // Fixed text from the string table, the same for every instance.
        return strings[34];
    }

    /**
     * Accepts an existing directory or creates the full path with mkdirs. If the path exists as a
     * regular file, isDirectory is false and mkdirs fails, so the IOException is thrown.
     */
    private void ensureBaseDirectory() throws IOException {
        if (domainsDirectory.isDirectory()) {
            return;
        }
        if (domainsDirectory.mkdirs()) {
            return;
        }

        throw new IOException(strings[9] + domainsDirectory.getAbsolutePath());
    }

    /**
     * Binds this instance in the application-wide context, as opposed to the per-session bindings
     * made in handle(RequestEvent). It runs once, from the constructor.
     */
    private void bindServiceClasses() {
        context.bind(contextBoundClass1 == null ? (contextBoundClass1 = loadClass(strings[30])) : contextBoundClass1, this);
        context.bind(contextBoundClass2 == null ? (contextBoundClass2 = loadClass(strings[32])) : contextBoundClass2, this);
        context.bind(contextBoundClass3 == null ? (contextBoundClass3 = loadClass(strings[31])) : contextBoundClass3, this);
        context.bind(contextBoundClass4 == null ? (contextBoundClass4 = loadClass(strings[28])) : contextBoundClass4, this);
        context.bind(contextBoundClass5 == null ? (contextBoundClass5 = loadClass(strings[29])) : contextBoundClass5, this);
    }

    /**
     * Rejects any name whose canonical parent is not the canonical base directory. Example with
     * base /srv/domains: the name ../etc resolves to /srv/etc, whose parent /srv differs, so the
     * call throws; the name a/b has parent /srv/domains/a and is rejected too, while the name east
     * yields /srv/domains/east.
     */
    private File getDomainDirectory(String domainName) throws IOException {
        File dDir = new File(domainsDirectory, domainName);
        File canonicalParent = dDir.getCanonicalFile().getParentFile();
        if (canonicalParent == null || !canonicalParent.equals(domainsDirectory.getCanonicalFile())) {
            throw new IOException(strings[8]);
        }
        if (dDir.isDirectory()) {
            return dDir;
        } else {
            // mkdir creates only the last level, which is enough because the check above proved
            // the parent is the base directory. A mkdir failure reuses the same exception message
            // as the path check.
            if (dDir.mkdir()) {
                return dDir;
            } else {
                throw new IOException(strings[8]);
            }
        }
    }

    /**
     * Returns true only when the file existed and every descriptor was created. On a failure,
     * domains created before it are kept, the error is logged and false makes the caller also scan
     * directories.
     */
    private boolean importLegacyDomains() {
        if (!legacyDomainsFile.exists()) {
            return false;
        }

        DomainStore domainStore = new DomainStore(legacyDomainsFile);
        try {
            DomainDescriptor[] descriptors = domainStore.load();
            for (int i = 0; i < descriptors.length; i++) {
                // Passing true merges the default services into each imported domain, unlike
                // domains stored by a client.
                createDomain(descriptors[i], true);
            }
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[3], throwable);
            return false;
        } finally {
            // Runs in finally, so the file is renamed by appending strings[4] on success and on
            // failure alike. The boolean result of renameTo is ignored.
            legacyDomainsFile.renameTo(new File(legacyDomainsFile.getAbsolutePath() + strings[4]));
        }
        return true;
    }

    /**
     * Loads the candidate directories one after another; loadDomain logs its own failures, so one
     * bad directory does not stop the others.
     */
    private void loadDomainDirectories() {
        File[] dirs = listDomainDirectories();
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            loadDomain(dir);
        }

    }

    private File[] listDomainDirectories() {
        try {
            // Only subdirectories are kept by the directory filter; loose files in the base
            // directory are ignored.
            return domainsDirectory.listFiles(new FileTools.DirectoryFilter());
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[33], e);
            // An exception while listing is logged and treated as having no domains.
            return new File[0];
        }
    }

    /**
     * Rebuilds one domain from its directory. Any exception after the domain object exists is
     * logged and the domain is destroyed, so a partly loaded domain does not stay registered.
     */
    private void loadDomain(File dir) {
        MftDomain domain = null;
        try {
            String description = readDescriptionFile(dir);

            // The domain name is taken from the directory name and the description from the file
            // inside it. A missing or unreadable description file fails before any domain object
            // exists, so there is nothing to destroy.
            domain = new MftDomain(context, dir.getName(), description);

            BindingEvent bindingEvent = new BindingEvent(context, domain);
            bindingEvent.execute();

            CountRequest countRequest = new CountRequest(context);
            countRequest.execute();

            // Services come from the domain's reported status, merged with the defaults the same
            // way as in the domain listing.
            ServiceDescriptor[] descriptors = withDefaultServices(new ServiceStatusEvent(domain).execute().getServiceDescriptors());

            ServiceCreateRequest configurationRequest = new ServiceCreateRequest(context, domain);
            Configuration[] configurations = configurationRequest.fire().getConfigurations();

            // One ServiceRequest per descriptor, each given the full configuration array.
            for (int i = 0; i < descriptors.length; i++) {
                ServiceDescriptor descriptor = descriptors[i];
                try {
                    // A PermissionDeniedResult for one service is logged at INFO with the
                    // descriptor and skipped, so the remaining services are still created.
                    ServiceRequest createRequest = new ServiceRequest(context, domain, descriptor, configurations, true);
                    createRequest.ensureHandled();
                } catch (PermissionDeniedResult e) {
                    logger.log(Level.INFO, strings[11] + descriptor);
                }
            }

            AccountAddedEvent accountAddedEvent = new AccountAddedEvent(context, domain);
            accountAddedEvent.execute();
        } catch (Exception exception) {
            logger.log(Level.WARNING, strings[10], exception);
            if (domain != null) {
                domain.destroy();
            }
        }
    }


    /**
     * Copies the input into a new list, so the caller's array is not modified. For each default in
     * array order, a finder built from that default's class searches the list, and the default is
     * appended only when nothing is found. Given an empty array, the result is the three defaults
     * in array order.
     */
    private ServiceDescriptor[] withDefaultServices(ServiceDescriptor[] statusDescriptors) {
        List all = new ArrayList(Arrays.asList(statusDescriptors));
        for (int i = 0; i < defaultServiceDescriptors.length; i++) {
            ServiceDescriptor defaultDescriptor = defaultServiceDescriptors[i];
            Finder finder = new Finder(new ClassEqualityCriterion(defaultDescriptor.getClass()));
            Object found = finder.find(all);
            if (found == null) {
                all.add(defaultDescriptor);
            }
        }
        // The typed target array makes toArray return a ServiceDescriptor array rather than an
        // Object array.
        return (ServiceDescriptor[]) all.toArray(new ServiceDescriptor[all.size()]);
    }

    /**
     * Builds and registers a new domain from a descriptor. If any step after binding throws, the
     * domain is destroyed and the original exception is rethrown to the caller.
     */
    private void createDomain(DomainDescriptor descriptor, boolean addDefaultServices) throws Exception {
        MftDomain domain = new MftDomain(context, descriptor.getName(), descriptor.getDescription());
        BindingEvent bindingEvent = new BindingEvent(context, domain);
        // Binding runs before the try block, so an exception here propagates without destroy being
        // called.
        bindingEvent.execute();
        try {
            CountRequest countRequest = new CountRequest(context);
            countRequest.execute();

            // Creates the domain directory, or rejects the name, before the description is written
            // into it.
            File dir = getDomainDirectory(domain.getName());
            writeDescriptionFile(domain.getPath(), dir);

            ServiceDescriptor[] serviceDescriptors = descriptor.getServiceDescriptors();
            if (addDefaultServices) {
                serviceDescriptors = withDefaultServices(serviceDescriptors);
            }
            DomainServiceInstaller providerRequest = new DomainServiceInstaller(context, domain);
            // The descriptor's configurations are passed both here and to the session bind request
            // below.
            providerRequest.install(serviceDescriptors, descriptor.getConfigurations());

            // Dispatched only after the services are installed, and the account-added event
            // follows only if this dispatch succeeds.
            SessionBindRequest sessionBindRequest = new SessionBindRequest(context, domain, descriptor.getConfigurations());
            sessionBindRequest.dispatch();

            AccountAddedEvent accountAddedEvent = new AccountAddedEvent(context, domain);
            accountAddedEvent.execute();

        } catch (Exception ex) {
            // Undoes the binding above before rethrowing. The domain directory and description
            // file, if already written, are left on disk.
            domain.destroy();
            throw ex;
        }
    }

    /**
     * Overwrites the description file in the given directory using the shared file name and
     * encoding.
     */
    private void writeDescriptionFile(String content, File dir) throws IOException {
        File destFile = new File(dir, descriptorFileName);
        IOTools.writeFile(destFile, content, fileEncoding);
    }

    /**
     * Counterpart of writeDescriptionFile, so a description is read back with the same file name
     * and encoding it was written with.
     */
    private String readDescriptionFile(File dir) throws IOException {
        return IOTools.readFile(new File(dir, descriptorFileName), fileEncoding);
    }

    /**
     * Starts domains in listing order with no per-domain error handling; an exception stops the
     * loop.
     */
    private void startAllDomains() {
        MftDomain[] domains = listSessions();
        for (int i = 0; i < domains.length; i++) {
            MftDomain domain = domains[i];
            domain.start();
        }
    }

    /**
     * Mirrors startAllDomains for stop, with the same ordering and the same lack of per-domain
     * error handling.
     */
    private void stopAllDomains() {
        MftDomain[] domains = listSessions();
        for (int i = 0; i < domains.length; i++) {
            MftDomain domain = domains[i];
            domain.stop();
        }
    }

    /**
     * Runs one port validation request per descriptor in order. The first descriptor whose request
     * throws ends the loop, and the exception propagates to the caller.
     */
    private void checkServicePermissions(ServiceDescriptor[] descriptors) throws PermissionException {
        for (int i = 0; i < descriptors.length; i++) {
            PortValidationRequest event = new PortValidationRequest(context, descriptors[i]);
            event.execute();
        }
    }

    /**
     * Produces one descriptor per component at the same index, each obtained by dispatching an
     * event for that component.
     */
    private ServiceDescriptor[] toServiceDescriptors(AbstractMftComponent[] components) throws HandleException {
        ServiceDescriptor[] descriptors = new ServiceDescriptor[components.length];
        for (int i = 0; i < components.length; i++) {
            AbstractMftComponent component = components[i];

            descriptors[i] = new ServiceDescriptorEvent2(context, component).dispatch().getDescriptor();
        }
        return descriptors;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError with the original as its
     * cause. The failure is an Error, so handlers that catch only Exception do not catch it.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * Changes only strings of exactly one character, XORing that character with 107. Any other
     * length is returned unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 107;
        }
        return result;
    }

    /**
     * Works on the passed array in place, since out and in are the same array. Each character is
     * XORed with a mask chosen by its position modulo 5: 43, 17, 116, 80, 107. For example, index
     * 6 gives 6 % 5 = 1 and mask 17. For a one-character input, the 107 from toScrambledChars and
     * the 43 here together give an XOR of 64.
     */
    private static String unscrambleString(char[] in) {
        char[] out = in;
        int mask;
        char ch;
        for (int i = 0, len = out.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 80;
                    break;
                default:
                    mask = 107;
                    break;
            }
            ch = out[i];
            out[i] = (char) (ch ^ mask);
        }
        // intern makes equal results share one String instance.
        return new String(out).intern();
    }
}
