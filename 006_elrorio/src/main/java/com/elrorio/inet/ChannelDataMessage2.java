/*
 * Carries a typed block of data addressed to one channel as message type 95. writeTo emits the
 * common header through the superclass, then the recipient channel and data type code as strictly
 * checked unsigned ints, then the data as a length-prefixed byte array. readFrom reads only those
 * three fields, in the same order, so the stream must already be past the header. Channel visitors
 * receive the recipient channel together with the message, while connection visitors receive only
 * the message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelDataMessage2
   extends AbstractMessage {
   public static final int typeCode2 = 95;
   public static final int version = 1;
   private final long recipientChannel;
   private final long dataTypeCode;
   /**
    * Kept by reference with no copy, so later changes to the caller's array show up in getData and
    * writeTo.
    */
   private final byte[] data;

   public ChannelDataMessage2(long recipientChannel, long dataTypeCode, byte[] data)
   {
      super(typeCode2);
      this.recipientChannel = recipientChannel;
      this.dataTypeCode = dataTypeCode;
      this.data = data;
   }

   public void writeTo(OutputStream os) throws IOException
   {
      super.writeTo(os);
      UnsignedInt.writeUIntStrict(recipientChannel, os);
      UnsignedInt.writeUIntStrict(dataTypeCode, os);
      BytesCodec2.writeBytes(data, os);
   }

   public long getRecipientChannel()
   {
      return recipientChannel;
   }

   public long getDataTypeCode()
   {
      return dataTypeCode;
   }

   public byte[] getData()
   {
      return data;
   }

   public void accept(ChannelVisitor visitor)
   {
      Assert.notNull(visitor);
      visitor.visit(recipientChannel, this);
   }

   public void accept(ConnectionVisitor session)
   {
      Assert.notNull(session);
      session.visit(this);
   }

   /**
    * Builds the text from three constant labels around the channel and type code; the payload
    * bytes are left out.
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append(labels[1]);
      buffer.append(new StringBuffer().append(labels[0]).append(recipientChannel).toString());
      buffer.append(new StringBuffer().append(labels[2]).append(dataTypeCode).toString());
      return buffer.toString();
   }

   /**
    * Static counterpart of writeTo that reads no header, so the caller must consume it first.
    */
   public static ChannelDataMessage2 readFrom(InputStream is) throws IOException
   {
      Assert.notNull(is);
      long recipientChannel = UnsignedInt.readUIntStrict(is);
      long dataTypeCode = UnsignedInt.readUIntStrict(is);
      byte[] data = BytesCodec2.readBytes(is);
      return new ChannelDataMessage2(recipientChannel, dataTypeCode, data);
   }

   private static final String labels[] = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
   };

   /**
    * One-character input is XORed with 78 before the main pass; other inputs pass through
    * unchanged.
    */
   private static char[] toXorChars(String str)
   {
      char[] carr = str.toCharArray();

      if (carr.length == 1) {
         carr[0] = ((char) (carr[0] ^ 78));
      }

      return carr;
   }

   /**
    * XORs each character in place with a five-entry mask cycle by index (45, 9, 30, 89, 78), then
    * interns the result.
    */
   private static String xorDecode(char[] carr)
   {
      for (int i = 0, max = carr.length; i < max; i++)
      {
         int mask;

         switch (i % 5)
         {
         case 0: mask = 45; break;
         case 1: mask = 9; break;
         case 2: mask = 30; break;
         case 3: mask = 89; break;
         default: mask = 78; break;
         }

         carr[i] = ((char) (carr[i] ^ mask));
      }

      return new String(carr).intern();
   }
}
