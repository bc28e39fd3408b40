/*
 * Base for web account handlers that builds the login-info model for views and reads per-user
 * state from the HTTP session and the connection session. The keys are fixed once in the static
 * block and reused by every method. createLoginInfoModel reads the auth and auto-logout tokens,
 * which are stored under their class names. getManagedAccount caches the looked-up account in the
 * HTTP session until removeManagedAccount clears it.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.vfs.Account;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountMessageHandler implements ConnectionHandler2 {
  private static final String MANAGED_ACCOUNT_KEY;
  private static final String[] lookupKeys;
  static
  {
    String[] keys = new String[10];
    MANAGED_ACCOUNT_KEY = decodeToString(decodeToChars(""));
    keys[0] = decodeToString(decodeToChars(""));
    keys[1] = decodeToString(decodeToChars(""));
    keys[2] = decodeToString(decodeToChars(""));
    keys[3] = decodeToString(decodeToChars(""));
    keys[4] = decodeToString(decodeToChars(""));
    keys[5] = decodeToString(decodeToChars(""));
    keys[6] = decodeToString(decodeToChars(""));
    keys[7] = decodeToString(decodeToChars(""));
    keys[8] = decodeToString(decodeToChars(""));
    keys[9] = decodeToString(decodeToChars(""));
    lookupKeys = keys;
  }

  protected Map createLoginInfoModel(AccountMsg msg) {
    // Takes the show-login flag from a session option; unboxing throws NullPointerException if
    // that option was never set. In this overload the managed-account flag is always true and
    // password change is always false.
    return createLoginInfoModel(msg, isShowLoginInfo(msg.getSession()).booleanValue(), true, false);
  }

  protected Map createLoginInfoModel(AccountMsg msg, boolean showLoginInfo, boolean showManagedAccount, boolean allowChangePassword) {
    // The token must already be in the HTTP session, because its domain and username are read
    // without a null check.
    AuthToken authToken = getAuthToken(msg.getRequest());
    Map model = new HashMap();
    model.put(lookupKeys[2], authToken.getDomain());
    model.put(lookupKeys[5], authToken.getUsername());
    model.put(lookupKeys[1], showLoginInfo);
    model.put(lookupKeys[3], showManagedAccount);
    model.put(lookupKeys[4], allowChangePassword);
    model.put(lookupKeys[0], getAutoLogoutToken(msg.getRequest()));
    return model;
  }

  protected AuthToken getAuthToken(HttpServletRequest request) {
    // Attributes are keyed by the token class name, the same key setAuthToken writes, so this
    // returns null before any token has been set.
    return (AuthToken)request.getSession().getAttribute(AuthToken.class.getName());
  }

  protected void setAuthToken(HttpServletRequest request, AuthToken authToken) {
    request.getSession().setAttribute(AuthToken.class.getName(), authToken);
  }

  private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
    return (AutoLogoutToken)request.getSession().getAttribute(AutoLogoutToken.class.getName());
  }

  protected Account getAccount(Session session) {
    return (Account)session.getOption(lookupKeys[6]);
  }

  protected Account getManagedAccount(AccountMsg msg) {
    Account managedAccount = (Account)msg.getRequestContext().getHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
    if (managedAccount == null) {
      // On a miss the account is fetched by domain and login, and a new Account built from it is
      // stored in the session. This first call returns the fetched instance itself, while later
      // calls return the stored one.
      AccountGetRequest req = new AccountGetRequest(msg.getDomain(), msg.getLogin());
      managedAccount = req.fire().getAccount();
      msg.getRequestContext().setHttpSessionAttribute(MANAGED_ACCOUNT_KEY, new Account(managedAccount));
    }
    return managedAccount;
  }

  protected void removeManagedAccount(AccountMsg msg) {
    msg.getRequestContext().removeHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
  }

  protected Boolean isShowLoginInfo(Session session) {
    return (Boolean)session.getOption(lookupKeys[8]);
  }

  // Decoding helpers for the obfuscated string constants
  private static char[] decodeToChars(String strData) {
    char[] data = strData.toCharArray();
    if (data.length == 1)
      data[0] ^= 4;
    return data;
  }

  private static String decodeToString(char[] data) {
    for(int i=0; i<data.length;i++)
      data[i] = (char)((int)data[i] ^ ( (i%5)==0 ?
      86 : (i%5)==1 ?
      30 : (i%5)==2 ?
      40 : (i%5)==3 ?
      123 : 4));
    return new String(data).intern();
  }
}
