/*
 * Command-line tool that adds a group to a domain, giving the group one virtual directory mapped
 * to a local directory. main loads the arguments into the static CMD, prints usage and exits on
 * help, and otherwise runs the command built by createCommand. process first checks through
 * getGroup whether the group already exists, and from that check and the replaceExisting flag
 * either stops with a message or builds a Group and passes it to manager.addGroup.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddGroupCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption FORCE_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PATH_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * Every option read later must be listed here to be recognised; setArguments in main must run
     * before any lookup.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, GROUP_OPT, FORCE_OPT, PATH_OPT,
            HELP_OPT, VIRTUAL_PATH_OPT});

    private final String domain;
    private final String group;
    private final String virtualPath;
    private final String directory;
    /**
     * Set in createCommand from FORCE_OPT and consulted in process only when the group already
     * exists.
     */
    private final boolean replaceExisting;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            // Help is checked before createCommand; the process exits with status 1 after the
            // usage text.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }

            createCommand().execute();
        } catch (Exception e) {
            // Any exception, from parsing through execute, prints as one prefixed message without
            // a stack trace.
            System.out.println(encodedStrings[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[8]);

        System.out.println();
        System.out.println(encodedStrings[6]);
        System.out.println();

        System.out.println(encodedStrings[3]);
        System.out.println(encodedStrings[2]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[1]);
        System.out.println(encodedStrings[7]);
    }

    /**
     * PATH_OPT feeds directory and VIRTUAL_PATH_OPT feeds virtualPath; the third argument of each
     * lookup comes from encodedStrings.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[14]);
        String group = getStringValue(CMD, GROUP_OPT, encodedStrings[13]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, encodedStrings[16]);
        String directory = getStringValue(CMD, PATH_OPT, encodedStrings[15]);

        boolean replaceExisting = !CMD.isSet(FORCE_OPT);

        return new AddGroupCommand(getConfigFile(), domain, group, virtualPath, directory, replaceExisting);
    }

    public AddGroupCommand(String configFile, String domain, String group, String virtualPath, String directory,
                           boolean replaceExisting) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.group = group;
        this.directory = directory;
        this.virtualPath = virtualPath;
        this.replaceExisting = replaceExisting;
    }

    protected void process() throws Exception {
        // groupExists runs first; an error other than NoSuchGroupException propagates out before
        // anything is printed or added. When the group exists and replaceExisting is false, one
        // message prints and addGroup is never called.
        if (groupExists() && !replaceExisting) {
            System.out.println(encodedStrings[9]);
            return;
        }

        System.out.println(encodedStrings[12]);

        // One descriptor with new default AccessPermissions maps virtualPath to directory; the
        // last argument is passed as true.
        VirtualFileDescriptor fileDescriptor = new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(),
                directory, true);

        // this.group is the name string from the field, which the local Group variable shadows;
        // the group gets exactly one file descriptor.
        Group group = new Group(this.group, new VirtualFileDescriptor[] {fileDescriptor});

        manager.addGroup(domain, group);

        // this.group is needed again because group now names the Group object.
        System.out.println(encodedStrings[11] + this.group + encodedStrings[10]);
    }

    /**
     * Turns the exception from getGroup into a boolean; the fetched group itself is discarded.
     */
    private boolean groupExists() throws Exception {
        try {
            getGroup(domain, group);
            return true;
        } catch (AbstractCommand.NoSuchGroupException e) {
            return false;
        }
    }

    /**
     * Initialized after the option fields; nothing above may read it during class initialization,
     * or the still-null array throws NullPointerException.
     */
    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    // Converts an encoded literal to chars; a single-char literal gets an extra XOR.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Combined with key 97 that xorDecode applies at index 0, a one-char literal ends up
            // XORed with 0x37 ^ 97 = 86.
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Decodes the chars with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 12 gives 12 % 5 = 2, so key 68.
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal results share one String instance.
        return new String(chars).intern();
    }
}
