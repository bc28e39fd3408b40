/*
 * Carries a manage-account request and its response context as an AccountMsg, with a fixed decoded
 * name and an empty parameter string. accept dispatches the message by casting the given event
 * handler to the nested Handler and passing itself in.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageAccountMsg
  extends AccountMsg
{
  /**
   * Decoded once at class initialization, using this class's own key table.
   */
  private static final String name = decode(decodeChars(""));
  
  public ManageAccountMsg(RequestContext paramRequestContext, ResponseContext paramResponseContext)
  {
    super(paramRequestContext, paramResponseContext);
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getParametersString()
  {
    return "";
  }
  
  /**
   * A handler that does not implement ManageAccountMsg.Handler causes a ClassCastException here.
   */
  protected void accept(EventHandler paramEventHandler)
  {
    ((Handler)paramEventHandler).handle(this);
  }
  
  // Converts an encoded string to chars; single-char strings get an extra XOR step.
  private static char[] decodeChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x32;
    }
    return arrayOfChar;
  }
  
  // XORs each char with a repeating five-value key and interns the result.
  private static String decode(char[] paramArrayOfChar)
  {
    // Same scheme as the handler's decoder but with keys 120, 111, 46, 41 and 50; for example,
    // index 6 gives 6 % 5 = 1 and uses key 111.
    int length = paramArrayOfChar.length;
    for (int i = 0; i < length; i++)
    {
      char c = paramArrayOfChar[i];
      int arg24;
      switch (i % 5)
      {
      case 0: 
        arg24 = 120; break;
      case 1: 
        arg24 = 111; break;
      case 2: 
        arg24 = 46; break;
      case 3: 
        arg24 = 41; break;
      default: 
        arg24 = 50;
      }
      paramArrayOfChar[i] = (char)(c ^ arg24);
    }
    return new String(paramArrayOfChar).intern();
  }
  
  /**
   * Callback for processing this message; ManageAccountHandler implements it.
   */
  public static abstract interface Handler
  {
    public abstract void handle(ManageAccountMsg paramManageAccountMsg);
  }
}
