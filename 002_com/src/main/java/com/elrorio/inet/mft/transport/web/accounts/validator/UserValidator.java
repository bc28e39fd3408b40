/*
 * Checks add-user and edit-user web messages and writes error keys into a ResponseResult. validate
 * dispatches by message type: an edit rechecks only expiry and quotas. An add first checks, in
 * order, the login, the licensed user count, duplicate logins and the owner's owned-account limit,
 * stopping at the first failure, then runs the password, root-path, expiry and quota checks. The
 * shared static PasswordValidator.mode is raised by the constructor when Event.modeSwitch is set,
 * and a non-zero value changes both the dispatch and the account scans.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.datastore.AccountRepository;
import com.elrorio.inet.mft.management.server.LicenseLookup;
import com.elrorio.inet.mft.management.server.UserCountChecker;
import com.elrorio.inet.vfs.DomainAdministration;

import com.elrorio.inet.mft.datastore.CountEvent;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditUserMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.PermissionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserValidator implements Validator {

    /**
     * The account creating users, whose administration settings limit owned counts, root paths and
     * mapping.
     */
    private Account owner;
    private SimpleDateFormat format;
	
    /**
     * When Event.modeSwitch is set, each new validator adds one to the shared mode, so zero
     * changes to one.
     */
    public UserValidator(Account owner, SimpleDateFormat format) {
        int mode = PasswordValidator.mode;
		
        Assert.notNull(owner);
        this.owner = owner;
		
        Assert.notNull(format);
        this.format = format;

        if (Event.modeSwitch) {
            mode++;
            PasswordValidator.mode = mode;
        }
    }

    public void validate(WebMsg msg, ResponseResult result) {
        int mode = PasswordValidator.mode;
        // with a non-zero shared mode every message falls through to the exception
        if (msg instanceof EditUserMsg) {
            // EditUserMsg is checked first: the private helpers take AddUserMsg and accept it, so
            // it must be a subtype and would otherwise also match the add branch.
            validate((EditUserMsg) msg, result);
            if (mode == 0)
                return;
        }

        if (msg instanceof AddUserMsg) {
            validate((AddUserMsg) msg, result);
            if (mode == 0)
                return;
        }

        // Any other message type ends here with the message appended to a lookupStrings prefix.
        throw new IllegalArgumentException(new StringBuffer().append(lookupStrings[7]).append(msg).toString());
    }

    /**
     * The last four checks all run even after one of them reports an error.
     */
    private void validate(AddUserMsg msg, ResponseResult result) {
        String login = msg.getLogin();

        if (!StringTools.isValidString(login)) {
            result.setErrorKey(lookupStrings[2]);
            return;
        }

        if (isUserCountExceed(msg)) {
            result.setErrorKey(lookupStrings[1], getLicenseType(msg));
            return;
        }

        if (isExistsLogin(login, msg)) {
            result.setErrorKey(lookupStrings[3], login);
            return;
        }

        DomainAdministration administration = owner.getAdministration();

        // The limit applies only when the owner has an administration with a max owned count. With
        // a max of 5 and 5 accounts already owned, the error carries "5".
        if (administration != null && administration.getMaxOwnedCount() != null) {
            int maxOwnedCount = administration.getMaxOwnedCount();
            int ownedUsersCount = getOwnedUsersCount(msg);

            if (ownedUsersCount >= maxOwnedCount) {
                result.setErrorKey(lookupStrings[0], String.valueOf(maxOwnedCount));
                return;
            }
        }

        validatePassword(msg, result);
        validateRootPath(msg, result);
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    private void validate(EditUserMsg msg, ResponseResult result) {
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    private void validatePassword(AddUserMsg msg, ResponseResult result) {
        new PasswordValidator().validate(msg, result);
    }

    private void validateRootPath(AddUserMsg msg, ResponseResult result) {
        String rootPath = msg.getRootPath();

        // Without an administration there is no restricted directory, and mapping is disallowed.
        String restrictDir = owner.getAdministration() != null ? owner.getAdministration().getRestrictDir() : null;
        boolean allowMapping = owner.getAdministration() != null && owner.getAdministration().isAllowResourceMapping();

        VirtualPathValidator pathValidator = new VirtualPathValidator(msg.getLogin(), restrictDir, allowMapping);
        pathValidator.validateRealPath(rootPath, msg, result);
    }

    private void validateExpirationDate(AddUserMsg msg, ResponseResult result) {
        if (msg.isExpiresOnDate()) {
            try {
                // The parsed date is discarded; only a ParseException matters, and the error
                // reports the expected pattern.
                msg.getExpirationDate(format);
            } catch (ParseException e) {
                result.setErrorKey(lookupStrings[4], format.toPattern());
            }
        }
    }

    private void validateQuotas(AddUserMsg msg, ResponseResult result) {
        // Byte limits are checked before reset periods and only one key is set. Downloads enabled
        // with 0 bytes and a 0 period report only the first key.
        if ((msg.isDownloadsQuotaEnabled() && msg.getMaxDownloadsBytes() <= 0)
                || (msg.isUploadsQuotaEnabled() && msg.getMaxUploadsBytes() <= 0)
                || (msg.isTransfersQuotaEnabled() && msg.getMaxTransfersBytes() <=0)) {
            result.setErrorKey(lookupStrings[6]);
        } else if ((msg.isDownloadsQuotaEnabled() && msg.getDownloadsResetPeriod() <= 0)
                || (msg.isUploadsQuotaEnabled() && msg.getUploadsResetPeriod() <= 0)
                || (msg.isTransfersQuotaEnabled() && msg.getTransfersResetPeriod() <= 0)) {
            result.setErrorKey(lookupStrings[5]);
        }
    }

    private boolean isExistsLogin(String login, AddUserMsg msg) {
        int mode = PasswordValidator.mode;
        Account[] accounts = getDomainAccounts(msg);
        // Logins are compared with equals, so the check is case-sensitive. With mode zero every
        // account is scanned; otherwise only the first is compared.
        for (int i = 0, l = accounts.length; i < l; ++i) {
            Account account = accounts[i];
            if (account.getLogin().equals(login)) {
                return true;
            }
            if (mode != 0) {
                break;
            }
        }
        return false;
    }

    private int getOwnedUsersCount(AddUserMsg msg) {
        int mode = PasswordValidator.mode;
        int counter = 0;
        Account[] accounts = getDomainAccounts(msg);
        // Counts accounts whose owner equals the owner's login. A non-zero mode stops the loop
        // after the first account.
        for (int i = 0, l = accounts.length; i < l; ++i) {
            Account account = accounts[i];
            if (owner.getLogin().equals(account.getOwner())) {
                counter++;
            }
            if (mode != 0) {
                break;
            }
        }
        return counter;
    }

    private Account[] getDomainAccounts(AddUserMsg msg) {
        // Loads the accounts anew on each call, so one add validation can load them twice.
        AccountRepository repository = new AccountRepository(msg.getDomain());
        return repository.load().getAccounts();
    }

    private boolean isUserCountExceed(AddUserMsg msg) {
        try {
            // A PermissionException from counting or from the checker means the limit is reached;
            // other exceptions propagate.
            int count = new CountEvent(msg.getDomain()).execute().getCount();
            new UserCountChecker(msg.getDomain().getEnclosedContext(), count).check();
            return false;
        } catch (PermissionException e) {
            return true;
        }
    }

    private String getLicenseType(AddUserMsg msg) {
        return new LicenseLookup(msg.getDomain().getEnclosedContext()).execute().getLicense().getType();
    }


    /**
     * Only a one-char input is XORed with 0x35 here; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
	    char c[] = s.toCharArray();
	    if (c.length == 1) {
	        c[0] ^= 0x35;
	    }
	    return c;
    }

	/**
	 * XORs each char in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decryptString(char[] x) {
		for (int i = 0, l = x.length; i < l; i++) {
			x[i] ^= (
					  i % 5 == 0 ? 32 :
					  i % 5 == 1 ? 124 :
					  i % 5 == 2 ? 99 :
					  i % 5 == 3 ? 124 :
					  53
					);
		}
		return new String (x).intern ();
	}

	/**
	 * Eight entries, built at class load and all read by the checks above.
	 */
	private static final String[] lookupStrings = {            
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),            
            decryptString(toXorChars("")),            
			decryptString(toXorChars("")),            
    };

	
}
