/*
 * Codec for TimeoutEvent. write emits two tokens, the codec name and then the timeout as decimal
 * text, and read expects them back in the same order. read returns null when the first token is
 * not the name, so nothing further is read. getType resolves the event class by name and caches it
 * in TimeoutEvent's static field. isEnabled returns false in every case.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongMessageCodec
   implements Codec2 {

   private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")
   )};
   public String getName() {
      return strings[3];
   }

   public Class getType() {
      // The cache is TimeoutEvent.cachedClass, a static field of that class, so the first load
      // here or elsewhere fills it for everyone.
      return TimeoutEvent.cachedClass == null ? (TimeoutEvent.cachedClass = TimeoutEvent.loadClass(strings[2])) : TimeoutEvent.cachedClass;
   }

   public String getCode() {
      return strings[1];
   }

   public boolean isEnabled() {
      return false;
   }

   public void write(Command command, OutputStream out)
   throws IOException {
      TimeoutEvent timeout = (TimeoutEvent)command;
      // Both tokens pass strings[0] as the separator argument. The last boolean is false for the
      // name token and true for the timeout token, which ends the message.
      MessageIO.writeToken(getName(), strings[0], false, false, out);
      // The cast above throws ClassCastException if a command other than a TimeoutEvent is passed
      // in.
      MessageIO.writeToken(Long.toString(timeout.getTimeout()), strings[0], false, true, out);
   }

   public Command read(Session associatedSession, InputStream in)
   throws IOException {
      String nameField = MessageIO.readToken(in, false, strings[0]);
      // The name is compared ignoring case, so a differently cased name still matches.
      if ( !nameField.equalsIgnoreCase(getName())) {
         return null;
      }

      // Long.parseLong throws NumberFormatException for text that is not numeric, is null or lies
      // outside the long range; this is not caught here.
      long timeout = Long.parseLong(MessageIO.readToken(in, true, strings[0]));
      return new TimeoutEvent(associatedSession, timeout);
   }

   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 117);
      }

      return chars;
   }

   // XOR-decodes an obfuscated string constant
   private static String decodeString(char[] data) {
      char[] chars = data;

      // Cyclic XOR keyed by the index modulo 5; the result is interned.
      for(int i = 0; i < chars.length; i++) {
         char keyChar;
         switch(i % 5) {
         case 0:
            keyChar = 21;
            break;
         case 1:
            keyChar = 81;
            break;
         case 2:
            keyChar = 88;
            break;
         case 3:
            keyChar = 89;
            break;
         default:
            keyChar = 117;
         }

         chars[i] = (char)(chars[i] ^ keyChar);
      }

      return (new String(chars)).intern();
   }

}
