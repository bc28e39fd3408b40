/*
 * A text codec for UpperNamedEvent that writes a type token followed by two value tokens, all
 * through MessageIO with one charset string. read checks the first token against getTypeName,
 * ignoring case, and returns null on a mismatch before reading anything else. On a match it reads
 * the two values in the order they were written and builds a new UpperNamedEvent. Its payload
 * class is cached in UpperNamedEvent's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TwoStringCodec implements Codec2 {

   private static final String name = decryptString(toXorChars(""));

   private static final String payloadClassName = decryptString(toXorChars(""));

   private static final String typeName = decryptString(toXorChars(""));

   private static final String charset = decryptString(toXorChars(""));

   /**
    * Positions used by the getters and by write and read: 0 charset, 1 name, 2 type name, 3
    * payload class name. Moving an entry changes which decoded string each method uses.
    */
   private static final String[] strings = {
         charset, name, typeName, payloadClassName
   };

   public String getTypeName() {
      return strings[2];
   }

   /**
    * Shares the static cache on UpperNamedEvent, filled from strings[3] on first use.
    */
   public Class getPayloadClass() {
      return UpperNamedEvent.cachedClass == null
            ? UpperNamedEvent.cachedClass = UpperNamedEvent.loadClass(strings[3])
            : UpperNamedEvent.cachedClass;
   }

   public String getName() {
      return strings[1];
   }

   public boolean isSigned() {
      return false;
   }

   /**
    * The cast rejects any other Command type. The type token is written with last flag false, and
    * both value tokens with true.
    */
   public void write(Command aCommand, OutputStream aOutputStream) throws IOException {
      UpperNamedEvent event = (UpperNamedEvent) aCommand;
      MessageIO.writeToken(getTypeName(), strings[0], false, false, aOutputStream);
      MessageIO.writeToken(event.getUpperValue(), strings[0], false, true, aOutputStream);
      MessageIO.writeToken(event.getSecondValue(), strings[0], false, true, aOutputStream);
   }

   /**
    * hasType is true on a mismatch. A null first token throws NullPointerException at
    * equalsIgnoreCase.
    */
   public Command read(Session aEventManager, InputStream aInputStream) throws IOException {
      boolean hasType = !MessageIO.readToken(aInputStream, false, strings[0])
            .equalsIgnoreCase(getTypeName());
      if (hasType) {
         return null;
      }
      // The two value tokens are read with false as the second argument, even though write passed
      // true as the last flag for them. The order is upper value first, then the second value.
      String t = MessageIO.readToken(aInputStream, false, strings[0]);
      String type = MessageIO.readToken(aInputStream, false, strings[0]);
      // Only the second value gets a fallback: null becomes the empty string, while t is passed on
      // even when it is null.
      String stringQualifier = type != null ? type : "";
      return new UpperNamedEvent(aEventManager, t, stringQualifier);
   }

   /**
    * A one-char input is XORed with 0x3; other inputs are returned as they are.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x3;
      }

      return chars;
   }

   /**
    * XORs each char with the key for index mod 5; the keys at indices 2 and 4 are equal. The
    * result is interned.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 44;
               break;
            case 1:
               factor = 11;
               break;
            case 2:
               factor = 3;
               break;
            case 3:
               factor = 1;
               break;
            default:
               factor = 3;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}
