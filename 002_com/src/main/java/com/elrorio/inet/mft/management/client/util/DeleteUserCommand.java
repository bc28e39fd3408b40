/*
 * Deletes a user account in a domain as a command-line tool, optionally together with the accounts
 * it owns. main parses the shared CMD options, createCommand reads the domain, the login and the
 * two flags, and execute runs process. process checks that the login exists and deletes it through
 * the recursive deleteAccount; when the login is missing it fails unless the force option was
 * given. main exits with status 0 on success and 1 on failure.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeleteUserCommand extends AbstractCommand {

	private static final PairOption DOMAIN_OPTION = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption USER_OPTION = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption OWNED_ACCOUNTS_OPTION = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption FORCE_EXIT_SUCCESS_OPTION = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption HELP_OPTION = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPTION, USER_OPTION,
			OWNED_ACCOUNTS_OPTION, FORCE_EXIT_SUCCESS_OPTION, HELP_OPTION });

	private static final String[] messages;
	static {
		String[] temp = new String[] {
/* 0  */	"",
/* 1  */	"",
/* 2  */	"",
/* 3  */	"",
/* 4  */	"",
/* 5  */	"",
/* 6  */	"",
/* 7  */	"",
/* 8  */	"",
/* 9  */	"",
/* 10 */	"",
/* 11 */	"",
/* 12 */	"",
/* 13 */	"",
/* 14 */	"",
/* 15 */	"" };

		for (int i = 0; i < temp.length; i++) {
			temp[i] = decodeString(toChars(temp[i]));
		}
		messages = temp;
	}

	public static void main(String[] args) {
		try {
			CMD.setArguments(args);
			if (CMD.isSet(HELP_OPTION)) {
				printUsage();
				// With the help flag, usage is printed; unless earlyExit is set, control then
				// falls through to System.exit(1) below without running the command.
				if (earlyExit) {
					createCommand().execute();
					System.exit(0);
				}
			} else {
				AbstractCommand command = createCommand();
				command.execute();
				System.exit(0);
			}
		} catch (IllegalArgumentException iae) {
			// An IllegalArgumentException shows the usage text instead of an error line, and both
			// catch paths end in status 1.
			printUsage();
		} catch (Exception e) {
			System.out.println(messages[8] + e.getMessage());
		}
		System.exit(1);
	}

	private static void printUsage() {
		System.out.println(messages[11]);
		System.out.println();
		System.out.println(messages[13]);
		System.out.println();
		System.out.println(messages[12]);
		System.out.println(messages[10]);
		System.out.println(messages[15]);
		System.out.println(messages[14]);
		System.out.println(messages[9]);
	}

	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(CMD, DOMAIN_OPTION, messages[0]);
		String account = getStringValue(CMD, USER_OPTION, messages[1]);
		boolean delOwned = CMD.isSet(OWNED_ACCOUNTS_OPTION);
		boolean forceSuccess = CMD.isSet(FORCE_EXIT_SUCCESS_OPTION);

		return new DeleteUserCommand(getConfigFile(), domain, account, delOwned, forceSuccess);
	}

	private final String domain;
	private final String account;
	private boolean deleteOwnedAccounts;
	private boolean forceExitSuccess;

	public DeleteUserCommand(String configFile, String domain, String account, boolean deleteOwnedAccounts,
			boolean forceExitSuccess) throws ManagerException {
		super(configFile);

		this.domain = domain;
		this.account = account;
		this.deleteOwnedAccounts = deleteOwnedAccounts;
		this.forceExitSuccess = forceExitSuccess;
	}

	protected void process() throws Exception {
		System.out.println(messages[3]);

		if (accountExists(account)) {
			deleteAccount(account);
			if (!earlyExit) {
				return;
			}
		}
		// A missing login throws here, which main turns into messages[8] plus this text and status
		// 1; with the force option set, process returns normally and main exits with 0.
		if (!forceExitSuccess) {
			throw new Exception(messages[4] + account + messages[2]);
		}
	}

	/**
	 * Deletes the account first and then, when owned deletion is on, recurses into each account
	 * whose owner is this login, so ownership chains are removed depth-first: if A owns B and B
	 * owns C, the order is A, B, C. Owned accounts are looked up only after their owner has been
	 * deleted.
	 */
	private void deleteAccount(String account) throws ManagerException {
		boolean bF = earlyExit;

		manager.deleteAccount(domain, account);
		System.out.println(messages[7] + account + messages[6]);

		if (deleteOwnedAccounts) {
			System.out.println(messages[5]);
			Iterator ownedAccounts = getOwnedAccounts(account);
			while (ownedAccounts.hasNext()) {
				deleteAccount(((Account) ownedAccounts.next()).getLogin());
				if (bF)
					break;
			}
		}
	}

	private boolean accountExists(String account) throws ManagerException {
		boolean bF = earlyExit;
		Account[] accounts = manager.getAccounts(domain);
		for (int i = 0; i < accounts.length; i++) {
			// Logins are compared with equals, so matching is exact and case-sensitive, and the
			// domain's accounts are fetched again on every call.
			if (accounts[i].getLogin().equals(account)) {
				return true;
			}
			if (bF)
				break;
		}
		return false;
	}

	private Iterator getOwnedAccounts(String account) throws ManagerException {
		boolean bF = earlyExit;
		// The array is copied into an ArrayList because the list from Arrays.asList is fixed-size,
		// and its iterator.remove would throw UnsupportedOperationException. Accounts whose owner
		// differs, including a null owner, are removed, leaving only the owned ones.
		List accountList = new ArrayList(Arrays.asList(manager.getAccounts(domain)));
		for (Iterator iterator = accountList.iterator(); iterator.hasNext();) {
			if (!account.equals(((Account) iterator.next()).getOwner()))
				iterator.remove();
			if (bF) {
			    break;
			}
		}
		return accountList.iterator();
	}

	private static char[] toChars(String s) {
		char c[] = s.toCharArray();
		if (c.length == 1)
			c[0] ^= 'D';
		return c;
	}

	// XORs each character with a key chosen by its position
	private static String decodeString(char c[]) {
		// ac is the caller's array and is changed in place. Keys repeat every five characters, so
		// index 7 (7 % 5 = 2) is XORed with '\024'. Applying the same keys twice restores the
		// input, and the interned result lets equal strings share one instance.
		char ac[] = c;
		int i = 0;
		int l = ac.length;
		while (i < l) {
			switch (i % 5) {
			case 0:
				ac[i] ^= 5;
				break;
			case 1:
				ac[i] ^= 'd';
				break;
			case 2:
				ac[i] ^= '\024';
				break;
			case 3:
				ac[i] ^= '<';
				break;
			default:
				ac[i] ^= 'D';
				break;
			}
			i++;
		}
		return new String(ac).intern();
	}
}
