/*
 * Serializes and deserializes one command kind under type id 4. write casts the command to
 * NoopEvent and emits a boolean flag followed by two framed byte arrays. read consumes the same
 * three fields in the same order and rebuilds a NoopEvent bound to the given session. getClasses
 * reports the handled class, loaded by name on its first call and cached in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayPacketCodec
   implements ProtocolCodecType {
   public int getTypeId()
   {
      return 4;
   }

   public void write(Command message, OutputStream out) throws IOException
   {
      // Passing any other command type throws ClassCastException here.
      NoopEvent packet = (NoopEvent)message;
      BooleanWrapper.writeBoolean(packet.isEnabled(), out);
      BytesCodec2.writeData(packet.getFirstData(), out);
      BytesCodec2.writeData(packet.getSecondData(), out);
   }

   public Command read(Session session, InputStream in) throws IOException
   {
      // Field order must mirror write (flag, first block, second block); changing it on one side
      // only breaks every exchange between the two.
      boolean replyRequested = BooleanWrapper.readBoolean(in);
      byte[] type = BytesCodec2.readData(in);
      byte[] data = BytesCodec2.readData(in);
      return new NoopEvent(session, replyRequested, type, data);
   }

   private static final String className = decode(decode(""));
   static Class packetClass;

   static Class loadClass(String name)
   {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // A missing class surfaces as NoClassDefFoundError with the original
         // ClassNotFoundException as its cause.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * First pass: a one-character input is XORed with 26, and longer inputs come back unchanged.
    */
   private static char[] decode(String str)
   {
      char[] carr = str.toCharArray();

      if (carr.length == 1) {
         carr[0] = ((char) (carr[0] ^ 26));
      }

      return carr;
   }

   /**
    * XORs each character in place with a mask picked by index modulo 5 (78, 3, 88, 56, 26), then
    * interns the resulting String.
    */
   private static String decode(char[] carr)
   {
      for (int i = 0, max = carr.length; i < max; i++)
      {
         int mask;

         switch (i % 5)
         {
         case 0: mask = 78; break;
         case 1: mask = 3; break;
         case 2: mask = 88; break;
         case 3: mask = 56; break;
         default: mask = 26; break;
         }

         carr[i] = ((char) (carr[i] ^ mask));
      }

      return new String(carr).intern();
   }

   public Class[] getClasses()
   {
      // Lazy initialization without synchronization, so concurrent first calls may each run
      // loadClass.
      return new Class[] {
         packetClass == null ? packetClass = loadClass(className) : packetClass
      };
   }
}
