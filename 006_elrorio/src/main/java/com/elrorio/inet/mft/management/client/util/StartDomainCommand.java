/*
 * Starts one named domain from the command line through the `manager` that `AbstractCommand`
 * provides. `main` parses the arguments into the shared static `CMD`. If the help option is
 * present, it prints usage and exits; otherwise it builds an instance from the domain option and
 * the inherited config file, then calls `execute`. `process` prints one line before
 * `manager.startDomain` and one after it, so the second line appears only if that call returns
 * without throwing. Option names and every printed line come from the `messages` table, which
 * `xorDecode` fills once at class initialisation.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Utility class to start a domain.
 */
public class StartDomainCommand extends AbstractCommand {

    // Options
    private static final PairOption DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * `CMD` is static and holds the parsed state, so `setArguments` must run before `isSet` or
     * `getStringValue` read from it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{
            DOMAIN_OPT,
            HELP_OPT
    });

    // Command arguments
    private final String domain;

    /**
     * Entries are used by index only: usage text uses 6, 5, 7 and 8; the error prefix is 1; the
     * domain lookup passes 0; the progress lines in `process` use 4, 2 and 3.
     */
    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),

    };

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            // Help wins over everything else: no command is built and the domain option is never
            // read.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // The process ends with status 1 after printing usage.
                System.exit(1);
            }

            AbstractCommand cmd = createCommand();
            cmd.execute();
        } catch (Exception e) {
            // Any exception from parsing, building or running lands here and is printed after
            // prefix `messages[1]`. A null exception message prints as "null", and `main` then
            // returns normally.
            System.out.println(messages[1] + e.getMessage());
        }
    }

    /**
     * Prints four entries of `messages` with blank lines after the first two, in the order 6, 5,
     * 7, 8.
     */
    private static void printUsage() {
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[7]);
        System.out.println(messages[8]);
    }

    /**
     * Reads the domain value from the already parsed `CMD` and pairs it with the inherited config
     * file.
     */
    private static AbstractCommand createCommand() throws Exception {
        // Get command arguments
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[0]);

        return new StartDomainCommand(getConfigFile(), domain);
    }

    /**
     * The superclass constructor may throw `ManagerException`; the domain is stored as given, with
     * no check here.
     */
    public StartDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);

        this.domain = domain;
    }

    protected void process() throws Exception {
        System.out.println(messages[4] + domain + messages[2]);

        // If this throws, the closing line below is skipped and the exception propagates out of
        // `process`.
        manager.startDomain(domain);

        System.out.println(messages[4] + domain + messages[3]);
    }

    /**
     * Turns the string into a char array; only a one-char input has that char XORed with 0x2c
     * here, while empty or longer input passes through unchanged.
     */
    private static char[] toXorChars(String str){
        char[] encodedChars = str.toCharArray();
        if (encodedChars.length == 1) {
            encodedChars[0] = (char) (encodedChars[0] ^ 0x2c);
        }
        return encodedChars;
    }

    /**
     * XORs each char in place with a key chosen by its position mod 5 (81, 50, 32, 3, 44). For
     * example, index 7 gives 7 % 5 = 2 and key 32. The caller's array is overwritten, and the
     * result is interned so equal results share one instance.
     */
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int max = chars.length; i<max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
