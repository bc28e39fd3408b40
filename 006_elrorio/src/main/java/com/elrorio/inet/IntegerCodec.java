/*
 * Protocol codec with type id 2 that carries only a count. write sends a MapCommand's count as an
 * unsigned integer through LongIO, and read turns such an integer back into a MapCommand with that
 * count and a new empty HashMap; getClasses names the one command class it handles, resolved by
 * name on first call and then cached.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class IntegerCodec implements ProtocolCodecType {
   private final static String strings = 
     decodeString(decodeChars(""));
   
   public int getTypeId()
   {
      return 2;
   }

   public Class[] getClasses() {
      // A new array is built on every call, so a caller that changes it does not affect the cached
      // class.
      return new Class[]{ 
         cachedClass == null ? (cachedClass = loadClass(strings)) : 
            cachedClass
      };   
   }
     
   public void write(Command command, OutputStream sink) throws IOException
   {
      // Casts without checking, so a command of another class throws ClassCastException; only
      // getCount() reaches the stream.
      LongIO.writeUInt((
         (MapCommand)command).getCount(),sink);
   }
   
   public Command read(Session s, InputStream source) throws IOException
   {
      // The unsigned value read is narrowed to int, so a value above Integer.MAX_VALUE wraps, e.g.
      // 2147483648 becomes -2147483648.
      return new MapCommand(s,(int)LongIO.readUInt(source),
         new HashMap());
   }
   
   static Class cachedClass;
   static Class loadClass(String x0) {
      try {
         Class x1 = Class.forName(x0);
         return x1;
      }
      catch (ClassNotFoundException x1) {
         // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
         // keeps the original as its cause.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
      }
   }
   
   private static char[] decodeChars(String str)
   {
      int bias = 0x22;
      char[] chars = str.toCharArray();
      if (chars.length == 1) chars[0] ^= bias;
      return chars;
   }
   
   private static String decodeString(char[] chars)
   {
      String result;
      while (true) {
         // XORs each char with a key picked by its index modulo 5 and interns the resulting
         // string.
         for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 34 : i % 5 == 3 ? 1 : i % 5 == 2 ? 28 : i % 5 == 1 ? 6 : 31);
         result = new String(chars).intern();
         return result;
      }
   }
}
