/*
 * Command-line tool that starts one domain. main parses the arguments into the static CMD, and if
 * help is requested it prints usage and exits with status 1. Otherwise it builds an instance
 * holding the domain name and runs it with execute. process prints a line before and after calling
 * manager.startDomain. Any exception from parsing, building or running is caught in main and
 * printed after messages[0].
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StartDomainCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, HELP_OPT});

    private final String domain;

    private static final String[] messages = {decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))
    };

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            // Checked before createCommand, so usage prints without a domain being required.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // main returns normally after printing, so failures do not change the exit status
            // here.
            System.out.println(messages[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[8]);
        System.out.println(messages[7]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // messages[4] is passed along with the option to getStringValue for reading the domain.
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[4]);

        return new StartDomainCommand(getConfigFile(), domain);
    }

    public StartDomainCommand(String configFileName, String domain) throws ManagerException {
        super(configFileName);

        this.domain = domain;
    }

    protected void process() throws Exception {
        // Both progress lines start with messages[3] and the domain name.
        System.out.println(messages[3] + domain + messages[1]);
        manager.startDomain(domain);
        // Printed only if startDomain returned without throwing; a failure skips it and goes to
        // main's handler.
        System.out.println(messages[3] + domain + messages[2]);
    }
    /**
     * Only a one-character array has its character XORed with 53; other lengths come back as plain
     * copies of the input characters.
     */
    private static char[] toChars(String in) { char[] key = in.toCharArray(); if (key.length == 1) {
   key[0] ^= 53;
} return key;
}

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        // The argument array is overwritten in place, with the key chosen by i % 5, so index 7
        // uses 125.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }
}
