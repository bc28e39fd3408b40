/*
 * Holds one snapshot of the manager's configuration sections, license data and network interfaces,
 * cached in the client's BuildFlags options under optionKey. getInstance returns the cached
 * snapshot when there is one. Otherwise it runs seven fetch tasks, copies their results in and
 * caches the new set. Setters let GUI code replace the editable sections. save sends those six
 * sections back through apply requests and then re-caches the set. Service names, license,
 * classes, flags and network interfaces are filled only by buildFromServices and have no setters.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ApplyAliasesRequest;
import com.elrorio.inet.mft.management.ApplyEmailConfigRequest;
import com.elrorio.inet.mft.management.ApplyFailoverConfigRequest;
import com.elrorio.inet.mft.management.ApplyManagerConfigRequest;
import com.elrorio.inet.mft.management.ApplySecurityConfigRequest;

import com.elrorio.inet.mft.management.ApplyWebConfigRequest;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;

import com.elrorio.inet.mft.management.DBDriversTask;
import com.elrorio.inet.mft.management.EmailConfigurationFetcher;
import com.elrorio.inet.mft.management.FailoverConfigurationFetcher;
import com.elrorio.inet.mft.management.LicenseInfoFetcher;
import com.elrorio.inet.mft.management.ManagerConfigurationFetcher;
import com.elrorio.inet.mft.management.SecurityServiceConfigurationFetcher;
import com.elrorio.inet.mft.management.WebConfigurationFetcher;
import com.elrorio.inet.mft.management.client.BuildFlags;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.util.Properties;

public class ManagerConfigurationSet {

    private static final String saveTaskTitle = decode(decodeChars(""));
    private static final String loadTaskTitle = decode(decodeChars(""));
    private static final String optionKey = decode(decodeChars(""));

    /**
     * Any Exception from fromOptions falls back to fetching from the services. That includes the
     * bare Exception for an empty cache and a ClassCastException from a stored value of another
     * type. A Throwable from the fetch itself propagates to the caller.
     */
    public static ManagerConfigurationSet getInstance(EventContext context) throws Throwable {
        try {
            return fromOptions(context);
        } catch (Exception e) {
            return buildFromServices(context);
        }
    }

    public static ManagerConfigurationSet fromOptions(EventContext context) throws Exception {
        // The cast throws ClassCastException if the option holds something other than a
        // ManagerConfigurationSet.
        ManagerConfigurationSet set = (ManagerConfigurationSet)new BuildFlags(context).getResponse().getOptions().getOption(optionKey);
        if (set == null) {
            // An empty cache is signalled by a plain Exception, which getInstance treats as a
            // miss.
            throw new Exception();
        } else {
            return set;
        }
    }

    private static ManagerConfigurationSet buildFromServices(EventContext context) throws Throwable {
        ManagerConfigurationFetcher mc = new ManagerConfigurationFetcher(context);
        WebConfigurationFetcher wc = new WebConfigurationFetcher(context);
        DBDriversTask dd = new DBDriversTask(context);
        EmailConfigurationFetcher ec = new EmailConfigurationFetcher(context);
        LicenseInfoFetcher lc = new LicenseInfoFetcher(context);
        FailoverConfigurationFetcher fc = new FailoverConfigurationFetcher(context);
        SecurityServiceConfigurationFetcher sc = new SecurityServiceConfigurationFetcher(context);
        // All seven tasks run under one TaskPerformer. Their results are read only after start()
        // returns, so the copying below must stay after this call.
        new TaskPerformer(new StringResource(context, loadTaskTitle).toString(), true, new AbstractTask[] {
            mc, wc, dd, ec, lc, fc, sc
        }).start();
        ManagerConfigurationSet set = new ManagerConfigurationSet(context);
        // Values set through setters go through Assert.notNull; the direct field assignments below
        // do not.
        set.setManagerConfiguration(mc.getConfiguration());
        set.setWebConfiguration(wc.getConfiguration());
        // Service names come from the web fetcher's default ciphers. The next two lines likewise
        // fill aliases and keystore from the same fetcher's login resources and logo.
        set.serviceNames = wc.getDefaultCiphers();
        set.setAliases(wc.getLoginResources());
        set.setKeystore(wc.getLogo());
        // setTaggedProperties is the one setter here without an Assert.notNull call.
        set.setTaggedProperties(dd.getDrivers2());
        set.setEmailConfiguration(ec.getConfiguration());
        set.setProperties(ec.getProperties());
        // The license fetcher supplies these five values. They have no setters, so this is the
        // only place they are set.
        set.license = lc.getLicense();
        set.classes = lc.getClasses();
        set.active = lc.isActive();
        set.ready = lc.isReady();
        set.networkInterfaces = lc.getNetworkInterfaces();
        set.setFailoverConfiguration(fc.getConfiguration());
        set.setSecurityConfiguration(sc.getConfiguration2());
        // Caching before returning lets the next getInstance call skip all seven fetches.
        set.saveOption();
        return set;
    }

    // Non-static members

    private final EventContext eventContext;

    private ManagerConfiguration managerConfiguration;
    private WebConfiguration webConfiguration;
    /**
     * Filled from the web fetcher and not sent back by save.
     */
    private String[] serviceNames;
    private TaggedProperties[] taggedProperties;
    /**
     * Raw bytes that save hands to ApplyWebConfigRequest together with webConfiguration and
     * taggedProperties.
     */
    private byte[] keystore;
    private String[] aliases;
    private EmailServiceConfiguration emailConfiguration;
    private Properties properties;
    private License license;
    /**
     * The array containsClass searches.
     */
    private Class[] classes;
    /**
     * This flag and ready below are copied from the license fetcher and have no setters.
     */
    private boolean active;
    private boolean ready;
    private NetworkInterfaceInfo[] networkInterfaces;
    private FailoverServiceConfiguration failoverConfiguration;
    private SecurityServiceConfiguration securityConfiguration;

    private ManagerConfigurationSet(EventContext eventContext) {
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

    public void setTaggedProperties(TaggedProperties[] taggedProperties) {
        this.taggedProperties = taggedProperties;
    }

    public byte[] getKeystore() {
        return keystore;
    }

    public void setKeystore(byte[] keystore) {
        Assert.notNull(keystore);
        this.keystore = keystore;
    }

    public String[] getAliases() {
        return aliases;
    }

    public void setAliases(String[] aliases) {
        Assert.notNull(aliases);
        this.aliases = aliases;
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

    public boolean containsClass(Class clazz) {
        // True exactly when ObjectFinder, using an equality criterion on clazz, returns a non-null
        // element of classes.
        return new ObjectFinder(new EqualityCriterion(clazz)).find(classes) != null;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isReady() {
        return ready;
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

    public void save() throws Throwable {
        // One apply request per editable section, six in all. Service names, license, classes,
        // flags and network interfaces are not sent.
        new TaskPerformer(new StringResource(eventContext, saveTaskTitle).toString(), true, new AbstractTask[] {
            new ApplyManagerConfigRequest(eventContext, managerConfiguration),
            new ApplyWebConfigRequest(eventContext, webConfiguration, taggedProperties, keystore),
            new ApplyAliasesRequest(eventContext, aliases),
            new ApplyEmailConfigRequest(eventContext, emailConfiguration, properties),
            new ApplyFailoverConfigRequest(eventContext, failoverConfiguration),
            new ApplySecurityConfigRequest(eventContext, securityConfiguration)
        }).start();
        // Re-caching after start() returns keeps getInstance returning this set. If start()
        // throws, the cache is not refreshed.
        saveOption();
    }

    private void saveOption() throws HandleException {
        // Stores this object under optionKey, the same key fromOptions reads. A HandleException
        // from BuildFlags reaches the caller.
        new BuildFlags(eventContext).getResponse().getOptions().setOption(optionKey, this);
    }

    // Decoding of the masked string constants of this class.
    private static char[] decodeChars(String s) {
        // Only a one-character input gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // The XOR key for each character follows its index modulo 5; for example, index 4 uses the
        // default key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
