/*
 * Specializes FileInfoQuery to fetch the size, permissions and modification time of path.
 * createRequest wraps an attribute selection in one of two request types, chosen by
 * useFlaggedPacket. isExpectedType accepts a reply only if its class exactly equals a class loaded
 * by name. readAttributes copies each flagged field into the inherited directory, size,
 * permissions and modified fields, and leaves unflagged fields as they were.
 */
package com.elrorio.inet;

import com.elrorio.inet.fs.FileType;
import com.elrorio.inet.session.Message;

import java.util.Date;

public class ErrorMapper
   extends FileInfoQuery
{
   protected Message createRequest()
   {
      AttributeSelection v3stat =
         new AttributeSelection();
      v3stat.includeSize();
      v3stat.includePermissions();
      v3stat.includeModifyTime();

      return useFlaggedPacket ?
         new FlaggedPacket(path, v3stat) :
         new FlaggedEntry(path, v3stat);
   }

   protected boolean isExpectedType(Message pkt)
   {
      // Exact class equality, so subclasses of the expected reply are rejected; the class is
      // loaded on first use and cached in expectedClass.
      return pkt.getClass().equals(expectedClass == null ? expectedClass = loadClass(className) : expectedClass);
   }

   protected void readAttributes(Message pkt)
   {
      // Relies on isExpectedType having passed; any other reply or attribute type throws
      // ClassCastException.
      DomainReportsPanel attrs = (DomainReportsPanel) ((AttributesReply) pkt).getAttrs();

      // Set on every call whatever the flags say, unlike the other fields.
      directory = new Boolean(attrs.getFileType() == FileType.DIRECTORY);

      if (attrs.getFlags().hasSize())
         size = new Long(attrs.getSize());

      if (attrs.getFlags().hasPermissions())
      {
         // three permission digits combined into one octal-style number
         int hundreds = attrs.getPermissions().getOwner().toDigit();
         int tens = attrs.getPermissions().getGroup().toDigit();
         int ones = attrs.getPermissions().getOthers().toDigit();
         // Owner 7, group 5, others 5 give 7*100+5*10+5 = 755, a decimal int that only reads like
         // octal notation.
         permissions = new Integer(hundreds * 100 + tens * 10 + ones);
      }

      if (attrs.getFlags().hasModifyTime())
         modified = new Date(1000L * attrs.getModifyTime());
   }

   static Class expectedClass;
   private static final String className = decodeString(decodeChars(""));

   static Class loadClass(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch (ClassNotFoundException e)
      {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   private static char[] decodeChars(String str)
   {
      char[] carr = str.toCharArray();

      if (carr.length == 1) {
         carr[0] = ((char) (carr[0] ^ 92));
      }

      return carr;
   }

   private static String decodeString(char[] carr)
   {
      for (int i = 0, max = carr.length; i < max; i++)
      {
         int mask;

         switch (i % 5)
         {
         case 0: mask = 17; break;
         case 1: mask = 75; break;
         case 2: mask = 9; break;
         case 3: mask = 7; break;
         default: mask = 92; break;
         }

         carr[i] = ((char) (carr[i] ^ mask));
      }

      return new String(carr).intern();
   }
}
