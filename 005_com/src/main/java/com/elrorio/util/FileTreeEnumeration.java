package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

/**
 * Enumerates the files of a directory tree whose names match a pattern.
 * Whether directories are returned and descended into is set by the
 * constructor flags.
 */
public class FileTreeEnumeration implements Enumeration {

   public static final boolean
      DEBUG = false;

   /** Maximum nesting depth */
   public static final int
      MAX_DEPTH = 100;

   public static final int
      MAX_ENTRIES = 1000;

   String
      canonicalPath = null;

   String
      currentPath = null;

   int
      depth,
      childIndexes[];

   boolean
      includeDirectories,
      includeFiles,
      matchPath;

   String
      pattern;

   /** Is there a file to be returned by the next call to <code>nextElement</code>? */
   boolean
      hasNextFile;

   /** The next file to be returned by <code>nextElement</code> */
   File
      nextFile;

   /** Must the enumeration advance before the next element is read? */
   boolean
      advanceNeeded;

   /** Listing of the current directory */
   String
      entries[];

   private static final String[] messages;

   static {
      String[] decoded = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '>';
      int offset = -1;
      while (true) {
         offset++;
         char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
         for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 16;
                  break;
               case 1:
                  mask = 72;
                  break;
               case 2:
                  mask = 23;
                  break;
               case 3:
                  mask = 60;
                  break;
               case 4:
                  mask = 112;
                  break;
               case 5:
                  mask = 95;
                  break;
               default:
                  mask = 114;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (82 ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         if ((offset += chunkLength) < packedLength) {
            chunkLength = packed.charAt(offset);
         } else {
            break;
         }
      }
      messages = decoded;
   }

   /**
    * Creates a new FileTreeEnumeration.
    *
    * @param     root   Root directory of the file tree walk.
    * @param     pattern Pattern to match against the pathname of
    *                  each file in the tree.
    *
    * @param     includeDirectories Descend into subdirectories?
    * @param     includeFiles Return directories as elements?
    * @param     matchPath Match the pattern to the complete path
    *                   of each file, or only to its name?
    */
   public FileTreeEnumeration(String root, String pattern,
                              boolean includeDirectories,
                              boolean includeFiles,
                              boolean matchPath) {

      childIndexes = new int[MAX_DEPTH];
      depth = 0;
      hasNextFile = false;
      nextFile = null;
      advanceNeeded = true;
      entries = null;

      File rootDir = new File(root);

      try {
         canonicalPath = rootDir.getCanonicalPath();
      }
      catch (Exception e) {
         System.err.println(messages[0]);
         canonicalPath = rootDir.getAbsolutePath();
      }
      currentPath = canonicalPath;
      for (int i = 0; i < MAX_DEPTH; i++) {
         childIndexes[i] = 0;
      }
      this.pattern = pattern;
      this.includeDirectories = includeDirectories;
      this.includeFiles = includeFiles;
      this.matchPath = matchPath;
      entries = new File(canonicalPath).list();
   }

   /**
    * Returns the next element in the enumeration.
    *
    * @return     the next element in this enumeration.
    */
   public Object nextElement() {

      if (advanceNeeded) {
         advance();
      }
      advanceNeeded = true;
      return nextFile;
   }

   /**
    * Tests if this enumeration contains more elements.
    *
    * @return     <code>true</code> if and only if this enumeration object
    *             contains at least one more element to provide;
    *             <code>false</code> otherwise.
    */
   public boolean hasMoreElements() {

      if (advanceNeeded) {
         advance();
      }
      return hasNextFile;
   }

   /**
    * Set the next file.
    */
   private void advance() {

      while (depth != -1) {
         if (!advanceNeeded) {
            return;
         }
         // climb back up while the current directory is exhausted
         while (childIndexes[depth] == entries.length) {
            depth--;
            if (depth < 0) {
               nextFile = null;
               hasNextFile = false;
               advanceNeeded = false;
               return;
            }
            if (currentPath.endsWith(File.separator)) {
               currentPath = currentPath.substring(0, currentPath.length()
                                                   - File.separator.length());
            }
            currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
            entries = new File(currentPath).list();
         }
         File child = new File(currentPath + File.separator
                               + entries[childIndexes[depth]]);

         if (child.isDirectory()) {
            if (!includeDirectories && !includeFiles) {
               childIndexes[depth]++;
               continue;
            }
            if (includeDirectories && !includeFiles) {

               // descend without returning the directory
               try {
                  currentPath = child.getCanonicalPath();
               }
               catch (Exception e) {
                  System.err.println(messages[1]);
                  currentPath = child.getAbsolutePath();
               }
               childIndexes[depth]++;
               depth++;
               childIndexes[depth] = 0;
               entries = new File(currentPath).list();
               continue;
            }
            if (!includeDirectories) {

               // return the directory without descending
               childIndexes[depth]++;
               nextFile = child;
               advanceNeeded = false;
               hasNextFile = true;
               return;
            }

            // return the directory and descend into it
            try {
               currentPath = child.getCanonicalPath();
            }
            catch (Exception e) {
               currentPath = child.getAbsolutePath();
            }
            childIndexes[depth]++;
            nextFile = child;
            advanceNeeded = false;
            hasNextFile = true;
            depth++;
            childIndexes[depth] = 0;
            entries = new File(currentPath).list();
            return;
         }

         boolean matches = (matchPath) ? matches(pattern, child.getPath())
            : matches(pattern, child.getName());

         childIndexes[depth]++;
         if (matches) {
            nextFile = child;
            advanceNeeded = false;
            hasNextFile = true;
            return;
         }
      }
      nextFile = null;
      hasNextFile = false;
      advanceNeeded = false;
   }

   /**
    * This method tests to see if <code>String</code> <code>src</code> matches
    * <code>String</code> <code>pattern</code>. Pattern components are literals, '<code>?</code>'
    * (match exactly one character), '<code>*</code>' (match zero or more characters),
    * or '|' (match any element between each '|').
    *
    * @param     pattern String to match against.
    * @param     src Target String.
    */
   public boolean matches(String pattern, String src) {
      int
         s = 0,
         p;

      while (true) {
         p = 0;
out:     while (true) {
            boolean srcEnd = p >= src.length();
            boolean patternEnd = s >= pattern.length() || pattern.charAt(s) == '|';
            if (srcEnd && patternEnd) {
               return true; // end state, must be match (assuming valid pattern)
            }
            if (srcEnd || patternEnd) {
               break out;
            }
            if (pattern.charAt(s) == '?') {
               s++;
               p++;
               continue out;
            }
            if (pattern.charAt(s) == '*') {
               s++;
               // try the rest of the pattern against each suffix of src, shortest suffix first
               for (int test = src.length(); test >= p; test--) {
                  if (matches(pattern.substring(s), src.substring(test))) {
                     return true;
                  }
               }
               break out;
            }
            if (pattern.charAt(s) != src.charAt(p)) {
               break out;
            }
            s++;
            p++;
         } // endwhile pattern parse

         // no match so far, so go on to the next alternative after '|'
         s = pattern.indexOf('|', s);
         if (s == -1) {
            return false;
         }
         s++;
      } // endwhile
   }
}
