/*
 * Writes two configuration files from command-line host, port and password options, using one
 * ManagerConfiguration: first with the manager timeout, then with the client timeout. Bad
 * arguments print usage and end the process, while failures during writing are printed and main
 * returns normally. It reads SleepAction.stateCounter on entry and flips Event.stateFlag at the
 * end when that value was nonzero.
 */
package com.elrorio.inet.mft.management.install;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.Event;

/**
 * This class writes the manager and client configuration files from command line options.
 */
public final class ConfigurationApplication {
    private static final String MANAGER_CONFIG_FILE = decode(prepare(""));
    private static final String CLIENT_CONFIG_FILE = decode(prepare(""));
    /**
     * 5 * 60 * 1000 = 300000, half the manager value of 600000; only the second file gets it.
     */
    private static final int DEFAULT_CLIENT_TIMEOUT = 5 * 60 * 1000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 10 * 60 * 1000;
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };
    private static final PairOption HOST_OPT = new PairOption(decode(prepare("")), decode(prepare("")), true, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decode(prepare("")), decode(prepare("")), true, Integer.MAX_VALUE);
    private static final PairOption PASWORD_OPT = new PairOption(decode(prepare("")), decode(prepare("")), true, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[]{HOST_OPT, PORT_OPT, PASWORD_OPT});

	/**
     * Parses command args and writes the host, port and password to the configuration files
     * @param args command line args with host, port and password options
     */
    public static void main(String[] args) throws CloneNotSupportedException {
		// Read before parsing or writing, so the toggle at the end uses the counter's value at
		// entry.
		int state = SleepAction.stateCounter;
        setCommandLineOptions(args);
        try {
            // A non-numeric port throws NumberFormatException, which is a RuntimeException, so it
            // reaches the first catch and prints usage rather than an error message.
            ManagerConfiguration managerConfiguration =
                    new ManagerConfiguration(CMD.getOptionValue(HOST_OPT),
                            Integer.parseInt(CMD.getOptionValue(PORT_OPT)),
                            CMD.getOptionValue(PASWORD_OPT), DEFAULT_MANAGER_TIMEOUT, false);

            ManagerConfigurationFile managerConfigurationFile =
                    new ManagerConfigurationFile(MANAGER_CONFIG_FILE, null);
            managerConfigurationFile.write(managerConfiguration);

            // Must follow the first write: the same object is reused, so moving this earlier would
            // put the client timeout into the manager file too.
            managerConfiguration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
            managerConfigurationFile = new ManagerConfigurationFile(CLIENT_CONFIG_FILE, null);
            managerConfigurationFile.write(managerConfiguration);
    } catch (RuntimeException e) {
            System.out.println(strings[2]+ ConfigurationApplication.class + " " +CMD);
	} catch (Throwable e) {
            // Other failures, such as I/O errors from write, print strings[1] followed by the
            // exception message.
            System.out.println(strings[1]+ e.getMessage());
        }
		if (state != 0) {
            Event.stateFlag = !Event.stateFlag;
        }
    }

    /**
     * Parses command line arguments; prints usage and exits on failure.
     * @param args command line arguments
     */
    private static void setCommandLineOptions(String[] args) throws CloneNotSupportedException {
        try {
            CMD.setArguments(args);
    } catch (RuntimeException e) {
            System.out.println(strings[2]+ ConfigurationApplication.class + " " +CMD);
            // Exits with status 0 even though parsing failed.
            System.exit(0);
        }
    }

    /**
     * First step of restoring an obfuscated string constant.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; longer inputs pass through to decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    /**
     * Restores an obfuscated string constant with a rotating XOR key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position: index 7 gives 7 % 5 = 2 and key 32, and index 9 gets the
            // default 5.
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
