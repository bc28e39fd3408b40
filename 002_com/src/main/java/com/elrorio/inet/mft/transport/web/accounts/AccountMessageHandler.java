/*
 * Base for account web handlers. It builds the login-info model for views and keeps the looked-up
 * account in the HTTP session. createLoginInfoModel takes the domain and username from the
 * request's AuthToken. It adds the display flags and the session's AutoLogoutToken, each stored
 * under an entry of lookupKeys. getManagedAccount looks the account up once and caches it under
 * MANAGED_ACCOUNT_KEY, so later calls in that session reuse it. removeManagedAccount clears the
 * cache. All key strings are built when the class loads.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.BindableHandler;
import com.elrorio.inet.mft.datastore.AccountLookup;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.vfs.Account;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

//**********************************************************************************************************************
// AccountMessageHandler
//**********************************************************************************************************************

public abstract class AccountMessageHandler implements BindableHandler
{
    /**
     * Set by getAutoLogoutToken on its first use, then reused so the class is loaded by name only
     * once.
     */
    static Class autoLogoutTokenClass;

    /**
     * Read by position: entries 0 to 5 are model keys, 6 is a class name, and 7 and 8 are session
     * option names. Reordering the array changes what each method reads.
     */
    private static final String[] lookupKeys={xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars(""))};
    private static final String MANAGED_ACCOUNT_KEY = xorDecode(toXorChars(""));

    //------------------------------------------------------------------------------------------------------------------
    // Methods
    //------------------------------------------------------------------------------------------------------------------

    protected Map createLoginInfoModel(AccountMsg msg)
    {
        // showDomains comes from the session's show-login-info option, password recovery is shown
        // and the managed-account reset link is hidden. The option must be set, because unboxing a
        // null Boolean throws NullPointerException.
        return createLoginInfoModel(msg,isShowLoginInfo(msg.getSession()).booleanValue(),true,false);
    }

    protected Map createLoginInfoModel(AccountMsg msg, boolean showDomains, boolean showPasswordRecovery, boolean showManagedAccountResetPasswordLink)
    {
        AuthToken authentication = msg.getRequestContext().getAuthentication();

        Map model = new HashMap();
        model.put(lookupKeys[1],authentication.getDomain());
        model.put(lookupKeys[5],authentication.getUsername());
        model.put(lookupKeys[0],showDomains);
        model.put(lookupKeys[4],showPasswordRecovery);
        model.put(lookupKeys[2],showManagedAccountResetPasswordLink);
        // The value is null when the session has no attribute under the token class's name.
        model.put(lookupKeys[3],getAutoLogoutToken(msg.getRequest()));

        return model;
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request)
    {
        // With no argument, getSession creates a session when the request has none.
        HttpSession session = request.getSession();
        // The attribute is keyed by the fully qualified name of the class loaded from
        // lookupKeys[6].
        String className = (autoLogoutTokenClass == null ? (autoLogoutTokenClass = loadClass(lookupKeys[6])) : autoLogoutTokenClass).getName();
        return (AutoLogoutToken) session.getAttribute(className);
    }

    protected Account getAccount(Session session)
    {
        return (Account)session.getOption(lookupKeys[7]);
    }

    protected Account getManagedAccount(AccountMsg msg)
    {
        // On a cache hit the stored session object is returned directly.
        Account managedAccount = (Account)msg.getRequestContext().getHttpSessionAttribute(MANAGED_ACCOUNT_KEY);

        if (managedAccount==null)
        {
            // The lookup uses the message's domain and its login parameter.
            managedAccount = new AccountLookup(msg.getDomain(),msg.getLogin()).lookup().getAccount();
            // A new Account built from the looked-up one goes into the session, but this first
            // call returns the looked-up instance itself.
            msg.getRequestContext().setHttpSessionAttribute(MANAGED_ACCOUNT_KEY,new Account(managedAccount));
        }

        return managedAccount;
    }

    protected void removeManagedAccount(AccountMsg msg)
    {
        // The next getManagedAccount call looks the account up again.
        msg.getRequestContext().removeHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
    }

    protected Boolean isShowLoginInfo(Session session)
    {
        return (Boolean)session.getOption(lookupKeys[8]);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Utilities (Internal)
    //------------------------------------------------------------------------------------------------------------------

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // A missing class becomes an error that keeps the original exception as its cause, so
            // callers handle no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Converts the string to a char array. A one-character input is XORed with a fixed value
     * before xorDecode uses it.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 12;
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        String key = "'h/\u001B\f";
        // Each char is XORed in place with the key char at index i modulo the key length, so the
        // key repeats across longer input.
        for (int i = 0, length; i < (length = encoded.length); i++) {
            encoded[i] ^= key.charAt(i % key.length());
        }
        // Interning makes equal results share a single instance.
        return new String(encoded).intern();
    }
}
//**********************************************************************************************************************
// Eof
//**********************************************************************************************************************
