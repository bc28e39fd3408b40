/*
 * Command-line tool that creates one account in a named domain through the `manager` inherited
 * from `AbstractCommand`. `main` fills the shared static `CMD` parser from the arguments,
 * `createCommand` turns the option values into a new instance, and `main` then calls `execute` on
 * it. `process` does the work in a fixed order: it checks whether the login already exists in the
 * domain, then validates the password against the domain's password rules, and only then builds an
 * `Account` and hands it to `manager.addAccount`. Console text and option names come from strings
 * built at class load by `decodeString`.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddUserCommand extends AbstractCommand {
    /**
     * Every option is a static constant registered in `CMD` below; values are read back through
     * `CMD.isSet` and `CMD.getOptionValue`, so `CMD.setArguments` must run before any of these are
     * queried.
     */
    private static final PairOption DOMAIN_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption FULL_NAME_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final PairOption USER_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PASSWORD_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final PairOption PATH_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption EMAIL_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT =
            new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    /**
     * Flag with no value; `createCommand` sets `replaceExisting` to false when it is present.
     */
    private static final SingleOption FORCE_OPT =
            new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);

    /**
     * When present, `main` prints usage before anything else is done with the arguments.
     */
    private static final SingleOption HELP_OPT =
            new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);

    /**
     * A single parser shared by `main` and `createCommand` for the whole process; it holds the
     * parsed arguments between those two calls.
     */
    private static final CommandLine CMD =
            new CommandLine(new Option[]{
                    DOMAIN_OPT, USER_OPT, PASSWORD_OPT, EMAIL_OPT, GROUP_OPT, FORCE_OPT, HELP_OPT, PATH_OPT, FULL_NAME_OPT
            });

    /**
     * Exit code 0 is reached only after `execute` returns normally. An `IllegalArgumentException`
     * from any step prints usage, and any other `Exception` prints a prefixed message. Both paths
     * fall through to `System.exit(1)`, as does the help path when `earlyExit` is false.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                if (AbstractCommand.earlyExit) {
                    AddUserCommand command = createCommand();
                    command.execute();
                    System.exit(0);
                }
            } else {
                AddUserCommand command = createCommand();
                command.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException iae) {
            printUsage();
        } catch (Exception e) {
            System.out.println(encodedStrings[19] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * Prints usage lines from `encodedStrings` in a fixed index order that differs from the array
     * order, with a blank line after each of the first two.
     */
    private static void printUsage() {
        System.out.println(encodedStrings[3]);
        System.out.println();
        System.out.println(encodedStrings[0]);
        System.out.println();
        System.out.println(encodedStrings[1]);
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[2]);
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[8]);
    }

    /**
     * Domain, user and path go through `getStringValue` with a table entry as the third argument.
     * Full name, password and email default to empty strings, while group stays null when its
     * option is absent. The password is turned into a char array here before it reaches the
     * constructor.
     */
    private static AddUserCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, AddUserCommand.encodedStrings[15]);
        String fullName = CMD.isSet(FULL_NAME_OPT) ? CMD.getOptionValue(FULL_NAME_OPT) : "";
        String user = getStringValue(CMD, USER_OPT, AddUserCommand.encodedStrings[17]);
        String password = CMD.isSet(PASSWORD_OPT) ? CMD.getOptionValue(PASSWORD_OPT) : "";
        String strPath = getStringValue(CMD, PATH_OPT, AddUserCommand.encodedStrings[16]);
        String email = CMD.isSet(EMAIL_OPT) ? CMD.getOptionValue(EMAIL_OPT) : "";
        String group = CMD.isSet(GROUP_OPT) ? CMD.getOptionValue(GROUP_OPT) : null;
        // Example: no force flag gives `replaceExisting` = true, so `process` continues past an
        // existing login; with the flag set it gives false, and an existing login makes `process`
        // print a message and add nothing.
        boolean replace = !CMD.isSet(FORCE_OPT);
        return new AddUserCommand(getConfigFile(), domain, fullName, user, password.toCharArray(), strPath, email, group, replace);
    }

    private final String domain;
    private final String fullName;
    private final String login;
    /**
     * The same array is passed to `verifyPassword` and then into the new `Account`.
     */
    private final char[] password;
    private final String rootDirectory;
    private final String email;
    private final String group;
    private final boolean replaceExisting;

    public AddUserCommand(String configFile, String domain, String fullName, String login, char[] password, String rootDirectory,
                          String email, String group, boolean replaceExisting) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.fullName = fullName;
        this.login = login;
        this.password = password;
        this.rootDirectory = rootDirectory;
        this.email = email;
        this.group = group;
        this.replaceExisting = replaceExisting;
    }

    protected void process() throws Exception {
        // `accountExist` runs first because of `&&` ordering, so the domain's accounts are fetched
        // even when replacing is allowed.
        if (accountExist() && !replaceExisting) {
            System.out.println(encodedStrings[11]);
            return;
        }
        // This runs before any write. If one of the assert methods throws, the exception leaves
        // `process` and no account is added.
        verifyPassword();
        System.out.println(encodedStrings[13]);
        // The single resource maps an empty virtual path to `rootDirectory` with a freshly created
        // `AccessPermissions`.
        VirtualFileDescriptor[] resources = {
                new VirtualLocalFileDescriptor("", new AccessPermissions(), rootDirectory, true)
        };
        Account account = new Account(fullName, login, password, resources, null);
        account.setGroupName(group);
        account.setEmailAddress(email);
        account.setEmailFileTransferAllowed(true);
        account.setPasswordChangingAllowed(true);
        manager.addAccount(domain, account);
        System.out.println(encodedStrings[12] + login + encodedStrings[14]);
    }

    /**
     * Linear scan comparing each `getLogin()` to `login` with case-sensitive `equals`. An empty
     * account array gives false.
     */
    private boolean accountExist() throws ManagerException {
        boolean earlyExit = AbstractCommand.earlyExit;
        Account[] accounts = manager.getAccounts(domain);
        int i = 0;
        while (i < accounts.length) {
            Account account = accounts[i];
            if (account.getLogin().equals(login)) {
                return true;
            }
            i++;
            if (earlyExit) {
                break;
            }
        }
        return false;
    }

    /**
     * Checks run in the order length, uppercase, lowercase, numeric and non-alphanumeric, so a
     * password failing several rules is reported by the first of these that throws.
     */
    private void verifyPassword() throws Exception {
        PasswordServiceDescriptor psDescriptor = getPasswordServiceDescriptor();
        psDescriptor.assertLengthValid(password);
        psDescriptor.assertUppercaseIncluded(password);
        psDescriptor.assertLowercaseIncluded(password);
        psDescriptor.assertNumericIncluded(password);
        psDescriptor.assertNonAlphaNumericIncluded(password);
    }

    /**
     * The descriptor class is looaded by name only on first use and cached in the static
     * `passwordServiceDescriptorClass`. When the domain has no such service descriptor, a default
     * `new PasswordServiceDescriptor()` supplies the rules.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
        DomainDescriptor domainDescriptor = findDomainDescriptor();
        PasswordServiceDescriptor descr = (PasswordServiceDescriptor) domainDescriptor.findServiceDescriptor(passwordServiceDescriptorClass == null ? (passwordServiceDescriptorClass = loadClass(AddUserCommand.encodedStrings[18])) : passwordServiceDescriptorClass);
        return descr != null ? descr : new PasswordServiceDescriptor();
    }

    /**
     * Matches by `domain.equals(desc.getName())` and returns the first hit. When nothing matches,
     * including an empty domain list, it throws `ManagerException` with the domain name in the
     * message.
     */
    private DomainDescriptor findDomainDescriptor() throws ManagerException {
        boolean earlyExit = AbstractCommand.earlyExit;
        DomainDescriptor[] domains = manager.getAllDomains();
        int i = 0;
        while (i < domains.length) {
            DomainDescriptor desc = domains[i];
            if (domain.equals(desc.getName())) {
                return desc;
            }
            i++;
            if (earlyExit) {
                break;
            }
        }
        throw new ManagerException(encodedStrings[20] + domain + encodedStrings[21]);
    }

    /**
     * `Class.forName` failures are turned into a `NoClassDefFoundError` carrying the original
     * cause. That error, or any other `Throwable`, leaves through `rethrow` without a
     * checked-exception declaration.
     */
    static Class loadClass(String s) {
        Class result = null;
        try {
            try {
                result = Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Null until `getPasswordServiceDescriptor` first loads the class; later calls reuse it.
     */
    static Class passwordServiceDescriptorClass = null;

    /**
     * Only a one-character input has its character XORed with 74 before `decodeString`. Since
     * `decodeString` then XORs index 0 with 109, that character ends up XORed with 74 ^ 109 = 39
     * overall.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 74;
        }
        return chars;
    }

    // Undoes the XOR obfuscation of string constants with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Works in place on the passed array and interns the result, so equal decoded strings
        // share one `String` instance. Key choice example: index 0 uses 109 and index 6 uses 3,
        // since 6 mod 5 = 1.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Filled during class initialization. Methods read entries by fixed index, so inserting or
     * reordering entries changes which text every print and default argument uses.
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
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))
    };

    /**
     * The unchecked cast to `T` lets any `Throwable`, checked or not, propagate from callers that
     * declare nothing. The method never returns, and its `RuntimeException` return type only lets
     * callers write `throw rethrow(e)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
