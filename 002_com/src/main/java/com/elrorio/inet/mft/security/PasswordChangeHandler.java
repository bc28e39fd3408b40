package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.ExecuteWorkflow;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.PasswordChangeListener;
import com.elrorio.inet.PasswordChangeNotAllowedRejection;
import com.elrorio.inet.PasswordChangeRequest;
import com.elrorio.inet.PasswordHistoryRejection;
import com.elrorio.inet.ScheduledWorkflow;
import com.elrorio.inet.WrongPasswordRejection;
import com.elrorio.inet.mft.PasswordHistoryException;
import com.elrorio.inet.mft.PasswordPolicyException;
import com.elrorio.inet.mft.PasswordValidation;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountLookup;
import com.elrorio.inet.mft.datastore.AccountUpdate;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class PasswordChangeHandler implements ConnectionHandler2 {

    private final MftDomain domain;

    public PasswordChangeHandler(MftDomain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(RequestEvent event) {
        event.getEventBus().bind(eventClass == null ? (eventClass = loadClass(lookupStrings[1])) : eventClass, this);
    }

    public void changePassword(PasswordChangeRequest request) {
        AccountLookup accountLookup = new AccountLookup(domain, request.getLogin());
        Account account = accountLookup.execute().getAccount();
        if (account == null) {
            request.reject(new ScheduledWorkflow());
            return;
        }

        if (request.isOldPasswordCheckRequired() && !account.accepts(request.getOldPassword().toCharArray())) {
            request.reject(new WrongPasswordRejection());
            return;
        }

        if (request.isPermissionCheckRequired() && !account.getPasswordChangingAllowed()) {
            request.reject(new PasswordChangeNotAllowedRejection());
            return;
        }

        char[] password = request.getNewPassword().toCharArray();
        try {
            new PasswordValidation(domain, account, password).validate();
            account.setPassword(password);
            account.getOptions().remove(lookupStrings[0]);
            new AccountUpdate(domain, account).execute();
            new UserPasswordChangedEvent(domain, account, request.getNewPassword()).fire();
            request.setHandled();
        } catch (PasswordPolicyException e) {
            request.reject(new ExecuteWorkflow(
                e.getMinLength(), e.getMinLowercase(), e.getMinUppercase(), e.getMinDigits(), e.getMinSpecial()
            ));
        } catch (PasswordHistoryException e) {
            request.reject(new PasswordHistoryRejection(e.getHistorySize()));
        } catch (Exception e) {
            request.reject(new ScheduledWorkflow());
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
