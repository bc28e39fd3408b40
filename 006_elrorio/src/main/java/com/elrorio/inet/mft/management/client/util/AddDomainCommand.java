/*
 * Command-line tool that creates a domain through the management client and then starts it. main
 * loads the arguments into the static CMD, prints usage and exits on help, and otherwise builds
 * the command with createCommand and calls execute. process builds a DomainDescriptor carrying the
 * domain name and eleven service descriptors, two of them set from the log and datastore directory
 * options, then calls manager.addDomain followed by manager.startDomain.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDomainCommand extends AbstractCommand {

    /**
     * Three value options plus a help flag; each takes its names from xorDecode and must also
     * appear in the CMD array to be recognised.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption LOG_DIRECTORY_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DATASTORE_DIRECTORY_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * Shared parser, loaded once in main before createCommand reads it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, LOG_DIRECTORY_OPT, DATASTORE_DIRECTORY_OPT, HELP_OPT});

    private final String domain;
    private final String logDirectory;
    private final String datastoreDir;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            // Help is checked before any command is built; the process exits with status 1 after
            // the usage text.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }

            createCommand().execute();
        } catch (Exception e) {
            // Any exception, from parsing through execute, prints as one prefixed message without
            // a stack trace.
            System.out.println(encodedStrings[8] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[9]);

        System.out.println();
        System.out.println(encodedStrings[13]);
        System.out.println();

        System.out.println(encodedStrings[14]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[12]);
        System.out.println(encodedStrings[11]);
    }

    /**
     * Reads the three string values from CMD, so it may only run after setArguments; the third
     * argument of each getStringValue call comes from encodedStrings.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[7]);
        String logDirectory = getStringValue(CMD, LOG_DIRECTORY_OPT, encodedStrings[6]);
        String datastoreDir = getStringValue(CMD, DATASTORE_DIRECTORY_OPT, encodedStrings[5]);

        return new AddDomainCommand(getConfigFile(), domain, logDirectory, datastoreDir);
    }

    /**
     * Public, so the command can also be built directly with resolved values; super(configFile)
     * may throw ManagerException, in which case no instance is made.
     */
    public AddDomainCommand(String configFile, String domain, String logDirectory, String datastoreDir)
            throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.logDirectory = logDirectory;
        this.datastoreDir = datastoreDir;
    }

    protected void process() throws Exception {
        System.out.println(encodedStrings[2] + domain + encodedStrings[0]);

        // The descriptor is fully built before addDomain sees it.
        DomainDescriptor descriptor = createDomainDescriptor();
        manager.addDomain(descriptor);
        // Reached only after addDomain returns; if addDomain throws, the domain is not started and
        // the closing message is skipped.
        manager.startDomain(domain);

        System.out.println(encodedStrings[1] + domain + encodedStrings[3]);
    }

    /**
     * Adds service descriptors in a fixed order; only the file store and file log descriptors take
     * option values, the other nine use no-argument constructors.
     */
    private DomainDescriptor createDomainDescriptor() {
        DomainDescriptor descriptor = new DomainDescriptor(domain, "");

        descriptor.addServiceDescriptor(new FileStoreServiceDescriptor(datastoreDir));
        // The log service gets the log directory option, a fixed string from encodedStrings and
        // 0L.
        descriptor.addServiceDescriptor(new FileLogServiceDescriptor(logDirectory, encodedStrings[4], 0L));
        descriptor.addServiceDescriptor(new AccountAuthenticationServiceDescriptor());
        descriptor.addServiceDescriptor(new StatisticsServiceDescriptor());
        descriptor.addServiceDescriptor(new ReportServiceDescriptor());
        descriptor.addServiceDescriptor(new ResourceServiceDescriptor());
        descriptor.addServiceDescriptor(new EventServiceDescriptor());
        descriptor.addServiceDescriptor(new IPAccessServiceDescriptor());
        descriptor.addServiceDescriptor(new DirectoryMonitorServiceDescriptor());
        descriptor.addServiceDescriptor(new PasswordServiceDescriptor());
        descriptor.addServiceDescriptor(new AccountTemplateServiceDescriptor());

        return descriptor;
    }

    /**
     * Built last during class initialization, after the option fields; nothing above may read it
     * while the class initializes, or the still-null array throws NullPointerException.
     */
    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    // Converts an encoded literal to chars; a single-char literal gets an extra XOR.
    private static char[] toXorChars(String s) {
        // toCharArray returns a fresh array, so the literal itself is never changed.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Combined with key 4 that xorDecode applies at index 0, a one-char literal ends up
            // XORed with 0x2a ^ 4 = 46.
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    // Decodes the chars with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        // XOR is its own inverse, so applying the same keys twice gives back the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 9 gives 9 % 5 = 4, which falls to the default key 42.
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal results share one String instance.
        return new String(chars).intern();
    }
}
