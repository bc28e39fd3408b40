/*
 * Base of the storage HTTP messages: it passes the session and contexts up to WebMsg and reads the
 * path request parameter, whose name PARAM_PATH is computed when the class loads by the same
 * cycling XOR scheme the subclasses use for their names. getPath returns one value of that
 * parameter and getPathes returns all of them.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

abstract class WebHttpMsg extends WebMsg {

    /**
     * Public, so the request parameter name can be shared with code that builds requests for these
     * messages.
     */
    public static final String PARAM_PATH = decodeString(toCharsForDecode(""));

    protected WebHttpMsg(Session session, RequestContext requestContext, ResponseContext responseContext) {
        super(session, requestContext, responseContext);
    }

    protected WebHttpMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * Returns the empty string for every message of this type unless a subclass overrides it.
     */
    public String getParametersString() {
        return "";
    }

    /**
     * Reads a single value of the path parameter; when a request repeats the parameter, use
     * getPathes to get every value from the same request context.
     */
    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public String[] getPathes() {
        return requestContext.getParameters(PARAM_PATH);
    }

  private static char[] toCharsForDecode(String value) {
    char[] array = value.toCharArray();
    // A one-character value is XORed with 120 before decodeString applies the key for index 0,
    // which is 29.
    if (array.length == 1) array[0] ^= 120;
    return array;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] array) {
    for (int jj = 0, key, len = array.length; jj < len; jj++) {
      // Index 3 selects key 77; index 9 gives 9 % 5 = 4 and falls to the default key, 120.
      switch (jj % 5) {
        case 0: key = 29; break;
        case 1: key = 19; break;
        case 2: key = 37; break;
        case 3: key = 77; break;
        default: key = 120;
      }
    array[jj] = (char) (array[jj] ^ key);
    }
    return new String(array).intern();
  }

}
