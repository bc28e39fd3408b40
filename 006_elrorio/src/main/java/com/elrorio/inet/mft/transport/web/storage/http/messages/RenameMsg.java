/*
 * Represents a rename request. Its source and destination come from two request parameters read
 * directly on the underlying request. getParametersString joins fixed strings with the context and
 * the destination. When the shared ListMsg.toggled flag is set, that same method also inverts
 * Event.toggleFlag, which EmailFileMsg.getParametersString reads. All five strings are assigned in
 * the static block.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

public class RenameMsg
    extends WebHttpMsg {

  private static final String OLD_NAME_PARAM;

  private static final String NEW_NAME_PARAM;

  /**
   * Slot 0 is the message name, and slots 2 and 1 surround the context in getParametersString.
   */
  private static final String[] names;

  public RenameMsg(RequestContext requestContext, ResponseContext responseContext)
      throws Exception {
    super(requestContext, responseContext);
  }

  public String getSource() {
    // Reads the parameter from the raw request returned by getRequest, not through
    // requestContext.getParameter as the other messages do.
    return requestContext.getRequest().getParameter(OLD_NAME_PARAM);
  }

  public String getDestination() {
    return requestContext.getRequest().getParameter(NEW_NAME_PARAM);
  }

  public String getName() {
    return names[0];
  }

  /**
   * The handler must implement RenameMsg.Handler or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((RenameMsg.Handler) handler).handle(this);
  }


  public String getParametersString() {
    boolean toggled = ListMsg.toggled;
    // The order is names[2], then the context, then names[1], then the destination. A null
    // destination is appended as the text "null".
    String string = new StringBuffer().append(names[2]).append(getContext()).append(names[1]).append(getDestination()).toString();
    if (toggled) {
      // This inversion happens on every call while toggled is set, so calling the method twice
      // restores Event.toggleFlag.
      Event.toggleFlag = !Event.toggleFlag;
    }
    return string;
  }

  private static char[] stringToChars(String key) {
    char[] data = key.toCharArray();
    // A one-character input is pre-XORed with 13, and longer inputs are unchanged.
    if (data.length == 1) {
      data[0] ^= 13;
    }
    return data;
  }

  private static String decrypt(char[] data) {
    char[] cArray = data;
    int length = cArray.length;
    // Each character is XORed with a key picked by index modulo five, so index 3 uses 91. The
    // interned result is returned.
    for (int i = 0; i < length; ++i) {
      char current = cArray[i];
      int key;
      switch (i % 5) {
        case 0: {
          key = 67;
          break;
        }
        case 1: {
          key = 35;
          break;
        }
        case 2: {
          key = 65;
          break;
        }
        case 3: {
          key = 91;
          break;
        }
        default: {
          key = 13;
        }
      }
      cArray[i] = (char)(current ^ key);
    }
    return new String(cArray).intern();
  }

  static {
    // Three slots are allocated before names[0] through names[2] are filled.
    names = new String[3];
    OLD_NAME_PARAM = RenameMsg.decrypt(RenameMsg.stringToChars(""));
    NEW_NAME_PARAM = RenameMsg.decrypt(RenameMsg.stringToChars(""));
    RenameMsg.names[0] = RenameMsg.decrypt(RenameMsg.stringToChars(""));
    RenameMsg.names[1] = RenameMsg.decrypt(RenameMsg.stringToChars(""));
    RenameMsg.names[2] = RenameMsg.decrypt(RenameMsg.stringToChars(""));
  }

    public interface Handler
        extends EventHandler {


      void handle(RenameMsg renameMsg);
    }
}
