/*
 * Command-line tool that registers a directory monitor in a named domain through the management
 * client. main loads the arguments into the shared static CMD, prints usage and exits when the
 * help option is present, and otherwise builds an instance with createCommand and calls execute;
 * any exception ends up as one printed line. createCommand turns option values into the
 * constructor's final fields, scaling the interval by TIME_FACTOR and the quota by QUOTA_FACTOR.
 * process builds a DirectoryMonitor from those fields and hands it to manager.addDirectoryMonitor
 * for the chosen domain.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDirectoryMonitorCommand extends AbstractCommand {

    /**
     * Multiplier applied to the parsed interval in createCommand; an interval option of 30 becomes
     * 30 * 1000 = 30000.
     */
    private static final long TIME_FACTOR = 1000;
    /**
     * Bytes in one mebibyte, 1024 * 1024 = 1048576; a quota option of 5 becomes 5 * 1048576 =
     * 5242880.
     */
    private static final long QUOTA_FACTOR = 1024 * 1024;

    /**
     * Each value option takes two names built by xorDecode, and every option in this class gets
     * the same false and Integer.MAX_VALUE arguments.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption NAME_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PATH_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption INTERVAL_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption QUOTA_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * Flag options read only for presence, through CMD.isSet, into the four monitor booleans.
     */
    private static final SingleOption ADD_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption EDIT_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption DELETE_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption RECURSIVE_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * Static parser shared by main and createCommand; setArguments must run before any isSet or
     * value lookup, and an option missing from this array would not be recognised.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, PATH_OPT, HELP_OPT, NAME_OPT, INTERVAL_OPT, QUOTA_OPT,
            ADD_OPT, EDIT_OPT, DELETE_OPT, RECURSIVE_OPT});

    private final String domain;
    private final String name;
    private final String path;
    private final long interval;
    /**
     * Boxed so that null can stand for no quota; process then passes null instead of a
     * DirectoryQuota.
     */
    private final Long quota;
    private final boolean monitorAdding;
    private final boolean monitorEditing;
    private final boolean monitorDeleting;
    private final boolean monitorRecursive;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            // Help is checked before createCommand, so a help request never reads the other
            // options; the process exits with status 1 after the usage text.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }

            createCommand().execute();
        } catch (Exception e) {
            // Catches failures from argument parsing, option lookup, number parsing and execute
            // alike; only the message is printed, with no stack trace.
            System.out.println(encodedStrings[5] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[15]);

        System.out.println();
        System.out.println(encodedStrings[13]);
        System.out.println();

        System.out.println(encodedStrings[12]);
        System.out.println(encodedStrings[16]);
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[14]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[17]);
        System.out.println(encodedStrings[8]);
        System.out.println(encodedStrings[11]);
        System.out.println(encodedStrings[6]);
    }

    /**
     * Reads every value from the already loaded CMD, so it may only run after setArguments in
     * main.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[4]);
        String name = getStringValue(CMD, NAME_OPT, encodedStrings[0]);
        String path = getStringValue(CMD, PATH_OPT, encodedStrings[3]);

        boolean monitorAdding = CMD.isSet(ADD_OPT);
        boolean monitorEditing = CMD.isSet(EDIT_OPT);
        boolean monitorDeleting = CMD.isSet(DELETE_OPT);
        boolean monitorRecursive = CMD.isSet(RECURSIVE_OPT);

        long interval = getLongValue(CMD, INTERVAL_OPT, encodedStrings[2], new Long(60 * 60 * 1000));
        // Long multiplication wraps silently for an interval above Long.MAX_VALUE / 1000.
        interval = interval * TIME_FACTOR;

        String quotaStr = getStringValue(CMD, QUOTA_OPT, encodedStrings[1]);
        // An empty quota string yields null; a non-numeric value makes parseLong throw
        // NumberFormatException, which reaches the catch in main, and a value above Long.MAX_VALUE
        // / 1048576 wraps silently when scaled.
        Long quota = quotaStr.length() > 0 ? new Long(Long.parseLong(quotaStr) * QUOTA_FACTOR) : null;

        return new AddDirectoryMonitorCommand(getConfigFile(), domain, name, path, interval, quota, monitorAdding, monitorEditing, monitorDeleting, monitorRecursive);
    }

    /**
     * Private, so instances come only from createCommand with interval and quota already scaled;
     * super(configFile) may throw ManagerException before any field is set.
     */
    private AddDirectoryMonitorCommand(String configFile, String domain, String name, String path, long interval, Long quota,
                                       boolean monitorAdding, boolean monitorEditing, boolean monitorDeleting,
                                       boolean monitorRecursive) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.name = name;
        this.path = path;
        this.interval = interval;
        this.quota = quota;
        this.monitorAdding = monitorAdding;
        this.monitorEditing = monitorEditing;
        this.monitorDeleting = monitorDeleting;
        this.monitorRecursive = monitorRecursive;
    }

    /**
     * Uses the manager field from AbstractCommand; the closing message prints only if
     * addDirectoryMonitor returns without throwing.
     */
    protected void process() throws Exception {
        System.out.println(encodedStrings[19]);

        // quota is unboxed only when it is not null, so no DirectoryQuota is built without a quota
        // option.
        DirectoryMonitor directoryMonitor = new DirectoryMonitor(name, path, interval, monitorAdding, monitorEditing,
            monitorDeleting, monitorRecursive, quota != null ? new DirectoryQuota(quota.longValue()) : null);

        manager.addDirectoryMonitor(domain, directoryMonitor);

        System.out.println(encodedStrings[20] + name + encodedStrings[18]);
    }

    /**
     * Static initializers run in textual order, so this array is still null while the option
     * fields above are built; nothing above may read it during class initialization or a
     * NullPointerException follows. Indexes are used out of order, each tied to one call site.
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
        // toCharArray returns a fresh array, so the XOR here and the in-place writes in xorDecode
        // never alter the literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Together with key 67 that xorDecode applies at index 0, a one-char literal ends up
            // XORed with 0x34 ^ 67 = 119.
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Decodes the chars with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        // XOR is its own inverse, so running the same key over the result again restores the
        // input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The index picks the key: index 7 gives 7 % 5 = 2, so key 64.
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal results share one String instance.
        return new String(chars).intern();
    }
}
