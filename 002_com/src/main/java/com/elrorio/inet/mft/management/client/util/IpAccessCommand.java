/*
 * Command-line tool that lists, blocks or unblocks IP address masks in a domain's access rules.
 * main parses the options; createCommand builds either a list-only command or an update command
 * that carries an address and an allowed flag. process checks the domain, loads its rule array
 * into a mutable list, changes or adds the rule for the address when one is given, writes the
 * whole list back through the manager and prints it. Option names and messages are built once from
 * the strings table when the class loads.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class IpAccessCommand extends AbstractCommand {

    private static final Option DOMAIN_OPTION = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final Option IP_ADDRESS_OPTION = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final String BLOCK_OPT_VALUE = decodeString(toChars(""));

    private static final String UNBLOCK_OPT_VALUE = decodeString(toChars(""));

    /**
     * Only one of block and unblock can be given; its value later decides the allowed flag.
     */
    private static final Option ACCESS_OPTION = new MutuallyExclusiveOption(new String[] {BLOCK_OPT_VALUE, UNBLOCK_OPT_VALUE}, false, Integer.MAX_VALUE);

    private static final Option LIST_OPTION = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final Option HELP_OPTION = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Shared by main and createCommand; setArguments must run before any option is read.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPTION, IP_ADDRESS_OPTION, ACCESS_OPTION, LIST_OPTION, HELP_OPTION});

    private String domain;

    private String ipAddress;

    /**
     * True means the address's rule permits access and false means it blocks it; it is ignored
     * when ipAddress is null.
     */
    private boolean allowed;

    private static final String[] strings = new String[] { decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")) };

    /**
     * A successful run exits with 0; help, usage errors and failures all reach the final exit with
     * 1.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPTION)) {
                printUsage();
            } else {         
                createCommand().execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from option handling shows the usage text instead of an
            // error message.
            printUsage();
        } catch (Exception e) {
            System.out.println(strings[12] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * With the list flag, the address and access options are never read, and the command only
     * prints the rules.
     */
    private static IpAccessCommand createCommand() throws IOException, ManagerException {
        String domain = getStringValue(CMD, DOMAIN_OPTION, strings[3]);
        if (CMD.isSet(LIST_OPTION)) {
            return new IpAccessCommand(getConfigFile(), domain);
        }
        String ipAddress = getStringValue(CMD, IP_ADDRESS_OPTION, strings[0]);
        // Starts empty so the loop runs at least once; getStringValue is called again until it
        // returns exactly the block or the unblock value.
        String accessOption = "";
        do {
            if (accessOption.equals(BLOCK_OPT_VALUE) || accessOption.equals(UNBLOCK_OPT_VALUE))break;
            accessOption = getStringValue(CMD, ACCESS_OPTION, strings[2].concat(String
                            .valueOf(String.valueOf(ipAddress))).concat(String.valueOf(strings[4])).concat(String.valueOf(BLOCK_OPT_VALUE)).concat(String.valueOf(strings[5])).concat(String.valueOf(UNBLOCK_OPT_VALUE)).concat(String.valueOf(strings[1])));
        } while (true);
        // Unblock sets allowed to true; block, the only other value the loop accepts, sets it to
        // false.
        return new IpAccessCommand(getConfigFile(), domain, ipAddress, UNBLOCK_OPT_VALUE.equals(accessOption));
    }

    private static void printUsage() {
        System.out.println(strings[17]);
        System.out.println();
        System.out.println(strings[13].concat(String.valueOf(CMD)));
        System.out.println();
        System.out.println(strings[20]);
        System.out.println();
        System.out.println(strings[16]);
        System.out.println(strings[14]);
        System.out.println(strings[15]);
        System.out.println(strings[21]);
        System.out.println(strings[19]);
        System.out.println(strings[18]);
    }

    /**
     * List-only form: a null address makes process skip the update and just print the rules.
     */
    public IpAccessCommand(String configFile, String domainName) throws ManagerException {
        this(configFile, domainName, null, false);
    }

    public IpAccessCommand(String configFile, String domain, String ipAddress, boolean allowed) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.ipAddress = ipAddress;
        this.allowed = allowed;
    }

    /**
     * {@inheritDoc}
     */
    protected void process() throws Exception {
        assertValidDomain(domain);
        // The array is copied into a LinkedList so that a new rule can be put at the front before
        // the list is written back.
        LinkedList rules = new LinkedList(Arrays.asList(manager.getAccessRules(domain)));
        if (ipAddress != null) {
            System.out.println(strings[26]);
            // Rules are matched by exact string equality of the mask, so two spellings of the same
            // address count as different rules.
            IPAccessRule rule = findIpAccessRule(rules, ipAddress);
            // Blocking an unknown mask creates a rule for it at the head of the list. For example,
            // rules [A] become [new, A]. Unblocking a mask with no rule throws, and nothing is
            // written.
            if (rule == null) {
                if (!allowed) {
                    rule = new IPAccessRule();
                    rule.setAddressMask(ipAddress);
                    rules.addFirst(rule);
                } else {
                    throw new Exception(strings[23] +
                                        ipAddress +
                                        strings[22]);
                }
            }
            // For an existing rule, only its allowed flag changes; its position in the list and
            // its other fields stay the same.
            rule.setAllowed(allowed);
            // The whole list replaces the domain's rules, so the order set here, with any new rule
            // first, is the order that is stored.
            manager.setAccessRules(domain, (IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]));
            System.out.println(strings[23] + ipAddress + strings[27] + (!allowed ? strings[25] : strings[24]) +
                               "");
        }
        // The printed list is the local copy, with the change included, not a fresh read from the
        // manager.
        printAccessList(rules);
    }

    private IPAccessRule findIpAccessRule(List rules, String ipAddress) throws Exception {
        for (int i = 0; i < rules.size(); i++) {
            IPAccessRule rule = (IPAccessRule)rules.get(i);
            if (rule.getAddressMask().equals(ipAddress)) return rule;

        }

        return null;
    }

    /**
     * Each rule is printed as a blank line followed by its mask, its allowed or blocked state, and
     * its reason.
     */
    private void printAccessList(List rules) {
        System.out.println(strings[8]);
        for (int i = 0; i < rules.size(); i++) {
            IPAccessRule rule = (IPAccessRule)rules.get(i);
            System.out.println();
            System.out.println(strings[7] + rule.getAddressMask());
            System.out.println(strings[11] + (rule.isAllowed() ? strings[6] : strings[9]));
            System.out.println(strings[10] + rule.getReason());
        }
    }

    /**
     * Relies on getDomainDescriptor to reject an unknown domain before any rules are read.
     */
    private void assertValidDomain(String domain) throws Exception {
        getDomainDescriptor(domain);
    }

    /**
     * Only a one-character input is pre-masked, here with 31; longer inputs pass through
     * unchanged.
     */
    private static char[] toChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 31;
        }
        return chars;
    }

    /**
     * Same scheme as the other commands, with its own five-character key: each character is XORed
     * in place by position modulo 5, and the result is interned.
     */
    private static String decodeString(char[] chars) {
        char maskChars[] = chars;
        int length = maskChars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0: // '\0'
                    maskChars[i] ^= '\n';
                    break;

                case 1: // '\001'
                    maskChars[i] ^= '{';
                    break;

                case 2: // '\002'
                    maskChars[i] ^= '\017';
                    break;

                case 3: // '\003'
                    maskChars[i] ^= 'V';
                    break;

                default:
                    maskChars[i] ^= '\037';
                    break;
            }
        }

        return (new String(maskChars)).intern();
    }
    
}
