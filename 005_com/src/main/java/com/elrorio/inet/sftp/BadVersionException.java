/*
 * Exception recording a client protocol version and a server protocol version, both readable
 * through getters. One constructor builds its message from the two numbers and the static messages
 * parts; the other takes the caller's message as is.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Marker;

@Marker
public class BadVersionException extends SftpException {
   private final int clientVersion;
   private final int serverVersion;

   public BadVersionException(int clientVersion, int serverVersion) {
      // The message is messages[1], the client version, messages[0], then the server version, so
      // the parts are used in reverse array order.
      super(messages[1] + clientVersion + messages[0] + serverVersion);
      this.clientVersion = clientVersion;
      this.serverVersion = serverVersion;
   }

   public BadVersionException(String s, int clientVersion, int serverVersion) {
      super(s);
      this.clientVersion = clientVersion;
      this.serverVersion = serverVersion;
   }

   public int getClientVersion() {
      return this.clientVersion;
   }

   public int getServerVersion() {
      return this.serverVersion;
   }

   private static final String[] messages;

   static
   {
      String[] array = new String[2];
      int index = 0;
      String encoded = "";
      int length = encoded.length();
      char delimiter = (char) 10;
      // Each pass takes a part whose length is the current delimiter value and XORs every char
      // with 30 and with the seven-char key, cycled by position. It stores the interned result,
      // and the char right after a part gives the next part's length.
      for (int offset = -1; ; ) {
         offset++;
         String part = encoded.substring(offset, Math.min(offset + delimiter, encoded.length()));
         char[] chars = part.toCharArray();
         int limit = chars.length;
         for (int i = 0; i < limit; i++) {
            chars[i] = ((char) (chars[i] ^ 30 ^ "\142\146\076\011\141\077\155".charAt(i % 7)));
         }
         String decoded = (new String(chars)).intern();
         array[(index++)] = decoded;
         if ((offset += delimiter) >= length) {
            break;
         }
         delimiter = (char) encoded.charAt(offset);
      }
      messages = array;
   }
}
