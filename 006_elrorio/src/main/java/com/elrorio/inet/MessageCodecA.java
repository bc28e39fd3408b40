/*
 * Encodes and decodes commands registered under type id 105. write puts the command id as an
 * unsigned int, followed by the command's parameters. read takes the same two parts in the same
 * order and builds a ParameterizedCommand2 bound to the session, so both sides must keep this
 * field order.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodecA implements ProtocolCodecType {
   private static final String className = xorDecode(toXorChars(""));

   static Class cachedClass;

   public int getTypeId() {
      return 105;
   }

   public Class[] getClasses() {
      return new Class[] {
         cachedClass == null ? (cachedClass = forName(className)) : cachedClass
      };
   }

   public void write(Command command, OutputStream out) throws IOException {
      // The cast throws ClassCastException for any other command type, so only
      // ParameterizedCommand2 instances may reach this codec.
      ParameterizedCommand2 cmd = (ParameterizedCommand2) command;
      UnsignedInt.writeUInt(cmd.getId(), out);
      cmd.getParameters().writeTo(out);
   }

   public Command read(Session session, InputStream in) throws IOException {
      long cmdCode = UnsignedInt.readUInt(in);
      FileAttributes2 fa = FileAttributes2.readFrom(in);
      return new ParameterizedCommand2(session, cmdCode, fa);
   }

   static Class forName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }


   static private char[] toXorChars(String in) {
      char[] out = in.toCharArray();
      if (out.length == 1)
         out[0] ^= 47;
      return out;
   }

   static private String xorDecode(char[] in) {
      String out = "";

      for (int offset = 0; offset < in.length; offset++) {
	// The XOR key depends only on the offset modulo 5.
	in[offset] ^= offset % 5 == 0 ? 81 : (offset % 5 == 1) ? 99 : (offset % 5 == 2) ? 109 : (offset % 5 == 3) ? 81 : 47;
      }

      out = new String(in).intern();
      return out;
   }

}
