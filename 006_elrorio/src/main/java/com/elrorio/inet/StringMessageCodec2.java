/*
 * Codec for StringValueRequest that is enabled. write emits the codec name and then the request's
 * value as the final token. read checks the name first, ignoring case, and returns null on a
 * mismatch. Otherwise it builds a request from the value token, using an empty string when that
 * token is null. getType caches the request class in StringValueRequest's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec2
   implements Codec2 {

   private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")
   )};
   public String getName() {
      return strings[3];
   }

   public Class getType() {
      // The result is cached in StringValueRequest.cachedClass, which other users of that class
      // share.
      return StringValueRequest.cachedClass == null ? (StringValueRequest.cachedClass = StringValueRequest.loadClass(strings[0])) : StringValueRequest.cachedClass;
   }

   public String getCode() {
      return strings[2];
   }

   public boolean isEnabled() {
      return true;
   }

   public void write(Command command, OutputStream out)
   throws IOException {
      // A command of another type causes a ClassCastException here.
      StringValueRequest request = (StringValueRequest)command;
      MessageIO.writeToken(getName(), strings[1], false, false, out);
      // The value is the last token, so it is the one written with the final flag set to true.
      MessageIO.writeToken(request.getValue(), strings[1], false, true, out);
   }

   public Command read(Session associatedSession, InputStream in)
   throws IOException {
      String nameField = MessageIO.readToken(in, false, strings[1]);
      if ( !nameField.equalsIgnoreCase(getName())) {
         return null;
      }

      String value = MessageIO.readToken(in, true, strings[1]);
      // readToken can return null, so an empty string is passed in its place and the request is
      // never built with null from this path.
      return new StringValueRequest(associatedSession, value != null ? value : "");
   }
   
 private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 45);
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
            keyChar = 13;
            break;
         case 1:
            keyChar = 20;
            break;
         case 2:
            keyChar = 115;
            break;
         case 3:
            keyChar = 114;
            break;
         default:
            keyChar = 45;
         }

         chars[i] = (char)(chars[i] ^ keyChar);
      }

      return (new String(chars)).intern();
   }

 }
