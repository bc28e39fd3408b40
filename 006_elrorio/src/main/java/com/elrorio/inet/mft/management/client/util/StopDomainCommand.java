/*
 * Stops one named domain from the command line through the inherited `manager`. `main` loads the
 * arguments into the static `CMD`. If the help option is present it prints usage and exits;
 * otherwise it builds an instance from the domain option and `getConfigFile()` and calls
 * `execute`. `process` brackets `manager.stopDomain` with a before line and an after line, so the
 * after line appears only when the stop call returns normally. All option names and printed text
 * come from the index-addressed `messages` table, filled by `xorDecode` at class load.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Utility class to stop a domain.
 */
public class StopDomainCommand extends AbstractCommand {

    // Options
    private static final PairOption DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * Shared parse state: `setArguments` has to run first so that `isSet` and `getStringValue` see
     * this invocation's arguments.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{
            DOMAIN_OPT,
            HELP_OPT
    });

    // Command arguments
    private final String domain;

    /**
     * The index layout differs from the start command: usage uses 0, 3, 2, 1; the error prefix is
     * 8; the domain lookup passes 4; `process` uses 5, 6, 7.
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

            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Exits with status 1 right after usage, before any command object exists.
                System.exit(1);
            }

            AbstractCommand cmd = createCommand();
            cmd.execute();
        } catch (Exception e) {
            // Catches failures from parsing, construction and execution alike and prints them
            // after `messages[8]`; a null exception message prints as "null".
            System.out.println(messages[8] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[0]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[2]);
        System.out.println(messages[1]);
    }

    /**
     * The domain comes from `DOMAIN_OPT` in the already parsed `CMD`; `messages[4]` is passed
     * along to `getStringValue`.
     */
    private static AbstractCommand createCommand() throws Exception {
        // Get command arguments
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[4]);

        return new StopDomainCommand(getConfigFile(), domain);
    }

    public StopDomainCommand(String configFile, String domain) throws ManagerException {
        // May throw `ManagerException`, in which case no command is returned and `main` reports
        // the error.
        super(configFile);
        this.domain = domain;
    }

    protected void process() throws Exception {
        System.out.println(messages[5] + domain + messages[6]);

        // A throw here skips the completion line and propagates to `main`'s handler.
        manager.stopDomain(domain);

        System.out.println(messages[5] + domain + messages[7]);
    }

    /**
     * Only a string of exactly one char is altered here, XORed with 0x2e; anything else is
     * returned as its plain char array.
     */
    private static char[] toXorChars(String str){
        char[] encodedChars = str.toCharArray();
        if (encodedChars.length == 1) {
            encodedChars[0] = (char) (encodedChars[0] ^ 0x2e);
        }
        return encodedChars;
    }

    /**
     * Applies a five-position repeating XOR key (91, 24, 108, 91, 46) to the array in place.
     * Positions 0 and 3 share key 91; for example, index 8 gives 8 % 5 = 3 and key 91. It returns
     * the interned string.
     */
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int max = chars.length; i<max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
