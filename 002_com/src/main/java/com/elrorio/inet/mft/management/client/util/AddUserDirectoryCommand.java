/*
 * Command-line tool that adds a virtual-to-real directory mapping to an existing account,
 * replacing a mapping with the same virtual path. `main` fills the static `CMD` parser,
 * `createCommand` reads domain, user, virtual path and real path into a new instance, and `main`
 * calls `execute`. `process` fetches the account, builds a new resource list with `addPath`, and
 * writes the whole account back with `manager.setAccount`. A missing account is reported on the
 * console instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddUserDirectoryCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final PairOption USER_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final PairOption REALPATH_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final PairOption VIRTUAL_PATH_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT =
            new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);


    /**
     * Shared parser; `setArguments` in `main` must run before `createCommand` reads options from
     * it.
     */
    private static final CommandLine CMD =
            new CommandLine(new Option[]{
                    DOMAIN_OPT, USER_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT
            });

    /**
     * Exit code 0 only after `execute` returns. An `IllegalArgumentException` prints usage, any
     * other `Exception` prints a prefixed message, and both end in `System.exit(1)`, as does the
     * help path when `earlyExit` is false.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                if (AbstractCommand.earlyExit) {
                    AddUserDirectoryCommand command = createCommand();
                    command.execute();
                    System.exit(0);
                }
            } else {
                AddUserDirectoryCommand command = createCommand();
                command.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException iae) {
            printUsage();
        } catch (Exception e) {
            System.out.println(encodedStrings[13] + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(encodedStrings[4]);
        System.out.println();
        System.out.println(encodedStrings[3]);
        System.out.println();
        System.out.println(encodedStrings[1]);
        System.out.println(encodedStrings[2]);
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[0]);
    }

    /**
     * All four values are read through `getStringValue`, each with its own table entry as the
     * third argument, so none has a built-in empty default here.
     */
    private static AddUserDirectoryCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, AddUserDirectoryCommand.encodedStrings[17]);
        String user = getStringValue(CMD, USER_OPT, AddUserDirectoryCommand.encodedStrings[16]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, AddUserDirectoryCommand.encodedStrings[14]);
        String realPath = getStringValue(CMD, REALPATH_OPT, AddUserDirectoryCommand.encodedStrings[15]);
        return new AddUserDirectoryCommand(getConfigFile(), domain, user, virtualPath, realPath);
    }


    private final String domain;
    /**
     * Holds the login name used to look up the account, not an `Account` object.
     */
    private final String account;
    private final String virtualPath;
    private final String realPath;

    public AddUserDirectoryCommand(String configFile,
                                   String domain,
                                   String account,
                                   String virtualPath,
                                   String realPath) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.account = account;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    /**
     * `NoSuchAccountException` from `getAccount` is caught here, so `process` returns normally
     * after printing the message and nothing is written.
     */
    protected void process() throws Exception {
        try {
            Account acc = getAccount(domain, account);
            System.out.println(encodedStrings[12]);
            acc.setResources(addPath(acc.getResources()));
            // The account is written back whole: every field other than the resources keeps the
            // value `getAccount` returned.
            manager.setAccount(domain, acc);
            System.out.println(encodedStrings[9] + realPath + encodedStrings[7] + account +
                    encodedStrings[10]);
        } catch (AbstractCommand.NoSuchAccountException n) {
            System.out.println(encodedStrings[8] + account +
                    encodedStrings[11]);
        }
    }

    /**
     * The resources are copied into an `ArrayList` because the list from `Arrays.asList` is
     * fixed-size and would reject `iterator.remove()`. Example with `earlyExit` false: resources
     * [/a, /b] and `virtualPath` /a become [/b, new /a], because the match is removed and the new
     * descriptor is appended at the end.
     */
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] resources) {
        boolean earlyExit = AbstractCommand.earlyExit;
        List list = new ArrayList(Arrays.asList(resources));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            VirtualFileDescriptor resource = (VirtualFileDescriptor) iterator.next();
            if (virtualPath.equals(resource.getPath())) {
                iterator.remove();
            }
            if (earlyExit) {
                break;
            }
        }
        VirtualLocalFileDescriptor virtualLocalFileDescriptor = new
                VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true);
        list.add(virtualLocalFileDescriptor);
        // Passing a presized typed array makes `toArray` return a `VirtualFileDescriptor[]` that
        // can be cast, rather than an `Object[]`.
        return (VirtualFileDescriptor[]) list.toArray(new VirtualFileDescriptor[list.size()]);
    }

    /**
     * Only a one-character input is pre-XORed, here with 118, the same value `decodeString` uses
     * for indices 4, 9 and so on.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 118;
        }
        return chars;
    }

    // Undoes the XOR obfuscation of string constants with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Changes the passed array in place and interns the result. The key repeats every five
        // positions: 9, 120, 117, 37, 118.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built at class initialization and indexed by fixed positions throughout; reordering entries
     * changes every message and default that uses them.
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
            decodeString(toChars("")),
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
