/*
 * Text codec that writes a command as two tokens with the same delimiter string: first its fixed
 * name, then the command text. It reads them back in that order into a TextCommand2. read returns
 * null when the first token does not match the name, ignoring case, to show that the input is not
 * for this codec. isEnabled returns true unconditionally.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TypeCodecA implements Codec2 {
   private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public String getName() {
      return strings[2];
   }

   public Class getType() {
      // The command class is stored in a static field on TextCommand2 and is loaded only while
      // that field is null.
      return TextCommand2.handlerClass == null ? (TextCommand2.handlerClass = TextCommand2.loadClass(strings[3])) : TextCommand2.handlerClass;
   }

   public String getCode() {
      return strings[1];
   }

   public boolean isEnabled() {
      return true;
   }

   public void write(Command command, OutputStream out) throws IOException {
      TextCommand2 cmd = (TextCommand2) command;
      MessageIO.writeToken(getName(), strings[0], false, false, out);
      // The two calls differ only in the last flag, which is true for the command text token.
      MessageIO.writeToken(cmd.getText(), strings[0], false, true, out);
   }

   public Command read(Session session, InputStream in) throws IOException {
      String typeName = MessageIO.readToken(in, false, strings[0]);
      if (!typeName.equalsIgnoreCase(getName()))
         return null;

      String cmdText = MessageIO.readToken(in, true, strings[0]);
      return new TextCommand2(session, cmdText);
   }

   static private char[] toXorChars(String in) {
      char[] out = in.toCharArray();
      if (out.length == 1)
         out[0] ^= 34;
      return out;
   }

   static private String xorDecode(char[] in) {
      String out = "";

      for (int offset = 0; offset < in.length; offset++) {
	in[offset] ^= offset % 5 == 0 ? 119 : (offset % 5 == 1) ? 92 : (offset % 5 == 2) ? 6 : (offset % 5 == 3) ? 32 : 34;
      }

      out = new String(in).intern();
      return out;
   }

}
