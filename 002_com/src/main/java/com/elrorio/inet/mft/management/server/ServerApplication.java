package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Flags;
import com.elrorio.util.application.InitApplicationRequest;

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
import com.elrorio.util.application.StartApplicationRequest;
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

public final class ServerApplication extends CommonEventContext {
    // Directory and file locations
    private static final String baseDirectory;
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
    private static final String managerBinding;
    private static final String failoverServerName;
    private static final String loggerName;

    // Constant and auxiliary values
    private static final String emptyValue = "";
    private static final String blankValue = "";
    private static final String auxiliaryText;

    // Configuration file properties
    private static final String propsPrefix;
    private static final String propsDescription;
    private static final String propsCategory;
    private static final String propsFilePath;

    // Service identifiers
    private static final String taskRunnerName;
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
    private static final String keyForSettingsB;
    private static final String keyForSettingsC;
    private static final String keyForSettingsD;

    // Timeouts and other constants
    private static final long fileManagerStopTimeout = 5000L;
    private static final String productName;

    private static final License license;
    private static final ServiceSettingsBase serviceSettings;

    private final FileResourceManager fileManager;
    private final Logger logger;
    private Timer scheduler;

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

        license = new License(productName, messages[7], messages[7], null, null);
        serviceSettings = new ServiceSettings();

        // Initialize encryption keys
        failoverKey = new byte[] {};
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

    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        try {
            createDirectories();
            new ServerApplication().start();
        } catch (Exception ex) {
            Logger.getLogger(loggerName).log(Level.SEVERE, messages[1], ex);
        }
    }

    private static void createDirectories() throws IOException {
        FileTools.createDirectory(baseDirectory);
        FileTools.createDirectory(logDirectory);
    }

    private ServerApplication() throws Exception {
        fileManager = createFileManager();
        fileManager.start();

        logger = Logger.getLogger(loggerName);

        // SSL Configuration
        SSLContextTools.initDefaults(sslKeystorePath);

        // Workflow storage
        WorkflowStore workflowStore = new WorkflowStore(this, new TransactedFileSource(workflowFile, fileManager));

        // License and authorization services
        initLicenseService();

        // Domain settings service
        DomainSettingsService dst = new DomainSettingsService(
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
        new AuditLogStore(this, auditLogDirectory, true);

        // Domain management
        initDomainManager();

        // Configuration store
        ConfigStore configStore = new ConfigStore(this,
            new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(configFileName, fileManager), configFileKey, configFileIv))
        );

        // Manager service
        RemoteManagerService rms = new RemoteManagerService(this, managerName, managerBinding,
            new ManagerConfigurationFile(managerConfigName, fileManager)
        );

        // Account store
        AccountStore accountStore = new AccountStore(this,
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
        ConfigService cs = new ConfigService(this,
            new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(configServiceFile, fileManager), configKey, configIv))
        );

        // Password reset service
        ResetLostPasswordService rps = new ResetLostPasswordService(this,
            new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(resetFileName, fileManager), resetKey, resetIv))
        );

        scheduler = new Timer(true);
        scheduleGcTimer();
        setShutdownHook();
        new InitApplicationRequest(this).fire();
    }

    private FileResourceManager createFileManager() {
        return new FileResourceManager(emptyValue, baseDirectory, false, new Jdk14Logger(Logger.getLogger(loggerName)));
    }

    private void initLicenseService() throws IOException {
        LicenseFileLoader lfl = new LicenseFileLoader(this, licenseFileName);
        ProductAuthorizer pa = new ProductAuthorizer(this, productName);
        LocalHostAccessGuard lag = new LocalHostAccessGuard(this);
        LicenseValidator lv = new LicenseValidator(this);
        HandlerRegistry handlerRegistry = new HandlerRegistry(this);
        handlerRegistry.register(messages[7], new ServiceSettings());
        handlerRegistry.register(messages[6], new ServiceSettings2());
        handlerRegistry.register(messages[5], new ServerClassRegistry());
        handlerRegistry.register(messages[4], new AllowedClassRegistry());
        handlerRegistry.register(messages[3], new SerializableClassFilter());
        handlerRegistry.register(messages[2], new ClassFilterPolicy());
        LicenseEventHandler leh = new LicenseEventHandler(this, license, serviceSettings);
        PeriodicTaskRunner ptr = new PeriodicTaskRunner(this, taskRunnerName);
    }

    private void initWebService() throws Exception {
        PropertiesFileStore pfs = new PropertiesFileStore(blankValue, httpServiceName, propsPrefix,
            propsDescription, propsCategory, propsFilePath
        );
        WebServerManager wsm = new WebServerManager(this, pfs, webServiceName,
            new WebConfigurationFile(webConfigFile, fileManager)
        );
    }

    private void initDomainManager() throws IOException {
        AccountGroupMsgHandler agmh = new AccountGroupMsgHandler(this);
        TestMessageHandler tmh = new TestMessageHandler(this);
        initServiceFactories();
        initRestrictions();
        DomainManager dm = new DomainManager(this, domainsDirectory, legacyDomainsFile);
    }

    private void initServiceFactories() {
        XmlFileFactory factory = new XmlFileFactory(fileManager, factoryKey, factoryIv);

        AccountAuthenticationHandler aah = new AccountAuthenticationHandler(this, accountsServiceName, factory);
        ServiceStateHandler ssh = new ServiceStateHandler(this, groupsServiceName, factory);
        SecurityServiceHandler ssh2 = new SecurityServiceHandler(this, storeServiceName, factory);
        ProxyServiceHandler psh = new ProxyServiceHandler(this, proxyServiceName, factory);
        LdapServiceHandler lsh = new LdapServiceHandler(this, dbServiceName, factory);
        AuthenticationServiceManager asm = new AuthenticationServiceManager(this, authServiceName, factory);
        SubsystemServiceHandler subsystemServiceHandler = new SubsystemServiceHandler(this, subsystemServiceName, factory);
        SubsystemEventHandler sbh = new SubsystemEventHandler(this, subsystemEventName, factory);
        DBLogServiceHandler dblsh = new DBLogServiceHandler(this, dbLogServiceName, factory, true);
        FileLogServiceHandler flsh = new FileLogServiceHandler(this, fileLogServiceName, factory);
        SubsystemManagerHandler subsystemManagerHandler = new SubsystemManagerHandler(this, subsystemManagerName, factory, true);
        DBStoreServiceHandler dbssh = new DBStoreServiceHandler(this, dbStoreServiceName, factory);
        FileStoreServiceHandler fssh = new FileStoreServiceHandler(this, fileStoreServiceName, factory);
        FtpServiceHandler fsh = new FtpServiceHandler(this, ftpServiceName, factory);

        initSftpServiceFactory(factory);

        HttpServiceManager hsm = new HttpServiceManager(this, httpServiceName, factory,
            new XmlFileFactory(fileManager, httpKey, httpIv)
        );
        WebDavServiceManager wdsm = new WebDavServiceManager(this, webDavServiceName, factory);

        initEventProcessingService(factory);
        ReportServiceManager rcs = new ReportServiceManager(this, reportServiceName, factory);
        initResourceServiceFactory(factory);
        AccessRulesService ars = new AccessRulesService(this, accessServiceName, factory);
        PasswordServiceManager psm = new PasswordServiceManager(this, passwordServiceName, factory);
        AccountTemplateServiceManager atsm = new AccountTemplateServiceManager(this, templateServiceName, factory);
        SessionServiceHandler ssh5 = new SessionServiceHandler(this, bindServiceName, factory);
        MaxConnectionsHandler mch = new MaxConnectionsHandler(this, maxConnectionsName, factory);
        MaxIPConnectionsService micss = new MaxIPConnectionsService(this, maxIpName, factory);
        MaxFileDownloadManagerService mfdms = new MaxFileDownloadManagerService(this, maxFileDownloadName, factory);
        MaxFileUploadSizeHandler mfush = new MaxFileUploadSizeHandler(this, maxFileUploadName, factory);
        MaxSessionDownloadsHandler msdh = new MaxSessionDownloadsHandler(this, maxSessionDownloadsName, factory);
        MaxSessionUploadsHandler msuh = new MaxSessionUploadsHandler(this, maxSessionUploadsName, factory);
        MaxDownloadsHandler mdh = new MaxDownloadsHandler(this, maxDownloadsName, factory);
        MaxUploadsService musi = new MaxUploadsService(this, maxUploadsName, factory);
        MaxTransfersService mtsn = new MaxTransfersService(this, maxTransfersName, factory);
        DirectoryMonitorServer dms = new DirectoryMonitorServer(this, directoryMonitorName, factory);
        StatisticsServiceHandler ssh6 = new StatisticsServiceHandler(this, statisticsName, factory);
        PasswordManagerHandler pswd = new PasswordManagerHandler(this, passwordManagerName, factory);
    }

    private void initEventProcessingService(DataFileFactory factory) {
        com.elrorio.inet.mft.workflow.WorkflowModuleOne moduleOne = new com.elrorio.inet.mft.workflow.WorkflowModuleOne(this);
        com.elrorio.inet.mft.workflow.WorkflowModuleTwo moduleTwo = new com.elrorio.inet.mft.workflow.WorkflowModuleTwo(this);
        com.elrorio.inet.mft.workflow.WorkflowModuleThree moduleThree = new com.elrorio.inet.mft.workflow.WorkflowModuleThree(this);
        com.elrorio.inet.mft.workflow.WorkflowModuleFour moduleFour = new com.elrorio.inet.mft.workflow.WorkflowModuleFour(this);
        com.elrorio.inet.mft.workflow.WorkflowModuleFive moduleFive = new com.elrorio.inet.mft.workflow.WorkflowModuleFive(this);
        com.elrorio.inet.mft.workflow.ClassResolvingHandler crh = new com.elrorio.inet.mft.workflow.ClassResolvingHandler(this);
        com.elrorio.inet.mft.workflow.ActionDispatcher ads = new com.elrorio.inet.mft.workflow.ActionDispatcher(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryFive wff5 = new com.elrorio.inet.mft.workflow.WorkflowFactoryFive(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryOne wff = new com.elrorio.inet.mft.workflow.WorkflowFactoryOne(this);
        com.elrorio.inet.mft.workflow.WorkflowContextOne contextOne = new com.elrorio.inet.mft.workflow.WorkflowContextOne(this);
        com.elrorio.inet.mft.workflow.WorkflowContextTwo contextTwo = new com.elrorio.inet.mft.workflow.WorkflowContextTwo(this);
        com.elrorio.inet.mft.workflow.WorkflowContextThree contextThree = new com.elrorio.inet.mft.workflow.WorkflowContextThree(this);
        com.elrorio.inet.mft.workflow.DomainEventContext dec = new com.elrorio.inet.mft.workflow.DomainEventContext(this);
        com.elrorio.inet.mft.workflow.ServiceEventContext sec = new com.elrorio.inet.mft.workflow.ServiceEventContext(this);
        com.elrorio.inet.mft.workflow.WorkflowFactorySeven factorySeven = new com.elrorio.inet.mft.workflow.WorkflowFactorySeven(this);
        com.elrorio.inet.mft.workflow.TransferEventContext tec = new com.elrorio.inet.mft.workflow.TransferEventContext(this);
        com.elrorio.inet.mft.workflow.WorkflowTaskFactoryOne taskFactoryOne = new com.elrorio.inet.mft.workflow.WorkflowTaskFactoryOne(this);
        com.elrorio.inet.mft.workflow.WorkflowTaskFactoryTwo taskFactoryTwo = new com.elrorio.inet.mft.workflow.WorkflowTaskFactoryTwo(this);
        com.elrorio.inet.mft.workflow.WorkflowModuleSix moduleSix = new com.elrorio.inet.mft.workflow.WorkflowModuleSix(this);
        com.elrorio.inet.mft.workflow.FirstWorkflowBinder fwd = new com.elrorio.inet.mft.workflow.FirstWorkflowBinder(this);
        com.elrorio.inet.mft.workflow.SessionHandlerFactory shf = new com.elrorio.inet.mft.workflow.SessionHandlerFactory(this);
        com.elrorio.inet.mft.workflow.TransferHandlerFactory thf = new com.elrorio.inet.mft.workflow.TransferHandlerFactory(this);
        com.elrorio.inet.mft.workflow.QuotaHandlerFactory qhf = new com.elrorio.inet.mft.workflow.QuotaHandlerFactory(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryEight factoryEight = new com.elrorio.inet.mft.workflow.WorkflowFactoryEight(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryNine factoryNine = new com.elrorio.inet.mft.workflow.WorkflowFactoryNine(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryTen factoryTen = new com.elrorio.inet.mft.workflow.WorkflowFactoryTen(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryEleven factoryEleven = new com.elrorio.inet.mft.workflow.WorkflowFactoryEleven(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryTwelve factoryTwelve = new com.elrorio.inet.mft.workflow.WorkflowFactoryTwelve(this);
        com.elrorio.inet.mft.workflow.WorkflowBindingOne wbo = new com.elrorio.inet.mft.workflow.WorkflowBindingOne(this);
        com.elrorio.inet.mft.workflow.WorkflowBindingThree wbt = new com.elrorio.inet.mft.workflow.WorkflowBindingThree(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryTwo wft = new com.elrorio.inet.mft.workflow.WorkflowFactoryTwo(this);
        com.elrorio.inet.mft.workflow.WorkflowFactorySix wfs = new com.elrorio.inet.mft.workflow.WorkflowFactorySix(this);
        com.elrorio.inet.mft.workflow.WorkflowContextFour contextFour = new com.elrorio.inet.mft.workflow.WorkflowContextFour(this);
        com.elrorio.inet.mft.workflow.WorkflowContextFive contextFive = new com.elrorio.inet.mft.workflow.WorkflowContextFive(this);
        com.elrorio.inet.mft.workflow.WorkflowContextSix contextSix = new com.elrorio.inet.mft.workflow.WorkflowContextSix(this);
        com.elrorio.inet.mft.workflow.WorkflowTaskFactoryThree taskFactoryThree = new com.elrorio.inet.mft.workflow.WorkflowTaskFactoryThree(this);
        com.elrorio.inet.mft.workflow.WorkflowTaskFactoryFour taskFactoryFour = new com.elrorio.inet.mft.workflow.WorkflowTaskFactoryFour(this);
        com.elrorio.inet.mft.workflow.WorkflowModuleSeven moduleSeven = new com.elrorio.inet.mft.workflow.WorkflowModuleSeven(this);
        com.elrorio.inet.mft.workflow.SecondWorkflowBinder swb = new com.elrorio.inet.mft.workflow.SecondWorkflowBinder(this);
        com.elrorio.inet.mft.workflow.FourthWorkflowBinder fwb2 = new com.elrorio.inet.mft.workflow.FourthWorkflowBinder(this);
        com.elrorio.inet.mft.workflow.QuotaHandlerFactoryAlt qhfb = new com.elrorio.inet.mft.workflow.QuotaHandlerFactoryAlt(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryThirteen factoryThirteen = new com.elrorio.inet.mft.workflow.WorkflowFactoryThirteen(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryFourteen factoryFourteen = new com.elrorio.inet.mft.workflow.WorkflowFactoryFourteen(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryThree wf3 = new com.elrorio.inet.mft.workflow.WorkflowFactoryThree(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryFifteen factoryFifteen = new com.elrorio.inet.mft.workflow.WorkflowFactoryFifteen(this);
        com.elrorio.inet.mft.workflow.WorkflowFactorySixteen factorySixteen = new com.elrorio.inet.mft.workflow.WorkflowFactorySixteen(this);
        com.elrorio.inet.mft.workflow.WorkflowFactorySeventeen factorySeventeen = new com.elrorio.inet.mft.workflow.WorkflowFactorySeventeen(this);
        com.elrorio.inet.mft.workflow.WorkflowFactoryEighteen factoryEighteen = new com.elrorio.inet.mft.workflow.WorkflowFactoryEighteen(this);
        com.elrorio.inet.mft.workflow.WorkflowBindingTwo wbt2 = new com.elrorio.inet.mft.workflow.WorkflowBindingTwo(this);
        com.elrorio.inet.mft.workflow.ServiceEventContextAlt secb = new com.elrorio.inet.mft.workflow.ServiceEventContextAlt(this);
        com.elrorio.inet.mft.workflow.DomainEventContextAlt decb = new com.elrorio.inet.mft.workflow.DomainEventContextAlt(this);
        com.elrorio.inet.mft.workflow.SessionHandlerFactoryAlt shfb = new com.elrorio.inet.mft.workflow.SessionHandlerFactoryAlt(this);
        com.elrorio.inet.mft.workflow.TransferHandlerFactoryAlt thfb = new com.elrorio.inet.mft.workflow.TransferHandlerFactoryAlt(this);
        com.elrorio.inet.mft.workflow.WorkflowContextSeven contextSeven = new com.elrorio.inet.mft.workflow.WorkflowContextSeven(this);
        com.elrorio.inet.mft.workflow.WorkflowModuleEight moduleEight = new com.elrorio.inet.mft.workflow.WorkflowModuleEight(this);
        com.elrorio.inet.mft.workflow.WorkflowModuleNine moduleNine = new com.elrorio.inet.mft.workflow.WorkflowModuleNine(this);
        com.elrorio.inet.mft.workflow.WorkflowModuleTen moduleTen = new com.elrorio.inet.mft.workflow.WorkflowModuleTen(this);
        EventServiceHandler esh = new EventServiceHandler(this, eventServiceName, factory);
    }

    private void initResourceServiceFactory(DataFileFactory factory) {
        FtpResourceFactory ftfr = new FtpResourceFactory(this);
        SftpResourceFactory sfr = new SftpResourceFactory(this);
        WebDavResourceFactory wrfd = new WebDavResourceFactory(this);
        ResourceServiceHandler rsh = new ResourceServiceHandler(this, resourceServiceName, factory);
    }

    private void initSftpServiceFactory(DataFileFactory factory) {
        SftpServiceManager ssm = new SftpServiceManager(this, sftpServiceName, factory);
        ssm.addAlgorithm(messages[23],
            new DhGroupExchange(DhGroupExchange.MIN_GROUP_SIZE, DhGroupExchange.MAX_GROUP_SIZE, messages[26]),
            true
        );
        ssm.addAlgorithm(messages[28],
            new BlockCipherAlgorithm(messages[16], messages[26], 16, 8),
            true
        );
        ssm.addAlgorithm(messages[12],
            new BlockCipherAlgorithm(messages[11], messages[26], 24, 8),
            true
        );
        ssm.addAlgorithm(messages[15],
            new BlockCipherAlgorithm(messages[13], messages[26], 32, 16),
            false
        );
        ssm.addAlgorithm(messages[34],
            new BlockCipherAlgorithm(messages[13], messages[26], 32, 16),
            false
        );
        ssm.addAlgorithm(messages[21],
            new BlockCipherAlgorithm(messages[8], messages[26], 32, 16),
            false
        );
        ssm.addAlgorithm(messages[14],
            new BlockCipherAlgorithm(messages[8], messages[26], 24, 16),
            false
        );
        ssm.addAlgorithm(messages[17],
            new BlockCipherAlgorithm(messages[8], messages[26], 16, 16),
            false
        );
        ssm.addAlgorithm(messages[33],
            new BlockCipherAlgorithm(messages[25], messages[26], 32, 16),
            false
        );
        ssm.addAlgorithm(messages[24],
            new BlockCipherAlgorithm(messages[25], messages[26], 24, 16),
            false
        );
        ssm.addAlgorithm(messages[19],
            new BlockCipherAlgorithm(messages[25], messages[26], 16, 16),
            false
        );
        ssm.addAlgorithm(messages[22],
            new BlockCipherAlgorithm(messages[31], messages[26], 16, 8),
            false
        );
        ssm.addAlgorithm(messages[30],
            new BlockCipherAlgorithm(messages[9], messages[26], 16, 8),
            false
        );
        ssm.addAlgorithm(messages[10], new NoneMacAlgorithm(), false);
        ssm.addAlgorithm(messages[27], new HmacAlgorithm(messages[32], messages[26], 20), true);
        ssm.addAlgorithm(messages[18], new HmacAlgorithm(messages[20], messages[26], 16), true);
        ssm.addAlgorithm(messages[10], new NoneCipherAlgorithm(), false);
        ssm.addAlgorithm(messages[29], new Flags(), true);
        ssm.addAlgorithm(messages[10], new NoneCompressionAlgorithm(), true);
    }

    private void initRestrictions() {
        ServiceAccessFilter saf = new ServiceAccessFilter(this);
        ExcludedClassGuard ecg = new ExcludedClassGuard(this);
        RestrictedClassGuard rcg = new RestrictedClassGuard(this);
        PermissionChecker pc = new PermissionChecker(this);
    }

    private void scheduleGcTimer() {
        scheduler.schedule(new GarbageCollectionTask(this), 60000L, fileManagerStopTimeout);
    }

    private void start() throws Exception {
        new StartApplicationRequest(this).fire();
        new Timer(true).schedule(new ScheduledStartTask(this), 1000L, 1000L);
    }

    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownTask(this)));
    }

    private void stopFileManager() {
        try {
            fileManager.stop(0, fileManagerStopTimeout);
        } catch (Exception ex) {
            logger.log(Level.WARNING, messages[0], ex);
        }
    }

    // Obfuscation/deobfuscation helpers
    private static char[] obfuscateChars(String input) {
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
        return new String(result).intern();
    }
}
