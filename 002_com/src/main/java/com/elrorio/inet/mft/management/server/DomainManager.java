package com.elrorio.inet.mft.management.server;

import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;

import com.elrorio.inet.BindableHandler;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.common.DomainServiceLookup;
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
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.regex.DirectoryRegexFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class DomainManager extends AbstractManagerHandler implements InitApplicationRequest.Handler,
        StartApplicationRequest.Handler, ApplicationDisposedEvent.Handler, DomainEventListener,
        BindableHandler, GetDomainsMsg.Handler, StoreDomainMsg.Handler, DeleteDomainMsg.Handler,
        SetDomainParametersMsg.Handler, StartDomainMsg.Handler, StopDomainMsg.Handler,
        StartDomainsMsg.Handler, StopDomainsMsg.Handler, SetAuthenticationServiceMsg.Handler,
        SetDatastoreServiceMsg.Handler, SetLogServiceMsg.Handler, SetSyslogServiceMsg.Handler,
        SetTransportServicesMsg.Handler, SetRestrictionServicesMsg.Handler,
        SetEventServiceMsg.Handler, SetPasswordServiceMsg.Handler, GetDefaultConfigurationsMsg.Handler {

    private static final String descriptionFileName;
    private static final String descriptionCharset;
    private static final ManagerMsgAssembler[] messageAssemblers;
    private static final ServiceDescriptor[] defaultServiceDescriptors;

    private final File domainsDirectory;
    private final File legacyDomainsFile;
    static Class initRequestClassK;
    static Class initRequestClassL;
    static Class initRequestClassM;
    static Class initRequestClassN;
    static Class initRequestClassO;
    static Class initRequestClassP;
    static Class initRequestClassQ;
    static Class initRequestClassR;
    static Class initRequestClassS;
    static Class initRequestClassT;
    static Class initRequestClassU;
    static Class initRequestClassV;
    static Class initRequestClassW;
    static Class initRequestClassX;
    static Class initRequestClassY;
    static Class initRequestClassZ;
    static Class initRequestClassAA;
    static Class syslogServiceClass;
    static Class eventClassC;
    static Class eventClassD;
    static Class eventClassE;
    static Class eventClassF;
    static Class eventClassG;
    private static final String[] messages;

    public DomainManager(final EventContext eventContext, final String domainsPath,
                         final String legacyDomainsPath) throws IOException {
        super(eventContext);
        domainsDirectory = new File(domainsPath);
        legacyDomainsFile = new File(legacyDomainsPath);
        ensureDirectory();
        logger.log(Level.INFO, messages[35]);
        registerEventHandlers();
    }

    public synchronized void handle(final InitApplicationRequest initApplicationRequest) {
        if (!importLegacyDomains()) {
            loadDomainDirectories();
        }
    }

    public synchronized void handle(final StartApplicationRequest startApplicationRequest) {
        startAllDomains();
    }

    public synchronized void handle(final ApplicationDisposedEvent applicationDisposedEvent) {
        stopAllDomains();
    }

    public synchronized void handleDomainRequest(final DomainRequest domainRequest) {
        final MftDomain domain = domainRequest.getDomain();
        try {
            domainRequest.setDirectory(domainDirectory(domain.getName()));
        } catch (Throwable t) {
            logger.log(Level.WARNING, messages[30], t);
        }
    }

    public void handle(final MessageEvent messageEvent) {
        final boolean bl = DomainDescriptorStore.earlyExit;
        final Session session = messageEvent.getSession();
        session.bind((initRequestClassK == null) ? (initRequestClassK = classForName(messages[16])) : initRequestClassK, this);
        session.bind((initRequestClassL == null) ? (initRequestClassL = classForName(messages[10])) : initRequestClassL, this);
        session.bind((initRequestClassM == null) ? (initRequestClassM = classForName(messages[22])) : initRequestClassM, this);
        session.bind((initRequestClassN == null) ? (initRequestClassN = classForName(messages[11])) : initRequestClassN, this);
        session.bind((initRequestClassO == null) ? (initRequestClassO = classForName(messages[15])) : initRequestClassO, this);
        session.bind((initRequestClassP == null) ? (initRequestClassP = classForName(messages[9])) : initRequestClassP, this);
        session.bind((initRequestClassQ == null) ? (initRequestClassQ = classForName(messages[20])) : initRequestClassQ, this);
        session.bind((initRequestClassR == null) ? (initRequestClassR = classForName(messages[17])) : initRequestClassR, this);
        session.bind((initRequestClassS == null) ? (initRequestClassS = classForName(messages[12])) : initRequestClassS, this);
        session.bind((initRequestClassT == null) ? (initRequestClassT = classForName(messages[7])) : initRequestClassT, this);
        session.bind((initRequestClassU == null) ? (initRequestClassU = classForName(messages[18])) : initRequestClassU, this);
        session.bind((initRequestClassV == null) ? (initRequestClassV = classForName(messages[23])) : initRequestClassV, this);
        session.bind((initRequestClassW == null) ? (initRequestClassW = classForName(messages[8])) : initRequestClassW, this);
        session.bind((initRequestClassX == null) ? (initRequestClassX = classForName(messages[19])) : initRequestClassX, this);
        session.bind((initRequestClassY == null) ? (initRequestClassY = classForName(messages[14])) : initRequestClassY, this);
        session.bind((initRequestClassZ == null) ? (initRequestClassZ = classForName(messages[21])) : initRequestClassZ, this);
        session.bind((initRequestClassAA == null) ? (initRequestClassAA = classForName(messages[13])) : initRequestClassAA, this);
        this.registerAssemblers(session, DomainManager.messageAssemblers);
        if (bl) {
            Event.flag = !Event.flag;
        }
    }

    public synchronized void handle(final GetDomainsMsg getDomainsMsg) {
        final boolean bl = DomainDescriptorStore.earlyExit;
        try {
            final MftDomain domains[] = this.listServers();
            final DomainDescriptor domainDescriptors[] = new DomainDescriptor[domains.length];
            for (int i = 0; i < domains.length; i++) {
                final MftDomain domain = domains[i];
                domainDescriptors[i] = new DomainDescriptor(domain.getName(), domain.getDescription());
                final Configuration[] configs = new ConfigQuery(this.eventContext, domain).execute().getConfigurations();
                domainDescriptors[i].setConfigurations(configs);
                final ServiceDescriptor[] serviceDescriptors = this.toServiceDescriptors(new DomainServiceLookup(domain).load().getServices());
                domainDescriptors[i].setServiceDescriptors(serviceDescriptors);
                if (bl) {
                    break;
                }
            }
            (new DomainsMsg(getDomainsMsg.getSession(), getDomainsMsg.getId(), domainDescriptors)).send();
        } catch (Throwable t) {
            logger.log(Level.WARNING, messages[29], t);
            this.sendThrowableError(getDomainsMsg.getSession(), getDomainsMsg.getId(), "", t);
        } finally {
            getDomainsMsg.setHandled();
        }
    }

    public synchronized void handle(final StoreDomainMsg storeDomainMsg) {
        try {
            final DomainDescriptor domainDescriptor = storeDomainMsg.getDescriptor();
            if (new DomainLookup(this.eventContext, domainDescriptor.getName()).execute().getDomain() == null) {
                this.storeDomain(domainDescriptor, false);
                this.sendOk(storeDomainMsg.getSession(), storeDomainMsg.getId());
                if (!DomainDescriptorStore.earlyExit) {
                    return;
                }
            }
            this.sendError(storeDomainMsg.getSession(), storeDomainMsg.getId(), messages[2], "");
        } catch (Throwable t) {
            this.sendThrowableError(storeDomainMsg.getSession(), storeDomainMsg.getId(), messages[1], t);
        } finally {
            storeDomainMsg.setHandled();
        }
    }

    public synchronized void handle(final DeleteDomainMsg deleteDomainMsg) {
        try {
            final MftDomain domain = this.findServerByName(deleteDomainMsg.getDomainName());
            domain.destroy();
            synchronized (domain) {
                FileTools.delete(this.domainDirectory(domain.getName()), true);
            }
            (new DomainDeletedEvent(this.eventContext, domain)).fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[29], e);
        } finally {
            this.sendOk(deleteDomainMsg.getSession(), deleteDomainMsg.getId());
            deleteDomainMsg.setHandled();
        }
    }

    public synchronized void handle(final SetDomainParametersMsg setDomainParametersMsg) {
        try {
            final MftDomain domain = this.findServerByName(setDomainParametersMsg.getDomainName());
            domain.setDescription(setDomainParametersMsg.getNewDescription());
            this.writeDescription(domain.getDescription(), this.domainDirectory(domain.getName()));
            this.sendOk(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId());
        } catch (Exception e) {
            this.sendThrowableError(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId(), messages[1], e);
        } finally {
            setDomainParametersMsg.setHandled();
        }
    }

    public synchronized void handle(final StartDomainMsg startDomainMsg) {
        try {
            this.findServerByName(startDomainMsg.getDomainName()).start();
            this.sendOk(startDomainMsg.getSession(), startDomainMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(startDomainMsg.getSession(), startDomainMsg.getId());
        } finally {
            startDomainMsg.setHandled();
        }
    }

    public synchronized void handle(final StopDomainMsg stopDomainMsg) {
        try {
            this.findServerByName(stopDomainMsg.getDomainName()).stop();
            this.sendOk(stopDomainMsg.getSession(), stopDomainMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(stopDomainMsg.getSession(), stopDomainMsg.getId());
        } finally {
            stopDomainMsg.setHandled();
        }
    }

    public synchronized void handle(final StartDomainsMsg startDomainsMsg) {
        this.startAllDomains();
        this.sendOk(startDomainsMsg.getSession(), startDomainsMsg.getId());
        startDomainsMsg.setHandled();
    }

    public synchronized void handle(final StopDomainsMsg stopDomainsMsg) {
        this.stopAllDomains();
        this.sendOk(stopDomainsMsg.getSession(), stopDomainsMsg.getId());
        stopDomainsMsg.setHandled();
    }

    public synchronized void handle(final SetAuthenticationServiceMsg setAuthenticationServiceMsg) {
        try {
            final MftDomain server = this.findServerByName(setAuthenticationServiceMsg.getDomainName());
            final Class[] serviceClasses = new ServiceDescriptorRegistry(this.eventContext).load().getClasses();
            final ServiceDescriptor[] serviceDescriptors = {setAuthenticationServiceMsg.getDescriptor()};
            (new ServiceDeployer(this.eventContext, server, serviceClasses)).deploy(serviceDescriptors);
            (new AuthenticationServiceChangedEvent(server, setAuthenticationServiceMsg.getDescriptor())).fire();
            this.sendOk(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId());
        } catch (Throwable t2) {
            this.sendThrowableError(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId(), messages[5], t2);
        } finally {
            setAuthenticationServiceMsg.setHandled();
        }
    }

    public synchronized void handle(final SetDatastoreServiceMsg setDatastoreServiceMsg) {
        try {
            final MftDomain server = this.findServerByName(setDatastoreServiceMsg.getDomainName());
            final Class[] serviceClasses = new DatastoreServiceLoader(this.eventContext).load().getClasses();
            final ServiceDescriptor[] serviceDescriptors = {setDatastoreServiceMsg.getDescriptor()};
            new ServiceDeployer(this.eventContext, server, serviceClasses).deploy(serviceDescriptors);
            (new DatastoreServiceChangedEvent(server, setDatastoreServiceMsg.getDescriptor())).fire();
            this.sendOk(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId());
        } catch (Throwable t2) {
            this.sendThrowableError(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId(), messages[5], t2);
        } finally {
            setDatastoreServiceMsg.setHandled();
        }
    }

    public synchronized void handle(final SetLogServiceMsg setLogServiceMsg) {
        try {
            final MftDomain server = this.findServerByName(setLogServiceMsg.getDomainName());
            final Class[] serviceClasses = new LogServiceLoader(this.eventContext).load().getClasses();
            final ServiceDescriptor[] serviceDescriptors = {setLogServiceMsg.getDescriptor()};
            final Configuration[] configurations = {setLogServiceMsg.getConfiguration()};
            new ServiceDeployer(this.eventContext, server, serviceClasses).deploy(serviceDescriptors, configurations);
            (new LogServiceChangedEvent(server, setLogServiceMsg.getDescriptor(), setLogServiceMsg.getConfiguration())).fire();
            this.sendOk(setLogServiceMsg.getSession(), setLogServiceMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(setLogServiceMsg.getSession(), setLogServiceMsg.getId());
        } catch (Throwable t) {
            this.sendThrowableError(setLogServiceMsg.getSession(), setLogServiceMsg.getId(), messages[5], t);
        } finally {
            setLogServiceMsg.setHandled();
        }
    }

    public synchronized void handle(final SetSyslogServiceMsg setSyslogServiceMsg) {
        try {
            final MftDomain server = this.findServerByName(setSyslogServiceMsg.getDomainName());
            final Class[] serviceClasses = {(DomainManager.syslogServiceClass == null) ? (syslogServiceClass = classForName(messages[32])) : DomainManager.syslogServiceClass};
            final ServiceDescriptor[] serviceDescriptors = {setSyslogServiceMsg.getDescriptor()};
            new ServiceDeployer(this.eventContext, server, serviceClasses).deploy(serviceDescriptors);
            this.sendOk(setSyslogServiceMsg.getSession(), setSyslogServiceMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(setSyslogServiceMsg.getSession(), setSyslogServiceMsg.getId());
        } catch (Throwable t) {
            this.sendThrowableError(setSyslogServiceMsg.getSession(), setSyslogServiceMsg.getId(), messages[5], t);
        } finally {
            setSyslogServiceMsg.setHandled();
        }
    }

    public synchronized void handle(final SetTransportServicesMsg setTransportServicesMsg) {
        try {
            final MftDomain server = this.findServerByName(setTransportServicesMsg.getDomainName());
            this.checkServicePermissions(setTransportServicesMsg.getDescriptors());
            final Class[] transportServiceClasses = new ReadRequest(this.eventContext).load().getClasses();
            new ServiceDeployer(this.eventContext, server, transportServiceClasses).deploy(setTransportServicesMsg.getDescriptors(), setTransportServicesMsg.getConfigurations());
            (new TransportServicesChangedEvent(server, setTransportServicesMsg.getDescriptors(), setTransportServicesMsg.getConfigurations())).fire();
            this.sendOk(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId());
        } catch (Throwable t) {
            this.sendThrowableError(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId(), messages[5], t);
        } finally {
            setTransportServicesMsg.setHandled();
        }
    }

    public synchronized void handle(final SetRestrictionServicesMsg setRestrictionServicesMsg) {
        try {
            final MftDomain server = this.findServerByName(setRestrictionServicesMsg.getDomainName());
            final Class[] serviceFlowHandlerClasses = new ServiceStartRequest(this.eventContext).load().getClasses();
            new ServiceDeployer(this.eventContext, server, serviceFlowHandlerClasses).deploy(setRestrictionServicesMsg.getDescriptors());
            (new RestrictionServicesChangedEvent(server, setRestrictionServicesMsg.getDescriptors())).fire();
            this.sendOk(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId());
        } catch (Throwable t) {
            this.sendThrowableError(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId(), messages[5], t);
        } finally {
            setRestrictionServicesMsg.setHandled();
        }
    }

    public synchronized void handle(final SetEventServiceMsg setEventServiceMsg) {
        try {
            final MftDomain server = this.findServerByName(setEventServiceMsg.getDomainName());
            final Class[] serviceFlowHandlerClasses = new EventServiceLoader(this.eventContext).load().getClasses();
            final ServiceDescriptor[] serviceDescriptors = {setEventServiceMsg.getDescriptor()};
            new ServiceDeployer(this.eventContext, server, serviceFlowHandlerClasses).deploy(serviceDescriptors);
            (new EventServiceChangedEvent(server, setEventServiceMsg.getDescriptor())).fire();
            this.sendOk(setEventServiceMsg.getSession(), setEventServiceMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(setEventServiceMsg.getSession(), setEventServiceMsg.getId());
        } catch (Throwable t) {
            this.sendThrowableError(setEventServiceMsg.getSession(), setEventServiceMsg.getId(), messages[5], t);
        } finally {
            setEventServiceMsg.setHandled();
        }
    }

    public synchronized void handle(final SetPasswordServiceMsg setPasswordServiceMsg) {
        try {
            final MftDomain domain = this.findServerByName(setPasswordServiceMsg.getDomainName());
            final Class[] serviceFlowHandlerClasses = new PasswordServiceLoader(this.eventContext).load().getClasses();
            final ServiceDescriptor[] serviceDescriptors = {setPasswordServiceMsg.getDescriptor()};
            new ServiceDeployer(this.eventContext, domain, serviceFlowHandlerClasses).deploy(serviceDescriptors);
            (new PasswordServiceChangedEvent(domain, setPasswordServiceMsg.getDescriptor())).fire();
            this.sendOk(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId());
        } catch (DomainNotFoundException e) {
            this.sendEmptyError(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId());
        } catch (Throwable t) {
            this.sendThrowableError(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId(), messages[5], t);
        } finally {
            setPasswordServiceMsg.setHandled();
        }
    }

    public synchronized void handle(final GetDefaultConfigurationsMsg getDefaultConfigurationsMsg) {
            final ConfigRequest configRequest = new ConfigRequest(this.eventContext).load();
            (new DefaultConfigurationsMsg(getDefaultConfigurationsMsg.getSession(), getDefaultConfigurationsMsg.getId(), configRequest.getDefaultConfigurations())).send();
            getDefaultConfigurationsMsg.setHandled();
    }

    public String toString() {
        return messages[6];
    }

    private void ensureDirectory() throws IOException {
        if (this.domainsDirectory.isDirectory()) return;
        if (domainsDirectory.mkdirs()) return;
        throw new IOException(messages[0].concat(this.domainsDirectory.getAbsolutePath()));
    }

    private void registerEventHandlers() {
        this.eventContext.bind((DomainManager.eventClassC == null) ? (eventClassC = classForName(messages[24])) : eventClassC, this);
        this.eventContext.bind((DomainManager.eventClassD == null) ? (eventClassD = classForName(messages[26])) : eventClassD, this);
        this.eventContext.bind((DomainManager.eventClassE == null) ? (eventClassE = classForName(messages[25])) : eventClassE, this);
        this.eventContext.bind((DomainManager.eventClassF == null) ? (eventClassF = classForName(messages[27])) : eventClassF, this);
        this.eventContext.bind((DomainManager.eventClassG == null) ? (eventClassG = classForName(messages[28])) : eventClassG, this);
    }

    private File domainDirectory(final String str) throws IOException {
        final File file = new File(this.domainsDirectory, str);
        final String basePath = this.domainsDirectory.getCanonicalPath();
        final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(basePrefix)) throw new IOException(messages[36]);
        if (file.isDirectory()) return file;
        if (file.mkdir()) return file;
        throw new IOException(messages[36]);
    }

    private boolean importLegacyDomains() {
        final boolean bl = DomainDescriptorStore.earlyExit;
        if (!this.legacyDomainsFile.exists())
            return false;
        final DomainDescriptorStore domainDescriptors = new DomainDescriptorStore(this.legacyDomainsFile);
        try {
            final DomainDescriptor aDomainDescriptor[] = domainDescriptors.load();
            for (int i = 0; i < aDomainDescriptor.length; i++) {
                this.storeDomain(aDomainDescriptor[i], true);
                if (bl)
                    break;
            }
            return true;
        } catch (Throwable t) {
            logger.log(Level.WARNING, messages[34], t);
            return false;
        } finally {
            this.legacyDomainsFile.renameTo(new File(this.legacyDomainsFile.getAbsolutePath().concat(messages[33])));
        }
    }

    private void loadDomainDirectories() {
        final boolean bl = DomainDescriptorStore.earlyExit;
        final File directories[] = this.listDomainDirectories();
        for (int i = 0; i < directories.length; i++) {
            this.loadDomain(directories[i]);
            if (bl)
                break;
        }
    }

    private File[] listDomainDirectories() {
        try {
            return domainsDirectory.listFiles(new DirectoryRegexFilter());
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[31], e);
            return new File[0];
        }
    }

    private void loadDomain(final File file) {
        final boolean bl = DomainDescriptorStore.earlyExit;
        MftDomain domain = null;
        try {
            final String description = this.readDescription(file);
            domain = new MftDomain(this.eventContext, file.getName(), description);
            (new EventBindingRequest(this.eventContext, domain)).fire();
            (new DomainStoreInitializer(this.eventContext)).initialize();
            final ServiceDescriptor[] serviceDescriptors = this.withDefaultServices(new GetServiceEvent(this.eventContext, domain)
                    .execute().getServices());
            final Configuration[] configurations = (new ConfigQuery(this.eventContext, domain)).execute().getConfigurations();
            for (int i = 0; i < serviceDescriptors.length; i++) {
                final ServiceDescriptor serviceDescriptor = serviceDescriptors[i];
                try {
                    (new ServiceRequest(this.eventContext, domain, serviceDescriptor, configurations, true)).execute();
                } catch (PermissionDeniedResponse e) {
                    logger.log(Level.INFO, messages[4] + serviceDescriptor);
                }
                if (bl)
                    break;
            }
            (new DomainStarter(this.eventContext, domain)).start();
        } catch (Exception e2) {
            logger.log(Level.WARNING, messages[3], e2);
            if (domain != null) {
                domain.destroy();
            }
        }
    }

    // Appends each default service whose class is not already present
    private ServiceDescriptor[] withDefaultServices(final ServiceDescriptor[] array) {
        final boolean bl = DomainDescriptorStore.earlyExit;
        final List list = new ArrayList(Arrays.asList(array));
        for (int i = 0; i < DomainManager.defaultServiceDescriptors.length; i++) {
            if (new ObjectFinder(new ClassEqualityCriterion(DomainManager.defaultServiceDescriptors[i]
                    .getClass())).find(list) == null) {
                list.add(DomainManager.defaultServiceDescriptors[i]);
            }
            if (bl)
                break;
        }
        return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
    }

    private void storeDomain(final DomainDescriptor domainDescriptor, final boolean b) throws Exception {
        final MftDomain domain = new MftDomain(this.eventContext, domainDescriptor.getName(),
                domainDescriptor.getDescription());
        (new EventBindingRequest(this.eventContext, domain)).fire();
        try {
            (new DomainStoreInitializer(this.eventContext)).initialize();
            final File domainDirectory = this.domainDirectory(domain.getName());
            this.writeDescription(domain.getDescription(), domainDirectory);
            ServiceDescriptor[] array = domainDescriptor.getServiceDescriptors();
            if (b) {
                array = this.withDefaultServices(array);
            }
            new ServiceConfigurationWriter(this.eventContext, domain).write(array, domainDescriptor.getConfigurations());
            final DomainConfigurationWriter domainConfigurationWriter = new DomainConfigurationWriter(this.eventContext, domain, domainDescriptor.getConfigurations());
            domainConfigurationWriter.write();
            final DomainStarter domainStarter = new DomainStarter(this.eventContext, domain);
            domainStarter.start();
        } catch (Exception ex) {
            domain.destroy();
            throw ex;
        }
    }

    private void writeDescription(final String description, final File file) throws IOException {
        IOTools.writeFile(new File(file, DomainManager.descriptionFileName), description, DomainManager.descriptionCharset);
    }

    private String readDescription(final File file) throws IOException {
        return IOTools.readFile(new File(file, DomainManager.descriptionFileName), DomainManager.descriptionCharset);
    }

    private void startAllDomains() {
        final boolean bl = DomainDescriptorStore.earlyExit;
        final MftDomain domains[] = this.listServers();
        for (int i = 0; i < domains.length; i++) {
            domains[i].start();
            if (bl)
                break;
        }
    }

    private void stopAllDomains() {
        final boolean bl = DomainDescriptorStore.earlyExit;
        final MftDomain domains[] = this.listServers();
        for (int i = 0; i < domains.length; i++) {
            domains[i].stop();
            if (bl)
                break;
        }
    }

    private void checkServicePermissions(final ServiceDescriptor[] array) throws PermissionException {
        final boolean bl = DomainDescriptorStore.earlyExit;
        for (int i = 0; i < array.length; i++) {
            new ServicePermissionChecker(this.eventContext, array[i]).check();
            if (bl)
                break;
        }
    }

    private ServiceDescriptor[] toServiceDescriptors(final AbstractMftComponent[] array) throws HandleException {
        final boolean bl = DomainDescriptorStore.earlyExit;
        final ServiceDescriptor[] array2 = new ServiceDescriptor[array.length];
        for (int i = 0; i < array.length; i++) {
            final AbstractMftComponent abstractDomainService = array[i];
            array2[i] = new ServiceDescriptorRequest(this.eventContext, abstractDomainService).execute().getDescriptor();
                if (bl) break;
        }
        return array2;
    }

    // Resolves a class by name for the cached class fields
    static Class classForName(final String paramString) {
        try {
            return Class.forName(paramString);
        } catch (ClassNotFoundException noclassdeffounderror1) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(noclassdeffounderror1);
        }
    }

    static {
        String[] strings = new String[37];
        descriptionFileName = decodeChars(toXorChars(""));
        descriptionCharset = decodeChars(toXorChars(""));
        strings[0] = decodeChars(toXorChars(""));
        strings[1] = decodeChars(toXorChars(""));
        strings[2] = decodeChars(toXorChars(""));
        strings[3] = decodeChars(toXorChars(""));
        strings[4] = decodeChars(toXorChars(""));
        strings[5] = decodeChars(toXorChars(""));
        strings[6] = decodeChars(toXorChars(""));
        strings[7] = decodeChars(toXorChars(""));
        strings[8] = decodeChars(toXorChars(""));
        strings[9] = decodeChars(toXorChars(""));
        strings[10] = decodeChars(toXorChars(""));
        strings[11] = decodeChars(toXorChars(""));
        strings[12] = decodeChars(toXorChars(""));
        strings[13] = decodeChars(toXorChars(""));
        strings[14] = decodeChars(toXorChars(""));
        strings[15] = decodeChars(toXorChars(""));
        strings[16] = decodeChars(toXorChars(""));
        strings[17] = decodeChars(toXorChars(""));
        strings[18] = decodeChars(toXorChars(""));
        strings[19] = decodeChars(toXorChars(""));
        strings[20] = decodeChars(toXorChars(""));
        strings[21] = decodeChars(toXorChars(""));
        strings[22] = decodeChars(toXorChars(""));
        strings[23] = decodeChars(toXorChars(""));
        strings[24] = decodeChars(toXorChars(""));
        strings[25] = decodeChars(toXorChars(""));
        strings[26] = decodeChars(toXorChars(""));
        strings[27] = decodeChars(toXorChars(""));
        strings[28] = decodeChars(toXorChars(""));
        strings[29] = decodeChars(toXorChars(""));
        strings[30] = decodeChars(toXorChars(""));
        strings[31] = decodeChars(toXorChars(""));
        strings[32] = decodeChars(toXorChars(""));
        strings[33] = decodeChars(toXorChars(""));
        strings[34] = decodeChars(toXorChars(""));
        strings[35] = decodeChars(toXorChars(""));
        strings[36] = decodeChars(toXorChars(""));
        messages = strings;
        messageAssemblers = new ManagerMsgAssembler[]{
                new GetDomainsMsg.Assembler(),
                new DomainsMsg.Assembler(),
                new StoreDomainMsg.Assembler(),
                new DeleteDomainMsg.Assembler(),
                new SetDomainParametersMsg.Assembler(),
                new SetAuthenticationServiceMsg.Assembler(),
                new SetDatastoreServiceMsg.Assembler(),
                new SetLogServiceMsg.Assembler(),
                new SetSyslogServiceMsg.Assembler(),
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
        };
        defaultServiceDescriptors = new ServiceDescriptor[]{new StatisticsServiceDescriptor(),
                new PasswordServiceDescriptor(), new AccountTemplateServiceDescriptor()
        };
    }

    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 19 * 2);
        }
        return charArray;
    }

    private static String decodeChars(final char[] cs) {
        final int n = cs.length;
        final char[] cs2 = cs;
        for (int i = 0; n > i; i++) {
            final char[] cs3 = cs2;
            final int n2 = i;
            final char cs4 = cs3[n2];
            int n4;
            switch (i % 5) {
                case 0:
                    n4 = '9';
                    break;
                case 1:
                    n4 = '\r';
                    break;
                case 2:
                    n4 = '\u000f';
                    break;
                case 3:
                    n4 = 'n';
                    break;
                default:
                    n4 = '&';
                    break;
            }
            final char cs5 = (char) (cs4 ^ n4);
            cs3[n2] = cs5;
        }
        return (new String(cs2)).intern();
    }
}
