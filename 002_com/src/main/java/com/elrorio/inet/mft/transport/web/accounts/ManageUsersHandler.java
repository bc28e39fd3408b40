/*
 * Handles the web pages for listing, adding, editing and deleting the user accounts that a
 * logged-in administrator account (the "proxy") may manage. handle(MessageRouterEvent) binds this
 * object to the router for four message types. Each of the four message handlers then reads form
 * buttons through isFormSubmission and validates input with UserValidator into the message's
 * ResponseResult. Changes are persisted with SaveAccountCommand or DeleteAccountCommand, and each
 * handler ends by rendering a view and marking the message handled. The account currently being
 * edited is held between requests through the inherited getManagedAccount and removeManagedAccount
 * calls, and it is released once the user saves successfully or cancels.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.MessageRouter;
import com.elrorio.inet.MessageRouterEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountsQuery;
import com.elrorio.inet.mft.datastore.DeleteAccountCommand;
import com.elrorio.inet.mft.datastore.GroupsQuery;
import com.elrorio.inet.mft.datastore.SaveAccountCommand;
import com.elrorio.inet.mft.transport.web.accounts.validator.UserValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileIds;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Criterion;
import com.elrorio.util.collections.ObjectFinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ManageUsersHandler extends AccountMessageHandler implements ManageUsersMsg.Handler, AddUserMsg.Handler, EditUserMsg.Handler, DeleteUserMsg.Handler {

	/**
	 * Cached Class objects for the four message types; each is filled on first use in
	 * handle(MessageRouterEvent) through loadClass and reused afterwards.
	 */
	static Class class$com$elrorio$inet$mft$transport$web$accounts$ManageUsersMsg;
	static Class class$com$elrorio$inet$mft$transport$web$accounts$AddUserMsg;
	static Class class$com$elrorio$inet$mft$transport$web$accounts$EditUserMsg;
	static Class class$com$elrorio$inet$mft$transport$web$accounts$DeleteUserMsg;

	/**
	 * Filled once by the static initializer at the end of the class; entries serve as router
	 * option keys, class names for loadClass, view paths and model attribute keys.
	 */
	private static final String[] stringTable;

	/**
	 * Request parameter names tested by isFormSubmission, either as a parameter of their own or as
	 * the value of PARAM_ACTION.
	 */
	private static final String PARAM_SAVE = decode(toXorChars(""));
	private static final String PARAM_CANCEL = decode(toXorChars(""));
	private static final String PARAM_EDIT_PATH = decode(toXorChars(""));
	private static final String PARAM_ADD_USER = decode(toXorChars(""));
	private static final String PARAM_ACTION = decode(toXorChars(""));
	private static final String PARAM_ADD_PATH = decode(toXorChars(""));

	private static final String PARAM_DELETE_USER = decode(toXorChars(""));

	/**
	 * Shared by UserValidator and by setupAccount's expiration parsing, so that validation and
	 * saving read dates with the same pattern.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(decode(toXorChars("")));

	/**
	 * For each message class, sets a router option to the class and then binds this handler for
	 * it; a class name that cannot be loaded surfaces as NoClassDefFoundError from loadClass.
	 */
	public void handle(MessageRouterEvent msg) {
		MessageRouter session = msg.getRouter();
		session.setOption(stringTable[13], class$com$elrorio$inet$mft$transport$web$accounts$ManageUsersMsg == null ? (class$com$elrorio$inet$mft$transport$web$accounts$ManageUsersMsg = loadClass(stringTable[8])) : class$com$elrorio$inet$mft$transport$web$accounts$ManageUsersMsg);
		session.bind(class$com$elrorio$inet$mft$transport$web$accounts$ManageUsersMsg == null ? (class$com$elrorio$inet$mft$transport$web$accounts$ManageUsersMsg = loadClass(stringTable[8])) : class$com$elrorio$inet$mft$transport$web$accounts$ManageUsersMsg, this);

		session.setOption(stringTable[11], class$com$elrorio$inet$mft$transport$web$accounts$AddUserMsg == null ? (class$com$elrorio$inet$mft$transport$web$accounts$AddUserMsg = loadClass(stringTable[14])) : class$com$elrorio$inet$mft$transport$web$accounts$AddUserMsg);
		session.bind(class$com$elrorio$inet$mft$transport$web$accounts$AddUserMsg == null ? (class$com$elrorio$inet$mft$transport$web$accounts$AddUserMsg = loadClass(stringTable[14])) : class$com$elrorio$inet$mft$transport$web$accounts$AddUserMsg, this);

		session.setOption(stringTable[10], class$com$elrorio$inet$mft$transport$web$accounts$EditUserMsg == null ? (class$com$elrorio$inet$mft$transport$web$accounts$EditUserMsg = loadClass(stringTable[7])) : class$com$elrorio$inet$mft$transport$web$accounts$EditUserMsg);
		session.bind(class$com$elrorio$inet$mft$transport$web$accounts$EditUserMsg == null ? (class$com$elrorio$inet$mft$transport$web$accounts$EditUserMsg = loadClass(stringTable[7])) : class$com$elrorio$inet$mft$transport$web$accounts$EditUserMsg, this);

		session.setOption(stringTable[9], class$com$elrorio$inet$mft$transport$web$accounts$DeleteUserMsg == null ? (class$com$elrorio$inet$mft$transport$web$accounts$DeleteUserMsg = loadClass(stringTable[12])) : class$com$elrorio$inet$mft$transport$web$accounts$DeleteUserMsg);
		session.bind(class$com$elrorio$inet$mft$transport$web$accounts$DeleteUserMsg == null ? (class$com$elrorio$inet$mft$transport$web$accounts$DeleteUserMsg = loadClass(stringTable[12])) : class$com$elrorio$inet$mft$transport$web$accounts$DeleteUserMsg, this);
	}

	/**
	 * The add-user check comes first, so a POST that carries both the add and the delete
	 * parameters is redirected to the add page rather than forwarded to delete.
	 */
	public void handle(ManageUsersMsg msg) {
		View view;
		if (isAddUser(msg)) {
			view = new RedirectView(stringTable[17]);

		} else if (isDeleteUser(msg)) {
			view = new InternalResourceView(stringTable[16]);
		} else {
			// Only the plain listing path releases a held account, so reaching the list drops any
			// edit left unfinished.
			removeManagedAccount(msg);
			Account account = getAccount(msg.getAccountId());
			view = createManageUsersView(getManagedAccounts(msg.getDomain(), account), msg);
		}
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

	/**
	 * Nothing is created unless the proxy has a DomainAdministration and Save was posted; Cancel,
	 * or a successful save, redirects away, and any other case redraws the form with the result's
	 * errors.
	 */
	public void handle(AddUserMsg msg) {
		removeManagedAccount(msg);

		ResponseResult result = msg.getResult();
		MftDomain domain = msg.getDomain();

		Account proxy = getAccount(msg.getAccountId());
		DomainAdministration administration = proxy.getAdministration();

		if (administration != null && isSave(msg)) {
			new UserValidator(proxy, DATE_FORMAT).validate(msg, result);
			if (result.isSuccess()) {
				// The new account gets a single root resource made from the submitted root path,
				// with a fresh id and default permissions.
				VirtualFileDescriptor root = new VirtualLocalFileDescriptor(VirtualFileIds.nextId(),
						new AccessPermissions(), msg.getRootPath(), true);
				Account user;
				user = new Account(msg.getUsername(), msg.getLogin(),
						msg.getPassword().toCharArray(),
						new VirtualFileDescriptor[]{root}, null);
				// Recording the proxy's login as owner is what later lets getManagedAccounts and
				// getOwnedAccounts find this account for that administrator.
				user.setOwner(proxy.getLogin());
				setupAccount(user, msg,
						administration.isAllowGroupAssignment(),
						!administration.isShareQuotas());
				new SaveAccountCommand(domain, user).execute();
			}
		}

		View view;
		// Parsed as isCancel || (isSave && success), so a failed save falls through to the form
		// view.
		if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
			view = new RedirectView(stringTable[6]);
		} else {
			view = createAddUserView(proxy, msg);
		}
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

	/**
	 * The edited account is kept across add-path and edit-path sub-requests and is released only
	 * on Cancel or a successful save.
	 */
	public void handle(EditUserMsg msg) {
		ResponseResult result = msg.getResult();
		Account proxy = getAccount(msg.getAccountId());
		Account user = getManagedAccount(msg);
		DomainAdministration administration = proxy.getAdministration();

		if (administration != null && isSave(msg)) {
			new UserValidator(proxy, DATE_FORMAT).validate(msg, result);
			if (result.isSuccess()) {
				// Quotas are skipped only when the domain shares quotas and the proxy owns the
				// user; for example, with shared quotas, a user owned by someone else still gets
				// the submitted quotas.
				boolean setupQuotas = true;
				if (administration.isShareQuotas() &&
						proxy.getLogin().equals(user.getOwner())) {
					setupQuotas = false;
				}
				setupAccount(user, msg, administration.isAllowGroupAssignment(), setupQuotas);
				setupResources(user, msg);
				new SaveAccountCommand(msg.getDomain(), user).execute();
			}
		}

		View view;
		if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
			removeManagedAccount(msg);
			view = new RedirectView(stringTable[6]);

		} else if (isAddPath(msg)) {
			view = new InternalResourceView(stringTable[19]);

		} else if (isEditPath(msg)) {
			view = new InternalResourceView(stringTable[18]);

		} else {
			view =  createEditUserView(proxy, msg);
		}
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

	/**
	 * A login is deleted only if it passes isValidString and belongs to the proxy's managed set,
	 * which also contains the proxy itself; a null login array skips straight to the redirect.
	 */
	public void handle(DeleteUserMsg msg) {
		Account proxy = getAccount(msg.getAccountId());
		String[] logins = msg.getLogins();
		if (proxy.getAdministration() != null && logins != null) {
			MftDomain domain = msg.getDomain();
			boolean deleteOwned = msg.isDeleteOwnedAccounts();
			Set managed = getManagedAccounts(domain, proxy);
			for (int i = 0; i < logins.length; i++) {
				String login = logins[i];
				if (StringTools.isValidString(login) && isManagedLogin(managed, login)) {
					deleteUser(domain, login, deleteOwned);
				}
			}
		}
		new RedirectView(stringTable[6]).render(msg.getRequest(),
				msg.getResponse());
		msg.setHandled();
	}

	/**
	 * Linear scan comparing the login with each managed account's login; returns false for an
	 * empty set.
	 */
	private boolean isManagedLogin(Set managed, String login) {
		Iterator it = managed.iterator();
		while (it.hasNext()) {
			if (login.equals(((Account) it.next()).getLogin())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With deleteOwned, the deletion recurses through ownership: if A owns B and B owns C,
	 * deleting A removes A, then B, then C. Owned accounts are looked up only after the owner's
	 * deletion has run.
	 */
	private void deleteUser(MftDomain domain, String login,
							boolean deleteOwned) {
		new DeleteAccountCommand(domain, login).execute();

		if (deleteOwned) {
			Iterator owned = getOwnedAccounts(domain, login);
			while (owned.hasNext()) {
				Account account = (Account) owned.next();
				deleteUser(domain, account.getLogin(), deleteOwned);
			}
		}
	}

	/**
	 * EditUserMsg is passed here too, so this fills both new and edited accounts. The group is
	 * changed only when assignment is allowed and requested; otherwise the existing group name
	 * stays.
	 */
	private void setupAccount(Account account, AddUserMsg source,
							  boolean setupGroup, boolean setupQuotas) {
		account.setUsername(source.getUsername());
		account.setEmailAddress(source.getEmail());

		if (setupGroup && source.isAssignToGroup()) {
			account.setGroupName(source.getGroupName());
		}

		try {
			account.setExpirationDate(source.isExpiresOnDate() ? source
					.getExpirationDate(DATE_FORMAT) : null);
		} catch (ParseException ignored) {
			account.setExpirationDate(null);
		}

		account.setEnabled(source.isEnabled());
		account.setSecured(source.isSecured());
		account.setPasswordChangingAllowed(source.isAllowedPasswordChange());
		account.setEmailFileTransferAllowed(source
				.isEnabledEmailFileTransfer());

		// When setupQuotas is false, the account's existing quotas are left untouched; when true,
		// each disabled quota is cleared to null.
		if (setupQuotas) {
			account.setUploadsQuota(source
					.isUploadsQuotaEnabled() ? new Quota(
					source.getMaxUploadsBytes(), source
					.getUploadsResetPeriod())
					: null);

			account.setDownloadsQuota(source
					.isDownloadsQuotaEnabled()
					? new Quota(source.getMaxDownloadsBytes(),
					source.getDownloadsResetPeriod())
					: null);

			account.setTransfersQuota(source
					.isTransfersQuotaEnabled() ? new Quota(
					source.getMaxTransfersBytes(), source
					.getTransfersResetPeriod())
					: null);

		}
	}

	/**
	 * Model holds the login info, the response result and the managed accounts under a table key.
	 */
	protected View createManageUsersView(Collection accounts, AccountMsg msg) {
		View view = new JstlView(
				stringTable[4]);
		view.addModel(createLoginInfoModel(msg));
		view.addObject(msg.getResult());
		view.addObject(
				stringTable[5],
				accounts);
		return view;
	}

	private View createAddUserView(Account proxy, AddUserMsg msg) {
		View view = new JstlView(stringTable[15]);
		view.addModel(createLoginInfoModel(msg));
		view.addObject(msg.getResult());
		view.addObject(stringTable[1],
				getDomainGroups(msg.getDomain()));
		view.addObject(
				stringTable[3],
				proxy);
		return view;
	}

	/**
	 * Same model as the add view, plus one extra entry set to the empty string.
	 */
	private View createEditUserView(Account proxy, AddUserMsg msg) {
		View view = new JstlView(stringTable[0]);
		view.addModel(createLoginInfoModel(msg));
		view.addObject(msg.getResult());
		view.addObject(stringTable[1],
				getDomainGroups(msg.getDomain()));
		view.addObject(
				stringTable[3],
				proxy);
		view.addObject(stringTable[2], "");
		return view;
	}


	private  boolean isAddUser(AccountMsg msg) {
		return isFormSubmission(PARAM_ADD_USER, msg);
	}

	private  boolean isDeleteUser(AccountMsg msg) {
		return isFormSubmission(PARAM_DELETE_USER, msg);
	}

	private  boolean isAddPath(AccountMsg msg) {
		return isFormSubmission(PARAM_ADD_PATH, msg);
	}

	private  boolean isEditPath(AccountMsg msg) {
		return isFormSubmission(PARAM_EDIT_PATH, msg);
	}

	private  boolean isSave(AccountMsg msg) {
		return isFormSubmission(PARAM_SAVE, msg);
	}

	private  boolean isCancel(AccountMsg msg) {
		return isFormSubmission(PARAM_CANCEL, msg);
	}


	/**
	 * Only a POST counts. The named parameter either appears on its own, as a submit button does,
	 * or is the value of PARAM_ACTION; a GET carrying the same parameters is never treated as a
	 * submission.
	 */
	private  boolean isFormSubmission(String param,
										   AccountMsg msg) {
		RequestContext requestContext = msg.getRequestContext();
		return requestContext.isPostMethod()
				&& (requestContext
				.getParameter(param) != null || param
				.equals(requestContext.getParameter(PARAM_ACTION)));
	}



	/**
	 * The proxy is always in the result. Other domain accounts are added only if the proxy has a
	 * DomainAdministration, and either it may manage non-owned accounts or its login equals the
	 * account's owner. Without administration, only the proxy is returned.
	 */
	private  Set getManagedAccounts(MftDomain domain,
															 Account proxy) {
		Set result = new HashSet();
		result.add(proxy);

		Account[] accounts = getDomainAccounts(domain);
		DomainAdministration administration = proxy.getAdministration();
		for (int i = 0; i < accounts.length; i++) {
			Account account = accounts[i];
			if (administration != null
					&& (administration.isManageNonOwned() || proxy
					.getLogin().equals(account.getOwner())))
				result.add(account);
		}

		return result;
	}

	private  Group[] getDomainGroups(MftDomain myDomain) {
		return new GroupsQuery(myDomain).execute()
				.getGroups();
	}

	private  Account[] getDomainAccounts(MftDomain myDomain) {
		return new AccountsQuery(myDomain).execute()
				.getAccounts();
	}

	/**
	 * Matches on login.equals(owner), so accounts with a null owner are never returned.
	 */
	private  Iterator getOwnedAccounts(MftDomain domain,
														final String login) {
		Account[] accounts = getDomainAccounts(domain);
		return
				new ObjectFinder(new Criterion() {
					public boolean accepts(Object subject) {
						return login.equals(((Account) subject).getOwner());
					}
				}).findAll(accounts).iterator();
	}

	// Drops resources whose path was removed and reorders the rest to match the submitted paths.
	private  void setupResources(Account user,
									   EditUserMsg msg) {
		// Worked example: resources [a,b,c] with paths [a,c]. At i=1, b is not found, so it is
		// removed and i is stepped back so that c, now at index 1, is checked. c matches index 1,
		// giving [a,c]. Likewise, [a,b] with paths [b,a] becomes [b,a] after one swap.
		List resources = new ArrayList(Arrays.asList(user.getResources()));
		List paths = Arrays.asList(msg.getPaths());
		for (int i = 0; i < resources.size(); i++) {
			int index = paths
					.indexOf(((VirtualFileDescriptor) resources.get(i)).getPath());
			if (index == -1) {
				// The post-decrement keeps i on the element that shifted into the removed slot.
				resources.remove(i--);
			} else if (index != i) {
				Collections.swap(resources, i, index);
			}
		}
		user.setResources((VirtualFileDescriptor[]) resources
				.toArray(new VirtualFileDescriptor[resources.size()]));
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so that it can be thrown
	 * from the field-initializing expressions in handle, with the original kept as the cause.
	 */
	static  Class loadClass(String cname) {
		try {
			return Class.forName(cname);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
	static {
		// All twenty slots are assigned before the array is published to the final field.
		String[] strings = new String[20];
		strings[0] = decode(toXorChars(""));
		strings[1] = decode(toXorChars(""));
		strings[2] = decode(toXorChars(""));
		strings[3] = decode(toXorChars(""));
		strings[4] = decode(toXorChars(""));
		strings[5] = decode(toXorChars(""));
		strings[6] = decode(toXorChars(""));
		strings[7] = decode(toXorChars(""));
		strings[8] = decode(toXorChars(""));
		strings[9] = decode(toXorChars(""));
		strings[10] = decode(toXorChars(""));
		strings[11] = decode(toXorChars(""));
		strings[12] = decode(toXorChars(""));
		strings[13] = decode(toXorChars(""));
		strings[14] = decode(toXorChars(""));
		strings[15] = decode(toXorChars(""));
		strings[16] = decode(toXorChars(""));
		strings[17] = decode(toXorChars(""));
		strings[18] = decode(toXorChars(""));
		strings[19] = decode(toXorChars(""));
		stringTable = strings;
	}
	private static char[] toXorChars(final String s) {
		char[] cs = s.toCharArray();
		// Only a one-character input has its character flipped before decode; longer inputs pass
		// through unchanged.
		if (cs.length == 1) {
			cs[0] ^= 0x49;
		}
		return cs;
	}
	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(final char[] cs) {
		int len = cs.length;
		for (int charIx = 0; len > charIx; charIx++) {
			int key;
			switch (charIx % 5) {
				case 0:
					key = 70;
					break;
				case 1:
					key = 25;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 73;
					break;
			}
			cs[charIx] = (char) (cs[charIx] ^ key);
		}
		// The array is modified in place and the result is interned, so equal constants share one
		// String instance.
		return new String(cs).intern();
	}
}
