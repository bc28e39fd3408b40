/*
 * Represents a request to email stored files. It exposes the recipient, sender, subject, body and
 * expiry values from request parameters whose names are set once in the static block. accept hands
 * the message to an EmailFileMsg.Handler. getParametersString joins a fixed prefix with every path
 * value, and getDomain takes the context two levels above the session.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

public class EmailFileMsg
    extends WebHttpMsg {

  /**
   * Each PARAM_ field holds a request parameter name assigned in the static block, and the
   * matching getter below passes it to requestContext.getParameter.
   */
  private static final String PARAM_TO_ADDRESS;

  private static final String PARAM_FROM_ADDRESS;

  private static final String PARAM_SUBJECT;

  private static final String PARAM_MESSAGE;

  private static final String PARAM_EXPIRES;

  /**
   * Slot 0 is the prefix used by getParametersString, and slot 1 is the message name returned by
   * getName.
   */
  private static final String[] strings;

  public EmailFileMsg(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  public MftDomain getDomain() {
    // The cast assumes the context enclosing the session's enclosed context is an MftDomain; any
    // other type throws ClassCastException.
    return (MftDomain)getSession().getEnclosedContext().getEnclosedContext();
  }

  public String getName() {
    return strings[1];
  }

  /**
   * The handler must implement EmailFileMsg.Handler or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((EmailFileMsg.Handler) handler).handle(this);
  }


  public String getToAddress() {
    return requestContext.getParameter(PARAM_TO_ADDRESS);
  }

  public String getFromAddress() {
    return requestContext.getParameter(PARAM_FROM_ADDRESS);
  }

  public String getSubject() {
    return requestContext.getParameter(PARAM_SUBJECT);
  }

  public String getBody() {
    return requestContext.getParameter(PARAM_MESSAGE);
  }

  public String getExpires() {
    return requestContext.getParameter(PARAM_EXPIRES);
  }

  /**
   * Starts from the strings[0] prefix and appends the path values in order, with a separator
   * before each one after the first. A null result from getPaths leaves only the prefix. For
   * example, paths {"a", "b"} with toggled false give the prefix, "a", the separator, then "b".
   */
  public String getParametersString() {
    String string;
    boolean toggled = ListMsg.toggled;
    StringBuffer buffer = new StringBuffer(strings[0]);
    String[] paths = getPaths();
    int index = 0;
    while (true) {
      if (paths != null && index < paths.length) {
        if (index > 0) {
          buffer.append("");
        }
        buffer.append(paths[index]);
        ++index;
        // While the shared ListMsg.toggled flag is set, continue is skipped, so the loop ends
        // after the first path.
        if (!toggled) continue;
      }
      string = buffer.toString();
      // When Event.toggleFlag is set, the shared ListMsg.toggled flag is inverted as a side effect
      // before the string is returned.
      if (!Event.toggleFlag) break;
      ListMsg.toggled = !toggled;
      break;
    }
    return string;
  }

  /**
   * A one-character input is XORed with 89 before decrypt runs, and longer inputs pass through
   * unchanged.
   */
  private static char[] stringToChars(String key) {
    char[] data = key.toCharArray();
    if (data.length == 1) {
      data[0] ^= 89;
    }
    return data;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo five, so index 6 uses 114.
   * Because XOR undoes itself, applying the same key twice restores the input. The result is
   * interned.
   */
  private static String decrypt(char[] data) {
    char[] cArray = data;
    int length = cArray.length;
    for (int i = 0; i < length; ++i) {
      char current = cArray[i];
      int key;
      switch (i % 5) {
        case 0: {
          key = 67;
          break;
        }
        case 1: {
          key = 114;
          break;
        }
        case 2: {
          key = 50;
          break;
        }
        case 3: {
          key = 61;
          break;
        }
        default: {
          key = 89;
        }
      }
      cArray[i] = (char)(current ^ key);
    }
    return new String(cArray).intern();
  }

  static {
    // The array must be allocated before the two assignments below fill it.
    strings = new String[2];
    PARAM_MESSAGE = EmailFileMsg.decrypt(EmailFileMsg.stringToChars(""));
    PARAM_EXPIRES = EmailFileMsg.decrypt(EmailFileMsg.stringToChars(""));
    PARAM_FROM_ADDRESS = EmailFileMsg.decrypt(EmailFileMsg.stringToChars(""));
    PARAM_TO_ADDRESS = EmailFileMsg.decrypt(EmailFileMsg.stringToChars(""));
    PARAM_SUBJECT = EmailFileMsg.decrypt(EmailFileMsg.stringToChars(""));
    EmailFileMsg.strings[0] = EmailFileMsg.decrypt(EmailFileMsg.stringToChars(""));
    EmailFileMsg.strings[1] = EmailFileMsg.decrypt(EmailFileMsg.stringToChars(""));
  }

    public interface Handler
        extends EventHandler {


      void handle(EmailFileMsg emailFileMsg);
    }
}
