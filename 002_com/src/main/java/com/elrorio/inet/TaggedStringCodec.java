/*
 * A text codec for NamedCommand that writes a type token and then the command's identifier, both
 * through MessageIO with one shared charset string. read first compares a token with getTypeName,
 * ignoring case. On a mismatch it returns null without reading further; on a match it reads the
 * identifier and wraps it in a new NamedCommand. The payload class is cached in NamedCommand's
 * static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TaggedStringCodec implements Codec2 {

   private static final String name = decryptString(toXorChars(""));

   private static final String payloadClassName = decryptString(toXorChars(""));

   private static final String typeName = decryptString(toXorChars(""));

   private static final String charset = decryptString(toXorChars(""));

   /**
    * The getters rely on these positions: 0 name, 1 payload class name, 2 charset, 3 type name.
    * Here the charset sits at index 2, which is not where StringValueCodec keeps it.
    */
   private static final String[] strings = {
         name, payloadClassName, charset, typeName
   };

   public String getTypeName() {
      return strings[3];
   }

   /**
    * The cache lives on NamedCommand, so the first lookup from any caller fills it for all later
    * calls.
    */
   public Class getPayloadClass() {
      return NamedCommand.cachedClass == null
            ? NamedCommand.cachedClass = NamedCommand.loadClass(strings[1])
            : NamedCommand.cachedClass;
   }

   public String getName() {
      return strings[0];
   }

   public boolean isSigned() {
      return false;
   }

   /**
    * Any other Command type fails the cast. The type token is written with last flag false and the
    * identifier with true.
    */
   public void write(Command aCommand, OutputStream aOutputStream) throws IOException {
      NamedCommand query = (NamedCommand) aCommand;
      MessageIO.writeToken(getTypeName(), strings[2], false, false, aOutputStream);
      MessageIO.writeToken(query.getIdentifier(), strings[2], false, true, aOutputStream);
   }

   /**
    * hasType is true when the first token is not the type name. If readToken returns null here,
    * equalsIgnoreCase throws NullPointerException.
    */
   public Command read(Session aEventManager, InputStream aInputStream) throws IOException {
      boolean hasType = !MessageIO.readToken(aInputStream, false, strings[2])
            .equalsIgnoreCase(getTypeName());
      if (hasType) {
         return null;
      }
      // A null identifier becomes the empty string, so NamedCommand never receives null from this
      // codec.
      String identifier = MessageIO.readToken(aInputStream, true, strings[2]);
      String id = identifier != null ? identifier : "";
      return new NamedCommand(aEventManager, id);
   }

   /**
    * The extra XOR with 0x32 applies only when the input has one char.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x32;
      }

      return chars;
   }

   /**
    * Five XOR keys cycle by index mod 5 across the array, and the result is interned.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 115;
               break;
            case 1:
               factor = 121;
               break;
            case 2:
               factor = 54;
               break;
            case 3:
               factor = 22;
               break;
            default:
               factor = 50;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}
