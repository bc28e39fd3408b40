/*
 * Handles password change requests for a domain. On each connection request, it binds itself on
 * that session for one request class, which is loaded by name and cached. changePassword looks up
 * the account and runs up to three checks in order: the account exists, the old password is
 * accepted when that check is required, and changing is allowed when that check is required. It
 * rejects at the first check that fails. After that, the new password goes through a
 * NewPasswordEvent check, is set on the account, one option is removed, the account is stored and
 * a changed event is fired. Only then is the request marked handled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequirementException;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.PasswordChangeNotAllowedRejection;
import com.elrorio.inet.PasswordChangeRequest;
import com.elrorio.inet.PasswordHistoryRejection;
import com.elrorio.inet.PasswordChangeRejection;
import com.elrorio.inet.WrongPasswordRejection;
import com.elrorio.inet.mft.CredentialCheckException;
import com.elrorio.inet.mft.NewPasswordNotCompliant;
import com.elrorio.inet.mft.PasswordRecentlyUsed;
import com.elrorio.inet.mft.NewPasswordEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.datastore.AccountPutRequest;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class PasswordChangeHandler implements ConnectionHandler2, PasswordChangeRequest.Handler {

    private final MftDomain domain;

    public PasswordChangeHandler(MftDomain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(RequestEvent event) {
        // Binding is per session, so only requests on sessions that passed through handle reach
        // changePassword.
        event.getSession().bind(eventClass == null ? (eventClass = loadClass(lookupStrings[1])) : eventClass, this);
    }

    public void changePassword(PasswordChangeRequest request) {
        AccountGetRequest accountLookup = new AccountGetRequest(domain, request.getLogin());
        Account account = accountLookup.fire().getAccount();
        // An unknown login gets the same generic rejection as an unexpected failure, so the reply
        // does not show whether the account exists.
        if (account == null) {
            request.reject(new PasswordChangeRejection());
            return;
        }

        // Because && short-circuits, getOldPassword is read only when the check is required.
        if (request.isOldPasswordCheckRequired() && !account.accepts(request.getOldPassword().toCharArray())) {
            request.reject(new WrongPasswordRejection());
            return;
        }

        if (request.isPermissionCheckRequired() && !account.getPasswordChangingAllowed()) {
            request.reject(new PasswordChangeNotAllowedRejection());
            return;
        }

        // The char array goes to both the policy check and setPassword; the String form goes only
        // to the changed event.
        char[] password = request.getNewPassword().toCharArray();
        try {
            // If this check throws a CredentialCheckException, the steps below are skipped, so the
            // account is not changed or stored.
            new NewPasswordEvent(domain, account, password).perform();
            account.setPassword(password);
            // The option is removed from the account in memory before it is written, so the stored
            // account no longer has it.
            account.getOptions().remove(lookupStrings[0]);
            new AccountPutRequest(domain, account).execute();
            new UserPasswordChangedEvent(domain, account, request.getNewPassword()).fire();
            // Reached only when storing and firing both finish without an exception.
            request.setHandled();
        } catch (CredentialCheckException e) {
            // The type of the check result picks the rejection. A policy result passes on the
            // minimum length and the required character classes, a history result passes on the
            // history length, and any other result gets the generic rejection.
            if (e.getResult() instanceof NewPasswordNotCompliant) {
                NewPasswordNotCompliant policy = (NewPasswordNotCompliant) e.getResult();
                request.reject(new RequirementException(policy.getMinPasswordLength(), policy.isUppercaseRequired(),
                    policy.isLowercaseRequired(), policy.isNumericRequired(), policy.isNonAlphaNumericRequired()));
            } else if (e.getResult() instanceof PasswordRecentlyUsed) {
                request.reject(new PasswordHistoryRejection(((PasswordRecentlyUsed) e.getResult()).getHistoryLength()));
            } else {
                request.reject(new PasswordChangeRejection());
            }
        } catch (Exception e) {
            request.reject(new PasswordChangeRejection());
        }
    }

    private static final String[] lookupStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    static Class  eventClass;

    static Class loadClass(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return clazz;
    }

    // First stage of the string decoding
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x32;
        return chars;
    }

    // Second stage of the string decoding: XOR with a repeating five-character key
    private static String decodeString(char[] chars) {
        for (int i = 0, e = chars.length; i < e; i++)
            chars[i] ^= "\u0016!h\\2".charAt(i % 5);
        return new String(chars).intern();
    }
}
