/*
 * Routes data-block commands to codec entries, keyed in one map both by entry name and by each
 * class the entry reports. write emits the block's data bytes followed by three unsigned ints
 * (position, offset, length), then delegates to the entry found from the data's string form. read
 * consumes the same four fields and looks up an entry from the decoded data. It then delegates to
 * that entry, or wraps the remaining stream bytes in a HexDataCommand. The type id is fixed at 90.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CodecRegistry implements ProtocolCodecType {

   /**
    * Names and Class objects share this map, so a later entry with the same name or class silently
    * takes over that key.
    */
   private final Map codecs = new HashMap();
   
   private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

   public CodecRegistry() {
      super();
   }

   public CodecRegistry(CodecEntry[] entries) {
      this();
      for (int i=0; i < entries.length; i++) {
         register(entries[i]);
      }
   }

   public void register(CodecEntry entry) {
      codecs.put(entry.getName(), entry);
      Class[] cls = entry.getClasses();
      for (int i=0; i < cls.length; i++) {
         codecs.put(cls[i], entry);
      }
   }

   /**
    * Removes keys regardless of which entry they now map to, including keys later re-registered by
    * another entry.
    */
   public void unregister(CodecEntry entry) {
      codecs.remove(entry.getName());
      Class[] cls = entry.getClasses();
      for (int i=0; i < cls.length; i++) {
         codecs.remove(cls[i]);
      }      
   }

   public int getTypeId() {
      return 90;
   }

   /**
    * Returns only Class keys, in unspecified HashMap order.
    */
   public Class[] getClasses() {
      Collection keys = codecs.keySet();
      List list = new ArrayList();

      for (Iterator i=keys.iterator(); i.hasNext(); ) {
         Object key = i.next();
         if (key instanceof Class) list.add(key);
      }
      return (Class[]) list.toArray(new Class[list.size()]);
   }

   public void write(Command command, OutputStream out) throws IOException {
      // Any command that is not an AbstractDataBlock causes a ClassCastException.
      AbstractDataBlock block = (AbstractDataBlock) command;
      BytesCodec2.writeBytes(block.getData(), out);
      UnsignedInt.writeUInt(block.getPosition(), out);
      UnsignedInt.writeUInt(block.getOffset(), out);
      UnsignedInt.writeUInt(block.getLength(), out);

      // The lookup happens after all four fields are written, so a missing entry throws
      // IOException with partial output already sent.
      CodecEntry entry = (CodecEntry) codecs.get(block.getDataString());
      if (entry == null) throw new IOException(strings[0]);
      entry.write(command, out);
   }

   public Command read(Session session, InputStream in) throws IOException {
      byte[] data = BytesCodec2.readBytes(in);
      // The three values are read as unsigned 32-bit ints widened to long, in the same order write
      // emits them.
      long position = UnsignedInt.readUInt(in);
      long offset = UnsignedInt.readUInt(in);
      long length = UnsignedInt.readUInt(in);

      // The data bytes become the lookup key through StringTools.decode with a fixed second
      // argument, matching getDataString on the write side.
      CodecEntry entry = (CodecEntry) codecs.get(StringTools.decode(data, strings[1]));
      if (entry != null)
         return entry.read(session, position, offset, length, in);
      else {
         // available() is an estimate, so rem holds only the bytes the stream reports as ready,
         // possibly none.
         byte[] rem = new byte[in.available()];
         IOTools.read(rem, in);
         return new HexDataCommand(session, data, position, offset, length, rem);
      }
   }

   // Recovers a masked string constant.
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x19;
      }
      return chars;
   }

   /**
    * Each character is XORed with a key picked by index modulo 5; for example, index 8 gives case
    * 3, key 125.
    */
   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 66;
               break;
            case 1:
               key = 54;
               break;
            case 2:
               key = 12;
               break;
            case 3:
               key = 125;
               break;
            default:
               key = 25;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
