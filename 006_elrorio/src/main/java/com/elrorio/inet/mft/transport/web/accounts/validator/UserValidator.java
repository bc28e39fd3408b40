/*
 * Checks web requests to add or edit a user account and reports problems by setting an error key,
 * with an optional argument, on the shared ResponseResult. Dispatch tests EditUserMsg before
 * AddUserMsg, and edits only recheck the expiration date and quotas. The add path returns at the
 * first failure among an empty login, a refused licence count, a login already in the domain and
 * the owner's cap on owned users. After those, the root path, expiration date and quotas are
 * checked in turn. The owning account and the date format are fixed at construction and drive the
 * ownership cap, the root path limits and date parsing.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.datastore.AccountCountRequest;
import com.elrorio.inet.mft.datastore.AccountListRequest;
import com.elrorio.inet.mft.management.server.CountPermissionRequest;
import com.elrorio.inet.mft.management.server.LicenseInfoLoader;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditUserMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserValidator implements Validator {

    private Account owner;
    private SimpleDateFormat format;

    public UserValidator(Account owner, SimpleDateFormat format) {
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(format);
        this.format = format;
    }

    public void validate(WebMsg msg, ResponseResult result) {
        // EditUserMsg must be tested first because every EditUserMsg is also an AddUserMsg, since
        // the edit path hands it to methods typed AddUserMsg; reversing the tests would send edits
        // through the add checks.
        if (msg instanceof EditUserMsg) {
            validate((EditUserMsg) msg, result);
            return;
        }
        if (msg instanceof AddUserMsg) {
            validate((AddUserMsg) msg, result);
            return;
        }
        // Any other message type throws, with the message appended to a fixed key string, instead
        // of setting an error key.
        throw new IllegalArgumentException(messageKeys[4] + msg);
    }

    private void validate(AddUserMsg msg, ResponseResult result) {
        String login = msg.getLogin();
        if (!StringTools.isValidString(login)) {
            result.setErrorKey(messageKeys[2]);
            return;
        }

        if (isUserCountExceed(msg)) {
            result.setErrorKey(messageKeys[1], getLicenseType(msg));
            return;
        }

        if (isExistsLogin(login, msg)) {
            result.setErrorKey(messageKeys[3], login);
            return;
        }

        DomainAdministration administration = owner.getAdministration();
        // The cap applies only when the owner has administration settings with a non-null maximum;
        // getMaxOwnedCount returns a reference type, so the null test guards the unboxing into int
        // below.
        if (administration != null && administration.getMaxOwnedCount() != null) {
            int maxAllowedUserCount = administration.getMaxOwnedCount();
            // Counts accounts in the domain whose owner is this login; with a cap of 5 and 5
            // already owned, 5 >= 5 rejects, because the new user would be the sixth.
            int ownedUserCount = getOwnedUsersCount(msg);
            if (ownedUserCount >= maxAllowedUserCount) {
                result.setErrorKey(messageKeys[0], String.valueOf(maxAllowedUserCount));
                return;
            }
        }

        // These three checks do not return early, so one request can cause several setErrorKey
        // calls on the same result.
        validateRootPath(msg, result);
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    private void validate(EditUserMsg msg, ResponseResult result) {
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    private void validateRootPath(AddUserMsg msg, ResponseResult result) {
        String rootPath = msg.getRootPath();
        String restrictDir = owner.getAdministration() != null ? owner.getAdministration().getRestrictDir() : null;
        boolean proxyMapping = owner.getAdministration() != null && owner.getAdministration().isAllowResourceMapping();
        new VirtualPathValidator(msg.getLogin(), restrictDir, proxyMapping).validateRealPath(rootPath, msg, result);
    }

    private void validateExpirationDate(AddUserMsg msg, ResponseResult result) {
        // The date is parsed only when expiry is enabled and the parsed value is discarded; a
        // ParseException reports the pattern the shared format expects.
        if (msg.isExpiresOnDate()) {
            try {
                msg.getExpirationDate(format);
            } catch (ParseException e) {
                result.setErrorKey(messageKeys[5], format.toPattern());
            }
        }
    }

    /**
     * A byte limit of zero or less on any enabled quota is reported first and ends the check, so
     * the reset period test runs only when every enabled limit is positive; disabled quotas are
     * ignored whatever their values.
     */
    private void validateQuotas(AddUserMsg msg, ResponseResult result) {
        if (msg.isDownloadsQuotaEnabled() && msg.getMaxDownloadsBytes() <= 0
                || msg.isUploadsQuotaEnabled() && msg.getMaxUploadsBytes() <= 0
                || msg.isTransfersQuotaEnabled() && msg.getMaxTransfersBytes() <= 0) {

            result.setErrorKey(messageKeys[7]);
            return;
        }

        if (msg.isDownloadsQuotaEnabled() && msg.getDownloadsResetPeriod() <= 0
                || msg.isUploadsQuotaEnabled() && msg.getUploadsResetPeriod() <= 0
                || msg.isTransfersQuotaEnabled() && msg.getTransfersResetPeriod() <= 0) {

            result.setErrorKey(messageKeys[6]);
        }
    }

    /**
     * The match is exact and case-sensitive, against every account listed for the message's
     * domain.
     */
    private boolean isExistsLogin(String login, AddUserMsg msg) {
        Account[] ownedUsers = getDomainAccounts(msg);
        for (int i = 0; i < ownedUsers.length; i++) {
            if (ownedUsers[i].getLogin().equals(login)) {
                return true;
            }
        }
        return false;
    }

    private int getOwnedUsersCount(AddUserMsg msg) {
        int count = 0;
        Account[] ownedUsers = getDomainAccounts(msg);
        for (int i = 0; i < ownedUsers.length; i++) {
            if (owner.getLogin().equals(ownedUsers[i].getOwner())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each call issues a fresh AccountListRequest, so isExistsLogin and getOwnedUsersCount list
     * the domain separately.
     */
    private Account[] getDomainAccounts(AddUserMsg msg) {
        return new AccountListRequest(msg.getDomain()).execute().getAccounts();
    }

    /**
     * Returns false only when both the count request and the permission request finish without a
     * HandleException.
     */
    private boolean isUserCountExceed(AddUserMsg msg) {
        try {
            int userCount = new AccountCountRequest(msg.getDomain()).fire().getCount();
            new CountPermissionRequest(msg.getDomain().getEnclosedContext(), userCount).requestPermission();
            return false;
        } catch (HandleException e) { // the count limit refuses, or no data store counted: refused
            return true;
        }
    }

    /**
     * Supplies the licence type named in the count-limit error.
     */
    private String getLicenseType(AddUserMsg msg) {
        return new LicenseInfoLoader(msg.getDomain().getEnclosedContext()).execute().getResult().getType();
    }

    // XOR-decodes a string constant
    private static String decode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= (char) ((i % 5 == 0) ? 50 : (i % 5 == 1) ? 127 : (i % 5 == 2) ? 65 : (i % 5 == 3) ? 67 : 108);
        }
        return new String(v).intern();
    }

    /**
     * Only a one-character input is XORed here before decode; longer input is returned unchanged
     * as its char array.
     */
    private static char[] xorToChars(String v) {
        char[] s = v.toCharArray();
        if (s.length == 1) {
            s[0] ^= (char) 108;
        }
        return s;
    }

    /**
     * Built once at class initialisation and referred to by position throughout, so reordering the
     * entries changes which error each check reports.
     */
    private static final String[] messageKeys = {
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars(""))
    };

}
