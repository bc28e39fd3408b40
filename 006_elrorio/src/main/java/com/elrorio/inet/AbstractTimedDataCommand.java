/*
 * Command that carries an id, a non-null payload array and an enabled flag for a session.
 * getPayloadString turns the payload bytes into text through StringTools.decode, passing
 * strings[0] as the second argument. getParametersString joins the id, that text and the flag with
 * the constant strings between them. The constant strings are produced at class initialisation by
 * toXorChars and decodeString.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractTimedDataCommand
  extends Command {

   //~ Instance Fields ************************************************************************************************************************************************

   private final long    id;
   /**
    * The array is stored as given, with no copy, and getPayload returns that same reference, so
    * changes made by a caller show in the command.
    */
   private final byte[]  payload;
   private final boolean enabled;

   //~ Constructors ***************************************************************************************************************************************************

   protected AbstractTimedDataCommand(Session associatedSession, long id, byte[] payload,
      boolean enabled) {
      super(associatedSession);
      this.id = id;
      // Only the payload is checked for null; id and enabled take any value.
      Assert.notNull(payload);
      this.payload = payload;
      this.enabled = enabled;
   }

   public long getId() {
      return id;
   }

   public byte[] getPayload() {
      return payload;
   }

   public String getPayloadString() {
      // The bytes are decoded again on each call; no decoded text is cached.
      return StringTools.decode(payload, strings[0]);
   }

   public boolean isEnabled() {
      return enabled;
   }

   public String getName() {
      return strings[5];
   }

   private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")
   )};
   public String getParametersString() {
      // The id appears twice, after strings[2] and after strings[3]. The payload text follows
      // strings[4], and the flag comes last after strings[1].
      return strings[2] + id + strings[3] + id + strings[4] + getPayloadString() +

      strings[1] + enabled;
   }
   
 private static char[] toXorChars(String s) {
   char[] chars = s.toCharArray();
   if(chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 43);
   }

   return chars;
}

 // XOR-decodes an obfuscated string constant
 private static String decodeString(char[] data) {
   char[] chars = data;

   // Same five-entry cyclic XOR over the index modulo 5 as the other decoders, with this class's
   // own key values; the result is interned.
   for(int i = 0; i < chars.length; i++) {
      char keyChar;
      switch(i % 5) {
      case 0:
         keyChar = 15;
         break;
      case 1:
         keyChar = 96;
         break;
      case 2:
         keyChar = 15;
         break;
      case 3:
         keyChar = 73;
         break;
      default:
         keyChar = 43;
      }

      chars[i] = (char)(chars[i] ^ keyChar);
   }

   return (new String(chars)).intern();
}

}
