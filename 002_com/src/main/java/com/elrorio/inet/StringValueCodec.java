/*
 * A text codec for TextCommand3 that writes a type token and then the command's value, both
 * through MessageIO with one shared charset string. read checks the first token against
 * getTypeName, ignoring case, and returns null when they differ, which leaves the value token
 * unread. The payload class is cached in TextCommand3's own static field rather than in this
 * codec.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringValueCodec implements Codec2 {

   private static final String name = decryptString(toXorChars(""));

   private static final String payloadClassName = decryptString(toXorChars(""));

   private static final String charset = decryptString(toXorChars(""));

   private static final String typeName = decryptString(toXorChars(""));

   /**
    * The getters read this array by position, so the order must stay as listed: 0 name, 1 payload
    * class name, 2 type name, 3 charset. That order differs from the order in which the fields are
    * declared.
    */
   private static final String[] strings = {
         name, payloadClassName, typeName, charset
   };

   public String getTypeName() {
      return strings[2];
   }

   /**
    * Uses the cache on TextCommand3, so whichever caller runs first fills it for all later
    * callers.
    */
   public Class getPayloadClass() {
      return TextCommand3.cachedClass == null
            ? TextCommand3.cachedClass = TextCommand3.loadClass(strings[1])
            : TextCommand3.cachedClass;
   }

   public String getName() {
      return strings[0];
   }

   public boolean isSigned() {
      return false;
   }

   /**
    * The cast fails with ClassCastException for any other Command. The two writeToken calls differ
    * only in their last flag: false for the type token and true for the value.
    */
   public void write(Command aCommand, OutputStream aOutputStream) throws IOException {
      TextCommand3 query = (TextCommand3) aCommand;
      MessageIO.writeToken(getTypeName(), strings[3], false, false, aOutputStream);
      MessageIO.writeToken(query.getValue(), strings[3], false, true, aOutputStream);
   }

   /**
    * hasType is true when the first token does not match the type name. A null first token would
    * throw NullPointerException at equalsIgnoreCase.
    */
   public Command read(Session aEventManager, InputStream aInputStream) throws IOException {
      boolean hasType = !MessageIO.readToken(aInputStream, false, strings[3])
            .equalsIgnoreCase(getTypeName());
      if (hasType) {
         return null;
      }
      // Read with true as the second argument, unlike the type token. A null result goes to
      // TextCommand3 unchanged, with no default substituted.
      String value = MessageIO.readToken(aInputStream, true, strings[3]);
      return new TextCommand3(aEventManager, value);
   }

   /**
    * Only a single-char input is XORed with 0x61.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x61;
      }

      return chars;
   }

   /**
    * Each char is XORed with the key for its index mod 5, and the string is interned.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 70;
               break;
            case 1:
               factor = 120;
               break;
            case 2:
               factor = 79;
               break;
            case 3:
               factor = 8;
               break;
            default:
               factor = 97;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}
