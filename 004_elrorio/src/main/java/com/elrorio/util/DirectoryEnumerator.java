/*
 * Walks a directory tree depth-first and lazily, handing out File objects one at a time through
 * the Enumeration interface. The constructor canonicalizes the base path and lists its children;
 * advance() then moves through the tree using currentPath, the current children array and
 * indexStack, which holds the next child index for each open level. hasMoreElements() and
 * nextElement() call advance() only when needsAdvance is set, so repeated hasMoreElements() calls
 * do not skip entries. Plain files are returned only when matchesPattern() accepts them, while the
 * two include flags decide whether directories are returned, descended into, both or skipped.
 */
package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

public class DirectoryEnumerator implements Enumeration
{
    String basePath = null;
    String currentPath = null;
    String pattern;
    boolean includeDirs;
    boolean includeFiles;
    boolean matchPath;
    String[] children = null;

    int depth = 0;
    /**
     * One slot per open directory level, so depth must stay below maxLevels; the array is sized
     * when the instance is built, so changing maxLevels later does not resize existing
     * enumerators.
     */
    int[] indexStack = new int[maxLevels];

    /**
     * Together with nextFile this caches the result of the last advance(); needsAdvance is true
     * when that cached result has already been handed out.
     */
    boolean hasNext = false;
    File nextFile = null;
    boolean needsAdvance = true;

    /**
     * Static, so turning it on makes every instance print progress from the messages table.
     */
    static boolean verbose = false;

    public static int maxLevels = 100;
    public static int bufferLimit = 1000;

    public DirectoryEnumerator(String base,      // base directory
                               String pattern,   // search pattern
                               boolean incDirs,  // whether or not to descend into subdirectories
                               boolean incFiles, // whether or not to return directories as elements
                               boolean mPath     // whether to match pattern to full path
                               )
    {
        File baseFileObj = new File(base);
        try
        {
            // Falls back to the absolute path if canonicalization throws, so basePath is always
            // set.
            basePath = baseFileObj.getCanonicalPath();
        }
        catch (Exception e)
        {
            System.err.println(messages[7]);
            basePath = baseFileObj.getAbsolutePath();
        }
        currentPath = new String(basePath);
        for (int i = 0; i < maxLevels; i++) indexStack[i] = 0;
        this.pattern = new String(pattern);
        this.includeDirs = incDirs;
        this.includeFiles = incFiles;
        this.matchPath = mPath;

        File baseDir = new File(basePath);
        // Children of the base directory; advance() starts from index 0 of this array at depth 0.
        children = baseDir.list();

        if (verbose)
        {
            try
            {
                System.out.print(messages[3] + baseDir.getCanonicalPath());
            }
            catch (Exception e)
            {
                System.err.println(messages[7]);
                System.out.println(messages[8] + baseDir.getAbsolutePath());
            }
            System.out.print(incDirs ? messages[2] : "");
            System.out.print(incFiles ? messages[4] : "");
            System.out.print(mPath ? messages[6] : "");
            System.out.print(messages[0]);
            System.out.print(children.length);
            System.out.println(messages[1]);
            System.out.println(messages[5] + pattern);
        }
    }

    // Enumeration interface implementation

    public Object nextElement()
    {
        // Clearing needsAdvance afterwards forces the following call to search again; once the
        // walk is finished, advance() leaves nextFile null, so further calls return null.
        if (needsAdvance) advance();
        needsAdvance = true;
        return nextFile;
    }

    public boolean hasMoreElements()
    {
        if (needsAdvance) advance();
        return hasNext;
    }

    private void advance()
    {
        if (verbose)
        {
            System.out.println(messages[13] + currentPath);
        }
        // Loops until an element is found (advance() returns early and clears needsAdvance) or the
        // stack is emptied (depth reaches -1).
        while (depth != -1 && needsAdvance)
        {
            if (verbose)
            {
                System.out.println(messages[11] + currentPath);
                System.out.println(messages[9] + Integer.toString(depth));
                System.out.println(messages[5] + pattern);
                System.out.println(messages[12] + Integer.toString(indexStack[depth]));
            }
            // The parent's index was already moved past this directory before it was pushed, so
            // after popping and re-listing, the walk resumes at the next sibling; this relies on
            // list() giving the same order each time.
            if (indexStack[depth] == children.length)
            // if at the end of the current depth's list of children
            {
                depth--;
                if (depth < 0) break;
                // Strips any trailing separator, then the last name, so for example /base/sub
                // becomes /base.
                if (currentPath.endsWith(File.separator))
                    currentPath = currentPath.substring(0, currentPath.length() - File.separator.length());
                currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
                File f = new File(currentPath);
                children = f.list();
                // re-load directory at current depth
                continue;
            }
            String currentName = children[indexStack[depth]];

            File currentFile = new File(currentPath + File.separator + children[indexStack[depth]]);
            if (verbose)
            {
                System.out.println(messages[10] + currentPath + File.separator + children[indexStack[depth]]);
            }
            // Directories are never tested against the pattern; only the include flags decide what
            // happens to them.
            boolean isDir = currentFile.isDirectory();
            if (isDir)
            {
                // currently indexing a directory
                if (!includeDirs && !includeFiles)
                {
                    indexStack[depth]++;
                    continue;
                }
                if (includeDirs && !includeFiles)
                {
                    // descend into the directory without returning it
                    try
                    {
                        currentPath = currentFile.getCanonicalPath();
                    }
                    catch (Exception e)
                    {
                        System.err.println(messages[7]);
                        currentPath = currentFile.getAbsolutePath();
                    }
                    indexStack[depth]++;
                    depth++;
                    indexStack[depth] = 0;
                    File dir = new File(currentPath);
                    children = dir.list();
                    continue;
                }
                if (!includeDirs)
                {
                    // return the directory without descending into it
                    indexStack[depth]++;
                    nextFile = currentFile;
                    needsAdvance = false;
                    hasNext = true;
                    return;
                }
                // return the directory and push it onto the stack
                try
                {
                    currentPath = currentFile.getCanonicalPath();
                }
                catch (Exception e)
                {
                    currentPath = currentFile.getAbsolutePath();
                }
                // The directory is returned and also pushed now, so the next advance() starts
                // inside it and the walk is pre-order.
                indexStack[depth]++;
                nextFile = currentFile;
                needsAdvance = false;
                hasNext = true;
                depth++;
                indexStack[depth] = 0;
                File dir = new File(currentPath);
                children = dir.list();
                return;
            }
            else
            {
                // With matchPath the pattern must match the whole path built from currentPath,
                // otherwise only the bare name.
                String fileName = matchPath ? currentFile.getPath() : currentFile.getName();
                if (matchesPattern(new String(pattern), fileName))
                    // if pattern matches
                {
                    indexStack[depth]++;
                    nextFile = currentFile;
                    needsAdvance = false;
                    hasNext = true;
                    return;
                }
                else
                {
                    indexStack[depth]++;
                }
            }
        }
        if (depth == -1)
        {
            nextFile = null;
            hasNext = false;
            needsAdvance = false;
            return;
        }
    }

    /*
     * Method to test for a pattern occurrence in a string
     */
    public boolean matchesPattern(String pattern, String strFile)
    {
        // Supports '*' for any run of characters, '?' for one character and '|' between
        // alternatives; for example "*.txt|*.md" rejects "a.md" on the first alternative and then
        // accepts it on the second.
        int ichPattern = 0;
        while (true)
        {
            int ichFile = 0;
            while (true)
            {
                boolean fEndOfPattern = ichPattern >= pattern.length() ||
                        pattern.charAt(ichPattern) == '|';
                boolean fEndOfFile = ichFile >= strFile.length();

                if (fEndOfPattern && fEndOfFile)
                {
                    return true;
                }
                // Read as end of pattern, or end of string while the pattern character is not '*';
                // a '*' may still match the empty remainder.
                if (fEndOfPattern || fEndOfFile && pattern.charAt(ichPattern) != '*')
                {
                    break;
                }
                if (pattern.charAt(ichPattern) == '*')
                {
                    ichPattern++;
                    // Tries each suffix from the empty one up to the rest of the string, recursing
                    // on the rest of the pattern, so "*c" against "abc" succeeds when the suffix
                    // "c" is tried.
                    for (int ichTry = strFile.length(); ichTry >= ichFile; ichTry--)
                    {
                        if (matchesPattern(pattern.substring(ichPattern), strFile.substring(ichTry)))
                        {
                            return true;
                        }
                    }
                    break;
                }
                if (pattern.charAt(ichPattern) != '?' &&
                    pattern.charAt(ichPattern) != strFile.charAt(ichFile))
                {
                    break;
                }
                ichPattern++;
                ichFile++;
            }
            // try the next '|'-separated alternative
            ichPattern = pattern.indexOf('|', ichPattern);
            if (ichPattern == -1)
            {
                return false;
            }
            ichPattern++;
        }
    }

    /**
     * Text for the verbose output, indexed 0 to 13 and filled once when the class loads.
     */
    private static final String[] messages;
    static
    {
        String[] t = new String[14];
        t[0] = decode("");
        t[1] = decode("");
        t[2] = decode("");
        t[3] = decode("");
        t[4] = decode("");
        t[5] = decode("");
        t[6] = decode("");
        t[7] = decode("");
        t[8] = decode("");
        t[9] = decode("");
        t[10] = decode("");
        t[11] = decode("");
        t[12] = decode("");
        t[13] = decode("");
        messages = t;
    }

    // XOR-decodes an encoded message string
    private static String decode(String encoded)
    {
        // Each character is XORed with one of five keys, chosen by its position modulo 5, so the
        // keys repeat every five characters; the result is interned.
        char[] ca = encoded.toCharArray();
        for (int j = 0; j < ca.length; j++)
        {
            int key;
            switch (j % 5)
            {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 68;
                    break;
            }
            ca[j] = (char) (ca[j] ^ key);
        }
        return new String(ca).intern();
    }

}
