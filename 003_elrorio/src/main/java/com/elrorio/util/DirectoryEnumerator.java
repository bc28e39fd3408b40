/*
 * Walks a directory tree depth-first from a root path and hands out File objects through the
 * Enumeration interface, picking files by a glob pattern and directories by two flags.
 * hasMoreElements and nextElement both call the private advance step. That step keeps the walk's
 * state in fields: the current directory path, its entry listing, the depth, and a per-depth index
 * of the next entry to examine. A prepared result stays buffered until nextElement consumes it, so
 * hasMoreElements may be called any number of times before each nextElement. Once the walk is
 * exhausted, nextElement returns null rather than throwing.
 */
package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

public class DirectoryEnumerator implements Enumeration {

  /**
   * When true, the constructor and advance print the walk's settings and progress to standard
   * output.
   */
  static boolean debug = false;
  /** Maximum depth of directories that will be traversed. */
  public static int maxDepth = 100;
  public static int maxFiles = 1000;

  /**
   * Canonical form of the root argument, or its absolute form if canonicalisation throws.
   */
  String rootPath = null;
  /**
   * Directory whose listing is held in entries; advance adds one name to it on descent and trims
   * its last name on ascent.
   */
  String currentPath = null;
  /**
   * Level of currentPath below the root, with 0 for the root itself; it drops to -1 once the
   * root's entries are all used, which ends the walk.
   */
  int depth = 0;
  /**
   * counts[d] is the index, in the listing at level d, of the next entry to examine; the array is
   * sized from maxDepth when the instance is created, so descent must stay below that many levels.
   */
  int[] counts = new int[maxDepth];
  /**
   * Together with includeFiles, picks one of four treatments for directory entries in advance;
   * neither flag is consulted for plain files, which are always pattern-matched.
   */
  boolean includeDirectories;
  boolean includeFiles;
  /**
   * When true the pattern is matched against the entry's whole path string, otherwise against its
   * name only.
   */
  boolean matchFullPath;
  /**
   * Glob in the syntax matchesPattern accepts; applied only to entries that are not directories.
   */
  String pattern;
  /**
   * Whether current holds an element; false after the walk ends.
   */
  boolean hasResult = false;
  File current = null;
  /**
   * True when no prepared result is waiting, so the next hasMoreElements or nextElement must call
   * advance first; advance clears it when it stores a result or reaches the end.
   */
  boolean advancePending = true;
  /**
   * Names returned by File.list for currentPath; replaced on each descent and ascent.
   */
  String[] entries = null;

  /**
   * Diagnostic text selected by index: entry 0 goes to standard error when a canonical path cannot
   * be obtained, and the rest appear only in debug output.
   */
  private static final String[] messages;

  static {
    // Each of the fourteen entries is built the same way: its characters are XORed in place with a
    // key picked by position modulo 5, then the string is interned.
    String[] table = new String[14];
    char[] chars0 = "".toCharArray();

    for (int __i0 = 0, __l0 = chars0.length; __i0 < __l0; __i0++) {
      char[] __data0 = chars0;
      int __index0 = __i0;
      char __ch0 = __data0[__index0];
      int __key0;
      switch (__i0 % 5) {
      case 0:
          __key0 = 115;
          break;
      case 1:
          __key0 = 16;
          break;
      case 2:
          __key0 = 47;
          break;
      case 3:
          __key0 = 70;
          break;
      default:
          __key0 = 55;
      }
      __data0[__index0] = (char) (__ch0 ^ __key0);
    }

    table[0] = new String(chars0).intern();

    char[] chars1 = "".toCharArray();

    for (int __i1 = 0, __l1 = chars1.length; __i1 < __l1; __i1++) {
      char[] __data1 = chars1;
      int __index1 = __i1;
      char __ch1 = __data1[__index1];
      int __key1;
      switch (__i1 % 5) {
      case 0:
          __key1 = 115;
          break;
      case 1:
          __key1 = 16;
          break;
      case 2:
          __key1 = 47;
          break;
      case 3:
          __key1 = 70;
          break;
      default:
          __key1 = 55;
      }
      __data1[__index1] = (char) (__ch1 ^ __key1);
    }

    table[1] = new String(chars1).intern();

    char[] chars2 = "".toCharArray();

    for (int __i2 = 0, __l2 = chars2.length; __i2 < __l2; __i2++) {
      char[] __data2 = chars2;
      int __index2 = __i2;
      char __ch2 = __data2[__index2];
      int __key2;
      switch (__i2 % 5) {
      case 0:
          __key2 = 115;
          break;
      case 1:
          __key2 = 16;
          break;
      case 2:
          __key2 = 47;
          break;
      case 3:
          __key2 = 70;
          break;
      default:
          __key2 = 55;
      }
      __data2[__index2] = (char) (__ch2 ^ __key2);
    }

    table[2] = new String(chars2).intern();

    char[] chars3 = "".toCharArray();

    for (int __i3 = 0, __l3 = chars3.length; __i3 < __l3; __i3++) {
      char[] __data3 = chars3;
      int __index3 = __i3;
      char __ch3 = __data3[__index3];
      int __key3;
      switch (__i3 % 5) {
      case 0:
          __key3 = 115;
          break;
      case 1:
          __key3 = 16;
          break;
      case 2:
          __key3 = 47;
          break;
      case 3:
          __key3 = 70;
          break;
      default:
          __key3 = 55;
      }
      __data3[__index3] = (char) (__ch3 ^ __key3);
    }

    table[3] = new String(chars3).intern();

    char[] chars4 = "".toCharArray();

    for (int __i4 = 0, __l4 = chars4.length; __i4 < __l4; __i4++) {
      char[] __data4 = chars4;
      int __index4 = __i4;
      char __ch4 = __data4[__index4];
      int __key4;
      switch (__i4 % 5) {
      case 0:
          __key4 = 115;
          break;
      case 1:
          __key4 = 16;
          break;
      case 2:
          __key4 = 47;
          break;
      case 3:
          __key4 = 70;
          break;
      default:
          __key4 = 55;
      }
      __data4[__index4] = (char) (__ch4 ^ __key4);
    }

    table[4] = new String(chars4).intern();

    char[] chars5 = "".toCharArray();

    for (int __i5 = 0, __l5 = chars5.length; __i5 < __l5; __i5++) {
      char[] __data5 = chars5;
      int __index5 = __i5;
      char __ch5 = __data5[__index5];
      int __key5;
      switch (__i5 % 5) {
      case 0:
          __key5 = 115;
          break;
      case 1:
          __key5 = 16;
          break;
      case 2:
          __key5 = 47;
          break;
      case 3:
          __key5 = 70;
          break;
      default:
          __key5 = 55;
      }
      __data5[__index5] = (char) (__ch5 ^ __key5);
    }

    table[5] = new String(chars5).intern();

    char[] chars6 = "".toCharArray();

    for (int __i6 = 0, __l6 = chars6.length; __i6 < __l6; __i6++) {
      char[] __data6 = chars6;
      int __index6 = __i6;
      char __ch6 = __data6[__index6];
      int __key6;
      switch (__i6 % 5) {
      case 0:
          __key6 = 115;
          break;
      case 1:
          __key6 = 16;
          break;
      case 2:
          __key6 = 47;
          break;
      case 3:
          __key6 = 70;
          break;
      default:
          __key6 = 55;
      }
      __data6[__index6] = (char) (__ch6 ^ __key6);
    }

    table[6] = new String(chars6).intern();

    char[] chars7 = "".toCharArray();

    for (int __i7 = 0, __l7 = chars7.length; __i7 < __l7; __i7++) {
      char[] __data7 = chars7;
      int __index7 = __i7;
      char __ch7 = __data7[__index7];
      int __key7;
      switch (__i7 % 5) {
      case 0:
          __key7 = 115;
          break;
      case 1:
          __key7 = 16;
          break;
      case 2:
          __key7 = 47;
          break;
      case 3:
          __key7 = 70;
          break;
      default:
          __key7 = 55;
      }
      __data7[__index7] = (char) (__ch7 ^ __key7);
    }

    table[7] = new String(chars7).intern();

    char[] chars8 = "".toCharArray();

    for (int __i8 = 0, __l8 = chars8.length; __i8 < __l8; __i8++) {
      char[] __data8 = chars8;
      int __index8 = __i8;
      char __ch8 = __data8[__index8];
      int __key8;
      switch (__i8 % 5) {
      case 0:
          __key8 = 115;
          break;
      case 1:
          __key8 = 16;
          break;
      case 2:
          __key8 = 47;
          break;
      case 3:
          __key8 = 70;
          break;
      default:
          __key8 = 55;
      }
      __data8[__index8] = (char) (__ch8 ^ __key8);
    }

    table[8] = new String(chars8).intern();

    char[] chars9 = "".toCharArray();

    for (int __i9 = 0, __l9 = chars9.length; __i9 < __l9; __i9++) {
      char[] __data9 = chars9;
      int __index9 = __i9;
      char __ch9 = __data9[__index9];
      int __key9;
      switch (__i9 % 5) {
      case 0:
          __key9 = 115;
          break;
      case 1:
          __key9 = 16;
          break;
      case 2:
          __key9 = 47;
          break;
      case 3:
          __key9 = 70;
          break;
      default:
          __key9 = 55;
      }
      __data9[__index9] = (char) (__ch9 ^ __key9);
    }

    table[9] = new String(chars9).intern();

    char[] chars10 = "".toCharArray();

    for (int __i10 = 0, __l10 = chars10.length; __i10 < __l10; __i10++) {
      char[] __data10 = chars10;
      int __index10 = __i10;
      char __ch10 = __data10[__index10];
      int __key10;
      switch (__i10 % 5) {
      case 0:
          __key10 = 115;
          break;
      case 1:
          __key10 = 16;
          break;
      case 2:
          __key10 = 47;
          break;
      case 3:
          __key10 = 70;
          break;
      default:
          __key10 = 55;
      }
      __data10[__index10] = (char) (__ch10 ^ __key10);
    }

    table[10] = new String(chars10).intern();

    char[] chars11 = "".toCharArray();

    for (int __i11 = 0, __l11 = chars11.length; __i11 < __l11; __i11++) {
      char[] __data11 = chars11;
      int __index11 = __i11;
      char __ch11 = __data11[__index11];
      int __key11;
      switch (__i11 % 5) {
      case 0:
          __key11 = 115;
          break;
      case 1:
          __key11 = 16;
          break;
      case 2:
          __key11 = 47;
          break;
      case 3:
          __key11 = 70;
          break;
      default:
          __key11 = 55;
      }
      __data11[__index11] = (char) (__ch11 ^ __key11);
    }

    table[11] = new String(chars11).intern();

    char[] chars12 = "".toCharArray();

    for (int __i12 = 0, __l12 = chars12.length; __i12 < __l12; __i12++) {
      char[] __data12 = chars12;
      int __index12 = __i12;
      char __ch12 = __data12[__index12];
      int __key12;
      switch (__i12 % 5) {
      case 0:
          __key12 = 115;
          break;
      case 1:
          __key12 = 16;
          break;
      case 2:
          __key12 = 47;
          break;
      case 3:
          __key12 = 70;
          break;
      default:
          __key12 = 55;
      }
      __data12[__index12] = (char) (__ch12 ^ __key12);
    }

    table[12] = new String(chars12).intern();

    char[] chars13 = "".toCharArray();

    for (int __i13 = 0, __l13 = chars13.length; __i13 < __l13; __i13++) {
      char[] __data13 = chars13;
      int __index13 = __i13;
      char __ch13 = __data13[__index13];
      int __key13;
      switch (__i13 % 5) {
      case 0:
          __key13 = 115;
          break;
      case 1:
          __key13 = 16;
          break;
      case 2:
          __key13 = 47;
          break;
      case 3:
          __key13 = 70;
          break;
      default:
          __key13 = 55;
      }
      __data13[__index13] = (char) (__ch13 ^ __key13);
    }

    table[13] = new String(chars13).intern();

    messages = table;
  }

  /**
   * Resolves the root, copies the options and lists the root directory, so the first advance
   * starts at depth 0, index 0.
   */
  public DirectoryEnumerator(String rootFile, String pattern,
                             boolean includeDirectories, boolean includeFiles,
                             boolean matchFullPath) {

    File root = new File(rootFile);

    // Canonical resolution can throw; the fallback keeps the walk going on the absolute path
    // instead.
    try {
      rootPath = root.getCanonicalPath();
    }
    catch (Exception e) {
      System.err.println(messages[0]);
      this.rootPath = root.getAbsolutePath();
    }

    this.currentPath = new String(this.rootPath);

    for (int i = 0; i < maxDepth; i++) {
      counts[i] = 0;
    }

    // new String throws NullPointerException on null, so a null pattern fails here at
    // construction.
    this.pattern = new String(pattern);
    this.includeDirectories = includeDirectories;
    this.includeFiles = includeFiles;
    this.matchFullPath = matchFullPath;

    File dir = new File(this.rootPath);
    // Only the root is listed here; deeper listings are read by advance as it moves.
    entries = dir.list();

    if (debug) {
      try {
        System.out.print(messages[8] + dir.getCanonicalPath());
      }
      catch (Exception e) {
        System.err.println(messages[0]);
        System.out.println(messages[11] + dir.getAbsolutePath());
      }
      System.out.print(includeDirectories ?
                       messages[13] : "");
      System.out.print(includeFiles ? messages[10] : "");
      System.out.print(matchFullPath ? messages[12] : "");
      System.out.print(messages[9]);
      System.out.print(entries.length);
      System.out.println(messages[7]);
      System.out.println(messages[4] + pattern);
    }

  }

  /**
   * Returns the element that an earlier hasMoreElements prepared, or prepares one now; setting
   * advancePending afterwards marks it consumed, so the following call moves on. After the end it
   * returns null.
   */
  public Object nextElement() {
    if (advancePending) {
      advance();
    }

    advancePending = true;

    return current;
  }

  /**
   * Advances only when nothing is buffered, so repeated calls without nextElement skip no entries;
   * the answer is whether advance left a result in current.
   */
  public boolean hasMoreElements() {
    boolean hasMore = advancePending;

    if (hasMore) {
      advance();
    }

    hasMore = hasResult;

    return hasMore;
  }

  /**
   * Loops over entries, using continue after skips, descents and ascents, and returns as soon as
   * it has set current and the flags or found the end of the tree.
   */
  private void advance() {
    if (debug) {
      System.out.println(messages[3] + currentPath);
    }

    while (true) {
      // advancePending stays true for the whole search, so this branch runs on every pass until a
      // return; the else branch handles a call made after the walk has finished.
      if ( (advancePending) && (depth != -1)) {
        if (debug) {
          System.out.println(messages[1] +
                             currentPath);
          System.out.println(messages[2] +
                             Integer.toString(depth));
          System.out.println(messages[4] + pattern);
          System.out.println(messages[6] +
                             Integer.toString(counts[
              depth]));
        }

        // The current listing is used up, so the walk steps back to the parent level, whose index
        // was already moved past this directory before descending.
        if (counts[depth] == entries.length) {
          // Leaving level 0 means the root is done; the flags are set so that later calls return
          // null and false without walking again.
          if (--depth < 0) {
            current = null;
            hasResult = false;
            advancePending = false;

            return;
          }
          else {
            // The trailing separator is removed first so that lastIndexOf finds the separator
            // before the last name: /a/b/c/ becomes /a/b/c and then /a/b.
            if (currentPath.endsWith(File.separator)) {
              currentPath = currentPath.substring(0,
                  currentPath.length() -
                  File.separator.length());
            }
            currentPath = currentPath.substring(0,
                currentPath.lastIndexOf(
                    File.separator));

            File dir = new File(currentPath);
            // The parent is listed afresh and counts[depth] is applied to the new array, so the
            // saved index holds only if the listing comes back in the same order.
            entries = dir.list();

            continue;
          }
        }

        String entry = entries[counts[depth]];

        // Paths are built from currentPath, so with matchFullPath the pattern sees the canonical
        // directory path followed by the name.
        File entryFile = new File(
            currentPath + File.separator +
            entries[counts[depth]]);

        if (debug) {
          System.out.println(messages[5] + currentPath +
                             File.separator +
                             entries[counts[depth]]);
        }

        boolean isDirectory = entryFile.isDirectory();

        // Directories never go through the pattern; the two flags alone choose between skipping,
        // descending silently, reporting without descending, or reporting and descending.
        if (isDirectory) {
          // Neither flag set: the directory is passed over and its contents are never visited.
          if (!includeDirectories && !includeFiles) {
            counts[depth]++;

            continue;
          }

          if (includeDirectories && !includeFiles) {
            // descend into the directory without reporting it
            try {
              currentPath = entryFile.getCanonicalPath();
            }
            catch (Exception e) {
              System.err.println(messages[0]);
              currentPath = entryFile.getAbsolutePath();
            }
            // The index at this level moves past the directory before depth increases, so
            // returning to this level resumes at the next sibling.
            counts[depth]++;
            depth++;
            counts[depth] = 0;
            File dir = new File(currentPath);
            entries = dir.list();

            continue;
          }

          if (!includeDirectories) {
            // report the directory without descending into it
            counts[depth]++;

            // Reached only with includeFiles set and includeDirectories clear, because the earlier
            // tests took every other combination except both flags set.
            current = entryFile;
            advancePending = false;
            hasResult = true;

            return;
          }

          // Both flags set: the directory is reported now and its listing is loaded before
          // returning, so the next call continues inside it before its siblings.
          try {
            currentPath = entryFile.getCanonicalPath();
          }
          catch (Exception e) {
            currentPath = entryFile.getAbsolutePath();
          }
          counts[depth]++;

          current = entryFile;
          advancePending = false;
          hasResult = true;
          depth++;
          counts[depth] = 0;
          File dir = new File(currentPath);
          entries = dir.list();

          return;
        }

        // Every non-directory entry reaches here whatever includeFiles says; only the pattern
        // decides.
        boolean matched = false;

        matched = matchFullPath ?
            matchesPattern(
            new String(pattern),
            entryFile.getPath()) :
            matchesPattern(
            new String(pattern),
            entryFile.getName());

        if (matched) {
          counts[depth]++;

          current = entryFile;
          advancePending = false;
          hasResult = true;

          return;
        }

        // No match: move to the next entry and keep looping.
        counts[depth]++;

      }
      else {
        // The end flags are reset here only when depth is -1; a call made while a result is still
        // pending returns with the state unchanged.
        if (depth == -1) {
          current = null;
          hasResult = false;
          advancePending = false;
        }

        return;
      }
    }

  }

  /**
   * Glob match in which '?' matches any one character, '*' is tried against remaining suffixes,
   * and '|' separates alternatives, each tried from the start of the text. For example,
   * ?.txt|*.java against Main.java fails the first alternative at '.' versus 'a'. It then restarts
   * at *.java and succeeds when the star's recursion reaches the suffix .java.
   */
  public boolean matchesPattern(String pattern, String text) {
    int tIdx = 0;
    int pIdx = 0;

    while (true) {
      boolean textEnd = tIdx >= text.length();
      // An alternative ends at the end of the pattern or at a '|'.
      boolean alternativeEnd = !( (pIdx < pattern.length()) &&
                                 (pattern.charAt(pIdx) != '|'));

      // Success needs the text and the current alternative to run out together.
      if ( (textEnd) && (alternativeEnd)) {
        return true;
      }

      if ( (!textEnd) && (!alternativeEnd)) {
        // The star is dropped and the rest of the pattern is matched recursively against each
        // suffix of the text, from the empty one up to the suffix at tIdx, stopping at the first
        // success; if none succeeds, control falls through to the next alternative.
        if (pattern.charAt(pIdx) == '*') {
          pIdx++;

          for (int tIdxT = text.length();
               tIdxT >= tIdx;
               --tIdxT) {
            if (matchesPattern(pattern.substring(pIdx),
                               text.substring(tIdxT))) {
              return true;
            }
          }
        }
        else if ( (pattern.charAt(pIdx) == '?') ||
            (pattern.charAt(pIdx) ==
             text.charAt(tIdx))) {
          pIdx++;
          tIdx++;

          continue;
        }
      }

      // try the next '|'-separated alternative from the start of the text
      if ( ( (pIdx = pattern.indexOf('|', pIdx)) !=
            -1)) {
        // Skip the '|' and restart the text from index 0; a mismatch, leftover text or leftover
        // pattern all end up here and abandon the current alternative.
        pIdx++;
        tIdx = 0;
      }
      else {
        return false;
      }
    }
  }

}
