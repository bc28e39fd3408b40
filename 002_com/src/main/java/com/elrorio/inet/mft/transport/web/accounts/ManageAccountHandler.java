/*
 * Handles account-management web requests. When a MessageEvent arrives, it binds itself on the
 * session as the handler for ManageAccountMsg and EditAccountMsg, each with its own session
 * option. A ManageAccountMsg renders a JSTL view built from login info, the message result and the
 * account looked up by id. An EditAccountMsg sent as a POST with the save parameter copies
 * username and email onto the account, persists it and sets a success key. Save or cancel then
 * redirects; any other edit request shows the form again.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.datastore.UpdateAccountOperation;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;

public class ManageAccountHandler
  extends AccountMessageHandler
  implements ManageAccountMsg.Handler, EditAccountMsg.Handler
{
  /**
   * Request parameter names whose presence in a POST marks a cancel or save submission; the static
   * block sets them once.
   */
  private static final String PARAM_CANCEL;
  private static final String PARAM_SAVE;
  /**
   * Decoded view names, option keys and result keys, used by index; the static block fills all
   * eight slots.
   */
  private static final String[] strings;
  
  /**
   * Registers this instance on the event's session so that later account messages on that session
   * reach the typed handle methods below.
   */
  public void handle(MessageEvent paramMessageEvent)
  {
    Session localSession = paramMessageEvent.getSession();
    
    localSession.setOption(strings[5], ManageAccountMsg.class);
    localSession.bind(ManageAccountMsg.class, this);
    
    localSession.setOption(strings[4], EditAccountMsg.class);
    localSession.bind(EditAccountMsg.class, this);
  }
  
  public void handle(ManageAccountMsg paramManageAccountMsg)
  {
    Account localAccount = getAccount(paramManageAccountMsg.getAccountId());
    AccountMsg localAccountMsg = paramManageAccountMsg;
    createView(strings[7], localAccount, localAccountMsg).render(paramManageAccountMsg.getRequest(), paramManageAccountMsg.getResponse());
    // Marks the message handled only after the view has finished rendering.
    paramManageAccountMsg.setHandled();
  }
  
  public void handle(EditAccountMsg paramEditAccountMsg)
  {
    Account localAccount = getAccount(paramEditAccountMsg.getAccountId());
    EditAccountMsg localEditAccountMsg = paramEditAccountMsg;
    // Saving runs before the view is chosen, so a save persists first and then takes the redirect
    // branch.
    if (isSave(localEditAccountMsg)) {
      saveAccount(localAccount, paramEditAccountMsg);
    }
    Object localObject1;
    // A GET never counts as save or cancel, because isFormSubmission requires POST. So a GET, or a
    // POST with neither parameter, shows the edit form again with the account's current values.
    if (!isCancel(paramEditAccountMsg) && !isSave(paramEditAccountMsg)) {
      localObject1 = createView(strings[1], localAccount, paramEditAccountMsg);
    } else {
      localObject1 = new RedirectView(strings[0]);
    }
    ((View)localObject1).render(paramEditAccountMsg.getRequest(), paramEditAccountMsg.getResponse());
    paramEditAccountMsg.setHandled();
  }
  
  /**
   * Writes username and email onto the looked-up Account in place, then persists it in the
   * message's domain; the success key is set only after execute returns.
   */
  private void saveAccount(Account paramAccount, EditAccountMsg paramEditAccountMsg)
  {
    paramAccount.setUsername(paramEditAccountMsg.getUsername());
    paramAccount.setEmailAddress(paramEditAccountMsg.getEmail());
    UpdateAccountOperation localUpdateAccountOperation = new UpdateAccountOperation(paramEditAccountMsg.getDomain(), paramAccount);
    localUpdateAccountOperation.execute();
    paramEditAccountMsg.getResult().setSuccessKey(strings[6]);
  }
  
  /**
   * Both the manage page and the edit page receive the same data: the login-info model plus the
   * result and the account as objects.
   */
  private View createView(String paramString, Account paramAccount, AccountMsg paramAccountMsg)
  {
    View localView = new JstlView(paramString);
    localView.addModel(createLoginInfoModel(paramAccountMsg));
    localView.addObject(paramAccountMsg.getResult());
    localView.addObject(paramAccount);
    return localView;
  }
  
  private boolean isCancel(AccountMsg paramAccountMsg)
  {
    return isFormSubmission(PARAM_CANCEL, paramAccountMsg);
  }
  
  private boolean isSave(AccountMsg paramAccountMsg)
  {
    return isFormSubmission(PARAM_SAVE, paramAccountMsg);
  }
  
  /**
   * True only for a POST that carries the named parameter; the value itself is ignored, so an
   * empty value still counts.
   */
  private boolean isFormSubmission(String paramString, AccountMsg paramAccountMsg)
  {
    RequestContext localRequestContext = paramAccountMsg.getRequestContext();
    return (localRequestContext.isPostMethod()) && (localRequestContext.getParameter(paramString) != null);
  }
  
  static
  {
    // The values are filled into a local array and assigned to the strings field only after every
    // slot is set.
    String[] input1 = new String[8];
    PARAM_CANCEL = decode(decodeChars(""));
    PARAM_SAVE = decode(decodeChars(""));
    input1[0] = decode(decodeChars(""));
    input1[1] = decode(decodeChars(""));
    input1[2] = decode(decodeChars(""));
    input1[3] = decode(decodeChars(""));
    input1[4] = decode(decodeChars(""));
    input1[5] = decode(decodeChars(""));
    input1[6] = decode(decodeChars(""));
    input1[7] = decode(decodeChars(""));
    strings = input1;
  }
  
  // Converts an encoded string to chars; single-char strings get an extra XOR step.
  private static char[] decodeChars(String paramString)
  {
    // toCharArray returns a fresh copy, which decode then overwrites in place.
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x3a;
    }
    return arrayOfChar;
  }
  
  // XORs each char with a repeating five-value key and interns the result.
  private static String decode(char[] paramArrayOfChar)
  {
    // The key cycles on index modulo 5. For example, index 7 gives 7 % 5 = 2 and is XORed with 13,
    // while index 5 wraps back to 45.
    int length = paramArrayOfChar.length;
    for (int i = 0; i < length; i++)
    {
      char c = paramArrayOfChar[i];
      int arg24;
      switch (i % 5)
      {
      case 0: 
        arg24 = 45; break;
      case 1: 
        arg24 = 83; break;
      case 2: 
        arg24 = 13; break;
      case 3: 
        arg24 = 29; break;
      default: 
        arg24 = 58;
      }
      paramArrayOfChar[i] = (char)(c ^ arg24);
    }
    return new String(paramArrayOfChar).intern();
  }
}
