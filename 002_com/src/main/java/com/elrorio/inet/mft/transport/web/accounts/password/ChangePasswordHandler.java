/*
 * Serves the change-password page for a web account session. The event entry point registers this
 * handler in the session for the change-password message class, and each such message then goes
 * through validation, the password change and a choice of view. A change is attempted only on a
 * POST carrying the change parameter. The target may be the session's own account or, for a domain
 * administrator, another account in the message's domain. Outcomes are recorded as success or
 * error keys in the message's ResponseResult, which the rendered view receives.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.PasswordChangeRequest;
import com.elrorio.inet.PasswordChangeTask;
import com.elrorio.inet.WrongPasswordRejection;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.PasswordChangeRejection;
import com.elrorio.inet.PasswordChangeNotAllowedRejection;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.validator.PasswordValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.StringTools;

public class ChangePasswordHandler extends AccountMessageHandler implements ChangePasswordMsg.Handler {

    private static final String PARAM_CHANGE = decodeString("");
    private static final String PARAM_CANCEL = decodeString("");
    private static final String[] strings = new String[] { decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString("") };

    /**
     * Stores the message class as a session option and binds this handler to it, so later
     * ChangePasswordMsg events in the session reach handle(ChangePasswordMsg). The class is
     * resolved on first use and then reused from the static field.
     */
    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        session.setOption(
          strings[8],
          (changePasswordMsgClass == null) ? (changePasswordMsgClass = loadClass(strings[7])) : changePasswordMsgClass);
        session.bind((changePasswordMsgClass == null) ? (changePasswordMsgClass = loadClass(strings[7])) : changePasswordMsgClass, this);
    }

    public void handle(ChangePasswordMsg msg) {
        ResponseResult result = msg.getResult();

        if (isChange(msg)) {
            validate(msg, result);
            // The change runs only if validation left the result successful, so a missing target
            // account or a rejected password sends no change request.
            if (result.isSuccess()) {
                changePassword(getAccount(msg), msg, result);
            }
        }

        View view;
        // Cancel is tested after any change has run, so a POST carrying both parameters still
        // changes the password and then redirects.
        if (isCancel(msg)) {
            view = new RedirectView(strings[5]);
        } else if (isChange(msg) && result.isSuccess()) {
            // The session's own account gets strings[5] and another account gets strings[6];
            // validation has already ensured getAccount(msg) is not null here.
            view = new InternalResourceView(
              getAccount(msg.getSession()).equals(getAccount(msg)) ?
                strings[5] : strings[6]);
            view.addObject(msg.getResult());
        } else {
            view = createChangePasswordView(msg);
        }

        view.render(msg.getRequest(), msg.getResponse());

        msg.setHandled();
    }

    private View createChangePasswordView(ChangePasswordMsg msg) {
        View view = new JstlView(strings[1]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        return view;
    }

    private void changePassword(Account account, ChangePasswordMsg msg, ResponseResult result) {
        Session session = msg.getSession();
        RequestContext requestContext = msg.getRequestContext();
        String password = msg.getPassword();
        try {
            // The session's own account changes through PasswordChangeRequest with the current
            // credentials, and the token is then replaced with one holding the new password so the
            // request context stays in step. Any other account uses PasswordChangeTask by login,
            // with no old password.
            if (account.equals(getAccount(session))) {
                AuthToken auth = requestContext.getAuthentication();
                new PasswordChangeRequest(session, auth.getUsername(), auth.getPassword(), password).fire();
                requestContext.setAuthentication(new AuthToken(auth.getDomain(), auth.getUsername(), password));
            } else {
                new PasswordChangeTask(session, account.getLogin(), password).execute();
            }
            result.setSuccessKey(strings[3]);
        } catch (PasswordChangeNotAllowedRejection e) {
            result.setErrorKey(strings[4]);
        } catch (WrongPasswordRejection e) {
            result.setErrorKey(strings[2]);
        } catch (PasswordChangeRejection e) {
            result.setErrorKey(strings[0]);
        }
    }

    private void validate(ChangePasswordMsg msg, ResponseResult result) {
        if (getAccount(msg) == null) {
            result.setErrorKey(strings[0]);
            return;
        }

        new PasswordValidator().validate(msg, result);
    }

    /**
     * A blank login or the session's own login returns the session account. Any other login needs
     * a domain administration. The named account is then returned only if non-owned accounts may
     * be managed or the session login owns it; otherwise null.
     */
    protected Account getAccount(ChangePasswordMsg msg) {
        String name = msg.getLogin();
        Account account = getAccount(msg.getSession());

        if (!StringTools.isValidString(name) || account.getLogin().equals(name)) {
            return account;
        }

        DomainAdministration administration = account.getAdministration();
        if (administration != null) {
            Account namedAccount = findNamedAccount(msg.getDomain(), name);
            if (namedAccount != null) {
                return (administration.isManageNonOwned() || account.getLogin().equals(namedAccount.getOwner())) ?
                  namedAccount : null;
            }
        }

        return null;
    }

    private Account findNamedAccount(MftDomain domain, String name) {
        return new AccountGetRequest(domain, name).fire().getAccount();
    }

    private boolean isChange(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        // Both this test and isCancel require a POST, so a GET carrying the same parameter neither
        // changes nor cancels.
        return requestContext.isPostMethod() && requestContext.getParameter(PARAM_CHANGE) != null;
    }

    private boolean isCancel(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(PARAM_CANCEL) != null;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 112);
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five values picked by its position modulo 5, so index 7
     * uses the third value; a one-character input is XORed with 112 first, and the result is
     * interned.
     */
    private static String decodeString(String str) {
        char[] chars = toXorChars(str);
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (
                    (i % 5 == 0) ? 127 :
                    (i % 5 == 1) ? 68 :
                    (i % 5 == 2) ? 95 :
                    (i % 5 == 3) ? 109 :
                    112));
        }
        return new String(chars).intern();
    }

    // Lazily resolved message class the handler is bound to
    static Class changePasswordMsgClass;

    /**
     * Rethrows ClassNotFoundException as a NoClassDefFoundError that keeps it as its cause, so
     * callers need no checked handler.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
