package com.elrorio.inet;

import com.elrorio.inet.scp.protocol.marshaling.CodecBase;

import com.elrorio.util.event.Event;

public final class NullCodec extends CodecBase {

   public static final String codecName = decodeString(toKeyChars(""));

   /**
    * Creates a new instance of null cipher
    */
   public NullCodec() {
      super(codecName);
   }

   /**
    * Returns the given array unchanged.
    *
    * @param from The byte[] to be transformed.
    * @return The same byte[] as {@code from}
    */
    public byte[] transform(byte[] from) {
       return from;
    }

    /**
    * Returns a copy of the given range of the source byte[]
    */
    public byte[] transformRange(byte[] from, int offset, int size) {
       boolean backup = debug;

       byte[] to = new byte[size];
       System.arraycopy(from, offset, to, 0, to.length);

       if (Event.debugEnabled){
          debug = !backup;
       }
       return to;
    }
    
   // Decodes an obfuscated string constant.
   private static char[] toKeyChars(String key)
   {
      char[] chars = key.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char) (chars[0] ^ 72);
      }
      return chars;
   }
   
   private static String decodeString(char[] chars)
   {
      char[] decodKey = chars;
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         switch (i % 5)
         {
            case 0:
               decodKey[i] = (char) (decodKey[i] ^ 37);
               break;
            case 1:
               decodKey[i] = (char) (decodKey[i] ^ 112);
               break;
            case 2:
               decodKey[i] = (char) (decodKey[i] ^ 95);
               break;
            case 3:
               decodKey[i] = (char) (decodKey[i] ^ 125);
               break;
            default:
               decodKey[i] = (char) (decodKey[i] ^ 72);
         }
      }
      return new String(decodKey).intern();
   }
}
