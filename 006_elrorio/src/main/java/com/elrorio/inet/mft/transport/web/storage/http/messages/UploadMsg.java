/*
 * Represents an upload request. Its name is decoded at class load and returned by getName, and
 * accept passes the message to an UploadMsg.Handler. The path and parameter string come from
 * WebHttpMsg.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadMsg
    extends WebHttpMsg {

  /**
   * Assigned once during class initialisation, so every instance returns the same interned value.
   */
  private static final String name = decrypt(stringToChars(""));

  public UploadMsg(RequestContext requestContext, ResponseContext responseContext)
      throws Exception {
    super(requestContext, responseContext);
  }

  public String getName() {
    return name;
  }

  /**
   * The handler must implement UploadMsg.Handler or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((UploadMsg.Handler) handler).handle(this);
  }

  private static char[] stringToChars(String key) {
    char[] data = key.toCharArray();
    // Only a one-character input is XORed, with 59, the key decrypt applies at index 4.
    if (data.length == 1) {
      data[0] ^= 59;
    }
    return data;
  }

  private static String decrypt(char[] data) {
    char[] cArray = data;
    int length = cArray.length;
    // Index modulo five selects the XOR key, so index 5 uses 6 again. The characters are changed
    // in place and interned.
    for (int i = 0; i < length; ++i) {
      char current = cArray[i];
      int key;
      switch (i % 5) {
        case 0: {
          key = 6;
          break;
        }
        case 1: {
          key = 7;
          break;
        }
        case 2: {
          key = 100;
          break;
        }
        case 3: {
          key = 15;
          break;
        }
        default: {
          key = 59;
        }
      }
      cArray[i] = (char)(current ^ key);
    }
    return new String(cArray).intern();
  }

    public interface Handler
        extends EventHandler {


      void handle(UploadMsg upload);
    }
}
