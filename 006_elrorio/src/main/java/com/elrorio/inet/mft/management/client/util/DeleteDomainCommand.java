/*
 * Deletes one domain through the manager from the command line. main parses arguments into the
 * static CMD and prints usage, then exits with status 1, when help is set. Otherwise createCommand
 * reads the domain option and executes the command. Its process step prints a message, calls
 * deleteDomain and prints a second message.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteDomainCommand extends AbstractCommand {
    private static final String[] STRINGS = {stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")), stringDecode(stringChars(""))};
    private static final PairOption DOMAIN_OPT = new PairOption(stringDecode(stringChars("")), stringDecode(stringChars("")), false, 2147483647);
    private static final SingleOption HELP_OPT = new SingleOption(stringDecode(stringChars("")), false, 2147483647);
    /**
     * CMD is left unassigned here and set in the static block at the end of the class; that block
     * runs after the option fields because static initializers execute in textual order.
     */
    private static final CommandLine CMD;
    private final String domain;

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
            // Errors are printed with a prefix and main returns normally, so a failure here does
            // not end the process with a nonzero status.
            System.out.println(STRINGS[5] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(STRINGS[3]);
        System.out.println();
        System.out.println(STRINGS[2]);
        System.out.println();
        System.out.println(STRINGS[0]);
        System.out.println(STRINGS[1]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[4]);
        return new DeleteDomainCommand(getConfigFile(), domain);
    }

    public DeleteDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }

    /**
     * No existence check precedes deleteDomain, unlike the group and user commands; if the call
     * throws, the second message is skipped and the exception leaves process.
     */
    protected void process() throws Exception {
        System.out.println(STRINGS[6] + this.domain + STRINGS[8]);
        this.manager.deleteDomain(this.domain);
        System.out.println(STRINGS[6] + this.domain + STRINGS[7]);
    }

    private static char[] stringChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs get this extra XOR with 0x13 before stringDecode; longer
            // inputs are unchanged.
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String stringDecode(char[] chars) {
        // The key cycles through 72, 78, 48, 106, 19 by index mod 5, so index 5 wraps back to key
        // 72. The array is modified in place and the result is interned.
        int i = 0;
        int length = chars.length;

        while(length > i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 19;
            }

            chars[i] = (char)(c ^ key);
            ++i;
        }

        return (new String(chars)).intern();
    }

    static {
        CMD = new CommandLine(new Option[]{DOMAIN_OPT, HELP_OPT});
    }
}
