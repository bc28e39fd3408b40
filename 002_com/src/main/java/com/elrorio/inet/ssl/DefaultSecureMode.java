/*
 * Secures a connection without sending an auth command of its own. connect judges the reply
 * already held by the session, and createSession builds a SecureConnection that takes the
 * workflow's protection level. Instances come only through the package constructor that takes a
 * SecureModeAccess, because the no-argument one is private.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.SecureConnection;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

class DefaultSecureMode extends SecureMode {

  private DefaultSecureMode() {
    super(null);
  }

  public void connect(SecureConnection session, String action, String host, String port) throws FtpException {

    boolean isAuthorized = true;

    // A missing last reply counts as authorized; only a reply that is present and not positive
    // refuses the connection.
    if (( session.getLastReply() != null ) && (!session.getLastReply().isPositive())) {

      isAuthorized = false;

    }

    if (isAuthorized == true) {

      super.connect(session, action, host, port);

      // Setting the buffer size and level 'P' is best effort here: an FtpException from either is
      // dropped, and connect still returns normally.
      try {

        session.setProtectionBufferSize();
        session.setProtectionLevel('P');

      } catch (FtpException de) {
      }

      return;

    } else {

      throw new FtpException(message);

    }

  }

  public SecureConnection createSession(Workflow connection, ConnectionParameters params, SSLContext sslContext, String cipherSuites[], Logger logger) throws FtpException {

    SecureConnection transfer = SecureConnection.create(connection, params, sslContext, cipherSuites, logger);
    transfer.setProtectionLevel(connection.getProtectionLevel()); 
    return transfer;
  }

  DefaultSecureMode(SecureModeAccess access) {
    this();
  }

  private static final String message =
    decodeXor(toXorChars(""));



private static char[] toXorChars(String text) {
char[] chars = text.toCharArray();
if (chars.length == 1) {
chars[0] ^= 0x59;
}
return chars;
}

private static String decodeXor(char[] chars) {
for (int i = 0, len = chars.length; i < len; i++) {
chars[i] ^= ((i % 5) == 0) ? 0x4C :
((i % 5) == 1) ? 0x09 :
((i % 5) == 2) ? 0x14 :
((i % 5) == 3) ? 0x40 : 0x59;
}
return new String(chars).intern();
}

}
