/*
 * Walks a directory tree depth-first as an Enumeration of File objects. It yields files whose
 * name, or full path when matchdirs is set, fits a '|'-separated wildcard pattern, and also the
 * directories themselves when dirs is set. The constructor resolves the start directory and lists
 * it. hasMoreElements and nextElement call doNext only once the last entry found has been
 * consumed, so either may be called first, and repeated hasMoreElements calls skip nothing. doNext
 * keeps its place in currdir, list, hier and pos[], and the walk ends when hier reaches -1.
 */
package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

public class DiskIterator implements Enumeration
{
  static boolean DEBUG = false;

  String dir = null;
  String currdir = null;
  int hier = 0;                             // current lvl in hierarchy
  /**
   * pos[h] is the index of the next entry to examine at depth h; only the current depth's listing
   * is held in list, so going back up relists the parent and resumes at its saved index.
   */
  int[] pos = new int[MAX_RECURSE];         // pos of current dir
  boolean recurse;
  boolean dirs;
  boolean matchdirs;
  String filter;

  boolean hasMore = false;
  File nextFile = null;
  /**
   * True once nextFile has been handed out, which tells the next call to search again; hasMore and
   * nextFile hold the look-ahead result.
   */
  boolean consumed = true;

  String[] list = null;

  public static int MAX_RECURSE = 100;
  public static int MAX_FILES_IN_DIR = 1000;

  private static final String[] messages = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))  };

  public DiskIterator(final String path, final String filterText, final boolean recurse, final boolean dirs, final boolean matchdirs)
  {
    File file = new File(path);

    try
    {
      dir = file.getCanonicalPath();
    }
    catch (Exception e)
    {
      System.err.println(messages[2]);
      dir = file.getAbsolutePath();
    }

    currdir = new String(dir);
        
    for (int i = 0; i < MAX_RECURSE; i++)
    {
      pos[i] = 0;
    }

    // Copying via new String means a null filterText fails here with a NullPointerException.
    filter = new String(filterText);
    this.recurse = recurse;
    this.dirs = dirs;
    this.matchdirs = matchdirs;

    file = new File(dir);
    list = file.list();
            
    if (DEBUG)
    {
      try
      {
        System.out.print(messages[13] + file.getCanonicalPath());
      }
      catch (Exception e)
      {
        System.err.println(messages[2]);
        System.out.println(messages[12] + file.getAbsolutePath());
      }
      System.out.print(recurse? messages[11]: "");
      System.out.print(dirs? messages[7]: "");
      System.out.print(matchdirs? messages[8]: "");
      System.out.print(messages[10]);
      System.out.print(list.length);
      System.out.println(messages[9]);
      System.out.println(messages[5] + filterText);
    }
  }

  /**
   * If hasMoreElements already found an entry, it is returned without searching again.
   */
  public Object nextElement()
  {
    if (consumed)
    {
      doNext();
    }

    consumed = true;
            
    return nextFile;
  }

  public boolean hasMoreElements()
  {
    if (consumed)
    {
      doNext();
    }

    return hasMore;
  }

  private void doNext()
  {
    if (DEBUG)
    {
      System.out.println(messages[0] + currdir);
    }
            
    // Runs until an entry is found, which clears consumed, or until the walk climbs above the
    // start directory.
    while (hier != -1 && (consumed == true))
    {
      if (DEBUG)
      {
        System.out.println(messages[4] + currdir);
        System.out.println(messages[6] + Integer.toString(hier));
        System.out.println(messages[5] + filter);
        System.out.println(messages[3] + Integer.toString(pos[hier]));
      }
      if (pos[hier] != list.length)
      {
        String currfile = list[pos[hier]];

        File file = new File(currdir + File.separator + list[pos[hier]]);

        if (DEBUG)
        {
          System.out.println(messages[1] + currdir + File.separator + list[pos[hier]]);
        }

        if (file.isDirectory())
        {
          // Neither flag skips subdirectories. recurse alone descends without yielding the
          // directory. dirs alone yields it without descending. Both flags yield it and descend at
          // once, so its contents come right after it.
          if (!recurse && !dirs)
          {
            pos[hier]++;
            continue;
          }
          else if (recurse && !dirs)
          {
            try
            {
              currdir = file.getCanonicalPath();
            }
            catch (Exception e)
            {
              System.err.println(messages[2]);
              currdir = file.getAbsolutePath();
            }
          
            // The parent's index is advanced before descending, so on return the walk resumes
            // after this directory.
            pos[hier]++;

            hier++;
            pos[hier] = 0;

            list = new File(currdir).list();
            continue;
          }
          else if (!recurse && dirs)
          {
            pos[hier]++;
            nextFile = file;

            consumed = false;
            hasMore = true;
                   
            continue;
          }
          else
          {
            try
            {
              currdir = file.getCanonicalPath();
            }
            catch (Exception ee)
            {
              currdir = file.getAbsolutePath();
            }

            pos[hier]++;
            nextFile = file;

            consumed = false;
            hasMore = true;
                    
            hier++;
            pos[hier] = 0;

            list = new File(currdir).list();

            break;
          }
        }
        else
        {
          boolean matched = false;

          if (matchdirs)
          {
            // With matchdirs the whole path is tested, otherwise only the name; for example
            // "*.txt" matches the name "a.txt".
            matched = match(new String(filter), file.getPath());
          }
          else
          {
            matched = match(new String(filter), file.getName());
          }

          if (matched)
          {
            pos[hier]++;

            nextFile = file;

            consumed = false;
            hasMore = true;
          
            break;    
          }
          else
          {
            pos[hier]++;
          }
        }
      }
      else
      {
        // This listing is exhausted, so climb one level. A trailing separator is stripped first so
        // that lastIndexOf finds the parent's separator; for example "/a/b" becomes "/a".
        hier--;
                
        if (hier < 0)
        {
          break;
        }

        if (currdir.endsWith(File.separator))
        {
          currdir = currdir.substring(0, currdir.length() - File.separator.length());
        }

        currdir = currdir.substring(0, currdir.lastIndexOf(File.separator));
        list = new File(currdir).list();
      }
    }

    // Leaving consumed false here makes later calls return null or false without walking again.
    if (hier == -1)
    {
      nextFile = null;
      hasMore = false;

      consumed = false;
    }        
  }

  /**
   * Matches text against a pattern of '|'-separated alternatives, where '?' matches
   * any single character and '*' any sequence of characters.
   */
  public boolean match(String pattern, String text)
  {
    int patternPos = 0;
    while (true)
    {
      int textPos = 0;
      while (true)
      {
        boolean textDone = textPos >= text.length();
        boolean patternDone = patternPos >= pattern.length() || pattern.charAt(patternPos) == '|';

        if (textDone && patternDone)
        {
          return true;
        }

        // One side ran out before the other, so this alternative fails.
        if (textDone || patternDone)
        {
          break;
        }

        if (pattern.charAt(patternPos) != '?')
        {
          // '*' tries every suffix of the remaining text, longest index first, against the rest of
          // the pattern. For "*.txt|*.log" and "x.log", no suffix fits ".txt", so the second
          // alternative is tried, where the suffix ".log" matches.
          if (pattern.charAt(patternPos) == '*')
          {
            patternPos++;
            for (int j = text.length(); j >= textPos; j--)
            {
              if (match(pattern.substring(patternPos), (text.substring(j))))
              {
                return true;
              }
            }

            break;
          }

          if (pattern.charAt(patternPos) != text.charAt(textPos))
          {
            break;
          }
        }

        patternPos++;
        textPos++;
      }

      // try the next alternative
      patternPos = pattern.indexOf('|', patternPos);

      // -1 means the failed alternative was the last one, so the text matches none of them.
      if (patternPos == -1)
      {
        return false;
      }

      patternPos++;
    }
  }

  /**
   * Only a one-character input is changed here, by XOR with 49; longer inputs pass through
   * unchanged to decodeString.
   */
  private static char[] decodeChars(final String s)
  {
    final char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 49;
    }
    return chars;
  }

  /**
   * Each char is XORed with a mask chosen by its index modulo 5, and the result is interned.
   */
  private static String decodeString(final char[] chars)
  {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++)
    {
      int mask;
      char c = chars[i];
      switch (i % 5)
      {
        case 0:
          mask = 77;
          break;
        case 1:
          mask = 84;
          break;
        case 2:
          mask = 53;
          break;
        case 3:
          mask = 26;
          break;
        default:
          mask = 49;
          break;
      }
      chars[i] = (char)(c ^ mask);
    }

    return new String(chars) .intern();
  }
}
