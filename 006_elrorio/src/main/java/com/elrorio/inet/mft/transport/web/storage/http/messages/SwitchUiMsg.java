/*
 * Represents a request to switch the user interface. Its name is decoded at class load and
 * returned by getName, and accept passes the message to a SwitchUiMsg.Handler. Parameters and
 * paths come from WebHttpMsg.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class SwitchUiMsg
    extends WebHttpMsg {

  /**
   * Set during static initialisation, so every instance returns the same interned string.
   */
  private static final String name = decrypt(stringToChars(""));

  public SwitchUiMsg(RequestContext requestContext, ResponseContext responseContext)
      throws Exception {
    super(requestContext, responseContext);
  }

  public String getName() {
    return name;
  }

  /**
   * The handler must implement SwitchUiMsg.Handler or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((SwitchUiMsg.Handler) handler).handle(this);
  }

  private static char[] stringToChars(String key) {
    char[] data = key.toCharArray();
    // Only a one-character input is XORed here, with 92, the key decrypt uses at index 4.
    if (data.length == 1) {
      data[0] ^= 92;
    }
    return data;
  }

  private static String decrypt(char[] data) {
    char[] cArray = data;
    int length = cArray.length;
    // XORs each character in place, choosing the key by index modulo five, so index 2 uses 115.
    // The interned string is returned.
    for (int i = 0; i < length; ++i) {
      char current = cArray[i];
      int key;
      switch (i % 5) {
        case 0: {
          key = 32;
          break;
        }
        case 1: {
          key = 88;
          break;
        }
        case 2: {
          key = 115;
          break;
        }
        case 3: {
          key = 31;
          break;
        }
        default: {
          key = 92;
        }
      }
      cArray[i] = (char)(current ^ key);
    }
    return new String(cArray).intern();
  }

    public interface Handler
        extends EventHandler {


      void handle(SwitchUiMsg switchUiMsg);
    }
}
