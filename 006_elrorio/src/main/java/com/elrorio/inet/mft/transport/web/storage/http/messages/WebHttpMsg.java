/*
 * Abstract base for the storage HTTP messages in this package. On top of WebMsg it adds access to
 * the shared path request parameter and a default parameter string that subclasses may override.
 * PARAM_PATH is assigned in the static block, before any subclass instance can call getPath or
 * getPaths.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

abstract class WebHttpMsg
    extends WebMsg {

  /**
   * This public constant is read by the subclasses through getPath and getPaths.
   */
  public static final String PARAM_PATH;

  /**
   * Passes an existing session to WebMsg. The constructor without a session leaves that choice to
   * WebMsg.
   */
  protected WebHttpMsg(
      Session session,
      RequestContext requestContext,
      ResponseContext responseContext) {
    super(session, requestContext, responseContext);
  }

  protected WebHttpMsg(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  public String getParametersString() {
    // Subclasses with no parameters of their own inherit this empty result; EmailFileMsg,
    // MakeDirMsg and RenameMsg replace it.
    return "";
  }


  public String getPath() {
    // Returns the single value from requestContext.getParameter. MakeDirMsg relies on this, while
    // EmailFileMsg uses the array from getPaths.
    return requestContext.getParameter(PARAM_PATH);
  }

  public String[] getPaths() {
    return requestContext.getParameters(PARAM_PATH);
  }

  private static char[] stringToChars(String key) {
    char[] data = key.toCharArray();
    // A one-character input is pre-XORed with 71, the key decrypt uses at index 4.
    if (data.length == 1) {
      data[0] ^= 71;
    }
    return data;
  }

  private static String decrypt(char[] data) {
    char[] cArray = data;
    int length = cArray.length;
    // XORs each character in place with a key chosen by index modulo five, so index 0 uses 51. The
    // interned result is returned.
    for (int i = 0; i < length; ++i) {
      char current = cArray[i];
      int key;
      switch (i % 5) {
        case 0: {
          key = 51;
          break;
        }
        case 1: {
          key = 3;
          break;
        }
        case 2: {
          key = 18;
          break;
        }
        case 3: {
          key = 33;
          break;
        }
        default: {
          key = 71;
        }
      }
      cArray[i] = (char)(current ^ key);
    }
    return new String(cArray).intern();
  }

  static {
    PARAM_PATH = decrypt(stringToChars(""));
  }
}
