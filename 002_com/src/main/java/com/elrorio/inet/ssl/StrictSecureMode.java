/*
 * Secures a connection by sending an auth command built from the second message. If the server
 * does not refuse it, connect runs the base connect, sets the buffer size and requests protection
 * level 'P'. Any failure after the auth check propagates as an FtpException, and a refused auth
 * reply throws one carrying the first message.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.SecureConnection;

import com.elrorio.inet.ftp.FtpException;

class StrictSecureMode extends SecureMode {

  private StrictSecureMode() {
    super(null);
  }

  public void connect(SecureConnection session, String action, String host, String port) throws FtpException{
    session.sendAuthCommand(messages[1]);

    boolean isAuthorized = true;

    // Refusal needs a reply that is present and not positive; a null reply lets the connection go
    // ahead.
    if (( session.getLastReply() != null ) && (!session.getLastReply().isPositive())) {

      isAuthorized = false;

    }

    if (isAuthorized == true) {

      super.connect(session, action, host, port);
      session.setProtectionBufferSize();

      try {
      // ---- No clear data channel when 'P' is refused.
        session.setProtectionLevel('P');

      } catch (FtpException e) {

        throw e;

      }
    } else {

      throw new FtpException(messages[0]);

    }

  }

  StrictSecureMode(SecureModeAccess access) {
    this();
  }

  private static final String messages[] = {
    decodeXor(toXorChars("")),
    decodeXor(toXorChars("")) 
  };


private static char[] toXorChars(String text) {
char[] chars = text.toCharArray();
if (chars.length == 1) {
chars[0] ^= 0x59;
}
return chars;
}

private static String decodeXor(char[] chars) {
for (int i = 0, len = chars.length; i < len; i++) {
chars[i] ^= ((i % 5) == 0) ? 0x69 :
((i % 5) == 1) ? 0x44 :
((i % 5) == 2) ? 0x7F :
((i % 5) == 3) ? 0x56 : 0x59;
}
return new String(chars).intern();
}

}
