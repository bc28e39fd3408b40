/*
 * Turns changes on the local server into management requests and sends them through a separate
 * CommonEventContext to a manager client, which the constructor connects. start() sends the web,
 * email, login-string and certificate settings, clears the domains the manager reports, and then
 * publishes every domain in the catalog with its groups and accounts through the queued sender.
 * bindEvents() creates the FailoverSyncTaskRunner and registers the server-wide handlers, and
 * domain handlers are bound per domain. Every later event becomes a single request through
 * taskRunner, which exists only once bindEvents has run. destroy() removes the bindings, shuts
 * down both senders and closes the client connection.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.DomainCatalog;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedListener;
import com.elrorio.inet.mft.datastore.AccountListRequest;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedListener;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedListener;
import com.elrorio.inet.mft.datastore.GroupListRequest;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedListener;
import com.elrorio.inet.mft.management.DeleteAccountRequest;
import com.elrorio.inet.mft.management.ApplyEmailServiceConfiguration;
import com.elrorio.inet.mft.management.ApplyLoginResources;
import com.elrorio.inet.mft.management.ApplyWebConfigRequest;
import com.elrorio.inet.mft.management.ConnectionRequest;
import com.elrorio.inet.mft.management.CreateAccountTask;
import com.elrorio.inet.mft.management.DeleteAccountTemplateTask;
import com.elrorio.inet.mft.management.DeleteGroupTask;
import com.elrorio.inet.mft.management.DirectoryMonitorOperation;
import com.elrorio.inet.mft.management.DomainOperation;
import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.GroupTask;
import com.elrorio.inet.mft.management.IPAccessRulesTask;
import com.elrorio.inet.mft.management.KeyStoreSaveTask;
import com.elrorio.inet.mft.management.ManagementRequest;
import com.elrorio.inet.mft.management.NamedTargetTask;
import com.elrorio.inet.mft.management.ResourceDescriptorRequest;
import com.elrorio.inet.mft.management.ResourceTarget;
import com.elrorio.inet.mft.management.ServerTask;
import com.elrorio.inet.mft.management.ServiceDescriptorTask;
import com.elrorio.inet.mft.management.ServiceReportTask;
import com.elrorio.inet.mft.management.ServiceTask;
import com.elrorio.inet.mft.management.UpdateAccountRequest;
import com.elrorio.inet.mft.management.UpdateServicesRequest;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.client.ConnectRequestEvent;
import com.elrorio.inet.mft.management.client.ManagerClient;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedListener;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesListener;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

class ServerEventBridge implements Destroyable, WebResourcesUpdater.Handler, ConfigurationBroadcaster.Handler, StatusEventHandler, StringsUpdatedEvent.Handler, ConfigEventHandler2, AccountAddedEvent.Handler, DomainListener, AccountUpdatedListener, AccountDeletedListener, GroupUpdatedListener, GroupDeletedListener, IPAccessRulesListener, ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler, DirectoryMonitorUpdatedListener, DirectoryMonitorDeletedListener, DomainSettingUpdatedEvent.Handler, TriggerUpdatedEvent.Handler, TriggerDeletedEvent.Handler, RestrictionServicesChangedEvent.Handler, TransportServicesChangedEvent.Handler, ContactUpdatedEvent.Handler, ContactDeletedEvent.Handler {

    /**
     * Server-side context. The configuration queries, the domain catalog and the server-wide
     * handler bindings all use it, and the task runner is built on it.
     */
    private final EventContext eventContext;

    /**
     * Sender for the initial load done by start(). destroy() shuts it down.
     */
    private final QueuedRequestSender requestQueue;

    /**
     * Context each bridge creates for itself. Every management request, the client start and the
     * session lookup in stopClient go through it, which ties them to the client started in the
     * constructor.
     */
    private final EventContext commonContext;

    /**
     * Rewrites host values in web configurations and service descriptors before they are sent.
     */
    private final HostOverride hostOverride;

    private final Logger logger;

    /**
     * Null until bindEvents runs. The null check there makes binding happen once, and destroy()
     * skips the runner if it was never created.
     */
    private FailoverSyncTaskRunner taskRunner;

    /**
     * Names looked up by position: index 0 is the logger name, 28 is the warning text, 21 to 27
     * are the server-wide event classes and 1 to 20 are the per-domain event classes.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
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
     * Only eventContext is null-checked here. startClient runs last, after every final field is
     * set, so a failed connect makes construction throw.
     */
    public ServerEventBridge(EventContext eventContext, String clientHost, String clientPort, ManagerConfiguration managerConfiguration, String hostOverride) throws Exception {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        requestQueue = new QueuedRequestSender();
        this.commonContext = new CommonEventContext();
        this.hostOverride = new HostOverride(hostOverride);
        logger = Logger.getLogger(STRINGS[0]);
        startClient(clientHost, clientPort, managerConfiguration);
    }

    /**
     * Handlers are removed first so that no new event reaches the runner while it shuts down. The
     * client connection is closed last, after both senders are gone.
     */
    public synchronized void destroy() {
        unbindEvents();
        requestQueue.destroy();

        if (taskRunner != null) {
            taskRunner.destroy();
        }

        stopClient();
    }

    /**
     * Each of the four loads queries eventContext and queues one request, and then every domain is
     * published. Any failure is wrapped in ServerException, and requests already submitted at that
     * point stay submitted.
     */
    public synchronized void start(boolean runServerTerm, boolean rebuild) throws ServerException {
        try {
            loadWebConfiguration();
            loadEmailConfiguration();
            loadStrings();
            loadCertificates();

            publishAll(requestQueue, runServerTerm, rebuild);
        } catch (Exception e) {
            throw new ServerException(e);
        }
    }

    /**
     * Builds a new WebConfiguration from the event's configuration and applies the same host
     * override and HTTP/HTTPS disabling as loadWebConfiguration, so live updates match the initial
     * load.
     */
    public void handle(WebResourcesUpdater event) {
        WebConfiguration web = new WebConfiguration(event.getConfiguration());
        hostOverride.applyHostToWeb(web);
        web.setHttpEnabled(false);
        web.setHttpsEnabled(false);

        taskRunner.process(new ApplyWebConfigRequest(commonContext, web, event.getResources(), event.getLogoData()));
    }

    public void emailServiceConfigurationChanged(ConfigurationBroadcaster event) {
        taskRunner.process(new ApplyEmailServiceConfiguration(commonContext, event.getConfiguration(), event.getProperties()));
    }

    public void handleStatusEvent(KeyStoreEvent event) {
        taskRunner.process(new KeyStoreSaveTask(commonContext, event.getCertificateMap(), event.getPublicKeyMap(), event.getKeyPairMap(), event.getKeyStoreSettings()));
    }

    public void onDomainEvent(StringsUpdatedEvent event) {
        taskRunner.process(new ApplyLoginResources(commonContext, event.getStrings()));
    }

    // A newly created domain gets the same handlers as the domains bound at start.
    public void handle(BindingEvent event) {
        bindDomainEvents(event.getDomain());
    }

    /**
     * Republishes the whole domain (descriptor, groups and all accounts) through taskRunner with
     * runServerTerm false, so no NamedTargetTask is sent. Failures are logged at WARNING and not
     * thrown back to the event source.
     */
    public void onAccountAdded(AccountAddedEvent event) {
        try {
            publishDomain(event.getDomain(), taskRunner, false);
        } catch (Exception e) {
            logger.log(Level.WARNING, STRINGS[28], e);
        }
    }

    /**
     * Unbinds first so the destroyed domain sends no further events, then sends the same
     * ServiceTask that removeExistingDomains uses to drop a domain by name.
     */
    public void handle(DomainDestroyedEvent domainDestroyedEvent) {
        unbindDomainEvents(domainDestroyedEvent.getDomain());
        taskRunner.process(new ServiceTask(commonContext, domainDestroyedEvent.getDomain().getName()));
    }

    /**
     * This handler and the ones that follow each map one event to one request, carrying the domain
     * name and the event's payload, submitted through taskRunner.
     */
    public void onAccountUpdated(AccountUpdatedEvent ie) {
        taskRunner.process(new UpdateAccountRequest(commonContext, ie.getDomainName(), ie.getAccount()));
    }

    public void onAccountDeleted(AccountDeletedEvent ie) {
        taskRunner.process(new DeleteAccountRequest(commonContext, ie.getDomainName(), ie.getLogin()));
    }

    public void onGroupUpdated(GroupUpdatedEvent ge) {
        taskRunner.process(new GroupTask(commonContext, ge.getDomainName(), ge.getGroup()));
    }

    public void onGroupDeleted(GroupDeletedEvent ge) {
        taskRunner.process(new DeleteGroupTask(commonContext, ge.getDomainName(), ge.getGroupName()));
    }

    public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent ipAccessRulesUpdatedEvent) {
        taskRunner.process(new IPAccessRulesTask(commonContext, ipAccessRulesUpdatedEvent.getDomainName(), ipAccessRulesUpdatedEvent.getRules()));
    }

    public void handle(ReverseProxyUpdatedEvent reverseProxyUpdatedEvent) {
        taskRunner.process(new ResourceDescriptorRequest(commonContext, reverseProxyUpdatedEvent.getDomainName(), reverseProxyUpdatedEvent.getReverseProxy()));
    }

    public void handle(ReverseProxyDeletedEvent reverseProxyDeletedEvent) {
        taskRunner.process(new ConnectionRequest(commonContext, reverseProxyDeletedEvent.getDomainName(), reverseProxyDeletedEvent.getReverseProxyName()));
    }

    public void handleUpdated(DirectoryMonitorUpdatedEvent directoryMonitorUpdatedEvent) {
        taskRunner.process(new DirectoryMonitorOperation(commonContext, directoryMonitorUpdatedEvent.getDomainName(), directoryMonitorUpdatedEvent.getMonitor()));
    }

    public void onDirectoryMonitorDeleted(DirectoryMonitorDeletedEvent directoryMonitorDeletedEvent) {
        taskRunner.process(new ServerTask(commonContext, directoryMonitorDeletedEvent.getDomainName(), directoryMonitorDeletedEvent.getMonitorName()));
    }

    public void onDomainEvent(DomainSettingUpdatedEvent event) {
        taskRunner.process(new ResourceTarget(commonContext, event.getDomainName(), event.getSettingValue()));
    }

    public void onDomainEvent(TriggerUpdatedEvent event) {
        taskRunner.process(new ServiceReportTask(commonContext, event.getDomainName(), event.getTrigger()));
    }

    public void onDomainEvent(TriggerDeletedEvent event) {
        taskRunner.process(new ManagementRequest(commonContext, event.getDomainName(), event.getTriggerName()));
    }

    public void onServicesChanged(RestrictionServicesChangedEvent event) {
        taskRunner.process(new ServiceDescriptorTask(commonContext, event.getDomain().getName(), event.getDescriptors()));
    }

    /**
     * The host override rewrites the descriptor array in place before it is sent, as
     * toServiceDescriptors does. Restriction service changes above are sent without it.
     */
    public void onServicesChanged(TransportServicesChangedEvent event) {
        ServiceDescriptor[] serviceDescriptors = event.getDescriptors();
        hostOverride.applyHostToAll(serviceDescriptors);
        taskRunner.process(new UpdateServicesRequest(commonContext, event.getDomain().getName(), serviceDescriptors, event.getConfigurations()));
    }

    public void onDomainEvent(ContactUpdatedEvent event) {
        taskRunner.process(new CreateAccountTask(commonContext, event.getDomainName(), event.getContact()));
    }

    public void onDomainEvent(ContactDeletedEvent event) {
        taskRunner.process(new DeleteAccountTemplateTask(commonContext, event.getDomainName(), event.getContactName()));
    }

    /**
     * The runner is created before any binding so that the first delivered event finds it. Seven
     * server-wide event classes are bound here; the per-domain classes are bound through
     * bindDomainEvents.
     */
    public synchronized void bindEvents() {
        if (taskRunner != null) return;

        taskRunner = new FailoverSyncTaskRunner(eventContext);

        eventContext.bind(loadClass(STRINGS[27]), this);
        eventContext.bind(loadClass(STRINGS[25]), this);
        eventContext.bind(loadClass(STRINGS[22]), this);
        eventContext.bind(loadClass(STRINGS[23]), this);
        eventContext.bind(loadClass(STRINGS[21]), this);
        eventContext.bind(loadClass(STRINGS[24]), this);
        eventContext.bind(loadClass(STRINGS[26]), this);
    }

    /**
     * Mirrors bindEvents, then unbinds the domain handlers from every domain in a freshly loaded
     * catalog, including domains that were never bound.
     */
    private void unbindEvents() {
        eventContext.unbind(loadClass(STRINGS[27]), this);
        eventContext.unbind(loadClass(STRINGS[25]), this);
        eventContext.unbind(loadClass(STRINGS[22]), this);
        eventContext.unbind(loadClass(STRINGS[23]), this);
        eventContext.unbind(loadClass(STRINGS[21]), this);
        eventContext.unbind(loadClass(STRINGS[24]), this);
        eventContext.unbind(loadClass(STRINGS[26]), this);

        MftDomain[] domains = new DomainCatalog(eventContext).load().getDomains();
        for (int i = 0; i < domains.length; i++) {
            unbindDomainEvents(domains[i]);
        }
    }

    /**
     * Registers this bridge for twenty event classes. unbindDomainEvents must list the same
     * indexes, or handlers stay attached after a domain is dropped.
     */
    private void bindDomainEvents(MftDomain domain) {
        domain.bind(loadClass(STRINGS[14]), this);
        domain.bind(loadClass(STRINGS[18]), this);
        domain.bind(loadClass(STRINGS[20]), this);
        domain.bind(loadClass(STRINGS[9]), this);
        domain.bind(loadClass(STRINGS[13]), this);
        domain.bind(loadClass(STRINGS[15]), this);
        domain.bind(loadClass(STRINGS[7]), this);
        domain.bind(loadClass(STRINGS[6]), this);
        domain.bind(loadClass(STRINGS[1]), this);
        domain.bind(loadClass(STRINGS[3]), this);
        domain.bind(loadClass(STRINGS[5]), this);
        domain.bind(loadClass(STRINGS[4]), this);
        domain.bind(loadClass(STRINGS[10]), this);
        domain.bind(loadClass(STRINGS[19]), this);
        domain.bind(loadClass(STRINGS[16]), this);
        domain.bind(loadClass(STRINGS[8]), this);
        domain.bind(loadClass(STRINGS[11]), this);
        domain.bind(loadClass(STRINGS[12]), this);
        domain.bind(loadClass(STRINGS[2]), this);
        domain.bind(loadClass(STRINGS[17]), this);
    }

    private void unbindDomainEvents(MftDomain domain) {
        domain.unbind(loadClass(STRINGS[14]), this);
        domain.unbind(loadClass(STRINGS[18]), this);
        domain.unbind(loadClass(STRINGS[20]), this);
        domain.unbind(loadClass(STRINGS[9]), this);
        domain.unbind(loadClass(STRINGS[13]), this);
        domain.unbind(loadClass(STRINGS[15]), this);
        domain.unbind(loadClass(STRINGS[7]), this);
        domain.unbind(loadClass(STRINGS[6]), this);
        domain.unbind(loadClass(STRINGS[1]), this);
        domain.unbind(loadClass(STRINGS[3]), this);
        domain.unbind(loadClass(STRINGS[5]), this);
        domain.unbind(loadClass(STRINGS[4]), this);
        domain.unbind(loadClass(STRINGS[10]), this);
        domain.unbind(loadClass(STRINGS[19]), this);
        domain.unbind(loadClass(STRINGS[16]), this);
        domain.unbind(loadClass(STRINGS[8]), this);
        domain.unbind(loadClass(STRINGS[11]), this);
        domain.unbind(loadClass(STRINGS[12]), this);
        domain.unbind(loadClass(STRINGS[2]), this);
        domain.unbind(loadClass(STRINGS[17]), this);
    }

    /**
     * Applies the same host override and HTTP/HTTPS disabling as the live handler, but sends
     * through requestQueue because taskRunner may not exist yet.
     */
    private void loadWebConfiguration() throws Exception {
        ConfigurationResponder event = new ConfigurationResponder(eventContext).fire();
        WebConfiguration web = new WebConfiguration(event.getSettings());
        hostOverride.applyHostToWeb(web);
        web.setHttpEnabled(false);
        web.setHttpsEnabled(false);

        requestQueue.process(new ApplyWebConfigRequest(commonContext, web, event.getResources(), event.getLogoData()));
    }

    private void loadEmailConfiguration() throws Exception {
        EmailServiceConfigurationEvent event = new EmailServiceConfigurationEvent(eventContext).dispatch();
        requestQueue.process(new ApplyEmailServiceConfiguration(commonContext, event.getConfiguration(), event.getProperties()));
    }

    private void loadStrings() throws Exception {
        String[] string = new StringsRequest(eventContext).fire().getStrings();
        requestQueue.process(new ApplyLoginResources(commonContext, string));
    }

    private void loadCertificates() throws Exception {
        CertificateMapEvent event = new CertificateMapEvent(eventContext).fire();
        requestQueue.process(new KeyStoreSaveTask(commonContext, event.getCertificateMap(), event.getPublicKeyMap(), event.getKeyPairMap(), event.getKeyStore()));
    }

    /**
     * aff is requestQueue when called from start. Existing domains are removed before the catalog
     * is published. rebuild only controls binding: with three domains and rebuild true there are
     * three publishes and three bindDomainEvents calls, while with false the domains are published
     * but not bound.
     */
    private void publishAll(TaskSubmitter aff, boolean runServerTerm, boolean rebuild) throws Exception {
        removeExistingDomains();

        MftDomain[] domains = new DomainCatalog(eventContext).load().getDomains();
        for (int i = 0; i < domains.length; i++) {
            publishDomain(domains[i], aff, runServerTerm);

            if (rebuild) bindDomainEvents(domains[i]);
        }
    }

    /**
     * The descriptor list is read only after process returns. Each listed domain then gets a
     * ServiceTask that removes it by name.
     */
    private void removeExistingDomains() throws Exception {
        GetDomainsTask listRequest = new GetDomainsTask(commonContext);
        requestQueue.process(listRequest);

        DomainDescriptor[] dds = listRequest.getDescriptors();
        for (int i = 0; i < dds.length; i++) {
            requestQueue.process(new ServiceTask(commonContext, dds[i].getName()));
        }
    }

    /**
     * The descriptor combines name and path, the configurations returned by ServiceCreateRequest,
     * and the host-adjusted service descriptors. The domain request goes first, then groups, then
     * accounts. NamedTargetTask is added only when runServerTerm is true and the domain is
     * started, so a stopped domain gets none.
     */
    private void publishDomain(MftDomain domain, TaskSubmitter aff, boolean runServerTerm) throws Exception {
        DomainDescriptor descriptor = new DomainDescriptor(domain.getName(), domain.getPath());

        ServiceCreateRequest config = new ServiceCreateRequest(eventContext, domain).fire();
        descriptor.setConfigurations(config.getConfigurations());
        descriptor.setServiceDescriptors(toServiceDescriptors(domain));

        aff.process(new DomainOperation(commonContext, descriptor));

        publishGroups(domain, aff);
        publishAccounts(domain, aff);

        if (runServerTerm && domain.isStarted())
            aff.process(new NamedTargetTask(commonContext, domain.getName()));
    }

    /**
     * Host values are applied to each descriptor in place, and the same array is returned.
     */
    private ServiceDescriptor[] toServiceDescriptors(MftDomain domain) throws Exception {
        ServiceDescriptor[] descriptors = new ServiceStatusEvent(domain).execute().getServiceDescriptors();

        for (int i = 0; i < descriptors.length; i++) {
            hostOverride.applyHost(descriptors[i]);
        }

        return descriptors;
    }

    /**
     * One UpdateAccountRequest per account, the same request type onAccountUpdated sends, so the
     * receiver sees initial accounts and later updates the same way.
     */
    private void publishAccounts(MftDomain domain, TaskSubmitter aff) throws Exception {
        Account[] accounts = new AccountListRequest(domain).execute().getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            aff.process(new UpdateAccountRequest(commonContext, domain.getName(), accounts[i]));
        }
    }

    /**
     * One GroupTask per group, matching the request onGroupUpdated sends.
     */
    private void publishGroups(MftDomain domain, TaskSubmitter aff) throws Exception {
        Group[] groups = new GroupListRequest(domain).execute().getGroups();
        for (int i = 0; i < groups.length; i++) {
            aff.process(new GroupTask(commonContext, domain.getName(), groups[i]));
        }
    }

    /**
     * The ManagerClient is not kept in a field. stopClient reaches the connection afterwards
     * through a ClientSession query on commonContext.
     */
    private void startClient(String clientHost, String clientPort, ManagerConfiguration config) throws Exception {
        new ManagerClient(commonContext, clientHost, clientPort, config);
        new ConnectRequestEvent(commonContext).fire();
    }

    /**
     * Any failure in finding or closing the connection is ignored, so destroy() always completes.
     */
    private void stopClient() {
        try {
            new ClientSession(commonContext).fire().getConnection().close();
        } catch (Exception ignored) {
        }
    }

    // Resolves a handler type from its class name; a missing class is reported as NoClassDefFoundError.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is XORed with 0x2e before decode; longer input is returned
     * unchanged.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Removes the repeating five-character XOR mask from a stored string.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position: index 7 gives 7 % 5 = 2 and key 51, and positions 1 and
            // 4 in each cycle share 46.
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
