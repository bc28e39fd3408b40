/*
 * Serves management requests that list, store and delete the accounts and groups of a named
 * domain, and that force a user's sessions off. The constructor binds this handler to three event
 * types on the shared event context. Each incoming message event then binds the seven request
 * message types on its session and registers the assemblers, so requests from that session reach
 * the handle overloads. Domain events keep a map from domain name to session tracker current, and
 * the kick request reads it. Every request handler resolves the domain by name, runs a datastore
 * command, replies keyed by the request id, and marks the message handled on every path.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.datastore.AccountDeleter;
import com.elrorio.inet.mft.datastore.AccountLookup;
import com.elrorio.inet.mft.datastore.AccountRepository;
import com.elrorio.inet.mft.datastore.AccountSaver;
import com.elrorio.inet.mft.datastore.GroupDeleter;
import com.elrorio.inet.mft.datastore.GroupRepository;
import com.elrorio.inet.mft.datastore.GroupSaver;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;

import com.elrorio.inet.BindableHandler;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DestroyableListener;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.datastore.CountEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * All handle overloads except the one for message events are synchronized on this instance, so
 * requests and domain events are processed one at a time per handler.
 */
public class AccountGroupMsgHandler
		extends AbstractManagerHandler
		implements ServerListener,
		DestroyableListener, BindableHandler, GetAccountsMsg.Handler, StoreAccountMsg.Handler,
		DeleteAccountMsg.Handler, GetGroupsMsg.Handler, StoreGroupMsg.Handler, DeleteGroupMsg.Handler,
		KickUserMsg.Handler {
	/**
	 * Holds one instance each for both the request and the reply message types; the same array is
	 * registered on every session that raises a message event.
	 */
	protected static final ManagerMsgAssembler[] assemblers =
			{new GetAccountsMsg.Assembler(), new AccountsMsg.Assembler(),
					new StoreAccountMsg.Assembler(), new DeleteAccountMsg.Assembler(),
					new GetGroupsMsg.Assembler(), new GroupsMsg.Assembler(),
					new StoreGroupMsg.Assembler(), new DeleteGroupMsg.Assembler(),
					new KickUserMsg.Assembler()};
	/**
	 * Keys are domain names and values are UserSessionTracker instances. The synchronized wrapper
	 * guards single calls, while the handlers here also hold the instance lock.
	 */
	private final Map domainSessions;

	public AccountGroupMsgHandler(EventContext eventContext) {
		super(eventContext);
		this.domainSessions = Collections.synchronizedMap(new HashMap());
		this.logger.log(Level.INFO, e_(3));

		// Each class is resolved by name on first use and cached in its static field, so later
		// constructions skip the lookup; a failed lookup surfaces as NoClassDefFoundError from
		// loadClass.
		this.eventContext.bind(AccountGroupMsgHandler.loginEventClass == null ? (AccountGroupMsgHandler.loginEventClass = loadClass(e_(4))) : AccountGroupMsgHandler.loginEventClass, this);
		this.eventContext.bind(AccountGroupMsgHandler.logoutEventClass == null ? (AccountGroupMsgHandler.logoutEventClass = loadClass(e_(5))) : AccountGroupMsgHandler.logoutEventClass, this);
		this.eventContext.bind(AccountGroupMsgHandler.sessionEventClass == null ? (AccountGroupMsgHandler.sessionEventClass = loadClass(e_(2))) : AccountGroupMsgHandler.sessionEventClass, this);
	}

	/**
	 * A repeated event for the same domain name replaces the stored tracker with a fresh one.
	 */
	public synchronized void handle(DomainBusEvent event) {
		MftDomain domain = event.getDomain();
		this.domainSessions.put(domain.getName(), new UserSessionTracker(domain));
	}

	/**
	 * Removing a name that has no entry leaves the map unchanged.
	 */
	public synchronized void handle(DomainDestroyedEvent event) {
		this.domainSessions.remove(event.getDomain().getName());
	}

	public void handle(MessageEvent sme) {
		// The flag is read before the bindings, so the toggle below sets it to the opposite of its
		// value on entry.
		boolean b = DomainDescriptorStore.earlyExit;

		Session session = sme.getSession();
		session.bind(AccountGroupMsgHandler.getAccountsMsgClass == null ? (AccountGroupMsgHandler.getAccountsMsgClass = loadClass(e_(8))) : AccountGroupMsgHandler.getAccountsMsgClass, this);
		session.bind(AccountGroupMsgHandler.storeAccountMsgClass == null ? (AccountGroupMsgHandler.storeAccountMsgClass = loadClass(e_(12))) : AccountGroupMsgHandler.storeAccountMsgClass, this);
		session.bind(AccountGroupMsgHandler.deleteAccountMsgClass == null ? (AccountGroupMsgHandler.deleteAccountMsgClass = loadClass(e_(11))) : AccountGroupMsgHandler.deleteAccountMsgClass, this);
		session.bind(AccountGroupMsgHandler.getGroupsMsgClass == null ? (AccountGroupMsgHandler.getGroupsMsgClass = loadClass(e_(10))) : AccountGroupMsgHandler.getGroupsMsgClass, this);
		session.bind(AccountGroupMsgHandler.storeGroupMsgClass == null ? (AccountGroupMsgHandler.storeGroupMsgClass = loadClass(e_(7))) : AccountGroupMsgHandler.storeGroupMsgClass, this);
		session.bind(AccountGroupMsgHandler.deleteGroupMsgClass == null ? (AccountGroupMsgHandler.deleteGroupMsgClass = loadClass(e_(6))) : AccountGroupMsgHandler.deleteGroupMsgClass, this);
		session.bind(AccountGroupMsgHandler.kickUserMsgClass == null ? (AccountGroupMsgHandler.kickUserMsgClass = loadClass(e_(9))) : AccountGroupMsgHandler.kickUserMsgClass, this);
		registerAssemblers(session, assemblers);
		// Toggles the shared flag when the event flag is set
		if (Event.flowFlag) {
			DomainDescriptorStore.earlyExit = !b;
		}
	}

	/**
	 * Returns every account of the domain together with the session info from the event context in
	 * one AccountsMsg carrying the request id. An unknown domain gets the empty error reply; any
	 * other HandleException is logged and answered with a generic error.
	 */
	public synchronized void handle(GetAccountsMsg msg) {
		try {
			MftDomain domain = findServer(msg.getDomainName());
			Account[] accounts = new AccountRepository(domain).execute().getAccounts();
			Map sessionInfo = new SessionInfoQuery(this.eventContext, domain).execute().getSessionInfo();
			new AccountsMsg(msg.getConnection(), msg.getId(), accounts, sessionInfo).send();
		} catch (DomainNotFoundException ex2) {
			sendEmptyError(msg.getConnection(), msg.getId());
		} catch (HandleException devEx) {
			this.logger.log(Level.WARNING, e_(14), devEx);
			sendError(msg.getConnection(), msg.getId(), e_(13), "");
		} finally {
			msg.setHandled();
		}
	}

	/**
	 * Creates or updates an account. A PermissionException from these steps is answered with an
	 * error whose description begins with the license type, fetched only on that path.
	 */
	public synchronized void handle(StoreAccountMsg msg) {
		try {
			MftDomain domain = findServer(msg.getDomainName());
			// A new account must fit within the licensed account limit
			if (new AccountLookup(domain, msg.getAccount().getLogin()).execute().getAccount() == null) {
				// Counting happens before the save, so the count excludes the account being added;
				// an update of an existing login skips the count and the check entirely.
				int accountCount = new CountEvent(domain).execute().getCount();
				new AccountLimitCheck(this.eventContext, accountCount).execute();
			}
			new AccountSaver(domain, msg.getAccount()).execute();
			sendOk(msg.getConnection(), msg.getId());
		} catch (DomainNotFoundException ex) {
			sendEmptyError(msg.getConnection(), msg.getId());
		} catch (PermissionException pex) {
			License license = new LicenseQuery(this.eventContext).execute().getLicense();

			String description = "" + license.getType() + "" + e_(17);
			sendError(msg.getConnection(), msg.getId(), e_(16), description);
		} catch (HandleException devEx) {
			sendError(msg.getConnection(), msg.getId(), e_(18), "");
		} finally {
			msg.setHandled();
		}
	}

	/**
	 * Deletes the named account by name and replies ok, using the same error mapping as the store
	 * handler but without the license case.
	 */
	public synchronized void handle(DeleteAccountMsg msg) {
		try {
			MftDomain domain = findServer(msg.getDomainName());
			new AccountDeleter(domain, msg.getAccountName()).execute();
			sendOk(msg.getConnection(), msg.getId());
		} catch (DomainNotFoundException ex) {
			sendEmptyError(msg.getConnection(), msg.getId());
		} catch (HandleException devEx) {
			sendError(msg.getConnection(), msg.getId(), e_(15), "");
		} finally {
			msg.setHandled();
		}
	}

	/**
	 * Unlike the accounts listing, the reply carries no session info, and failures are answered
	 * without being logged.
	 */
	public synchronized void handle(GetGroupsMsg msg) {
		try {
			MftDomain domain = findServer(msg.getDomainName());
			Group[] groups = new GroupRepository(domain).execute().getGroups();
			new GroupsMsg(msg.getConnection(), msg.getId(), groups).send();
		} catch (DomainNotFoundException ex2) {
			sendEmptyError(msg.getConnection(), msg.getId());
		} catch (HandleException devEx) {
			sendError(msg.getConnection(), msg.getId(), e_(1), "");
		} finally {
			msg.setHandled();
		}
	}

	/**
	 * Saves the group as given; an unknown domain gets the empty error reply and other
	 * HandleExceptions a generic error.
	 */
	public synchronized void handle(StoreGroupMsg msg) {
		try {
			MftDomain domain = findServer(msg.getDomainName());
			new GroupSaver(domain, msg.getGroup()).execute();
			sendOk(msg.getConnection(), msg.getId());
		} catch (DomainNotFoundException ex) {
			sendEmptyError(msg.getConnection(), msg.getId());
		} catch (HandleException devEx) {
			sendError(msg.getConnection(), msg.getId(), e_(20), "");
		} finally {
			msg.setHandled();
		}
	}

	public synchronized void handle(DeleteGroupMsg msg) {
		try {
			MftDomain domain = findServer(msg.getDomainName());
			new GroupDeleter(domain, msg.getGroupName()).execute();
			sendOk(msg.getConnection(), msg.getId());
		} catch (DomainNotFoundException ex) {
			sendEmptyError(msg.getConnection(), msg.getId());
		} catch (HandleException devEx) {
			sendError(msg.getConnection(), msg.getId(), e_(19), "");
		} finally {
			msg.setHandled();
		}
	}

	/**
	 * Saves the account disabled, removes its sessions by login from the tracker stored under the
	 * message's domain name, then re-enables and saves it again unless the message asks to keep it
	 * disabled. Any Throwable other than DomainNotFoundException is answered with the generic
	 * error reply.
	 */
	public synchronized void handle(KickUserMsg msg) {
		String domainName = msg.getDomainName();
		try {
			MftDomain domain = findServer(domainName);
			Account account = new AccountLookup(domain, msg.getAccountName()).execute().getAccount();
			// Disable the account while its sessions are dropped
			account.setEnabled(false);
			new AccountSaver(domain, account).execute();
			((UserSessionTracker) this.domainSessions.get(domainName)).removeSessions(account.getLogin());
			// When disabling is requested, the account stays disabled as saved above; otherwise
			// the account is saved a second time with its enabled flag restored.
			if (!msg.getDisableAccount()) {
				account.setEnabled(true);
				new AccountSaver(domain, account).execute();
			}
			sendOk(msg.getConnection(), msg.getId());
		} catch (DomainNotFoundException ex) {
			sendEmptyError(msg.getConnection(), msg.getId());
		} catch (Throwable throwable) {
			sendError(msg.getConnection(), msg.getId(), e_(0), "");
		} finally {
			msg.setHandled();
		}
	}

	/**
	 * A missing class is rethrown as the unchecked NoClassDefFoundError with the original
	 * exception as its cause, so callers need no checked-exception handling.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// XORs each char with a repeating five-value key
	private static String decryptString(char[] encryptedStringChars) {
		// Transforms the given array in place, overwriting the caller's chars. The key depends
		// only on index mod 5, so index 7 uses the case 2 key and index 5 reuses the case 0 key.
		int index = 0;
		while (index < encryptedStringChars.length) {
			char key;
			switch (index % 5) {
				case 0:
					key = '<';
					break;
				case 1:
					key = '.';
					break;
				case 2:
					key = ')';
					break;
				case 3:
					key = '\003';
					break;
				default:
					key = '5';
					break;
			}
			encryptedStringChars[index] = (char) (encryptedStringChars[index] ^ key);
			index++;
		}
		// Interning makes equal results share one String instance.
		return (new String(encryptedStringChars)).intern();
	}

	/**
	 * Only a value of exactly one char is pre-XORed with 0x35 before decryptString applies its
	 * position-0 key; values of any other length pass through unchanged.
	 */
	private static char[] toXorChars(String orgValue) {
		char[] encodedChars = orgValue.toCharArray();
		if (encodedChars.length == 1) {
			encodedChars[0] = (char) (encodedChars[0] ^ 0x35);
		}
		return encodedChars;
	}

	/**
	 * Built once during class initialization and holding 21 entries, indices 0 through 20, each
	 * read through e_. Reordering entries changes which text each e_ call returns.
	 */
	private static final String[] encodedStrings = {decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))
			, decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))
			, decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))
			, decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

	/**
	 * There is no bounds check; an index outside 0 to 20 throws ArrayIndexOutOfBoundsException.
	 */
	private static String e_(int i) {
		return encodedStrings[i];
	}

	/**
	 * Each stays null until first use, when the bind calls in the constructor and the
	 * message-event handler fill it.
	 */
	static Class loginEventClass;
	static Class logoutEventClass;
	static Class sessionEventClass;
	static Class kickUserMsgClass;
	static Class deleteGroupMsgClass;
	static Class storeGroupMsgClass;
	static Class getGroupsMsgClass;
	static Class deleteAccountMsgClass;
	static Class storeAccountMsgClass;
	static Class getAccountsMsgClass;
	static Class eventListenerClass;
	static Class sessionListenerClass;
}
