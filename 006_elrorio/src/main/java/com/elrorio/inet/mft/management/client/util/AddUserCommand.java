/*
 * Creates a user account in a named domain from command-line options. main fills the static CMD
 * from the arguments and either prints usage or builds an instance through createCommand and runs
 * execute. process first checks whether the login already exists in the domain. It then checks the
 * password against the domain's password service, or a default one if the domain has none. Only
 * after those checks does it build an Account with one local root directory and pass it to
 * manager.addAccount. The password service class is loaded by name once and cached in a static
 * field for later calls.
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
    
    private static final PairOption DOMAIN_OPT =
            new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption FULL_NAME_OPT =
            new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption USER_OPT =
            new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption PASSWORD_OPT =
            new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption PATH_OPT =
            new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption EMAIL_OPT =
            new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption GROUP_OPT =
            new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption FORCE_OPT =
            new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT =
            new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * CMD holds the parsed state for all options and is read by createCommand only after main has
     * called setArguments.
     */
    private static final CommandLine CMD =
            new CommandLine(new Option[]{
            DOMAIN_OPT, USER_OPT, PASSWORD_OPT, EMAIL_OPT, GROUP_OPT, FORCE_OPT, HELP_OPT, PATH_OPT, FULL_NAME_OPT});
    
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Printing help ends the process with status 1 before any account work is
                // attempted.
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            // Every failure, including password-policy assertions thrown from process, is reported
            // here as a prefix plus the exception message.
            System.out.println(encodedStrings[18] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[5]);
        System.out.println();
        System.out.println(encodedStrings[9]);
        System.out.println();
        System.out.println(encodedStrings[11]);
        System.out.println(encodedStrings[8]);
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[13]);
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[14]);
        System.out.println(encodedStrings[12]);
        System.out.println(encodedStrings[10]);
    }

    private static AbstractCommand createCommand() throws Exception {
    	String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[21]);
    	// Full name, password, email and group are optional and become empty strings when absent,
    	// while domain, login and root directory are read through getStringValue.
    	String fullName = CMD.isSet(FULL_NAME_OPT) ? CMD.getOptionValue(FULL_NAME_OPT) : "";
    	String login = getStringValue(CMD, USER_OPT, encodedStrings[20]);
    	String password = CMD.isSet(PASSWORD_OPT) ? CMD.getOptionValue(PASSWORD_OPT) : "";
    	String rootDirectory = getStringValue(CMD, PATH_OPT, encodedStrings[19]);
    	String email = CMD.isSet(EMAIL_OPT) ? CMD.getOptionValue(EMAIL_OPT) : "";
    	String group = CMD.isSet(GROUP_OPT) ? CMD.getOptionValue(GROUP_OPT) : "";
    	// replaceExisting is true unless FORCE_OPT is present, so process returns early for an
    	// existing login only when FORCE_OPT was given.
    	boolean replaceExisting = !CMD.isSet(FORCE_OPT);
		// An absent password becomes an empty char array, and verifyPassword still runs its checks
		// on it.
		return new AddUserCommand(getConfigFile(), domain, fullName, login, password.toCharArray(),
				rootDirectory, email, group, replaceExisting);
	}

	private final String domain;
    private final String fullName;
    private final String login;
    /**
     * The char array from createCommand is stored as is and shared with the policy checks and the
     * new Account.
     */
    private final char[] password;
    private final String rootDirectory;
    private final String email;
    private final String group;
    private final boolean replaceExisting;

    public AddUserCommand(String configFile, String domain, String fullName, String login, char[] password,
            String rootDirectory, String email, String group, boolean replaceExisting) throws ManagerException {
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
        // The existence check and the password check both come before any Account is built, so an
        // early return or a failed assertion leaves the domain unchanged.
        if (accountExist() && !replaceExisting) {
            System.out.println(encodedStrings[3]);
            return;
        }
        verifyPassword();
        System.out.println(encodedStrings[0]);
        // The account gets exactly one local file descriptor, rooted at rootDirectory with a fresh
        // default AccessPermissions.
        VirtualFileDescriptor[] descriptors = new VirtualFileDescriptor[]{
        		new VirtualLocalFileDescriptor("", new AccessPermissions(), rootDirectory, true)};
        Account account = new Account(fullName, login, password, descriptors, null);
        account.setGroupName(group);
        account.setEmailAddress(email);
        // Email file transfer and password changing are switched on for every account this command
        // creates.
        account.setEmailFileTransferAllowed(true);
        account.setPasswordChangingAllowed(true);
        manager.addAccount(domain, account);
        // The success message is built from two fixed strings around the login name.
        System.out.println(encodedStrings[2] + login + encodedStrings[1]);
    }

    /**
     * Scans every account in the domain with equals on the username, so matching is exact and
     * case-sensitive; an account whose username is null would throw a NullPointerException here.
     */
    private boolean accountExist() throws ManagerException {
        Account[] accounts = manager.getAccounts(domain);
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].getUsername().equals(login)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks run in a fixed order against the same password, and the first assertion that
     * throws stops the command before addAccount.
     */
    private void verifyPassword() throws Exception {
        PasswordServiceDescriptor passwordServiceDescriptor = getPasswordServiceDescriptor();
        passwordServiceDescriptor.assertLengthValid(password);
        passwordServiceDescriptor.assertUppercaseIncluded(password);
        passwordServiceDescriptor.assertLowercaseIncluded(password);
        passwordServiceDescriptor.assertNumericIncluded(password);
        passwordServiceDescriptor.assertNonAlphaNumericIncluded(password);
    }
    
    /**
     * Starts null and is filled the first time getPasswordServiceDescriptor runs; later calls
     * reuse the cached Class.
     */
    static Class passwordServiceDescriptorClass;
    
    /**
     * Looks up the domain's password service by class, loading the class by name on first use. If
     * the domain defines none, a default PasswordServiceDescriptor is returned, so verifyPassword
     * never receives null.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
    	PasswordServiceDescriptor passwordServiceDescriptor = (PasswordServiceDescriptor)findDomainDescriptor().findServiceDescriptor(passwordServiceDescriptorClass == null ? passwordServiceDescriptorClass = classForName(encodedStrings[15]) : passwordServiceDescriptorClass);
        if (passwordServiceDescriptor != null) {
            return passwordServiceDescriptor;
        }
        return new PasswordServiceDescriptor();
    }

    /**
     * Compares the requested name with each domain name and returns the first exact match. It
     * throws ManagerException naming the domain when nothing matches, and it needs domain to be
     * non-null.
     */
    private DomainDescriptor findDomainDescriptor() throws ManagerException {
        DomainDescriptor[] domainDescriptors = manager.getAllDomains();
        for (int i=0; i < domainDescriptors.length; i++) {
            if (domain.equals(domainDescriptors[i].getName())) {
                return domainDescriptors[i];
            }
        }
        throw new ManagerException(encodedStrings[17] + domain + encodedStrings[16]);
    }


/**
 * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, with the original
 * exception as its cause.
 */
static Class classForName(String name)
{
    try { return Class.forName(name); }
    catch (ClassNotFoundException ex)
    { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex); }
}

	/**
	 * Each character is XORed in place with one of five values chosen by its index modulo 5, and
	 * the result is interned.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, charsLen = chars.length; i < charsLen; i++) {
			chars[i] ^= (0 == i % 5) ? 66
					: (1 == i % 5) ? 23
							: (2 == i % 5) ? 9
									: (3 == i % 5) ? 2
											: 104;
		}
		return new String(chars).intern();
	}
    private static final String[] encodedStrings = new String[]{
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
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars(""))
    };
    /**
     * A one-character input is XORed with 0x68 before decoding; every other length is returned as
     * its char array unchanged.
     */
    private static char[] toXorChars(final String s) {
    	final char[] sChars = s.toCharArray();
    	if (sChars.length == 1) {
    		sChars[0] = (char) (sChars[0] ^ 0x68);
    	}
    	return sChars;
    }
}
