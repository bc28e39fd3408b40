/*
 * Holds the metadata of one listed path, with name and type passed to ArgChecks.produce while
 * owner, group and permissions are stored as given. Helper predicates read the type and the owner
 * permission bits, and NaturalComparator orders entries with directory() ones first, then by name.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.file.PosixFilePermissions;
import com.elrorio.util.file.UnixFileType;

import java.util.Comparator;

public class PathInfo
{
   public final String name;
   public final UnixFileType type;
   public final PosixFilePermissions permissions;
   public final String owner;
   public final String group;
   public final long size;
   public final long modificationTime;
   public final long accessTime;

   /**
    * Parameter order differs from field order: size comes before owner and group, and accessTime
    * before modificationTime, so callers must follow this signature rather than the fields.
    */
   public PathInfo(String name, UnixFileType type, long size, String owner, String group, PosixFilePermissions permissions, long accessTime, long modificationTime)
   {
      ArgChecks.produce((Object) name);
      this.name = name;
      ArgChecks.produce(type);
      this.type = type;
      this.size = size;
      this.owner = owner;
      this.group = group;
      this.permissions = permissions;
      this.accessTime = accessTime;
      this.modificationTime = modificationTime;
   }

   public boolean directory()
   {
      // A symbolic link also counts as a directory here, without its target being examined, and
      // the comparator below relies on this.
      return (this.type == UnixFileType.DIRECTORY) || (this.type == UnixFileType.SYMBOLIC_LINK);
   }

   public boolean link()
   {
      return this.type == UnixFileType.SYMBOLIC_LINK;
   }

   public boolean readable()
   {
      // Only the owner read bit is checked; a null permissions object yields false rather than an
      // exception.
      return (this.permissions != null) && (this.permissions.ownerCanRead);
   }

   public boolean writable()
   {
      return (this.permissions != null) && (this.permissions.ownerCanWrite);
   }

   @Override
   public String toString()
   {
      return messages[0] + this.name + '\'' + messages[4] + this.type + messages[5] + this.size + messages[6] + this.owner + '\'' + messages[7] + this.group + '\'' + messages[1] + this.permissions + messages[3] + this.accessTime + messages[2] + this.modificationTime + '}';
   }

   private static final String[] messages;

   static
   {
      String[] array = new String[8];
      int index = 0;
      String encoded = "";
      int length = encoded.length();
      char delimiter = (char) 16;
      int key = 91;
      boolean lastBlock = false;
      // Decodes two blocks into one array. The first uses key 91 and a first part length of 16;
      // when it runs out, the loop resets offset and switches to the second block with key 47 and
      // first length 9, and lastBlock stops the loop after that.
      for (int offset = -1; ; ) {
         offset++;
         String part = encoded.substring(offset, Math.min(offset + delimiter, encoded.length()));
         char[] chars = part.toCharArray();
         int limit = chars.length;
         for (int i = 0; i < limit; i++) {
            chars[i] = ((char) (chars[i] ^ key ^ "\122\130\172\007\144\120\027".charAt(i % 7)));
         }
         String decoded = (new String(chars)).intern();
         array[(index++)] = decoded;
         if ((offset += delimiter) < length) {
            delimiter = (char) encoded.charAt(offset);
            continue;
         }
         if (lastBlock) {
            break;
         }
         // the remaining parts come from a second block decoded with another key
         encoded = "";
         length = "".length();
         delimiter = (char) '\t';
         key = 47;
         offset = -1;
         lastBlock = true;
      }
      messages = array;
   }

   public static class NaturalComparator
      implements Comparator<PathInfo>
   {
      @Override
      public int compare(PathInfo o1, PathInfo o2)
      {
         // For example, a directory named b sorts before a file named a (result -1). Between two
         // files, String.compareTo is case-sensitive, so B (66) comes before a (97).
         return o1.directory() != o2.directory() ? o1.directory() ? -1 : 1 : o1.name.compareTo(o2.name);
      }
   }
}
