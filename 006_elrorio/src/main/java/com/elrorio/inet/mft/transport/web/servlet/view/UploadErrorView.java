/*
 * Writes one JavaScript function call whose name is messageKeys[0] and whose argument is the
 * message that RequestContext resolves for messageKeys[1] for this request. The view ignores the
 * model.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadErrorView extends JavaScriptView {

  /**
   * Entry 0 is the function name written to the script and entry 1 is the message key resolved per
   * request.
   */
  private static final String[] messageKeys = {
    decryptString(toXorChars("")),
    decryptString(toXorChars(""))
  };

  protected void prepareWriter(Map model, HttpServletRequest req, JavaScriptWriter writer) {
    RequestContext requestContext = createRequestContext(req);
    writer.writeFunction(messageKeys[0], requestContext.getMessage(messageKeys[1]));
  }

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5c;
    }
    return chars;
  }

  private static String decryptString(char[] encrypted) {
    int n = encrypted.length;
    for (int i = 0; i < n; i++) {
      encrypted[i] ^= decryptionKey(i);
    }
    return new String(encrypted).intern();
  }

  private static int decryptionKey(int index) {
    switch (index % 5) {
      case 0: return 0x7c;
      case 1: return 0x6b;
      case 2: return 0x66;
      case 3: return 0x75;
      default: return 0x5c;
    }
  }

}
