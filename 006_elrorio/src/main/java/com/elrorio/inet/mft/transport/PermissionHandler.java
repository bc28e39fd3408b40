/*
 * Relays connection permission checks from a session to the domain. On a session request the
 * instance binds itself to two event classes on that session. Each connection request or
 * validation is then copied into a new domain-level event and dispatched, and a
 * PermissionException from that dispatch marks the original as denied.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.ftp.ConnectionValidator;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class PermissionHandler implements ConnectionHandler2, ConnectionRequest.Handler, ConnectionValidator.Handler {

  protected final MftDomain mftContext;

 private static final String[] encodedStrings = {
      decodeString(prepareChars("")),
      decodeString(prepareChars(""))
  };

 /**
  * Event classes cached after the first load.
  */
 static Class boundClassOne;
 static Class boundClassTwo;

 public PermissionHandler(MftDomain domain) {
    Assert.notNull(domain);
    this.mftContext = domain;
  }

  public void handle(RequestEvent bindingEvent) {
    Session messageBinding = bindingEvent.getSession();
    messageBinding.bind(boundClassOne == null ? (boundClassOne = loadClass(encodedStrings[1])) : boundClassOne, this);
    messageBinding.bind(boundClassTwo == null ? (boundClassTwo = loadClass(encodedStrings[0])) : boundClassTwo, this);
  }

  public void onConnection(ConnectionRequest connectionRequest) {
    // The copy carries the original's address, port and control flag.
    ConnectionRequest request = new ConnectionRequest(mftContext, connectionRequest.getAddress(), connectionRequest.getPort(), connectionRequest.isControl());
    try {
      request.dispatch();
    } catch (PermissionException e) {
      // If dispatch returns normally, the original is left untouched and the connection stays
      // allowed.
      connectionRequest.setDenied(e);
    }
  }

  public void onConnectionValidation(ConnectionValidator connectionValidator) {
    // Only the subject and the connection are carried into the domain-level validator.
    ConnectionValidator validator = new ConnectionValidator(mftContext, connectionValidator.getSubject(), connectionValidator.getConnection());
    try {
      validator.dispatch();
    } catch (PermissionException e) {
      // Records the domain's exception on the original event as the reason for the denial.
      connectionValidator.setDenied(e);
    }
  }

  /**
   * A missing class is reported as a NoClassDefFoundError with its cause kept; other throwables
   * pass through rethrow.
   */
  static Class loadClass(String s) {
    try {
      try {
        return Class.forName(s);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable s2) {
      throw rethrow(s2);
    }
  }

  // First step of decoding a string table entry: single-char strings get an extra XOR.
  private static char[] prepareChars(String arg) {
    char[] chars = arg.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x12;
    }
    return chars;
  }

  // Second step: XOR every char with a repeating five-value key.
  private static String decodeString(char[] chars) {
    int len = chars.length;

    char[] encoded = chars;
    for (int i = 0; i < len; i++) {
      encoded[i] ^= new int[]{38, 110, 30, 16, 18}[i % 5];
    }

    // intern() gives back the pooled copy of the string.
    return new String(chars).intern();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }
}
