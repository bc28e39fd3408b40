/*
 * Command-line tool that reads the host, port and password options and writes two configuration
 * files from them. It builds one ManagerConfiguration with the manager timeout and writes the
 * manager file first. It then changes the timeout on that same object to the client value and
 * writes the client file. An argument error prints a usage line and exits; other failures print a
 * message.
 */
package com.elrorio.inet.mft.management.install;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.Event;

public final class ConfigurationApplication {
  
    private static final String[] strings = new String[3];
    static {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
    }

    private static final String CLIENT_CONFIG_FILE = decode(toChars(""));
    private static final String MANAGER_CONFIG_FILE = decode(toChars(""));

    /**
     * The client file's timeout, half the 600000 used for the manager file.
     */
    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;

    private static final PairOption HOST_OPT = new PairOption(decode(toChars("")), decode(toChars("")), true, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decode(toChars("")), decode(toChars("")), true, Integer.MAX_VALUE);
    private static final PairOption PASWORD_OPT = new PairOption(decode(toChars("")), decode(toChars("")), true, Integer.MAX_VALUE);
    /**
     * The parser for all three options; its string form is appended to the usage line.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {HOST_OPT, PORT_OPT, PASWORD_OPT});

    public static void main(String[] args) throws CloneNotSupportedException {
        // Read before any work, so the toggle of Event.flag at the end depends on the value at
        // startup.
        boolean sleepFlag = SleepAction.sleepFlag;
        
        setCommandLineOptions(args);
        
        try {
            // A non-numeric port makes Integer.parseInt throw NumberFormatException, a
            // RuntimeException, which leads to the usage branch below.
            ManagerConfiguration configuration = new ManagerConfiguration(CMD.getOptionValue(HOST_OPT), Integer.parseInt(CMD.getOptionValue(PORT_OPT)), CMD.getOptionValue(PASWORD_OPT), DEFAULT_MANAGER_TIMEOUT, false);

            new ManagerConfigurationFile(MANAGER_CONFIG_FILE, null).write(configuration);
            // Must follow the manager write: the same object is changed, so swapping the order
            // would write the client timeout into the manager file.
            configuration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
            new ManagerConfigurationFile(CLIENT_CONFIG_FILE, null).write(configuration);
        } catch (RuntimeException e) {
            // The usage line is strings[0], then the class named by strings[1] (loaded on first
            // use and cached in configurationApplicationClass), then the command-line description.
            System.out.println(strings[0] + (configurationApplicationClass != null ? configurationApplicationClass : (configurationApplicationClass = loadClass(strings[1]))) + " " + CMD);
        } catch (Throwable e) {
            // Any other Throwable, including errors from the file writes, is reported as
            // strings[2] plus its message.
            System.out.println(strings[2] + e.getMessage());
        }
        
        if (sleepFlag) Event.flag = !Event.flag;
    }

    private static void setCommandLineOptions(String[] args) throws CloneNotSupportedException {
        try {
            // Invalid arguments print the usage line and end the process with status 0 before main
            // builds a configuration.
            CMD.setArguments(args);
        } catch (RuntimeException e) {
            System.out.println(strings[0] + (configurationApplicationClass != null ? configurationApplicationClass : (configurationApplicationClass = loadClass(strings[1]))) + " " + CMD);
            System.exit(0);
        }
    }

final static Class loadClass(String className) {
try {
// Turns ClassNotFoundException into a NoClassDefFoundError with the original exception as its
// cause, so callers need no checked exception.
return Class.forName(className);
} catch (ClassNotFoundException e) {
throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
}
}static Class configurationApplicationClass;

  // Single-character strings get an extra XOR before decoding
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    // A single-character input is XORed with 88 before decode applies its index-0 key of 104.
    if (chars.length == 1) chars[0] ^= 88; return chars;
  }

  // XORs each character with a key that cycles every five positions
  private static String decode(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      // 88 applies where i % 5 == 4; positions 0 through 3 use 104, 124, 4 and 57.
      char c = 88;
      switch (i % 5) {
        case 0:
          c = 104;
          break;
        case 1:
          c = 124;
          break;
        case 2:
          c = 4;
          break;
        case 3:
          c = 57;
          break;
      }

      chars[i] = (char)(chars[i] ^ c);
    }

    return new String(chars).intern();
  }
}
