/*
 * Deletes a named group from a domain only after confirming that the group exists. main parses
 * arguments into the static CMD and prints usage when help is set. Otherwise createCommand reads
 * the domain and group options and executes the command. Its process step prints a message and
 * looks the group up with groupExists. When the group is found, it calls deleteGroup and prints a
 * result line naming the group.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteGroupCommand extends AbstractCommand {
    private static final String[] STRINGS = {stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars(""))};
    private static final PairOption DOMAIN_OPT = new PairOption(stringDecode(stringChars("")), stringDecode(stringChars("")), false, 2147483647);
    private static final PairOption GROUP_OPT = new PairOption(stringDecode(stringChars("")), stringDecode(stringChars("")), false, 2147483647);
    private static final SingleOption HELP_OPT = new SingleOption(stringDecode(stringChars("")), false, 2147483647);
    /**
     * CMD is assigned in the static block at the end, after DOMAIN_OPT, GROUP_OPT and HELP_OPT
     * have been built, because static initializers run in textual order.
     */
    private static final CommandLine CMD;
    private final String domain;
    private final String group;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand cmd = createCommand();
            cmd.execute();
        } catch (Exception e) {
            // Exceptions from parsing, construction or execution are printed with a prefix, and
            // main returns normally.
            System.out.println(STRINGS[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(STRINGS[9]);
        System.out.println();
        System.out.println(STRINGS[7]);
        System.out.println();
        System.out.println(STRINGS[8]);
        System.out.println(STRINGS[10]);
        System.out.println(STRINGS[11]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[5]);
        String group = getStringValue(CMD, GROUP_OPT, STRINGS[6]);
        return new DeleteGroupCommand(getConfigFile(), domain, group);
    }

    public DeleteGroupCommand(String configFile, String domain, String group) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.group = group;
    }

    /**
     * deleteGroup is reached only when groupExists returns true; a missing group leads straight to
     * the last message, so nothing is deleted.
     */
    protected void process() throws Exception {
        System.out.println(STRINGS[3]);
        if (this.groupExists()) {
            this.manager.deleteGroup(this.domain, this.group);
            System.out.println(STRINGS[2] + this.group + STRINGS[4]);
            if (AbstractCommand.breakFlag == 0) {
                return;
            }
        }
        System.out.println(STRINGS[2] + this.group + STRINGS[1]);
    }

    /**
     * Fetches every group of the domain on each call and compares names with String.equals, so
     * matching is exact and case-sensitive; an empty array returns false. A group whose getName
     * returns null makes this throw NullPointerException.
     */
    private boolean groupExists() throws Exception {
        int flag = AbstractCommand.breakFlag;
        Group[] groups = this.manager.getGroups(this.domain);
        int i = 0;

        while (i < groups.length) {
            if (groups[i].getName().equals(this.group)) {
                return true;
            }
            i++;
            if (flag != 0) {
                break;
            }
        }

        return false;
    }

    /**
     * A one-character input is XORed with 0x21 first; inputs of other lengths are returned as
     * converted.
     */
    private static char[] stringChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String stringDecode(char[] chars) {
        // Keys 59, 103, 1, 20 and 33 repeat by index mod 5; for example, index 9 gives 9 % 5 = 4
        // and key 33. The array changes in place and the result is interned.
        int i = 0;
        int length = chars.length;

        while(length > i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 33;
            }

            chars[i] = (char)(c ^ key);
            ++i;
        }

        return (new String(chars)).intern();
    }

    static {
        CMD = new CommandLine(new Option[]{DOMAIN_OPT, GROUP_OPT, HELP_OPT});
    }
}
