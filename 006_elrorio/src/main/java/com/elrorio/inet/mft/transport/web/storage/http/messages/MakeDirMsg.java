/*
 * Represents a make-directory request that carries one target path. getParametersString joins a
 * prefix with that path, and accept passes the message to a MakeDirMsg.Handler. Both strings in
 * names are assigned in the static block before any instance exists.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MakeDirMsg
    extends WebHttpMsg {

  /**
   * Slot 0 is the prefix for getParametersString and slot 1 is the name returned by getName.
   */
  private static final String[] names;

  public MakeDirMsg(RequestContext requestContext, ResponseContext responseContext)
      throws Exception {
    super(requestContext, responseContext);
  }

  public String getName() {
    return names[1];
  }

  /**
   * The handler must implement MakeDirMsg.Handler or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((MakeDirMsg.Handler) handler).handle(this);
  }


  public String getParametersString() {
    // Reads the single path value through getPath. If that value is null, StringBuffer.append
    // writes the text "null" after the prefix.
    return new StringBuffer().append(names[0]).append(getPath()).toString();
  }

  private static char[] stringToChars(String key) {
    char[] data = key.toCharArray();
    // Only a one-character input is XORed here, with 22, the key decrypt uses at index 4.
    if (data.length == 1) {
      data[0] ^= 22;
    }
    return data;
  }

  private static String decrypt(char[] data) {
    char[] cArray = data;
    int length = cArray.length;
    // XORs each character in place with a key that cycles through five values by index, so index 7
    // uses 109. The interned result is returned.
    for (int i = 0; i < length; ++i) {
      char current = cArray[i];
      int key;
      switch (i % 5) {
        case 0: {
          key = 19;
          break;
        }
        case 1: {
          key = 119;
          break;
        }
        case 2: {
          key = 109;
          break;
        }
        case 3: {
          key = 30;
          break;
        }
        default: {
          key = 22;
        }
      }
      cArray[i] = (char)(current ^ key);
    }
    return new String(cArray).intern();
  }

  static {
    // The array is created first so the two slots can be filled in order.
    names = new String[2];
    MakeDirMsg.names[0] = MakeDirMsg.decrypt(MakeDirMsg.stringToChars(""));
    MakeDirMsg.names[1] = MakeDirMsg.decrypt(MakeDirMsg.stringToChars(""));
  }

    public interface Handler
        extends EventHandler {


      void handle(MakeDirMsg makeDirMsg);
    }
}
