/*
 * Boots the file-transfer server. main registers the Bouncy Castle JCE provider, creates the base
 * and log directories, and constructs one ServerApplication, which most services, handlers and
 * workflow factories are built against as their event context. The constructor first starts a
 * transactional FileResourceManager working in baseDirectory, because many stores read an XmlFile
 * over a TransactedFileSource bound to it, most of them wrapped in Blowfish encipherment. Once
 * every component exists, it starts a daemon maintenance timer, installs a shutdown hook and fires
 * ApplicationInitEvent. start() then fires ApplicationStartedEvent and begins a once-a-second
 * clock task, and at JVM shutdown the hook fires ApplicationDestroyedEvent and then stops the file
 * manager.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BlockCipherAlgorithm;
import com.elrorio.inet.Flags;
import com.elrorio.inet.MessageFactory;
import com.elrorio.inet.NoneCipherAlgorithm;
import com.elrorio.inet.NoneCompressionAlgorithm;
import com.elrorio.inet.NoneMacAlgorithm;


import com.elrorio.inet.DhGroupExchange;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.resources.FtpResourceFactory;
import com.elrorio.inet.mft.resources.SftpResourceFactory;
import com.elrorio.inet.mft.resources.WebDavResourceFactory;
import com.elrorio.inet.mft.subsystems.SubsystemEventHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetLostPasswordService;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.FileTools;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.EmailFileMessageHandler;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.EncipheredSource;
import org.apache.commons.transaction.util.Jdk14Logger;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFile;
import com.elrorio.util.serialization.XmlFileFactory;

import java.io.IOException;
import java.security.Security;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Extends CommonEventContext so that this instance can be passed as the context argument to the
 * components built below and to the lifecycle events fired in the constructor, in start() and in
 * the shutdown hook. The constructor is private, so main is the only place an instance is created.
 */
public final class ServerApplication extends CommonEventContext {
    // Directory and file locations
    private static final String baseDirectory;
    /**
     * Blank static finals like these must each be assigned exactly once in the static initializer.
     * Adding one without an assignment there, or assigning one twice, fails compilation.
     */
    private static final String keysDirectory;
    private static final String logDirectory;
    private static final String auditLogDirectory;
    private static final String domainsDirectory;
    private static final String licenseFileName;
    private static final String settingsFileA;
    private static final String settingsFileB;
    private static final String settingsFileC;
    private static final String settingsFileD;
    private static final String webConfigFile;
    private static final String configFileName;
    private static final String legacyDomainsFile;
    private static final String accountFileA;
    private static final String accountFileB;
    private static final String failoverFileName;
    private static final String resetFileName;
    private static final String configServiceFile;
    private static final String sslKeystorePath;
    private static final String workflowFile;
    private static final String managerConfigName;

    // Service names and identifiers
    private static final String managerName;
    /**
     * managerBinding is shared: both the manager server and the failover handler receive it in the
     * constructor, so changing it affects both.
     */
    private static final String managerBinding;
    private static final String failoverServerName;
    private static final String loggerName;

    // Constant and auxiliary values
    private static final String emptyValue = "";
    private static final String blankValue = "";
    private static final String auxiliaryText;

    // Configuration file properties
    private static final String propsPrefix;
    /**
     * These four go to the PropertiesFileStore built in initWebService, in the order prefix,
     * description, category, file path, after blankValue and httpServiceName.
     */
    private static final String propsDescription;
    private static final String propsCategory;
    private static final String propsFilePath;

    // Service identifiers
    private static final String taskRunnerName;
    /**
     * Each service name becomes the second constructor argument of its handler in
     * initServiceFactories or a helper it calls. httpServiceName is also reused by initWebService
     * for the properties store.
     */
    private static final String domainSettingsServiceName;
    private static final String webServiceName;
    private static final String subsystemManagerName;
    private static final String subsystemServiceName;
    private static final String dbLogServiceName;
    private static final String fileLogServiceName;
    private static final String subsystemEventName;
    private static final String accountsServiceName;
    private static final String groupsServiceName;
    private static final String storeServiceName;
    private static final String proxyServiceName;
    private static final String dbServiceName;
    private static final String authServiceName;
    private static final String dbStoreServiceName;
    private static final String fileStoreServiceName;
    private static final String ftpServiceName;
    private static final String sftpServiceName;
    private static final String httpServiceName;
    private static final String webDavServiceName;
    private static final String eventServiceName;
    private static final String reportServiceName;
    private static final String resourceServiceName;
    private static final String accessServiceName;
    private static final String passwordServiceName;
    private static final String templateServiceName;
    private static final String bindServiceName;
    private static final String maxConnectionsName;
    private static final String maxIpName;
    private static final String maxFileDownloadName;
    private static final String maxFileUploadName;
    private static final String maxSessionDownloadsName;
    private static final String maxSessionUploadsName;
    private static final String maxDownloadsName;
    private static final String maxUploadsName;
    private static final String maxTransfersName;
    private static final String directoryMonitorName;
    private static final String statisticsName;
    private static final String passwordManagerName;
    private static final String webDavManagerName;

    // Encryption keys and IVs for various services
    private static final byte[] failoverKey;
    /**
     * Each key is used together with the IV of the same prefix. A pair goes either to
     * createBlowfishSource for one file in the constructor or to an XmlFileFactory in
     * initServiceFactories.
     */
    private static final byte[] failoverIv;
    private static final byte[] httpKey;
    private static final byte[] httpIv;
    private static final byte[] configKey;
    private static final byte[] configIv;
    private static final byte[] accountKey;
    private static final byte[] accountIv;
    private static final byte[] factoryKey;
    private static final byte[] factoryIv;
    private static final byte[] configFileKey;
    private static final byte[] configFileIv;
    private static final byte[] resetKey;
    private static final byte[] resetIv;

    // String keys
    private static final String keyForDomains;
    /**
     * Unlike the byte-array pairs, these text keys go to the two-argument createBlowfishSource for
     * the four domain settings files, with no separate IV. keyForDomains protects settingsFileA,
     * and the others match files B to D by letter.
     */
    private static final String keyForSettingsB;
    private static final String keyForSettingsC;
    private static final String keyForSettingsD;

    // Timeouts and other constants
    private static final long fileManagerStopTimeout = 5000L;
    private static final String productName;

    /**
     * Built in the static initializer from productName and messages[7]. The same instance is
     * handed to the LicenseEnforcer in initLicenseService.
     */
    private static final License license;
    /**
     * Declared as EventHandlerImpl but holding a ManagedClassRegistry. It is registered under
     * messages[7] and also given to the LicenseEnforcer, so both work on the same object.
     */
    private static final EventHandlerImpl serviceSettings;

    /**
     * Transactional file store working in baseDirectory. Every TransactedFileSource and
     * configuration file in this class is bound to it, and it stays running until the shutdown
     * hook stops it.
     */
    private final FileResourceManager fileManager;
    /**
     * Set after the file manager has started; stopFileManager uses it to report a failed stop.
     */
    private final Logger logger;
    /**
     * Assigned near the end of the constructor and read only by scheduleGcTimer, so it must be set
     * before that call or the call throws NullPointerException.
     */
    private Timer scheduler;

    /**
     * Holds indices 0 to 34. It must stay declared above the static block, which stores into it
     * and reads its entries when building license.
     */
    private static final String[] messages = new String[35];

    static {
        webDavServiceName = decodeChars(obfuscateChars(""));
        dbLogServiceName = decodeChars(obfuscateChars(""));
        httpServiceName = decodeChars(obfuscateChars(""));
        maxSessionDownloadsName = decodeChars(obfuscateChars(""));
        templateServiceName = decodeChars(obfuscateChars(""));
        settingsFileB = decodeChars(obfuscateChars(""));
        settingsFileC = decodeChars(obfuscateChars(""));
        webConfigFile = decodeChars(obfuscateChars(""));
        directoryMonitorName = decodeChars(obfuscateChars(""));
        bindServiceName = decodeChars(obfuscateChars(""));
        settingsFileD = decodeChars(obfuscateChars(""));
        reportServiceName = decodeChars(obfuscateChars(""));
        maxConnectionsName = decodeChars(obfuscateChars(""));
        settingsFileA = decodeChars(obfuscateChars(""));
        webDavManagerName = decodeChars(obfuscateChars(""));
        propsFilePath = decodeChars(obfuscateChars(""));
        auditLogDirectory = decodeChars(obfuscateChars(""));
        configFileName = decodeChars(obfuscateChars(""));
        keyForSettingsC = decodeChars(obfuscateChars(""));
        managerConfigName = decodeChars(obfuscateChars(""));
        maxSessionUploadsName = decodeChars(obfuscateChars(""));
        auxiliaryText = decodeChars(obfuscateChars(""));
        domainSettingsServiceName = decodeChars(obfuscateChars(""));
        ftpServiceName = decodeChars(obfuscateChars(""));
        licenseFileName = decodeChars(obfuscateChars(""));
        productName = decodeChars(obfuscateChars(""));
        authServiceName = decodeChars(obfuscateChars(""));
        managerName = decodeChars(obfuscateChars(""));
        subsystemServiceName = decodeChars(obfuscateChars(""));
        failoverServerName = decodeChars(obfuscateChars(""));
        accountFileA = decodeChars(obfuscateChars(""));
        fileLogServiceName = decodeChars(obfuscateChars(""));
        maxDownloadsName = decodeChars(obfuscateChars(""));
        legacyDomainsFile = decodeChars(obfuscateChars(""));
        failoverFileName = decodeChars(obfuscateChars(""));
        loggerName = decodeChars(obfuscateChars(""));
        domainsDirectory = decodeChars(obfuscateChars(""));
        proxyServiceName = decodeChars(obfuscateChars(""));
        accessServiceName = decodeChars(obfuscateChars(""));
        keyForDomains = decodeChars(obfuscateChars(""));
        resourceServiceName = decodeChars(obfuscateChars(""));
        logDirectory = decodeChars(obfuscateChars(""));
        keyForSettingsD = decodeChars(obfuscateChars(""));
        sslKeystorePath = decodeChars(obfuscateChars(""));
        accountFileB = decodeChars(obfuscateChars(""));
        keysDirectory = decodeChars(obfuscateChars(""));
        groupsServiceName = decodeChars(obfuscateChars(""));
        sftpServiceName = decodeChars(obfuscateChars(""));
        taskRunnerName = decodeChars(obfuscateChars(""));
        passwordManagerName = decodeChars(obfuscateChars(""));
        managerBinding = decodeChars(obfuscateChars(""));
        propsDescription = decodeChars(obfuscateChars(""));
        subsystemManagerName = decodeChars(obfuscateChars(""));
        dbStoreServiceName = decodeChars(obfuscateChars(""));
        configServiceFile = decodeChars(obfuscateChars(""));
        accountsServiceName = decodeChars(obfuscateChars(""));
        maxFileUploadName = decodeChars(obfuscateChars(""));
        fileStoreServiceName = decodeChars(obfuscateChars(""));
        maxFileDownloadName = decodeChars(obfuscateChars(""));
        propsCategory = decodeChars(obfuscateChars(""));
        statisticsName = decodeChars(obfuscateChars(""));
        propsPrefix = decodeChars(obfuscateChars(""));
        maxUploadsName = decodeChars(obfuscateChars(""));
        eventServiceName = decodeChars(obfuscateChars(""));
        storeServiceName = decodeChars(obfuscateChars(""));
        maxIpName = decodeChars(obfuscateChars(""));
        maxTransfersName = decodeChars(obfuscateChars(""));
        dbServiceName = decodeChars(obfuscateChars(""));
        workflowFile = decodeChars(obfuscateChars(""));
        keyForSettingsB = decodeChars(obfuscateChars(""));
        baseDirectory = decodeChars(obfuscateChars(""));
        webServiceName = decodeChars(obfuscateChars(""));
        resetFileName = decodeChars(obfuscateChars(""));
        passwordServiceName = decodeChars(obfuscateChars(""));
        subsystemEventName = decodeChars(obfuscateChars(""));
        messages[0] = decodeChars(obfuscateChars(""));
        messages[1] = decodeChars(obfuscateChars(""));
        messages[2] = decodeChars(obfuscateChars(""));
        messages[3] = decodeChars(obfuscateChars(""));
        messages[4] = decodeChars(obfuscateChars(""));
        messages[5] = decodeChars(obfuscateChars(""));
        messages[6] = decodeChars(obfuscateChars(""));
        messages[7] = decodeChars(obfuscateChars(""));
        messages[8] = decodeChars(obfuscateChars(""));
        messages[9] = decodeChars(obfuscateChars(""));
        messages[10] = decodeChars(obfuscateChars(""));
        messages[11] = decodeChars(obfuscateChars(""));
        messages[12] = decodeChars(obfuscateChars(""));
        messages[13] = decodeChars(obfuscateChars(""));
        messages[14] = decodeChars(obfuscateChars(""));
        messages[15] = decodeChars(obfuscateChars(""));
        messages[16] = decodeChars(obfuscateChars(""));
        messages[17] = decodeChars(obfuscateChars(""));
        messages[18] = decodeChars(obfuscateChars(""));
        messages[19] = decodeChars(obfuscateChars(""));
        messages[20] = decodeChars(obfuscateChars(""));
        messages[21] = decodeChars(obfuscateChars(""));
        messages[22] = decodeChars(obfuscateChars(""));
        messages[23] = decodeChars(obfuscateChars(""));
        messages[24] = decodeChars(obfuscateChars(""));
        messages[25] = decodeChars(obfuscateChars(""));
        messages[26] = decodeChars(obfuscateChars(""));
        messages[27] = decodeChars(obfuscateChars(""));
        messages[28] = decodeChars(obfuscateChars(""));
        messages[29] = decodeChars(obfuscateChars(""));
        messages[30] = decodeChars(obfuscateChars(""));
        messages[31] = decodeChars(obfuscateChars(""));
        messages[32] = decodeChars(obfuscateChars(""));
        messages[33] = decodeChars(obfuscateChars(""));
        messages[34] = decodeChars(obfuscateChars(""));

        // Runs after productName and messages[7] are set above. The same messages[7] entry is
        // passed twice here and later keys serviceSettings in the handler registry.
        license = new License(productName, messages[7], messages[7], null, null);
        // Assigned before any instance exists, so initLicenseService always finds it set.
        serviceSettings = new ManagedClassRegistry();

        // Initialize encryption keys
        failoverKey = new byte[] {};
        // Key and IV arrays are built in matching pairs. Each pair is used together for one file
        // or factory further down.
        failoverIv = new byte[] {};
        httpKey = new byte[] {};
        httpIv = new byte[] {};
        configKey = new byte[] {};
        configIv = new byte[] {};
        accountKey = new byte[] {};
        accountIv = new byte[] {};
        factoryKey = new byte[] {};
        factoryIv = new byte[] {};
        configFileKey = new byte[] {};
        configFileIv = new byte[] {};
        resetKey = new byte[] {};
        resetIv = new byte[] {};
    }

    /**
     * The provider is added before any other step so that later cryptographic code can find it.
     * Security.addProvider appends it to the end of the preference list and does nothing if a
     * provider with the same name is already installed.
     */
    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        try {
            // Directories are created first, since the file manager built in the constructor uses
            // baseDirectory as its working directory.
            createDirectories();
            // Construction wires every component and fires ApplicationInitEvent. start() then
            // fires ApplicationStartedEvent, so init always precedes started.
            new ServerApplication().start();
        } catch (Exception ex) {
            // A failure in directory creation, construction or start is logged as SEVERE with
            // messages[1] rather than rethrown, so main returns normally. Both timers use daemon
            // threads and do not by themselves keep the JVM running.
            Logger.getLogger(loggerName).log(Level.SEVERE, messages[1], ex);
        }
    }

    /**
     * Creates baseDirectory and then logDirectory. An IOException from either ends startup in
     * main's handler before any instance exists.
     */
    private static void createDirectories() throws IOException {
        FileTools.createDirectory(baseDirectory);
        FileTools.createDirectory(logDirectory);
    }

    /**
     * Order matters. The file manager starts first, then come SSL defaults, the workflow store,
     * license services, domain settings, the web service, the audit log, the domain manager and
     * the remaining enciphered stores. The timer, shutdown hook and ApplicationInitEvent come only
     * after all of these. The two account files share one key pair, while the config, failover,
     * config-service and reset stores each use their own pair.
     */
    private ServerApplication() throws Exception {
        // Built by createFileManager and started before any transacted source or configuration
        // file below is created on it.
        fileManager = createFileManager();
        fileManager.start();

        logger = Logger.getLogger(loggerName);

        // SSL Configuration
        SSLContextTools.initDefaults(sslKeystorePath);

        // Workflow storage
        EmailFileMessageHandler workflowStore = new EmailFileMessageHandler(this, new XmlFile(new TransactedFileSource(workflowFile, fileManager)));

        // License and authorization services
        initLicenseService();

        // Domain settings service
        KeystoreService dst = new KeystoreService(
            this,
            EncipheredSource.createBlowfishSource(new TransactedFileSource(settingsFileA, fileManager), keyForDomains),
            EncipheredSource.createBlowfishSource(new TransactedFileSource(settingsFileB, fileManager), keyForSettingsB),
            EncipheredSource.createBlowfishSource(new TransactedFileSource(settingsFileC, fileManager), keyForSettingsC),
            EncipheredSource.createBlowfishSource(new TransactedFileSource(settingsFileD, fileManager), keyForSettingsD),
            domainSettingsServiceName
        );

        // Web configuration
        initWebService();

        // Audit logging
        new DirectoryAuditLog(this, auditLogDirectory, true);

        // Domain management
        initDomainManager();

        // Configuration store
        SecurityServiceConfigManager configStore = new SecurityServiceConfigManager(this,
            new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(configFileName, fileManager), configFileKey, configFileIv))
        );

        // Manager service
        ManagerServer rms = new ManagerServer(this, managerName, managerBinding,
            new ManagerConfigurationFile(managerConfigName, fileManager)
        );

        // Account store
        EmailServiceHandler accountStore = new EmailServiceHandler(this,
            new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(accountFileA, fileManager), accountKey, accountIv)),
            new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(accountFileB, fileManager), accountKey, accountIv))
        );

        // Failover handling
        FailoverServiceHandler fsh = new FailoverServiceHandler(this,
            new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(failoverFileName, fileManager), failoverKey, failoverIv)),
            failoverServerName,
            managerBinding
        );

        // Config service
        AccountQuotaManager cs = new AccountQuotaManager(this,
            new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(configServiceFile, fileManager), configKey, configIv))
        );

        // Password reset service
        ResetLostPasswordService rps = new ResetLostPasswordService(this,
            new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(resetFileName, fileManager), resetKey, resetIv))
        );

        // Uses a daemon thread, so it alone does not keep the JVM alive. It is created only after
        // all services exist.
        scheduler = new Timer(true);
        // Schedules on the timer created just above; swapping these two lines would dereference a
        // null scheduler.
        scheduleGcTimer();
        // The hook is registered before the init event fires, so any later shutdown still fires
        // ApplicationDestroyedEvent and stops the file manager.
        setShutdownHook();
        // Fired last so that anything reached through this context sees every component already
        // constructed.
        new ApplicationInitEvent(this).fire();
    }

    /**
     * The Commons Transaction constructor takes a store directory, a working directory, a flag for
     * URL-encoding paths and a logger facade. Here the working directory is baseDirectory, paths
     * are not URL-encoded, and Jdk14Logger adapts the java.util.logging logger named loggerName.
     */
    private FileResourceManager createFileManager() {
        return new FileResourceManager(emptyValue, baseDirectory, false, new Jdk14Logger(Logger.getLogger(loggerName)));
    }

    /**
     * Builds the license loader, product handler, host address checker and license checker. It
     * then registers six handlers under messages[7] down to messages[2], and creates the enforcer
     * only after those registrations.
     */
    private void initLicenseService() throws IOException {
        LicenseLoader lfl = new LicenseLoader(this, licenseFileName);
        ProductLicenseHandler pa = new ProductLicenseHandler(this, productName);
        HostAddressPermissionChecker lag = new HostAddressPermissionChecker(this);
        LicenseChecker lv = new LicenseChecker(this);
        HandlerRegistry handlerRegistry = new HandlerRegistry(this);
        // messages[7] is the same entry the static license was built with, so this registration
        // and the license share one key.
        handlerRegistry.register(messages[7], serviceSettings);
        handlerRegistry.register(messages[6], new ClassRegistry());
        handlerRegistry.register(messages[5], new ServiceClassRegistry());
        handlerRegistry.register(messages[4], new ServiceTypeRegistry());
        handlerRegistry.register(messages[3], new ClassFilter2());
        handlerRegistry.register(messages[2], new DefaultLicensePolicy());
        // Receives the static license and serviceSettings, the same registry object registered
        // under messages[7] just above.
        LicenseEnforcer leh = new LicenseEnforcer(this, license, serviceSettings);
        // Runs under taskRunnerName and is the last object created in this method.
        HeartbeatTask ptr = new HeartbeatTask(this, taskRunnerName);
    }

    /**
     * The properties store is built without a context and then passed into the web server, which
     * also receives a WebConfigurationFile over webConfigFile bound to the transacted file
     * manager.
     */
    private void initWebService() throws Exception {
        PropertiesFileStore pfs = new PropertiesFileStore(blankValue, httpServiceName, propsPrefix,
            propsDescription, propsCategory, propsFilePath
        );
        WebServer wsm = new WebServer(this, pfs, webServiceName,
            new WebConfigurationFile(webConfigFile, fileManager)
        );
    }

    /**
     * Message handlers come first, then the service factories and restriction guards, and the
     * DomainManager last, with domainsDirectory and legacyDomainsFile.
     */
    private void initDomainManager() throws IOException {
        AccountGroupMsgHandler agmh = new AccountGroupMsgHandler(this);
        TestServiceMsgHandler tmh = new TestServiceMsgHandler(this);
        initServiceFactories();
        initRestrictions();
        DomainManager dm = new DomainManager(this, domainsDirectory, legacyDomainsFile);
    }

    /**
     * All handlers share one XmlFileFactory keyed by factoryKey and factoryIv. Only
     * HttpServiceManager also receives a second factory with the http key pair. SFTP,
     * event-processing and resource handlers are set up by helpers called at their places in this
     * sequence, so handlers are constructed in exactly the order written.
     */
    private void initServiceFactories() {
        XmlFileFactory factory = new XmlFileFactory(fileManager, factoryKey, factoryIv);

        AccountAuthenticationServiceHandler aah = new AccountAuthenticationServiceHandler(this, accountsServiceName, factory);
        AccountAuthorizationServiceHandler ssh = new AccountAuthorizationServiceHandler(this, groupsServiceName, factory);
        IPAuthorizationServiceHandler ssh2 = new IPAuthorizationServiceHandler(this, storeServiceName, factory);
        CustomAuthServiceManager psh = new CustomAuthServiceManager(this, proxyServiceName, factory);
        LdapAuthenticationService lsh = new LdapAuthenticationService(this, dbServiceName, factory);
        AuthenticationServiceHandler asm = new AuthenticationServiceHandler(this, authServiceName, factory);
        DBAuthenticationService subsystemServiceHandler = new DBAuthenticationService(this, subsystemServiceName, factory);
        SubsystemEventHandler sbh = new SubsystemEventHandler(this, subsystemEventName, factory);
        DBLogService dblsh = new DBLogService(this, dbLogServiceName, factory, true);
        FileLogServiceHandler flsh = new FileLogServiceHandler(this, fileLogServiceName, factory);
        DBAccessAuthenticationService subsystemManagerHandler = new DBAccessAuthenticationService(this, subsystemManagerName, factory);
        DbStoreService dbssh = new DbStoreService(this, dbStoreServiceName, factory);
        FileStoreService fssh = new FileStoreService(this, fileStoreServiceName, factory);
        FtpServiceHandler fsh = new FtpServiceHandler(this, ftpServiceName, factory);

        // Called between the FTP handler and the HTTP manager, so SFTP setup keeps that place in
        // the construction order.
        initSftpServiceFactory(factory);

        // The extra factory uses httpKey and httpIv, kept apart from the shared factory's pair.
        HttpServiceManager hsm = new HttpServiceManager(this, httpServiceName, factory,
            new XmlFileFactory(fileManager, httpKey, httpIv)
        );
        WebDavServiceBinder wdsm = new WebDavServiceBinder(this, webDavServiceName, factory);

        // Workflow factories are built here, before the report service and resource services that
        // follow.
        initEventProcessingService(factory);
        ReportServiceManager rcs = new ReportServiceManager(this, reportServiceName, factory);
        initResourceServiceFactory(factory);
        IPAccessRulesService ars = new IPAccessRulesService(this, accessServiceName, factory);
        PasswordServiceManager psm = new PasswordServiceManager(this, passwordServiceName, factory);
        AccountTemplateHandler atsm = new AccountTemplateHandler(this, templateServiceName, factory);
        MaxConnectionsHandler mch = new MaxConnectionsHandler(this, maxConnectionsName, factory);
        MaxIPConnectionsServiceHandler micss = new MaxIPConnectionsServiceHandler(this, maxIpName, factory);
        MaxFileDownloadSizeService mfdms = new MaxFileDownloadSizeService(this, maxFileDownloadName, factory);
        MaxFileUploadSizeService mfush = new MaxFileUploadSizeService(this, maxFileUploadName, factory);
        MaxSessionDownloadsHandler msdh = new MaxSessionDownloadsHandler(this, maxSessionDownloadsName, factory);
        MaxSessionUploadsHandler msuh = new MaxSessionUploadsHandler(this, maxSessionUploadsName, factory);
        MaxDownloadsHandler mdh = new MaxDownloadsHandler(this, maxDownloadsName, factory);
        MaxUploadsHandler musi = new MaxUploadsHandler(this, maxUploadsName, factory);
        MaxTransfersServiceHandler mtsn = new MaxTransfersServiceHandler(this, maxTransfersName, factory);
        DirectoryMonitorServer dms = new DirectoryMonitorServer(this, directoryMonitorName, factory);
        StatisticsService ssh6 = new StatisticsService(this, statisticsName, factory);
    }

    /**
     * Constructs each workflow factory, listener and context with this as context, then the event
     * service handler. Only that last handler uses the factory argument.
     */
    private void initEventProcessingService(DataFileFactory factory) {
        new com.elrorio.inet.mft.workflow.AccountWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.ActionRunner(this);
        new com.elrorio.inet.mft.workflow.ArchiveWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.ArchiveWorkflowFactory2(this);
        new com.elrorio.inet.mft.workflow.AuditWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.ClassCheckedHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.ClassCheckedHandlerFactoryB(this);
        new com.elrorio.inet.mft.workflow.ClassCheckedHandlerFactoryC(this);
        new com.elrorio.inet.mft.workflow.ClassCheckedHandlerFactoryD(this);
        new com.elrorio.inet.mft.workflow.ClassCheckedHandlerFactoryE(this);
        new com.elrorio.inet.mft.workflow.ConfigWorkflowListenerFactory(this);
        new com.elrorio.inet.mft.workflow.ConnectionTaskFactory(this);
        new com.elrorio.inet.mft.workflow.ExecutionEventContext(this);
        new com.elrorio.inet.mft.workflow.FileDeleteTaskFactory(this);
        new com.elrorio.inet.mft.workflow.FileDownloadAbortedTaskFactory(this);
        new com.elrorio.inet.mft.workflow.FileDownloadTaskFactory(this);
        new com.elrorio.inet.mft.workflow.FileTransferTaskFactory(this);
        new com.elrorio.inet.mft.workflow.FolderWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.GuiMarker(this);
        new com.elrorio.inet.mft.workflow.HandlerWorkflowListenerFactory(this);
        new com.elrorio.inet.mft.workflow.MailWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.MonitorWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.MonitorWorkflowFactory2(this);
        new com.elrorio.inet.mft.workflow.PipelineTaskFactory(this);
        new com.elrorio.inet.mft.workflow.ProcessTaskFactory(this);
        new com.elrorio.inet.mft.workflow.ProcessorWorkflowListenerFactory(this);
        new com.elrorio.inet.mft.workflow.ProxyTaskFactory(this);
        new com.elrorio.inet.mft.workflow.QuaternaryWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.QuotaWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.RetryWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.ScheduleWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.ScheduleWorkflowFactory2(this);
        new com.elrorio.inet.mft.workflow.ScheduleWorkflowFactory3(this);
        new com.elrorio.inet.mft.workflow.ScheduleWorkflowFactory4(this);
        new com.elrorio.inet.mft.workflow.ScriptTaskFactory(this);
        new com.elrorio.inet.mft.workflow.ServiceContext(this);
        new com.elrorio.inet.mft.workflow.SessionWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.SessionWorkflowFactory2(this);
        new com.elrorio.inet.mft.workflow.StringWorkflowListener(this);
        new com.elrorio.inet.mft.workflow.SyncWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.SyncWorkflowFactory2(this);
        new com.elrorio.inet.mft.workflow.TertiaryWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.TransferEventContext(this);
        new com.elrorio.inet.mft.workflow.TransferWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.TransferWorkflowFactory2(this);
        new com.elrorio.inet.mft.workflow.TransferWorkflowFactory3(this);
        new com.elrorio.inet.mft.workflow.UploadWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.UploadWorkflowFactory2(this);
        new com.elrorio.inet.mft.workflow.UserDisconnectTaskFactory(this);
        new com.elrorio.inet.mft.workflow.UserLoginTaskFactory(this);
        new com.elrorio.inet.mft.workflow.UserLogoutTaskFactory(this);
        new com.elrorio.inet.mft.workflow.WorkflowListenerFactory(this);
        // Created after every workflow object above exists.
        EventServiceHandler esh = new EventServiceHandler(this, eventServiceName, factory);
    }

    /**
     * The FTP, SFTP and WebDAV resource factories are created before the resource management
     * service, which takes the shared factory.
     */
    private void initResourceServiceFactory(DataFileFactory factory) {
        FtpResourceFactory ftfr = new FtpResourceFactory(this);
        SftpResourceFactory sfr = new SftpResourceFactory(this);
        WebDavResourceFactory wrfd = new WebDavResourceFactory(this);
        ResourceManagementService rsh = new ResourceManagementService(this, resourceServiceName, factory);
    }

    /**
     * Registers algorithms on the SFTP handler through four methods: addContextHandler,
     * addCommandHandler, addPacketFactory and addEventHandler. Each call takes a name from
     * messages and a trailing boolean. Every DhGroupExchange, BlockCipherAlgorithm and
     * MessageFactory here receives messages[26] as one of its arguments.
     */
    private void initSftpServiceFactory(DataFileFactory factory) {
        SftpServiceHandler ssm = new SftpServiceHandler(this, sftpServiceName, factory);
        // The group exchange bounds come from DhGroupExchange's own MIN_GROUP_SIZE and
        // MAX_GROUP_SIZE constants.
        ssm.addContextHandler(messages[23],
            new DhGroupExchange(DhGroupExchange.MIN_GROUP_SIZE, DhGroupExchange.MAX_GROUP_SIZE, messages[26]),
            true
        );
        // The first three block cipher registrations pass true as the last argument; all later
        // block cipher registrations pass false.
        ssm.addCommandHandler(messages[28],
            new BlockCipherAlgorithm(messages[16], messages[26], 16, 8),
            true
        );
        ssm.addCommandHandler(messages[12],
            new BlockCipherAlgorithm(messages[11], messages[26], 24, 8),
            true
        );
        ssm.addCommandHandler(messages[15],
            new BlockCipherAlgorithm(messages[13], messages[26], 32, 16),
            false
        );
        // Uses the same algorithm arguments as the messages[15] entry above, registered under a
        // second name.
        ssm.addCommandHandler(messages[34],
            new BlockCipherAlgorithm(messages[13], messages[26], 32, 16),
            false
        );
        // messages[8] is registered three times, with third arguments of 32, 24 and 16.
        // messages[25] below follows the same pattern.
        ssm.addCommandHandler(messages[21],
            new BlockCipherAlgorithm(messages[8], messages[26], 32, 16),
            false
        );
        ssm.addCommandHandler(messages[14],
            new BlockCipherAlgorithm(messages[8], messages[26], 24, 16),
            false
        );
        ssm.addCommandHandler(messages[17],
            new BlockCipherAlgorithm(messages[8], messages[26], 16, 16),
            false
        );
        ssm.addCommandHandler(messages[33],
            new BlockCipherAlgorithm(messages[25], messages[26], 32, 16),
            false
        );
        ssm.addCommandHandler(messages[24],
            new BlockCipherAlgorithm(messages[25], messages[26], 24, 16),
            false
        );
        ssm.addCommandHandler(messages[19],
            new BlockCipherAlgorithm(messages[25], messages[26], 16, 16),
            false
        );
        // The last two block cipher entries pair a third argument of 16 with a fourth of 8, like
        // the first entry.
        ssm.addCommandHandler(messages[22],
            new BlockCipherAlgorithm(messages[31], messages[26], 16, 8),
            false
        );
        ssm.addCommandHandler(messages[30],
            new BlockCipherAlgorithm(messages[9], messages[26], 16, 8),
            false
        );
        // messages[10] names the no-op entries registered through three methods: this packet
        // factory, the cipher command handler and the compression event handler below. The MAC and
        // cipher registrations pass false, while the compression one passes true.
        ssm.addPacketFactory(messages[10], new NoneMacAlgorithm(), false);
        // The two MessageFactory entries differ in their name arguments and in the final number,
        // 20 versus 16, and both pass true.
        ssm.addPacketFactory(messages[27], new MessageFactory(messages[32], messages[26], 20), true);
        ssm.addPacketFactory(messages[18], new MessageFactory(messages[20], messages[26], 16), true);
        ssm.addCommandHandler(messages[10], new NoneCipherAlgorithm(), false);
        // Registered as a context handler, like the group exchange, under messages[29].
        ssm.addContextHandler(messages[29], new Flags(), true);
        ssm.addEventHandler(messages[10], new NoneCompressionAlgorithm(), true);
    }

    /**
     * Creates the two event permission checkers and the permission and access guards, each against
     * this context.
     */
    private void initRestrictions() {
        EventPermissionChecker saf = new EventPermissionChecker(this);
        EventPermissionChecker2 ecg = new EventPermissionChecker2(this);
        PermissionGuard rcg = new PermissionGuard(this);
        AccessGuard pc = new AccessGuard(this);
    }

    private void scheduleGcTimer() {
        // First run after 60000 ms, then every fileManagerStopTimeout ms, which is 5000, on the
        // daemon scheduler. Timer.schedule with a period uses fixed-delay execution, so a slow run
        // pushes later runs back.
        scheduler.schedule(new GarbageCollectionTask(this), 60000L, fileManagerStopTimeout);
    }

    /**
     * Called by main right after construction. It fires ApplicationStartedEvent, then starts a
     * separate daemon Timer, not kept in a field, that runs CurrentTimeTask after 1 s and then
     * every 1 s with fixed delay.
     */
    private void start() throws Exception {
        new ApplicationStartedEvent(this).fire();
        new Timer(true).schedule(new CurrentTimeTask(this), 1000L, 1000L);
    }

    private void setShutdownHook() {
        // The JVM runs this thread on normal exit or on a termination signal, but not when the
        // process is killed forcibly.
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownTask()));
    }

    private void stopFileManager() {
        try {
            // Waits up to fileManagerStopTimeout, 5000 ms, for the file manager to stop.
            fileManager.stop(0, fileManagerStopTimeout);
        } catch (Exception ex) {
            // The failure is logged as a warning with messages[0] and not rethrown, so it does not
            // abort the shutdown hook.
            logger.log(Level.WARNING, messages[0], ex);
        }
    }

    /**
     * A non-static inner class, so run() can reach the enclosing instance. It fires
     * ApplicationDestroyedEvent before stopping the file manager, so listeners handling the event
     * still find the transacted files open.
     */
    private final class ShutdownTask implements Runnable {
        public void run() {
            new ApplicationDestroyedEvent(ServerApplication.this).fire();
            stopFileManager();
        }
    }

    // Obfuscation/deobfuscation helpers
    private static char[] obfuscateChars(String input) {
        // Returns the input's characters, XORing the only character with 0x6f when the input has
        // length one; any other length is returned as is. decodeChars then XORs index 0 with 0x60,
        // so a single character ends up XORed with 0x6f ^ 0x60 = 0x0f overall.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; length > i; i++) {
            char c = result[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x60;
                    break;
                case 1:
                    mask = 0x10;
                    break;
                case 2:
                    mask = 0x1f;
                    break;
                case 3:
                    mask = 0x77;
                    break;
                default:
                    mask = 0x6f;
                    break;
            }
            result[i] = (char)(c ^ mask);
        }
        // The result is interned, so equal decoded strings are the same String object, including
        // any equal literal elsewhere in the program.
        return new String(result).intern();
    }
}
