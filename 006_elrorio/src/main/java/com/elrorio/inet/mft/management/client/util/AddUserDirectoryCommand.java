/*
 * Adds or replaces one directory mapping in an account's list of virtual file descriptors, then
 * saves the account through the manager. main parses the arguments into the shared static CMD and
 * prints usage when help is set. Otherwise createCommand reads the domain, user, virtual path and
 * real path options and builds an instance. That instance's process step loads the account,
 * rewrites its resources with addPath and passes the account to manager.addAccount.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddUserDirectoryCommand extends AbstractCommand {
    /**
     * Each entry is produced by stringDecode at class load, and code picks entries by fixed index,
     * so reordering the initializers changes which text each print shows.
     */
    private static final String[] STRINGS = {stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")), stringDecode(stringChars("")), stringDecode(stringChars(""))};
    private static final PairOption DOMAIN_OPT = new PairOption(stringDecode(stringChars("")), stringDecode(stringChars("")), false, 2147483647);
    private static final PairOption USER_OPT = new PairOption(stringDecode(stringChars("")), stringDecode(stringChars("")), false, 2147483647);
    private static final PairOption REALPATH_OPT = new PairOption(stringDecode(stringChars("")), stringDecode(stringChars("")), false, 2147483647);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(stringDecode(stringChars("")), stringDecode(stringChars("")), false, 2147483647);
    private static final SingleOption HELP_OPT = new SingleOption(stringDecode(stringChars("")), false, 2147483647);
    /**
     * CMD must stay below the option fields: static initializers run in textual order, and an
     * earlier position would build the CommandLine from null options.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, USER_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT});
    private final String domain;
    private final String account;
    private final String virtualPath;
    private final String realPath;

    /**
     * Any exception from parsing, building or executing is caught and printed as a prefix plus its
     * message, and main then returns normally, so only the help path calls System.exit(1).
     */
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
            System.out.println(STRINGS[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(STRINGS[6]);
        System.out.println();
        System.out.println(STRINGS[10]);
        System.out.println();
        System.out.println(STRINGS[9]);
        System.out.println(STRINGS[11]);
        System.out.println(STRINGS[8]);
        System.out.println(STRINGS[5]);
        System.out.println(STRINGS[7]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[2]);
        String account = getStringValue(CMD, USER_OPT, STRINGS[1]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, STRINGS[3]);
        String realPath = getStringValue(CMD, REALPATH_OPT, STRINGS[4]);
        return new AddUserDirectoryCommand(getConfigFile(), domain, account, virtualPath, realPath);
    }

    public AddUserDirectoryCommand(String configFile, String domain, String account, String virtualPath, String realPath) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.account = account;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    protected void process() throws Exception {
        try {
            // A NoSuchAccountException raised here skips every later step, so the resources are
            // not rewritten and addAccount is not called.
            Account acc = getAccount(this.domain, this.account);
            System.out.println(STRINGS[13]);
            VirtualFileDescriptor[] resources = acc.getResources();
            acc.setResources(this.addPath(resources));
            // The updated Account is written back by passing it to addAccount under the same
            // domain.
            this.manager.addAccount(this.domain, acc);
            System.out.println(STRINGS[14] + this.realPath + STRINGS[12] + this.account + STRINGS[17]);
        } catch (NoSuchAccountException e) {
            System.out.println(STRINGS[16] + this.account + STRINGS[15]);
        }

    }

    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] resources) {
        int flag = AbstractCommand.breakFlag;
        // Arrays.asList returns a fixed-size view, so copying it into an ArrayList is what lets
        // Iterator.remove and add work below; a null resources array throws NullPointerException
        // here.
        List list = new ArrayList(Arrays.asList(resources));
        Iterator i = list.iterator();

        // Replace any existing descriptor mapped to the same virtual path
        while(i.hasNext()) {
            VirtualFileDescriptor d = (VirtualFileDescriptor)i.next();
            if (this.virtualPath.equals(d.getPath())) {
                i.remove();
            }
            if (flag != 0) {
                break;
            }
        }

        // The new mapping always goes at the end with a fresh AccessPermissions; for existing
        // paths [/a, /b] and virtualPath /b the result is [/a, new /b].
        list.add(new VirtualLocalFileDescriptor(this.virtualPath, new AccessPermissions(), this.realPath, true));
        return (VirtualFileDescriptor[])((VirtualFileDescriptor[])list.toArray(new VirtualFileDescriptor[list.size()]));
    }

    /**
     * Only a one-character input changes, by XOR with 0x59, before stringDecode applies its own
     * key; longer inputs pass through as they are.
     */
    private static char[] stringChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String stringDecode(char[] chars) {
        // Each char is XORed with a key picked by its index mod 5, so keys repeat every five
        // characters; index 7 gives 7 % 5 = 2 and key 48. The array is changed in place, and
        // intern() makes equal results share one String instance.
        int i = 0;
        int length = chars.length;

        while(length > i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 89;
            }

            chars[i] = (char)(c ^ key);
            ++i;
        }

        return (new String(chars)).intern();
    }
}
