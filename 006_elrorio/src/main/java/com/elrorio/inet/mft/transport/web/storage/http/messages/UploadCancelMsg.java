/*
 * Represents a request to cancel an upload. Its name is decoded once at class load, and accept
 * passes the message to an UploadCancelMsg.Handler. Unlike most of the other messages, its
 * constructor declares no checked exception.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadCancelMsg
    extends WebHttpMsg {

  /**
   * Initialised when the class loads and shared by all instances.
   */
  private static final String name = decrypt(stringToChars(""));

  public UploadCancelMsg(
      RequestContext requestContext,
      ResponseContext responseContext) {
    super(requestContext, responseContext);
  }


  public String getName() {
    return name;
  }

  /**
   * The handler must implement UploadCancelMsg.Handler or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((UploadCancelMsg.Handler) handler).handle(this);
  }


  private static char[] stringToChars(String key) {
    char[] data = key.toCharArray();
    // A one-character input is pre-XORed with 52, and other lengths pass through unchanged.
    if (data.length == 1) {
      data[0] ^= 52;
    }
    return data;
  }

  private static String decrypt(char[] data) {
    char[] cArray = data;
    int length = cArray.length;
    // Each character is XORed with one of five keys selected by index modulo five, so index 1 uses
    // 120. The interned result is returned.
    for (int i = 0; i < length; ++i) {
      char current = cArray[i];
      int key;
      switch (i % 5) {
        case 0: {
          key = 51;
          break;
        }
        case 1: {
          key = 120;
          break;
        }
        case 2: {
          key = 86;
          break;
        }
        case 3: {
          key = 50;
          break;
        }
        default: {
          key = 52;
        }
      }
      cArray[i] = (char)(current ^ key);
    }
    return new String(cArray).intern();
  }

    public interface Handler
        extends EventHandler {


      void handle(UploadCancelMsg uploadCancelMsg);
    }
}
