/*
 * Holds one snapshot of the server-side settings the management client edits: manager, web, email,
 * failover and security configurations, plus license data, drivers and login resources. load first
 * tries a copy stored as a client option under optionKey and, on any exception, fetches every part
 * from the server by running seven tasks in one TaskPerformer, then stores the result as that
 * option. applyConfiguration sends the editable parts back through six apply tasks and saves the
 * option again, so the cached snapshot follows the last applied state. Instances are built only in
 * loadFromServices, as the constructor is private.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ApplyEmailServiceConfiguration;
import com.elrorio.inet.mft.management.ApplyFailoverServiceConfiguration;
import com.elrorio.inet.mft.management.ApplyLoginResources;
import com.elrorio.inet.mft.management.ApplyManagerConfiguration;
import com.elrorio.inet.mft.management.ApplySecurityServiceConfiguration;
import com.elrorio.inet.mft.management.FetchFailoverServiceConfiguration;
import com.elrorio.inet.mft.management.FetchLicense;
import com.elrorio.inet.mft.management.FetchManagerConfiguration;
import com.elrorio.inet.mft.management.FetchSecurityServiceConfiguration;
import com.elrorio.inet.mft.management.GetDBDriversTask;
import com.elrorio.inet.mft.management.GetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.WebConfigurationRequest;
import com.elrorio.inet.mft.management.ApplyWebConfigRequest;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.util.Properties;

/**
 * 
 * <b>Description:</b>
 * <i>A class used for storing configuration data. Contains a <code>load</code>.</i>
 */
public class ValidatingEditor {

    /**
     * Key under which the client keeps the cached instance; read by loadFromOption and written by
     * saveOption.
     */
    private static final String optionKey = ValidatingEditor.decodeString(ValidatingEditor.xorChars(""));
    /**
     * Resource key for the TaskPerformer title while fetching; taskTitleKey below is the title
     * used while applying.
     */
    private static final String titleKey = ValidatingEditor.decodeString(ValidatingEditor.xorChars(""));
    private static final String taskTitleKey = ValidatingEditor.decodeString(ValidatingEditor.xorChars(""));
    private final EventContext eventContext;
    private ManagerConfiguration managerConfiguration;
    private WebConfiguration webConfiguration;
    /**
     * Filled from the web task's default cipher list and has no setter; like license, classes,
     * enabled, secondaryEnabled and networkInterfaces it is only assigned in loadFromServices.
     */
    private String[] serviceNames;
    private TaggedProperties[] taggedProperties;
    private byte[] data;
    private String[] tags;
    private EmailServiceConfiguration emailConfiguration;
    private Properties properties;
    private License license;
    /**
     * Descriptor classes the license allows; hasClass searches this array.
     */
    private Class[] classes;
    /**
     * Set from licenseTask.isClientKeysAllowed(); secondaryEnabled comes from
     * isAccountQuotaAllowed().
     */
    private boolean enabled;
    private boolean secondaryEnabled;
    private NetworkInterfaceInfo[] networkInterfaces;
    private FailoverServiceConfiguration failoverConfiguration;
    private SecurityServiceConfiguration securityConfiguration;

    /**
     * Any Exception from the option path, including the explicit one for a missing option,
     * triggers the full server fetch; Errors and other non-Exception Throwables are not caught and
     * propagate.
     */
    public static ValidatingEditor load(EventContext eventContext) throws Throwable {
        try {
            return ValidatingEditor.loadFromOption(eventContext);
        } catch (Exception ignore) {
            return ValidatingEditor.loadFromServices(eventContext);
        }
    }

    public static ValidatingEditor loadFromOption(EventContext eventContext) throws Exception {
        ValidatingEditor validatingEditor;
        // The cast throws ClassCastException if something else is stored under the key, which load
        // also treats as a miss.
        validatingEditor = (ValidatingEditor) new ClientSession(eventContext).handle().getClient().getOption(ValidatingEditor.optionKey);

        if (validatingEditor == null) {
            // The message-less exception serves only as the signal for load to fall back.
            throw new Exception();
        }
        return validatingEditor;
    }

    private static ValidatingEditor loadFromServices(EventContext eventContext) throws Throwable {
        FetchManagerConfiguration managerConfigurationTask = new FetchManagerConfiguration(eventContext);
        WebConfigurationRequest webConfigurationTask = new WebConfigurationRequest(eventContext);
        GetDBDriversTask dbDriversTask = new GetDBDriversTask(eventContext);
        GetEmailServiceConfigurationTask emailConfigurationTask = new GetEmailServiceConfigurationTask(eventContext);
        FetchLicense licenseTask = new FetchLicense(eventContext);
        FetchFailoverServiceConfiguration failoverTask = new FetchFailoverServiceConfiguration(eventContext);
        FetchSecurityServiceConfiguration securityTask = new FetchSecurityServiceConfiguration(eventContext);
        // All seven fetches run in one TaskPerformer and their results are read only after start()
        // returns, so the getters below depend on start() having finished the tasks.
        new TaskPerformer(new StringResource(eventContext, titleKey).toString(), true,
                new AbstractTask[]{managerConfigurationTask, webConfigurationTask,
                        dbDriversTask, emailConfigurationTask, licenseTask, failoverTask, securityTask}
        ).start();
        // The setters with Assert.notNull reject a null manager, web, data, drivers, email,
        // properties, failover or security result here, while tagged properties and the directly
        // assigned fields may stay null.
        ValidatingEditor config = new ValidatingEditor(eventContext);
        config.setManagerConfiguration(managerConfigurationTask.getConfiguration());
        config.setWebConfiguration(webConfigurationTask.getConfiguration());
        config.serviceNames = webConfigurationTask.getDefaultCiphers();
        config.setTaggedProperties(webConfigurationTask.getLoginResources());
        config.setData(webConfigurationTask.getLogo());
        config.setTags(dbDriversTask.getDrivers());
        config.setEmailConfiguration(emailConfigurationTask.getConfiguration());
        config.setProperties(emailConfigurationTask.getProperties());
        config.license = licenseTask.getLicense();
        config.classes = licenseTask.getAllowedDescriptors();
        config.enabled = licenseTask.isClientKeysAllowed();
        config.secondaryEnabled = licenseTask.isAccountQuotaAllowed();
        config.networkInterfaces = licenseTask.getInterfaces();
        config.setFailoverConfiguration(failoverTask.getConfiguration());
        config.setSecurityConfiguration(securityTask.getConfiguration());

        // Caching the snapshot lets the next load return it without contacting the services again.
        config.saveOption();
        return config;
    }

    /**
     * Private, so instances come only from loadFromServices or from the stored option.
     */
    private ValidatingEditor(EventContext eventContext) {
        super();
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public void setWebConfiguration(WebConfiguration webConfiguration) {
        Assert.notNull(webConfiguration);
        this.webConfiguration = webConfiguration;
    }

    public String[] getServiceNames() {
        return serviceNames;
    }

    public TaggedProperties[] getTaggedProperties() {
        return taggedProperties;
    }

    /**
     * Unlike the other setters, accepts null.
     */
    public void setTaggedProperties(TaggedProperties[] taggedProperties) {
        this.taggedProperties = taggedProperties;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        Assert.notNull(data);
        this.data = data;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        Assert.notNull(tags);
        this.tags = tags;
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailConfiguration;
    }

    public void setEmailConfiguration(EmailServiceConfiguration emailConfiguration) {
        Assert.notNull(emailConfiguration);
        this.emailConfiguration = emailConfiguration;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
    }

    public License getLicense() {
        return license;
    }

    public Class[] getClasses() {
        return classes;
    }

    /**
     * Runs a Finder with an EqualityCriterion over the allowed classes; a non-null match means
     * clazz is among them.
     */
    public boolean hasClass(Class clazz) {
        return new Finder(new EqualityCriterion(clazz)).find(classes) != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }

    public NetworkInterfaceInfo[] getNetworkInterfaces() {
        return networkInterfaces;
    }

    public FailoverServiceConfiguration getFailoverConfiguration() {
        return failoverConfiguration;
    }

    public void setFailoverConfiguration(FailoverServiceConfiguration failoverConfiguration) {
        Assert.notNull(failoverConfiguration);

        this.failoverConfiguration = failoverConfiguration;
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        return securityConfiguration;
    }

    public void setSecurityConfiguration(SecurityServiceConfiguration securityConfiguration) {
        Assert.notNull(securityConfiguration);

        this.securityConfiguration = securityConfiguration;
    }

    /**
     * Sends six parts back; serviceNames, license, classes, both flags and networkInterfaces are
     * not sent. The option is saved only after start() returns, so if start() throws, the cached
     * snapshot keeps its previous state.
     */
    public void applyConfiguration() throws Throwable {
        new TaskPerformer(new StringResource(eventContext, taskTitleKey).toString(), true,
                new AbstractTask[]{new ApplyManagerConfiguration(eventContext, managerConfiguration),
                        new ApplyWebConfigRequest(eventContext, webConfiguration, taggedProperties, data),
                        new ApplyLoginResources(eventContext, tags),
                        new ApplyEmailServiceConfiguration(eventContext, emailConfiguration, properties),
                        new ApplyFailoverServiceConfiguration(eventContext, failoverConfiguration),
                        new ApplySecurityServiceConfiguration(eventContext, securityConfiguration)}
        ).start();
        saveOption();
    }

    /**
     * Stores this object under optionKey, where loadFromOption looks for it.
     */
    private void saveOption() throws HandleException {
        new ClientSession(eventContext).handle().getClient().setOption(optionKey, this);
    }
    // Restores an encoded string by XOR-ing each character with a rotating key
    private static final String decodeString(final char[] encoded) {
        final int length = encoded.length;
        final char[] decoded = encoded;
        for (int decodeCounter = 0; decodeCounter < length; ++decodeCounter) {
            final char[] array = decoded;
            final int index = decodeCounter;
            final int key;
            // Indices 0 and 2 share key 38, so indices 0, 2, 5 and 7 are all flipped with 38,
            // while index 4 uses 112.
            switch (decodeCounter % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 112;
                    break;
            }
            array[index] ^= (char) key;
        }
        return new String(decoded).intern();
    }
    /**
     * One-character inputs get the index-4 key applied here in addition to the index-0 key applied
     * by decodeString; longer inputs pass through unchanged.
     */
    private static char[] xorChars(final String s1) {
        final char[] encoded = s1.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 112;
        }
        return encoded;
    }
}
