/*
 * Deletes one group from a domain as a command-line tool. main parses arguments into the shared
 * CMD parser and prints usage for the help flag; otherwise it builds a command through
 * createCommand and calls execute, which runs process. process deletes the group only if the
 * manager lists a group with exactly that name, then reports the outcome with entries from the
 * messages table.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteGroupCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, GROUP_OPT, HELP_OPT});
    private final String domain;
    private final String group;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // The help flag ends the process with status 1 before createCommand or execute
                // runs.
                System.exit(1);
            }

            AbstractCommand command = createCommand();
            command.execute();

        } catch (Exception e) {
            // Any failure from parsing, option lookup or the manager is printed after messages[4];
            // main then returns without calling System.exit.
            System.out.println(messages[4] + e.getMessage());
        }
    }

    /**
     * Filled by the static block below, which runs after the option fields above are built; their
     * initializers must not read messages, since it is still null at that point.
     */
    private static final String[] messages;
    static {
        String[] temp = new String[] {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        };
        for (int i = 0; i < temp.length; i++) {
            temp[i] = decodeString(toChars(temp[i]));
        }
        messages = temp;
    }

    private static void printUsage() {
        System.out.println(messages[11]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println();
        System.out.println(messages[8]);
        System.out.println(messages[7]);
        System.out.println(messages[10]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[5]);
        String group = getStringValue(CMD, GROUP_OPT, messages[6]);

        return new DeleteGroupCommand(getConfigFile(), domain, group);
    }

    public DeleteGroupCommand(String configFile, String domain, String group) throws ManagerException {
        super(configFile);

        this.domain = domain;
        this.group = group;
    }

	protected void process() throws Exception {
        System.out.println(messages[0]);

        if (groupExists()) {
            // Only a name that groupExists matched exactly, case-sensitive, reaches deleteGroup.
            manager.deleteGroup(domain, group);
            System.out.println(messages[1] + group + messages[2]);
            if (!earlyExit) {
                return;
            }
        }
        // Reached when no group matched, and also after a deletion when earlyExit is set; in both
        // cases messages[3] takes the place of messages[2].
        System.out.println(messages[1] + group + messages[3]);
    }

    private boolean groupExists() throws Exception {
        boolean bF = earlyExit;
        // Groups are fetched fresh on each call and scanned in order; the first name equal to
        // group returns true. With earlyExit set, only the first group is checked.
        Group[] groups = manager.getGroups(domain);
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].getName().equals(group)) {
                return true;
            }
            if (bF)
                break;
        }

        return false;
    }

    private static char[] toChars(String s) {
        // toCharArray gives a new array, so decodeString can edit it in place without touching the
        // literal. A one-character string is first XORed with '8' (0x38), and decodeString then
        // applies '$' (0x24) at position 0, a net XOR of 0x1C.
        char c[] = s.toCharArray();
        if (c.length == 1)
            c[0] ^= '8';
        return c;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char c[]) {
        char ac[] = c;
        for (int i = 0, l = ac.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                ac[i] ^= '$';
                break;
            case 1:
                ac[i] ^= '&';
                break;
            case 2:
                ac[i] ^= 'F';
                break;
            case 3:
                ac[i] ^= '\027';
                break;
            default:
                ac[i] ^= '8';
                break;
            }
        }
        return new String(ac).intern();
    }
}
