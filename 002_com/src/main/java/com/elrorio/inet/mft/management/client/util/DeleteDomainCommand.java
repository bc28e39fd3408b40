/*
 * Command-line tool that deletes one domain through the inherited `manager`. `main` fills the
 * static `CMD` parser, prints usage and exits with code 1 when help is requested, and otherwise
 * builds the command and calls `execute`. `process` prints a message before and after
 * `manager.deleteDomain`. Unlike the help path, neither success nor a caught exception leads to an
 * explicit `System.exit` call.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteDomainCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT =
            new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);


    private static final CommandLine CMD =
            new CommandLine(new Option[]{
                    DOMAIN_OPT, HELP_OPT
            });

    /**
     * All exceptions, including `IllegalArgumentException`, go to the single catch, which prints a
     * prefixed message rather than usage.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            DeleteDomainCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(encodedStrings[4] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[1]);
        System.out.println();
        System.out.println(encodedStrings[0]);
        System.out.println();
        System.out.println(encodedStrings[3]);
        System.out.println(encodedStrings[2]);
    }

    /**
     * The domain is the only value read; it goes through `getStringValue` with a table entry as
     * the third argument.
     */
    private static DeleteDomainCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, DeleteDomainCommand.encodedStrings[5]);
        return new DeleteDomainCommand(getConfigFile(), domain);
    }

    private final String domain;

    public DeleteDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }


    /**
     * The closing message is printed only if `deleteDomain` returns without throwing; an exception
     * leaves `process` after only the first message.
     */
    protected void process() throws Exception {
        System.out.println(encodedStrings[8] + domain + encodedStrings[6]);
        manager.deleteDomain(domain);
        System.out.println(encodedStrings[8] + domain + encodedStrings[7]);
    }

    /**
     * A one-character input is pre-XORed with 56, the key `decodeString` uses at indices 4, 9 and
     * so on.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 56;
        }
        return chars;
    }

    // Undoes the XOR obfuscation of string constants with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Modifies the given array in place and interns the result. The keys cycle every five
        // positions: 117, 94, 23, 62, 56.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Read by fixed index in `main`, `printUsage`, `createCommand` and `process`, so entry order
     * must stay as it is.
     */
    private static final String[] encodedStrings = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))
    };
}
