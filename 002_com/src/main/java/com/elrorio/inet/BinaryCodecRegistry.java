/*
 * Routes commands to codec entries, keyed in one map both by entry name and by every class the
 * entry reports. write emits three byte fields from a TripleBytesCommand, then looks up an entry
 * by the third field's string form and delegates to it. read consumes the same three fields and
 * turns the third into a lookup key. It then hands off to the matching entry, or drains the rest
 * of the stream into an UnknownCommand. The type id is fixed at 50.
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

public final class BinaryCodecRegistry implements ProtocolCodecType {

   /**
    * Names and Class objects share this map, so registering a second entry with the same name or
    * class replaces the first one's mapping.
    */
   private final Map codecs = new HashMap();
   
   private static final String[] strings = {decode(toChars("")),
      decode(toChars(""))};

   public BinaryCodecRegistry() {
      super();
   }

   public BinaryCodecRegistry(BinaryCodecEntry[] entries) {
      this();
      for (int i=0; i < entries.length; i++) {
         register(entries[i]);
      }
   }

   public void register(BinaryCodecEntry entry) {
      codecs.put(entry.getName(), entry);
      Class[] cls = entry.getClasses();
      for (int i=0; i < cls.length; i++) {
         codecs.put(cls[i], entry);
      }
   }

   /**
    * Keys are removed whatever entry they currently map to, so unregistering an entry whose class
    * was later taken over by another entry also drops that other mapping.
    */
   public void unregister(BinaryCodecEntry entry) {
      codecs.remove(entry.getName());
      Class[] cls = entry.getClasses();
      for (int i=0; i < cls.length; i++) {
         codecs.remove(cls[i]);
      }      
   }

   public int getTypeId() {
      return 50;
   }

   /**
    * Only Class keys are returned and name keys are filtered out. The order follows HashMap
    * iteration and is unspecified.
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
      // The cast throws ClassCastException for any other command type.
      TripleBytesCommand block = (TripleBytesCommand) command;
      BytesCodec2.writeBytes(block.getFirst(), out);
      BytesCodec2.writeBytes(block.getSecond(), out);
      BytesCodec2.writeBytes(block.getThird(), out);

      // The three fields are already written before this lookup, so a missing entry raises the
      // IOException after bytes have reached out.
      BinaryCodecEntry entry = (BinaryCodecEntry) codecs.get(block.getThirdString());
      if (entry == null) throw new IOException(strings[0]);
      entry.write(command, out);
   }

   public Command read(Session session, InputStream in) throws IOException {
      byte[] first = BytesCodec2.readBytes(in);
      byte[] second = BytesCodec2.readBytes(in);
      byte[] third = BytesCodec2.readBytes(in);

      // The third field becomes the lookup key through StringTools.decode with a fixed second
      // argument, which pairs with getThirdString on the write side.
      BinaryCodecEntry entry = (BinaryCodecEntry) codecs.get(StringTools.decode(third, strings[1]));
      if (entry != null)
         return entry.read(session, first, second, in);
      else {
         // InputStream.available() is only an estimate, so rem holds what the stream reports as
         // ready, possibly nothing.
         byte[] rem = new byte[in.available()];
         IOTools.read(rem, in);
         return new UnknownCommand(session, first, second, third, rem);
      }
   }

   // Recovers a masked string constant.
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x54;
      }
      return chars;
   }

   /**
    * Each character is XORed with a key picked by index modulo 5; for example, index 6 maps to
    * case 1, key 30.
    */
   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 101;
               break;
            case 1:
               key = 30;
               break;
            case 2:
               key = 45;
               break;
            case 3:
               key = 34;
               break;
            default:
               key = 84;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
