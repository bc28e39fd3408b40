/*
 * Base for account-related web messages that exposes the login, email, username and password
 * request parameters and the enclosing domain. The parameter names are fixed once in the static
 * block and are read through requestContext on every call.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

public abstract class AccountMsg extends WebMsg {
  protected static final String PARAM_LOGIN         ;
  protected static final String PARAM_EMAIL         ;
  protected static final String PARAM_USERNAME      ;
  protected static final String PARAM_PASSWORD      ;
  private static final String parametersLabel;
  public static boolean     enabled         = false;
  static
  {
    parametersLabel = decodeToString(decodeToChars(""));
    PARAM_USERNAME = decodeToString(decodeToChars(""));
    PARAM_EMAIL = decodeToString(decodeToChars(""));
    PARAM_PASSWORD = decodeToString(decodeToChars(""));
    PARAM_LOGIN = decodeToString(decodeToChars(""));
  }

  protected AccountMsg(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  /**
   * Joins the fixed label and the login; StringBuffer appends the text null if getLogin returns
   * null.
   */
  public String getParametersString() {
    return new StringBuffer()
          .append(parametersLabel)
          .append(getLogin())
    .toString();
  }

  public MftDomain getDomain() {
    // The domain sits two context levels above this message's context; a ClassCastException
    // results if that level holds anything other than an MftDomain.
    return (MftDomain) getContext().getEnclosedContext().getEnclosedContext();
  }

  public String getLogin() {
    return requestContext.getParameter(PARAM_LOGIN);
  }

  public String getEmail() {
    return requestContext.getParameter(PARAM_EMAIL);
  }

  public String getUsername() {
    return requestContext.getParameter(PARAM_USERNAME);
  }

  public String getPassword() {
    return requestContext.getParameter(PARAM_PASSWORD);
  }

  // Decoding helpers for the obfuscated string constants
  private static char[] decodeToChars(String strData) {
    char[] data = strData.toCharArray();
    if (data.length == 1)
      data[0] ^= 74;
    return data;
  }

  private static String decodeToString(char[] data) {
    for(int i=0; i<data.length;i++)
      data[i] = (char)((int)data[i] ^ ( (i%5)==0 ?
      79 : (i%5)==1 ?
      127 : (i%5)==2 ?
      42 : (i%5)==3 ?
      78 : 74));
    // Interning makes each resolved key the pooled String instance, so equal keys share one
    // object.
    return new String(data).intern();
  }
}
