/*
 * Serves the web pages for listing, adding, editing and deleting the user accounts of a domain on
 * behalf of the logged-in account. The RequestEvent handler sets a session option and binds this
 * object on the session for each of four message classes, after which each message reaches its own
 * handle overload. Each overload checks which form button was posted, reads or writes accounts
 * through datastore request objects, then renders a redirect, forwarded resource or JSTL view and
 * marks the message handled. What a caller may list or delete comes from its DomainAdministration:
 * itself, plus either every domain account or only those it owns.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountDeleteRequest;
import com.elrorio.inet.mft.datastore.AccountListRequest;
import com.elrorio.inet.mft.datastore.AccountPutRequest;
import com.elrorio.inet.mft.datastore.GroupListRequest;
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
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;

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
     * Filled once by the static block and read only by position: indexes 4, 7, 8 and 9 are class
     * names for classForName, 3, 5, 6 and 10 are session option keys, 0, 1, 2, 13 and 14 are
     * redirect or forward targets, 11, 16 and 18 are JSTL view names, and 12, 15, 17 and 19 are
     * model attribute names.
     */
    private static final String[] strings;
    static {
        String[] strings1 = new String[20];
        // Assigning these finals before their declarations further down compiles because Java
        // restricts only forward reads of a static field, not simple assignments to it.
        PARAM_CANCEL = decodeToString(decodeToChars(""));
        PARAM_EDIT_PATH = decodeToString(decodeToChars(""));
        PARAM_ADD_PATH = decodeToString(decodeToChars(""));
        PARAM_SAVE = decodeToString(decodeToChars(""));
        PARAM_DELETE_USER = decodeToString(decodeToChars(""));
        PARAM_ADD_USER = decodeToString(decodeToChars(""));
        // One formatter, built from a decoded pattern, is shared by UserValidator and
        // setupAccount, so validation and storage parse expiration dates with the same pattern.
        DATE_FORMAT = new SimpleDateFormat(decodeToString(decodeToChars("")));
        strings1[0] = decodeToString(decodeToChars(""));
        strings1[1] = decodeToString(decodeToChars(""));
        strings1[2] = decodeToString(decodeToChars(""));
        strings1[3] = decodeToString(decodeToChars(""));
        strings1[4] = decodeToString(decodeToChars(""));
        strings1[5] = decodeToString(decodeToChars(""));
        strings1[6] = decodeToString(decodeToChars(""));
        strings1[7] = decodeToString(decodeToChars(""));
        strings1[8] = decodeToString(decodeToChars(""));
        strings1[9] = decodeToString(decodeToChars(""));
        strings1[10] = decodeToString(decodeToChars(""));
        strings1[11] = decodeToString(decodeToChars(""));
        strings1[12] = decodeToString(decodeToChars(""));
        strings1[13] = decodeToString(decodeToChars(""));
        strings1[14] = decodeToString(decodeToChars(""));
        strings1[15] = decodeToString(decodeToChars(""));
        strings1[16] = decodeToString(decodeToChars(""));
        strings1[17] = decodeToString(decodeToChars(""));
        strings1[18] = decodeToString(decodeToChars(""));
        strings1[19] = decodeToString(decodeToChars(""));
        // The array is published to the static field only after all twenty slots are set.
        strings = strings1;
    }
    private static final String PARAM_CANCEL;
    private static final String PARAM_SAVE;

    private static final String PARAM_ADD_PATH;

    private static final String PARAM_EDIT_PATH;

    private static final String PARAM_ADD_USER;

    private static final String PARAM_DELETE_USER;

    private static final SimpleDateFormat DATE_FORMAT;

    /**
     * Registers the four message types on the session, setting each option before binding this
     * handler under the same Class. This must run before any of the other handle overloads can be
     * reached for that session.
     */
    public void handle(RequestEvent e) {
        Session session = e.getSession();
        // The ternary loads the Class on first use and caches it in the static field, so later
        // calls reuse it instead of calling Class.forName again.
        session.setOption(strings[6], manageUsersMsgClass == null?(manageUsersMsgClass = classForName(strings[9])):manageUsersMsgClass);
        session.bind((manageUsersMsgClass == null?(manageUsersMsgClass = classForName(strings[9])):manageUsersMsgClass), this);
        session.setOption(strings[3], addUserMsgClass == null?(addUserMsgClass = classForName(strings[8])):addUserMsgClass);
        session.bind((addUserMsgClass == null?(addUserMsgClass = classForName(strings[8])):addUserMsgClass), this);
        session.setOption(strings[5], editUserMsgClass == null?(editUserMsgClass = classForName(strings[4])):editUserMsgClass);
        session.bind((editUserMsgClass == null?(editUserMsgClass = classForName(strings[4])):editUserMsgClass), this);
        session.setOption(strings[10], deleteUserMsgClass == null?(deleteUserMsgClass = classForName(strings[7])):deleteUserMsgClass);
        session.bind((deleteUserMsgClass == null?(deleteUserMsgClass = classForName(strings[7])):deleteUserMsgClass), this);
    }

    /**
     * Has three outcomes: an add-user POST redirects and returns early, leaving the managed
     * account as it is; a delete-user POST forwards to an internal resource; anything else clears
     * the managed account and shows the list.
     */
    public void handle(ManageUsersMsg manageUsersMsg) {
        View view;
        if (isAddUser(manageUsersMsg)) {
            view = new RedirectView(strings[13]);
            view.render(manageUsersMsg.getRequest(), manageUsersMsg.getResponse());
            manageUsersMsg.setHandled();
            return;
        }
        if (isDeleteUser(manageUsersMsg)) {
            view = new InternalResourceView(strings[14]);
        } else {
            // Clearing here means that coming back to the list abandons any edit in progress.
            removeManagedAccount(manageUsersMsg);
            Account account = getAccount(manageUsersMsg.getSession());
            view = createManageUsersView(getDomainAccounts(manageUsersMsg.getDomain(), account), manageUsersMsg);
        }
        view.render(manageUsersMsg.getRequest(), manageUsersMsg.getResponse());
        manageUsersMsg.setHandled();
    }

    public void handle(AddUserMsg addUserMsg) {
        // Runs before anything else, so an add never works on an account that was left over from
        // an earlier edit.
        removeManagedAccount(addUserMsg);
        View view;
        ResponseResult result = addUserMsg.getResult();
        MftDomain domain = addUserMsg.getDomain();
        Account account = getAccount(addUserMsg.getSession());
        DomainAdministration administration = account.getAdministration();
        // Only a caller with administration rights can create accounts, and only when the save
        // button was posted.
        if (administration != null && isSave(addUserMsg)) {
            new UserValidator(account, DATE_FORMAT).validate(addUserMsg, result);
            if (result.isSuccess()) {
                // The new account gets a single resource that maps the virtual root separator to
                // the posted root path, with a fresh AccessPermissions.
                VirtualLocalFileDescriptor vfd = new VirtualLocalFileDescriptor(PathUtils.separator(), new AccessPermissions(), addUserMsg.getRootPath(), true);
                Account newAccount = new Account(addUserMsg.getUsername(), addUserMsg.getLogin(), addUserMsg.getPassword().toCharArray(), new VirtualFileDescriptor[]{vfd}, null);
                // The owner is the creator's login; getDomainAccounts later uses it to decide
                // whether an administrator without manageNonOwned can see the account.
                newAccount.setOwner(account.getLogin());
                // Group assignment is applied only if the administration allows it. Quotas are
                // applied only when quotas are not shared.
                setupAccount(newAccount, addUserMsg, administration.isAllowGroupAssignment(), !administration.isShareQuotas());
                new AccountPutRequest(domain, newAccount).execute();
            }
        }
        // && binds tighter than ||, so the page redirects on cancel or on a successful save. A
        // save that fails validation re-renders the form with the result's errors.
        if (isCancel(addUserMsg) || isSave(addUserMsg) && result.isSuccess()) {
            view = new RedirectView(strings[0]);
        } else {
            view = createAddUserView(account, addUserMsg);
        }
        view.render(addUserMsg.getRequest(), addUserMsg.getResponse());
        addUserMsg.setHandled();
    }

    /**
     * Saves through the same setupAccount as adding, because EditUserMsg is passed where an
     * AddUserMsg is expected, and then also reorders the account's resources.
     */
    public void handle(EditUserMsg editUserMsg) {
        View view;
        ResponseResult result = editUserMsg.getResult();
        Account account = getAccount(editUserMsg.getSession());
        Account managedAccount = getManagedAccount(editUserMsg);
        DomainAdministration administration = account.getAdministration();
        if (administration != null && isSave(editUserMsg)) {
            new UserValidator(account, DATE_FORMAT).validate(editUserMsg, result);
            if (result.isSuccess()) {
                // Example: with shared quotas, if the caller owns the account this is false and
                // its quotas stay untouched. If someone else owns it, this is true and the posted
                // quotas are written.
                boolean applyQuotas = !administration.isShareQuotas() || !account.getLogin().equals(managedAccount.getOwner());
                setupAccount(managedAccount, editUserMsg, administration.isAllowGroupAssignment(), applyQuotas);
                // Runs after setupAccount, and the resource list it changes is stored by the put
                // request that follows.
                setupResources(managedAccount, editUserMsg);
                new AccountPutRequest(editUserMsg.getDomain(), managedAccount).execute();
            }
        }
        if (isCancel(editUserMsg) || isSave(editUserMsg) && result.isSuccess()) {
            // Cancel or a successful save ends the edit, so the managed account is dropped before
            // the redirect.
            removeManagedAccount(editUserMsg);
            view = new RedirectView(strings[0]);
            view.render(editUserMsg.getRequest(), editUserMsg.getResponse());
            editUserMsg.setHandled();
            return;
        }
        // Add-path and edit-path forward without clearing, so the managed account stays available
        // to the page that receives the forward.
        if (isAddPath(editUserMsg)) {
            view = new InternalResourceView(strings[2]);
            view.render(editUserMsg.getRequest(), editUserMsg.getResponse());
            editUserMsg.setHandled();
            return;
        }
        if (isEditPath(editUserMsg)) {
            view = new InternalResourceView(strings[1]);
        } else {
            view = createEditUserView(account, editUserMsg);
        }
        view.render(editUserMsg.getRequest(), editUserMsg.getResponse());
        editUserMsg.setHandled();
    }

    /**
     * Deletes only logins that appear in the caller's managed set; blank or invalid entries and
     * logins outside the set are skipped. A login posted twice is sent to AccountDeleteRequest
     * twice.
     */
    public void handle(DeleteUserMsg deleteUserMsg) {
        MftDomain domain = deleteUserMsg.getDomain();
        Account account = getAccount(deleteUserMsg.getSession());
        String[] logins = deleteUserMsg.getLogins();
        if (account.getAdministration() != null && logins != null) {
            // Computed once before the loop. It includes the caller's own login, because
            // getDomainAccounts always adds the caller.
            Set managedLogins = getManagedLogins(domain, account);
            for (int i = 0; i < logins.length; i++) {
                String login = logins[i];
                if (StringTools.isValidString(login) && managedLogins.contains(login)) {
                    new AccountDeleteRequest(domain, login).execute();
                }
            }
        }
        View view = new RedirectView(strings[0]);
        view.render(deleteUserMsg.getRequest(), deleteUserMsg.getResponse());
        deleteUserMsg.setHandled();
    }

    /**
     * Copies the form fields onto an existing account for both add and edit. If group assignment
     * is not allowed or not requested, the account's current group name is kept.
     */
    private void setupAccount(Account account, AddUserMsg addUserMsg, boolean allowGroupAssignment, boolean applyQuotas) {
        account.setUsername(addUserMsg.getUsername());
        account.setEmailAddress(addUserMsg.getEmail());
        if (allowGroupAssignment && addUserMsg.isAssignToGroup()) {
            account.setGroupName(addUserMsg.getGroupName());
        }
        try {
            // A date that fails to parse is stored as no expiration rather than reported as an
            // error.
            account.setExpirationDate(addUserMsg.isExpiresOnDate()?addUserMsg.getExpirationDate(DATE_FORMAT):null);
        } catch (ParseException e) {
            account.setExpirationDate(null);
        }
        account.setEnabled(addUserMsg.isEnabled());
        account.setSecured(addUserMsg.isSecured());
        account.setPasswordChangingAllowed(addUserMsg.isAllowedPasswordChange());
        account.setEmailFileTransferAllowed(addUserMsg.isEnabledEmailFileTransfer());
        // If a quota is disabled, null is stored and the quota is removed. When applyQuotas is
        // false, all three quotas keep their current values.
        if (applyQuotas) {
            account.setUploadsQuota(addUserMsg.isUploadsQuotaEnabled()?new Quota(addUserMsg.getMaxUploadsBytes(), addUserMsg.getUploadsResetPeriod()):null);
            account.setDownloadsQuota(addUserMsg.isDownloadsQuotaEnabled()?new Quota(addUserMsg.getMaxDownloadsBytes(), addUserMsg.getDownloadsResetPeriod()):null);
            account.setTransfersQuota(addUserMsg.isTransfersQuotaEnabled()?new Quota(addUserMsg.getMaxTransfersBytes(), addUserMsg.getTransfersResetPeriod()):null);
        }
    }

    protected View createManageUsersView(Collection collection, AccountMsg msg) {
        View view = new JstlView(strings[11]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(strings[12], collection);
        return view;
    }

    /**
     * Both form views carry the domain's groups under strings[17] and the caller's account under
     * strings[15]. The edit view differs in its view name and an extra empty attribute.
     */
    private View createAddUserView(Account account, AddUserMsg addUserMsg) {
        View view = new JstlView(strings[16]);
        view.addModel(createLoginInfoModel(addUserMsg));
        view.addObject(addUserMsg.getResult());
        view.addObject(strings[17], getDomainGroups(addUserMsg.getDomain()));
        view.addObject(strings[15], account);
        return view;
    }

    private View createEditUserView(Account account, AddUserMsg addUserMsg) {
        View view = new JstlView(strings[18]);
        view.addModel(createLoginInfoModel(addUserMsg));
        view.addObject(addUserMsg.getResult());
        view.addObject(strings[17], getDomainGroups(addUserMsg.getDomain()));
        view.addObject(strings[15], account);
        view.addObject(strings[19], "");
        return view;
    }

    private boolean isAddUser(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_USER, msg);
    }

    private boolean isDeleteUser(AccountMsg msg) {
        return isFormSubmission(PARAM_DELETE_USER, msg);
    }

    private boolean isAddPath(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_PATH, msg);
    }

    private boolean isEditPath(AccountMsg msg) {
        return isFormSubmission(PARAM_EDIT_PATH, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    /**
     * Only a POST that carries the named parameter counts, whatever its value, even an empty one.
     * A GET with the same parameter never triggers a button action.
     */
    private boolean isFormSubmission(String paramName, AccountMsg msg) {
        RequestContext context = msg.getRequestContext();
        return context.isPostMethod() && context.getParameter(paramName) != null;
    }

    /**
     * The caller is always included, even if it has no administration, in which case it is the
     * only member. Example: an administrator without manageNonOwned, in a domain with a (owned by
     * the caller) and b (owned by someone else), gets {caller, a}.
     */
    private Set getDomainAccounts(MftDomain domain, Account account) {
        Set result = new HashSet();
        result.add(account);
        DomainAdministration da = account.getAdministration();
        Account[] domainAccounts = getDomainAccounts(domain);
        for (int i = 0; i < domainAccounts.length; i++) {
            Account domainAccount = domainAccounts[i];
            if (da != null && (da.isManageNonOwned() || account.getLogin().equals(domainAccount.getOwner()))) {
                result.add(domainAccount);
            }
        }
        return result;
    }

    /**
     * Reduces the visible accounts to their logins so that handle(DeleteUserMsg) can check
     * membership by login string.
     */
    private Set getManagedLogins(MftDomain domain, Account account) {
        Set result = new HashSet();
        Iterator it = getDomainAccounts(domain, account).iterator();
        while (it.hasNext()) {
            result.add(((Account) it.next()).getLogin());
        }
        return result;
    }

    private Group[] getDomainGroups(MftDomain domain) {
        return new GroupListRequest(domain).execute().getGroups();
    }

    /**
     * This overload returns every account in the domain without filtering; the two-argument
     * overload does the filtering.
     */
    private Account[] getDomainAccounts(MftDomain domain) {
        return new AccountListRequest(domain).execute().getAccounts();
    }

    /**
     * Rearranges the account's existing resources to follow the order of the posted paths, and
     * removes any resource whose path is not posted; a posted path with no matching resource adds
     * nothing. Example: [A,B] with paths [B,A] swaps slots 0 and 1, giving [B,A]. [A,B] with paths
     * [B] removes A and, through i--, checks slot 0 again, giving [B].
     */
    private void setupResources(Account account, EditUserMsg editUserMsg) {
        List resources = new ArrayList(Arrays.asList(account.getResources()));
        List paths = Arrays.asList(editUserMsg.getPaths());
        for (int i = 0; i < resources.size(); i++) {
            VirtualFileDescriptor descriptor = (VirtualFileDescriptor) resources.get(i);
            int index = paths.indexOf(descriptor.getPath());
            if (index == -1) {
                resources.remove(i--);
            } else if (index != i) {
                Collections.swap(resources, i, index);
            }
        }
        account.setResources((VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]));
    }


 /**
  * These stay null until the first handle(RequestEvent) loads them through classForName.
  */
 static Class manageUsersMsgClass;
 static Class addUserMsgClass;
 static Class editUserMsgClass;

 	/**
 	 * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the cause, so the
 	 * unchecked error can be thrown from inside the caching ternaries.
 	 */
 	static final Class classForName(final String strings1)
 	{
 		try
 		{
 			return Class.forName(strings1);
 		}
 		catch (ClassNotFoundException nc)
 		{
 			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(nc);
 		}
 	}

 	// single-character strings get an extra XOR before the main decoding
 	private static final char[] decodeToChars(final String strings1)
 	{
 		// toCharArray returns a new array, so the in-place XOR never changes the string that was
 		// passed in.
 		final char[] chars = strings1.toCharArray();
 		if (chars.length==1) chars[0] ^= 125;
 		return chars;
 	}

 	// XOR-decodes the characters with a repeating five-value key
 	private static final String decodeToString(final char[] data)
 	{
 		for (int i = 0; i < data.length; i++)
 		{
 			int key;
 			switch (i % 5)
 			{
 				case 0: key = 101; break;
 				case 1: key = 107; break;
 				case 2: key = 48; break;
 				case 3: key = 125; break;
 				default: key = 125; break;
 			}
 			data[i] ^= key;
 		}
 		// Interning makes each decoded string the same instance as any equal interned string.
 		return new String(data).intern();
 	}

    /**
     * Cached like the other three message classes and loaded from strings[7].
     */
    static Class deleteUserMsgClass;
}
