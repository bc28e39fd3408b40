package com.elrorio.inet.mft.management.server;







import com.elrorio.inet.mft.security.IPAccessRulesListener;
import com.elrorio.inet.mft.datastore.GroupDeletedListener;
import com.elrorio.inet.mft.datastore.GroupUpdatedListener;
import com.elrorio.inet.mft.datastore.AccountDeletedListener;
import com.elrorio.inet.mft.datastore.AccountUpdatedListener;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.DomainsRequest;
import com.elrorio.inet.mft.datastore.AccountsRequest;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupsRequest;
import com.elrorio.inet.mft.management.AddDomainRequest;
import com.elrorio.inet.mft.management.ApplyModulesRequest;
import com.elrorio.inet.mft.management.DeleteAccountRequest;
import com.elrorio.inet.mft.management.DeleteContactRequest;
import com.elrorio.inet.mft.management.DeleteDirectoryMonitorRequest;
import com.elrorio.inet.mft.management.DeleteGroupRequest;
import com.elrorio.inet.mft.management.DeleteReverseProxyRequest;
import com.elrorio.inet.mft.management.DeleteTriggerRequest;
import com.elrorio.inet.mft.management.ListDomainsRequest;
import com.elrorio.inet.mft.management.RemoveDomainRequest;
import com.elrorio.inet.mft.management.StartDomainRequest;
import com.elrorio.inet.mft.management.UpdateAccountRequest;
import com.elrorio.inet.mft.management.UpdateContactRequest;
import com.elrorio.inet.mft.management.UpdateDirectoryMonitorRequest;
import com.elrorio.inet.mft.management.UpdateDomainSettingRequest;
import com.elrorio.inet.mft.management.UpdateGroupRequest;
import com.elrorio.inet.mft.management.UpdateIPAccessRulesRequest;
import com.elrorio.inet.mft.management.UpdateReverseProxyRequest;
import com.elrorio.inet.mft.management.UpdateServicesRequest;
import com.elrorio.inet.mft.management.UpdateTriggerRequest;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.client.ConnectRequestEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;

import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.inet.mft.datastore.AccountDeletedHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedHandler;
import com.elrorio.inet.mft.datastore.GroupDeletedHandler;
import com.elrorio.inet.mft.datastore.GroupUpdatedHandler;
import com.elrorio.inet.mft.management.ApplyCertificatesRequest;
import com.elrorio.inet.mft.management.ApplyEmailConfigRequest;
import com.elrorio.inet.mft.management.ApplyStringsRequest;
import com.elrorio.inet.mft.management.ApplyWebConfigRequest;
import com.elrorio.inet.mft.management.client.ManagerClient;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedListener;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

class ServerEventBridge implements Destroyable, ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler, DirectoryMonitorUpdatedListener, DirectoryMonitorDeletedListener, DomainListener, AccountUpdatedListener, AccountDeletedListener, GroupUpdatedListener, GroupDeletedListener, IPAccessRulesListener {

    private final EventContext eventContext;

    private final QueuedRequestSender requestQueue;

    private final EventContext commonContext;

    private final HostOverride hostOverride;

    private final Logger logger;

    private ContextRequestSender taskRunner;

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

    public ServerEventBridge(EventContext eventContext, String clientHost, String clientPort, ManagerConfiguration managerConfiguration, String hostOverride) throws Exception {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        requestQueue = new QueuedRequestSender();
        this.commonContext = new CommonEventContext();
        this.hostOverride = new HostOverride(hostOverride);
        logger = Logger.getLogger(STRINGS[0]);
        startClient(clientHost, clientPort, managerConfiguration);
    }

    public synchronized void destroy() {
        unbindEvents();
        requestQueue.destroy();

        if (taskRunner != null) {
            taskRunner.destroy();
        }

        stopClient();
    }

    public synchronized void start(boolean runServerTerm, boolean rebuild) throws StartupException {
        try {
            loadWebConfiguration();
            loadEmailConfiguration();
            loadStrings();
            loadCertificates();

            publishAll(requestQueue, runServerTerm, rebuild);
        } catch (Exception e) {
            throw new StartupException(e);
        }
    }

    public void handle(WebConfigurationUpdatedEvent event) {
        WebConfiguration web = new WebConfiguration(event.getConfiguration());
        hostOverride.applyHostToWeb(web);
        web.setHttpEnabled(false);
        web.setHttpsEnabled(false);

        taskRunner.send(new ApplyWebConfigRequest(commonContext, web, event.getKeyAlias(), event.getKeyPassword()));
    }

    public void onConfigurationBroadcast(EmailConfigurationUpdatedEvent event) {
        taskRunner.send(new ApplyEmailConfigRequest(commonContext, event.getConfiguration(), event.getTemplates()));
    }

    public void onKeyStoreEvent(CertificatesUpdatedEvent event) {
        taskRunner.send(new ApplyCertificatesRequest(commonContext, event.getCertificateMap(), event.getPublicKeyMap(), event.getKeyPairMap(), event.getKeyStore()));
    }

    public void onDomainEvent(StringsUpdatedEvent event) {
        taskRunner.send(new ApplyStringsRequest(commonContext, event.getStrings()));
    }

    // A newly created domain gets the same handlers as the domains bound at start.
    public void handle(DomainCreatedEvent event) {
        bindDomainEvents(event.getDomain());
    }

    public void onAccountAdded(DomainRegisteredEvent event) {
        try {
            publishDomain(event.getDomain(), taskRunner, false);
        } catch (Exception e) {
            logger.log(Level.WARNING, STRINGS[28], e);
        }
    }

    public void handle(DomainDestroyedEvent domainDestroyedEvent) {
        unbindDomainEvents(domainDestroyedEvent.getDomain());
        taskRunner.send(new RemoveDomainRequest(commonContext, domainDestroyedEvent.getDomain().getName()));
    }

    public void onAccountUpdated(AccountUpdatedEvent ie) {
        taskRunner.send(new UpdateAccountRequest(commonContext, ie.getDomainName(), ie.getAccount()));
    }

    public void onAccountDeleted(AccountDeletedEvent ie) {
        taskRunner.send(new DeleteAccountRequest(commonContext, ie.getDomainName(), ie.getLogin()));
    }

    public void onGroupUpdated(GroupUpdatedEvent ge) {
        taskRunner.send(new UpdateGroupRequest(commonContext, ge.getDomainName(), ge.getGroup()));
    }

    public void onGroupDeleted(GroupDeletedEvent ge) {
        taskRunner.send(new DeleteGroupRequest(commonContext, ge.getDomainName(), ge.getGroupName()));
    }

    public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent ipAccessRulesUpdatedEvent) {
        taskRunner.send(new UpdateIPAccessRulesRequest(commonContext, ipAccessRulesUpdatedEvent.getDomainName(), ipAccessRulesUpdatedEvent.getRules()));
    }

    public void handle(ReverseProxyUpdatedEvent reverseProxyUpdatedEvent) {
        taskRunner.send(new UpdateReverseProxyRequest(commonContext, reverseProxyUpdatedEvent.getDomainName(), reverseProxyUpdatedEvent.getReverseProxy()));
    }

    public void handle(ReverseProxyDeletedEvent reverseProxyDeletedEvent) {
        taskRunner.send(new DeleteReverseProxyRequest(commonContext, reverseProxyDeletedEvent.getDomainName(), reverseProxyDeletedEvent.getReverseProxyName()));
    }

    public void handleUpdated(DirectoryMonitorUpdatedEvent directoryMonitorUpdatedEvent) {
        taskRunner.send(new UpdateDirectoryMonitorRequest(commonContext, directoryMonitorUpdatedEvent.getDomainName(), directoryMonitorUpdatedEvent.getMonitor()));
    }

    public void onDirectoryMonitorDeleted(DirectoryMonitorDeletedEvent directoryMonitorDeletedEvent) {
        taskRunner.send(new DeleteDirectoryMonitorRequest(commonContext, directoryMonitorDeletedEvent.getDomainName(), directoryMonitorDeletedEvent.getMonitorName()));
    }

    public void onDomainEvent(DomainSettingUpdatedEvent event) {
        taskRunner.send(new UpdateDomainSettingRequest(commonContext, event.getDomainName(), event.getSettingName(), event.getSettingValue()));
    }

    public void onDomainEvent(TriggerUpdatedEvent event) {
        taskRunner.send(new UpdateTriggerRequest(commonContext, event.getDomainName(), event.getTrigger()));
    }

    public void onDomainEvent(TriggerDeletedEvent event) {
        taskRunner.send(new DeleteTriggerRequest(commonContext, event.getDomainName(), event.getTriggerName()));
    }

    public void onDomainEvent(ModulesUpdatedEvent event) {
        taskRunner.send(new ApplyModulesRequest(commonContext, event.getDomainName(), event.getModules()));
    }

    public void onDomainEvent(ServicesUpdatedEvent event) {
        ServiceDescriptor[] serviceDescriptors = event.getServices();
        hostOverride.applyHostToAll(serviceDescriptors);
        taskRunner.send(new UpdateServicesRequest(commonContext, event.getDomainName(), serviceDescriptors, event.getOptions()));
    }

    public void onDomainEvent(ContactUpdatedEvent event) {
        taskRunner.send(new UpdateContactRequest(commonContext, event.getDomainName(), event.getContact()));
    }

    public void onDomainEvent(ContactDeletedEvent event) {
        taskRunner.send(new DeleteContactRequest(commonContext, event.getDomainName(), event.getContactName()));
    }

    public synchronized void bindEvents() {
        if (taskRunner != null) return;

        taskRunner = new ContextRequestSender(eventContext);

        eventContext.bind(loadClass(STRINGS[27]), this);
        eventContext.bind(loadClass(STRINGS[25]), this);
        eventContext.bind(loadClass(STRINGS[22]), this);
        eventContext.bind(loadClass(STRINGS[23]), this);
        eventContext.bind(loadClass(STRINGS[21]), this);
        eventContext.bind(loadClass(STRINGS[24]), this);
        eventContext.bind(loadClass(STRINGS[26]), this);
    }

    private void unbindEvents() {
        eventContext.unbind(loadClass(STRINGS[27]), this);
        eventContext.unbind(loadClass(STRINGS[25]), this);
        eventContext.unbind(loadClass(STRINGS[22]), this);
        eventContext.unbind(loadClass(STRINGS[23]), this);
        eventContext.unbind(loadClass(STRINGS[21]), this);
        eventContext.unbind(loadClass(STRINGS[24]), this);
        eventContext.unbind(loadClass(STRINGS[26]), this);

        MftDomain[] domains = new DomainsRequest(eventContext).fire().getDomains();
        for (int i = 0; i < domains.length; i++) {
            unbindDomainEvents(domains[i]);
        }
    }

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

    private void loadWebConfiguration() throws RequestFailedException {
        WebConfigurationRequest event = new WebConfigurationRequest(eventContext).fire();
        WebConfiguration web = new WebConfiguration(event.getConfiguration());
        hostOverride.applyHostToWeb(web);
        web.setHttpEnabled(false);
        web.setHttpsEnabled(false);

        requestQueue.send(new ApplyWebConfigRequest(commonContext, web, event.getKeyAlias(), event.getKeyPassword()));
    }

    private void loadEmailConfiguration() throws RequestFailedException {
        EmailConfigurationRequest event = new EmailConfigurationRequest(eventContext).dispatch();
        requestQueue.send(new ApplyEmailConfigRequest(commonContext, event.getConfiguration(), event.getTemplates()));
    }

    private void loadStrings() throws RequestFailedException {
        String[] string = new StringsRequest(eventContext).fire().getStrings();
        requestQueue.send(new ApplyStringsRequest(commonContext, string));
    }

    private void loadCertificates() throws RequestFailedException {
        CertificatesRequest event = new CertificatesRequest(eventContext).fire();
        requestQueue.send(new ApplyCertificatesRequest(commonContext, event.getCertificateMap(), event.getPublicKeyMap(), event.getKeyPairMap(), event.getKeyStore()));
    }

    private void publishAll(RequestSender aff, boolean runServerTerm, boolean rebuild) throws Exception {
        removeExistingDomains();

        MftDomain[] domains = new DomainsRequest(eventContext).fire().getDomains();
        for (int i = 0; i < domains.length; i++) {
            publishDomain(domains[i], aff, runServerTerm);

            if (rebuild) bindDomainEvents(domains[i]);
        }
    }

    private void removeExistingDomains() throws Exception {
        ListDomainsRequest listRequest = new ListDomainsRequest(commonContext);
        requestQueue.send(listRequest);

        DomainDescriptor[] dds = listRequest.getDescriptors();
        for (int i = 0; i < dds.length; i++) {
            requestQueue.send(new RemoveDomainRequest(commonContext, dds[i].getName()));
        }
    }

    private void publishDomain(MftDomain domain, RequestSender aff, boolean runServerTerm) throws Exception {
        DomainDescriptor descriptor = new DomainDescriptor(domain.getName(), domain.getPath());

        DomainConfigurationsRequest config = new DomainConfigurationsRequest(domain.getEnclosedContext(), domain).fire();
        descriptor.setConfigurations(config.getConfigurations());
        descriptor.setServiceDescriptors(toServiceDescriptors(domain.getServices()));

        aff.send(new AddDomainRequest(commonContext, descriptor));

        publishGroups(domain, aff);
        publishAccounts(domain, aff);

        if (runServerTerm && domain.isEnabled())
            aff.send(new StartDomainRequest(commonContext, domain.getName()));
    }

    private ServiceDescriptor[] toServiceDescriptors(DomainService[] components) throws HandleException {
        ServiceDescriptor[] descriptors = new ServiceDescriptor[components.length];

        for (int i = 0; i < components.length; i++) {
            descriptors[i] = new ServiceDescriptorRequest(components[i].getContext().getEnclosedContext(), components[i]).dispatch().getDescriptor();
            hostOverride.applyHost(descriptors[i]);
        }

        return descriptors;
    }

    private void publishAccounts(MftDomain domain, RequestSender aff) throws Exception {
        Account[] accounts = new AccountsRequest(domain).fire().getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            aff.send(new UpdateAccountRequest(commonContext, domain.getName(), accounts[i]));
        }
    }

    private void publishGroups(MftDomain domain, RequestSender aff) throws Exception {
        Group[] groups = new GroupsRequest(domain).fire().getGroups();
        for (int i = 0; i < groups.length; i++) {
            aff.send(new UpdateGroupRequest(commonContext, domain.getName(), groups[i]));
        }
    }

    private void startClient(String clientHost, String clientPort, ManagerConfiguration config) throws Exception {
        new ManagerClient(commonContext, clientHost, clientPort, config);
        new ConnectRequestEvent(commonContext).fire();
    }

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
        return new String(chars).intern();
    }
}
