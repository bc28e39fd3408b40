/*
 * Decides whether a reply message counts as success and, when it does not, turns it into a
 * ProtocolException. Both methods compare the reply's exact class with one class that is loaded by
 * name on first use and cached in a static field. A reply of that class succeeds only when its
 * code is 0; otherwise ErrorFactory builds the exception from its code and message. A reply of any
 * other class is never a success and becomes a SourceTargetException that holds both the request
 * and the reply.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ErrorFactory;
import com.elrorio.inet.client.Message;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.SourceTargetException;

public class ErrorReplyMapper extends ReplyMapper {

  static Class cachedClass;

  private final static String strings = decryptString(decodeChars(""));

  protected boolean isSuccess(Message reply) {

    // Uses equals on Class objects rather than instanceof, so a subclass of the loaded class fails
    // this test and is treated as a failure.
    return reply.getClass().equals((cachedClass == null) ? cachedClass = loadClass(strings)
            : cachedClass) ?
            ((LocalizedMessage) reply).getCode() == 0 : false;
  }

  protected ProtocolException translate(Message request,
                                        Message reply) {

    // The same exact-class test as isSuccess. A matching reply whose code is 0 would still be
    // translated if a caller passed it here.
    if (reply.getClass().equals((cachedClass == null) ? cachedClass = loadClass(strings)
            : cachedClass)) {

      LocalizedMessage errMsg = (LocalizedMessage) reply;
      return ErrorFactory.fromResponse(errMsg, errMsg.getMessage());

    } else {
      return new SourceTargetException(request, reply);
    }
  }

  /**
   * A missing class surfaces as NoClassDefFoundError with the original cause. Other throwables are
   * rethrown unchecked.
   */
  static Class loadClass(String obj) {
    try {
      try {
        return Class.forName(obj);
      } catch (ClassNotFoundException zce) {
        throw (NoClassDefFoundError) (new
                NoClassDefFoundError()).initCause(zce);
      }
    } catch (Throwable ze) {
      throw sneakyThrow(ze);
    }


  }

  private static char[] decodeChars(String str) {
    char z[] = str.toCharArray();
    if (z.length == 1) z[0] ^= 52;
    return z;
  }

  /**
   * XORs each char with a key picked by index modulo 5 and interns the string.
   */
  private static String decryptString(char z[]) {
    for (int zS = 0, zSS = z.length; zS < zSS; zS++)
      z[zS] ^= (char) (((zS % 5 == 1) ? 1 : (zS % 5 == 2) ? 107 : (zS % 5 == 4) ? 52 : (zS % 5 == 3) ? 98 : 124));
    return new String(z).intern();
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ze) throws T {
    throw (T) ze;
  }
}
