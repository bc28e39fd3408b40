/*
 * Text codec for StringParameter commands that uses two tokens with a shared delimiter. write puts
 * the fixed name and then the parameter value. read checks the first token against the name,
 * ignoring case, returns null on a mismatch and otherwise wraps the second token. isEnabled
 * returns false unconditionally.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TypeCodecB implements Codec2 {
   private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public String getName() {
      return strings[3];
   }

   public Class getType() {
      // The command class is loaded through StringParameter and stored in its static handlerClass
      // field, so it is loaded only while that field is null.
      return StringParameter.handlerClass == null ? (StringParameter.handlerClass = StringParameter.loadClass(strings[1])) : StringParameter.handlerClass;
   }

   public String getCode() {
      return strings[2];
   }

   public boolean isEnabled() {
      return false;
   }

   public void write(Command command, OutputStream out) throws IOException {
      StringParameter cmd = (StringParameter) command;
      MessageIO.writeToken(getName(), strings[0], false, false, out);
      MessageIO.writeToken(cmd.getValue(), strings[0], false, true, out);
   }

   public Command read(Session session, InputStream in) throws IOException {
      String typeName = MessageIO.readToken(in, false, strings[0]);
      if (!typeName.equalsIgnoreCase(getName()))
         return null;

      String cmdText = MessageIO.readToken(in, true, strings[0]);
      // A missing second token becomes an empty value, so this codec never gives a StringParameter
      // a null value.
      return new StringParameter(session, cmdText != null ? cmdText : "");
   }

   static private char[] toXorChars(String in) {
      char[] out = in.toCharArray();
      if (out.length == 1)
         out[0] ^= 24;
      return out;
   }

   static private String xorDecode(char[] in) {
      String out = "";

      for (int offset = 0; offset < in.length; offset++) {
	in[offset] ^= offset % 5 == 0 ? 5 : (offset % 5 == 1) ? 113 : (offset % 5 == 2) ? 57 : (offset % 5 == 3) ? 110 : 24;
      }

      out = new String(in).intern();
      return out;
   }

}
