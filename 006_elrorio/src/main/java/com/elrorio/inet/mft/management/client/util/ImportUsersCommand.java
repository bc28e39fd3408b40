/*
 * Command-line tool that adds user accounts to one domain from a text file, one account per line.
 * createCommand reads the domain, the file path and the skip-bad-lines flag from the shared
 * CommandLine. process then reads the file line by line and turns each line into an Account with
 * restoreAccount, which splits the quoted fields, checks the password against the domain's
 * password rules and the group against the domain. Each account is added through the inherited
 * manager. A ParseException on a line is either printed and skipped or rethrown, depending on the
 * flag.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Imports user accounts.
 * 
 */
public class ImportUsersCommand extends AbstractCommand {

	private static final PairOption DOMAIN_OPT;
	private static final PairOption FILE_OPT;
	private static final SingleOption HELP_OPT;
	private static final SingleOption SKIP_BAD_LINES_OPT;
	private static final CommandLine CMD;
	private static final char DEFAULT_QUOTE_SYMBOL = '"';
	/**
	 * The separator and the double-quote character are fixed here and passed to the constructor;
	 * no option changes them.
	 */
	private static final String SEPARATOR = "";

	static {
		DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")),false, Integer.MAX_VALUE); 
		FILE_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")),false, Integer.MAX_VALUE); 
		HELP_OPT = new SingleOption(xorDecode(toXorChars("")),false, Integer.MAX_VALUE);
		SKIP_BAD_LINES_OPT = new SingleOption(xorDecode(toXorChars("")),false, Integer.MAX_VALUE);
		// CMD must be given the arguments in main before createCommand reads the domain, file and
		// flag from it.
		CMD = new CommandLine(new Option[] {DOMAIN_OPT, FILE_OPT, HELP_OPT, SKIP_BAD_LINES_OPT});
	}
	
	private final String domain;
	private final String file;
	private final String separator;
	private final char quoteSymbol;
	private final boolean skipBadLines;
	
	/**
	 * Read by position: 10 prefixes errors in main, 1 and 2 go to the option lookups, 12 to 17
	 * form the usage text, and 0 is the class name loaded for the password descriptor.
	 */
	private static final String[] messages = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
	
	/**
	 * Application entry point
	 * @param args args
	 */
	public static void main(String[] args) {
		try {
			CMD.setArguments(args);
			if(CMD.isSet(HELP_OPT)) {
				printUsage();
				System.exit(1);
			}

			AbstractCommand command = createCommand();
			command.execute();
		} catch(Exception e) {
			System.out.println(messages[10] + e.getMessage());
		}
	}
	
	private static void printUsage() {
		System.out.println(messages[17]);
		System.out.println();
		System.out.println(messages[16]);
		System.out.println();
		System.out.println(messages[15]);
		System.out.println(messages[13]);
		System.out.println(messages[14]);
		System.out.println(messages[12]);
	}
	
	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(CMD, DOMAIN_OPT, messages[2]);
		String file = getStringValue(CMD, FILE_OPT, messages[1]);
		// The flag takes no value; being present on the command line is enough to enable skipping.
		boolean skipBadLines = CMD.isSet(SKIP_BAD_LINES_OPT);
		return new ImportUsersCommand(getConfigFile(), domain, file, SEPARATOR, DEFAULT_QUOTE_SYMBOL, skipBadLines);
	}

	private ImportUsersCommand(String configFile, String domain, String file, String separator, char quoteSymbol,
			boolean skipBadLines) throws Exception {
		super(configFile);
		this.domain = domain;
		this.file = file;
		this.separator = separator;
		this.quoteSymbol = quoteSymbol;
		this.skipBadLines = skipBadLines;
	}
	
	protected void process() throws Exception {
		System.out.println(messages[7]);
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			
			String line;
			// Only ParseException is caught per line. A failure in manager.addAccount escapes the
			// loop and ends the import, whatever the flag says, and accounts already added stay
			// added.
			while((line = reader.readLine()) != null)
				try {
					Account account = restoreAccount(line);
					manager.addAccount(domain, account);
					System.out.println(messages[8] + account.getLogin() + messages[9]);
				} catch(ImportUsersCommand.ParseException e) {
					processError(line, e);
				}
			
			System.out.println(messages[6]);
		} finally {
			// The finally block closes the reader on both normal and failed runs, including when
			// processError rethrows.
			IOTools.close(reader);
		}
	}

	/**
	 * With skipBadLines set, the bad line is printed and the loop moves to the next line.
	 * Otherwise, rethrowing aborts the whole import at this line.
	 */
	private void processError(String line, ImportUsersCommand.ParseException e) throws Exception {
		if(skipBadLines) {
			System.out.println(messages[11] + line);
		} else {
			throw e;
		}
	}

	private Account restoreAccount(String line) throws Exception {
		try {
			String[] elements = StringTools.splitQuoted(line, separator, quoteSymbol, quoteSymbol, true);
			// A line needs at least four fields. Fields 4 (e-mail) and 5 (group) are optional, so
			// 4, 5 or 6 or more fields are all accepted.
			if(elements.length < 4)
				throw new ImportUsersCommand.ParseException(messages[3]);
			
			// The password field is used untrimmed, while fields 0, 1 and 3 are trimmed before
			// use.
			char[] password = elements[2].toCharArray();
			verifyPassword(password);
			Account account = new Account(elements[0].trim(), elements[1].trim(), password, 
					new VirtualFileDescriptor[] {new VirtualLocalFileDescriptor("", 
							new AccessPermissions(), elements[3].trim(), true)}, null);
			
			account.setEmailFileTransferAllowed(true);
			account.setPasswordChangingAllowed(true);
			// The e-mail address is field 4 as split and is not trimmed. It is null when the line
			// has only four fields.
			account.setEmailAddress((elements.length > 4 ? elements[4] : null));
			
			// A group is set only when field 5 exists and is non-empty. getGroup runs first, so a
			// group that fails that lookup makes the line fail.
			if(elements.length > 5 && elements[5].length() > 0) {
				getGroup(domain, elements[5]);
				account.setGroupName(elements[5]);
			}
			
			return account;
		} catch(Exception e) {
			throw new ImportUsersCommand.ParseException(e);
		}
	}

	private void verifyPassword(char[] passwordChars) throws ManagerException, PasswordServiceDescriptor.BadPasswordException {
		PasswordServiceDescriptor passwordDescriptor = getPasswordServiceDescriptor();
		// The checks run in this order and the first failing one throws. A password that is too
		// short is therefore reported before any missing character class.
		passwordDescriptor.assertLengthValid(passwordChars);
		passwordDescriptor.assertUppercaseIncluded(passwordChars);
		passwordDescriptor.assertLowercaseIncluded(passwordChars);
		passwordDescriptor.assertNumericIncluded(passwordChars);
		passwordDescriptor.assertNonAlphaNumericIncluded(passwordChars);
	}
	
	private PasswordServiceDescriptor getPasswordServiceDescriptor() throws ManagerException {
		// The Class object is loaded by name on first use and cached in the static field, so later
		// lines skip Class.forName.
		PasswordServiceDescriptor passwordDescriptor = (PasswordServiceDescriptor) findCurrentDomainDescriptor()
			.findServiceDescriptor(passwordServiceDescriptorClass != null ? passwordServiceDescriptorClass : (passwordServiceDescriptorClass = classForName(messages[0])));
		// When the domain has no descriptor of that class, a freshly constructed
		// PasswordServiceDescriptor is used instead, so verification still runs.
		return passwordDescriptor != null ? passwordDescriptor : new PasswordServiceDescriptor();
	}
	
	private DomainDescriptor findCurrentDomainDescriptor() throws ManagerException {
		// The domain list is fetched again on each call, and this runs once per imported line. The
		// match is an exact, case-sensitive name comparison.
		DomainDescriptor[] descriptors = manager.getAllDomains();
		for (int i = 0; i < descriptors.length; i++) {
			if (domain.equals(descriptors[i].getName())) {
				return descriptors[i];
			}
		}
		throw new ManagerException(messages[5] + domain + messages[4]);
	}
	
	
	/**
	 * Marks a per-line failure. Only this type is routed to processError; other exceptions end the
	 * import.
	 */
	private static class ParseException extends Exception {
		
		public ParseException(String s) {
			super(s);
		}

		public ParseException(Throwable throwable) {
			super(throwable);
		}
	}

	static Class passwordServiceDescriptorClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The checked ClassNotFoundException is turned into an unchecked NoClassDefFoundError
			// that keeps the original as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character string is XORed with 55 before decoding; xorDecode then XORs index
		// 0 with 4 as well.
		if (chars.length == 1) {
			chars[0] ^= 55;
		}
		return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			int k;
			// The key depends on index mod 5. For example, index 9 gives 9 % 5 = 4, so the default
			// key 55 applies.
			switch (i%5) {
				case 0: k = 4; break;
				case 1: k = 26; break;
				case 2: k = 101; break;
				case 3: k = 62; break;
				default: k = 55;
			}
			chars[i] ^= k;
		}
		return new String(chars).intern();
	}

}
