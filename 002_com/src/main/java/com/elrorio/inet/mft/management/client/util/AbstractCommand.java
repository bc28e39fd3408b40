/*
 * Base class for command-line management commands. Each subclass supplies process(), and execute()
 * runs it between connecting and disconnecting a ManagerSubsystem built from a configuration file.
 * Static helpers read option values from a parsed CommandLine and prompt on the shared console
 * when an option is absent. Instance helpers look up domains, accounts and groups by exact name
 * through the manager and throw a not-found exception when nothing matches. Class constants hold
 * strings rebuilt by an XOR routine at class initialization, plus two arrays of service descriptor
 * classes loaded by name.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractCommand {
    protected static final String DEFAULT_CLIENT_CONFIG_FILE = decode(decodeChars(""));
    /**
     * Used by position: 0 is the prompt in getConfigFile, 5 goes to SSL setup, 1, 3 and 4 begin
     * the account, group and domain not-found messages, and 2 ends all three.
     */
    private static final String[] STRINGS = {
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars(""))
    };
    /**
     * One reader shared by every prompt helper.
     */
    protected static final CinReader CONSOLE = new CinReader();
    // Service classes, resolved by name on first use
    static Class ftpServiceDescriptorClass;
    static Class sftpServiceDescriptorClass;
    static Class httpServiceDescriptorClass;
    static Class webDavServiceDescriptorClass;
    static Class accountAuthorizationServiceClass;
    static Class ipAuthorizationServiceClass;
    static Class maxConcurrentConnectionsServiceClass;
    static Class maxDownloadsServiceClass;
    static Class maxFileDownloadSizeServiceClass;
    static Class maxFileUploadSizeServiceClass;
    static Class maxIPConnectionsServiceClass;
    static Class maxSessionDownloadsServiceClass;
    static Class maxSessionUploadsServiceClass;
    static Class maxTransfersServiceClass;
    static Class maxUploadsServiceClass;
    /**
     * When set, each lookup loop below stops after its first non-matching entry and goes straight
     * to its not-found exception.
     */
    public static boolean earlyExit;
    /**
     * Each Class field is still null when this array is built, so every entry calls loadClass and
     * stores the result in its field. If a class is not on the classpath, initializing
     * AbstractCommand fails with NoClassDefFoundError.
     */
    protected static final Class[] TRANSPORT_SERVICES = new Class[]{
            ftpServiceDescriptorClass == null ? (ftpServiceDescriptorClass = AbstractCommand.loadClass(decode(decodeChars("")))) : ftpServiceDescriptorClass,
            sftpServiceDescriptorClass == null ? (sftpServiceDescriptorClass = AbstractCommand.loadClass(decode(decodeChars("")))) : sftpServiceDescriptorClass,
            httpServiceDescriptorClass == null ? (httpServiceDescriptorClass = AbstractCommand.loadClass(decode(decodeChars("")))) : httpServiceDescriptorClass,
            webDavServiceDescriptorClass == null ? (webDavServiceDescriptorClass = AbstractCommand.loadClass(decode(decodeChars("")))) : webDavServiceDescriptorClass
    };
    /**
     * Built the same way as TRANSPORT_SERVICES, with one loaded class per restriction field.
     */
    protected static final Class[] RESTRICTIONS_SERVICES = new Class[]{
            accountAuthorizationServiceClass == null ? (accountAuthorizationServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : accountAuthorizationServiceClass,
            ipAuthorizationServiceClass == null ? (ipAuthorizationServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : ipAuthorizationServiceClass,
            maxConcurrentConnectionsServiceClass == null ? (maxConcurrentConnectionsServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : maxConcurrentConnectionsServiceClass,
            maxDownloadsServiceClass == null ? (maxDownloadsServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : maxDownloadsServiceClass,
            maxFileDownloadSizeServiceClass == null ? (maxFileDownloadSizeServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : maxFileDownloadSizeServiceClass,
            maxFileUploadSizeServiceClass == null ? (maxFileUploadSizeServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : maxFileUploadSizeServiceClass,
            maxIPConnectionsServiceClass == null ? (maxIPConnectionsServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : maxIPConnectionsServiceClass,
            maxSessionDownloadsServiceClass == null ? (maxSessionDownloadsServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : maxSessionDownloadsServiceClass,
            maxSessionUploadsServiceClass == null ? (maxSessionUploadsServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : maxSessionUploadsServiceClass,
            maxTransfersServiceClass == null ? (maxTransfersServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : maxTransfersServiceClass,
            maxUploadsServiceClass == null ? (maxUploadsServiceClass = AbstractCommand.loadClass(decode(decodeChars("")))) : maxUploadsServiceClass
    };
    /**
     * Created in the constructor and connected only while execute runs.
     */
    protected ManagerSubsystem manager;

    /**
     * A value given on the command line wins, and the user is prompted only when the option is
     * absent.
     */
    protected static String getStringValue(CommandLine cl, Option option, String promptName) throws IOException {
        return cl.isSet(option) ? cl.getOptionValue(option) : CONSOLE.prompt(promptName);
    }

    /**
     * A set option counts as true whatever its value. Otherwise the answer is compared
     * case-insensitively to value, so with value "y" a typed "Y" gives true.
     */
    protected static boolean getBooleanValue(CommandLine cl, Option option, String promptName, String value) throws IOException {
        return cl.isSet(option) || CONSOLE.prompt(promptName).equalsIgnoreCase(value);
    }

    /**
     * A set option is parsed with Boolean.valueOf, so "yes" gives false and only "true" in any
     * case gives true. An unset option falls through to a prompt.
     */
    protected static boolean getBooleanRequiredValue(CommandLine cl, Option option, String promptName, String value) throws IOException {
        return cl.isSet(option) ? Boolean.valueOf(cl.getOptionValue(option)).booleanValue() :
                AbstractCommand.getBooleanValue(cl, option, promptName, value);
    }

    protected static Long getLongValue(CommandLine cl, Option option, String promptName, Long defaultValue) throws IOException {
        String value = cl.isSet(option) ? cl.getOptionValue(option) : CONSOLE.prompt(promptName);
        try {
            // Empty or non-numeric text, such as "12a", throws NumberFormatException and returns
            // defaultValue, which may be null.
            return new Long(value);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }

    protected static String getConfigFile() throws IOException {
        File filename = new File(DEFAULT_CLIENT_CONFIG_FILE);
        // The default file is used only if it exists. A path typed at the prompt is made absolute
        // but is not checked.
        if (filename.exists()) {
            return filename.getAbsolutePath();
        }
        return new File(CONSOLE.prompt(STRINGS[0])).getAbsolutePath();
    }

    protected AbstractCommand(String configFile) throws ManagerException {
        // SSL defaults are set before the ManagerSubsystem is constructed.
        SSLContextTools.initDefaults(STRINGS[5]);
        this.manager = new ManagerSubsystem(configFile);
    }

    public void execute() throws Exception {
        try {
            // The finally block calls disconnect even when connect or process throws, and the
            // exception still propagates.
            this.manager.connect();
            this.process();
        } finally {
            this.manager.disconnect();
        }
    }

    protected abstract void process() throws Exception;

    protected String getKey(String key) throws ManagerException {
        // A caller-supplied key name is returned unchanged. Otherwise the first stored private-key
        // alias is used, or null when there are none.
        if (StringTools.isValidString(key)) {
            return key;
        }
        String[] aliases = this.manager.getPrivateKeys().getAliases();
        return aliases.length > 0 ? aliases[0] : null;
    }

    protected boolean isDomainRunning(String domain) throws Exception {
        Statistics statistics = this.manager.getStatistics(domain);
        // A domain counts as running only once it has a start date and no stop date. A domain that
        // was never started is not running.
        return statistics.getStartDate() != null && statistics.getStopDate() == null;
    }

    protected DomainDescriptor getDomainDescriptor(String domain) throws Exception {
        for (DomainDescriptor domainDescriptor : this.manager.getAllDomains()) {
            // Names are matched exactly and case-sensitively, and the first match in the manager's
            // order is returned.
            if (domainDescriptor.getName().equals(domain)) {
                return domainDescriptor;
            }
            if (earlyExit) break;
        }
        throw new AbstractCommand.NoSuchDomainException(STRINGS[4] + domain + STRINGS[2]);
    }

    protected TransportServiceDescriptor[] addService(ServiceDescriptor[] descriptors, TransportServiceDescriptor transportService) throws ManagerException {
        List listDescriptors = new ArrayList(Arrays.asList(descriptors));
        listDescriptors.add(transportService);
        // A new list is built, so the input array is left unchanged. For example, two descriptors
        // in gives a three-element array out. Every input element must be a
        // TransportServiceDescriptor, or toArray throws ArrayStoreException.
        return (TransportServiceDescriptor[]) listDescriptors.toArray(new TransportServiceDescriptor[listDescriptors.size()]);
    }

    protected Account getAccount(String domain, String login) throws Exception {
        for (Account account : this.manager.getAccounts(domain)) {
            // Logins are matched exactly, like the domain lookup, within the given domain's
            // accounts.
            if (account.getLogin().equals(login)) {
                return account;
            }
            if (earlyExit) break;
        }
        throw new AbstractCommand.NoSuchAccountException(STRINGS[1] + login + STRINGS[2]);
    }

    protected Group getGroup(String domain, String group) throws Exception {
        for (Group g : this.manager.getGroups(domain)) {
            // Group names are matched exactly within the given domain.
            if (g.getName().equals(group)) {
                return g;
            }
            if (earlyExit) break;
        }
        throw new AbstractCommand.NoSuchGroupException(STRINGS[3] + group + STRINGS[2]);
    }

    protected boolean isServiceExists(DomainDescriptor domain, Class descriptorClass) {
        // True when the domain holds a descriptor found for descriptorClass.
        return domain.findServiceDescriptor(descriptorClass) != null;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked error so the static array
            // initializers can call this directly, and the original stays as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only one-character strings get this extra XOR with 3. Longer strings pass through
            // unchanged into decode.
            chars[0] ^= 3;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five positions: indexes 0 and 5 use 119, and index 4 uses 3. A
            // char of 65 at index 0 becomes 65 ^ 119 = 54.
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
