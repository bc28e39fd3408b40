package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

public class FileEnumerator implements Enumeration {

    static boolean verbose = false;
    public static int maxDepth = 100;
    public static int maxEntries = 1000;

    String canonicalPath = null;
    int[] indexes = null;
    String[] entries = null;
    int depth = 0;
    String pattern = null;
    boolean recursive = false;
    boolean includeDirectories = false;
    boolean matchPath = false;
    String currentPath = null;
    File nextFile = null;
    boolean pending = true;
    boolean hasMore = false;

    private static String[] messages;

    /**
     * Creates an enumeration of File objects for a given directory.
     *
     * @param directory - the directory to enumerate
     * @param pattern - the pattern to match the file names
     * @param recursive - determines if subdirectories are to be searched recursively
     * @param includeDirectories - determines if directories are to be included
     * 			in the enumeration
     * @param matchPath - determines if the file names or the entire file
     * 			paths are to be matched with the pattern
     */
    public FileEnumerator(String directory, String pattern, boolean recursive, boolean includeDirectories, boolean matchPath) {
        File dirFile = null;
        canonicalPath = null;
        currentPath = null;
        depth = 0;
        indexes = new int[maxDepth];

        hasMore = false;
        nextFile = null;
        pending = true;
        entries = null;

        dirFile = new File(directory);
        try {
            canonicalPath = dirFile.getCanonicalPath();
        } catch (Exception e) {
            System.err.println(messages[0]);
            canonicalPath = dirFile.getAbsolutePath();
        }

        currentPath = new String(canonicalPath);
        for (int i = 0; i < maxDepth; i++) {
            indexes[i] = 0;
        }
        this.pattern = new String(pattern);
        this.recursive = recursive;
        this.includeDirectories = includeDirectories;
        this.matchPath = matchPath;

        dirFile = new File(canonicalPath);
        entries = dirFile.list();

        if (!verbose) {
            return;
        }
        try {
            System.out.print(messages[11] + dirFile.getCanonicalPath());
        } catch (Exception e) {
            System.err.println(messages[0]);
            System.out.println(messages[8] + dirFile.getAbsolutePath());
        }
        System.out.print(recursive ? messages[10] : "");
        System.out.print(includeDirectories ? messages[13] : "");
        System.out.print(matchPath ? messages[9] : "");
        System.out.print(messages[7]);
        System.out.print(entries.length);
        System.out.println(messages[12]);
        System.out.println(messages[5] + pattern);
    }

    /**
     * Answers the next File object in the enumeration.
     *
     * @return - the next File object in the enumeration or null if there are no
     * 		more File objects.
     */
    @Override
    public Object nextElement() {
        if (pending) {
            advance();
        }
        pending = true;
        return nextFile;
    }

    /**
     * Determines if the enumeration has more elements.
     * once this method starts to return false, it will contimue to return false.
     *
     * @return - true if the enumeration has more elements. false otherwise.
     */
    @Override
    public boolean hasMoreElements() {
        if (pending) {
            advance();
        }
        return hasMore;
    }

    /**
     * This method is called by hasMoreElements() and nextElements()
     * to advance the enumeration to the next element.  The method walks the
     * directory tree looking for files that match the pattern, or for directories
     * when directories are included.  If one is found, it is stored in nextFile.
     */
    private void advance() {
        boolean done = false;
        boolean cont = true;

        if (verbose) {
            System.out.println(messages[3] + currentPath);
        }

        while (cont && !done) {
            if (depth < 0) {
                pending = false;
                nextFile = null;
                hasMore = false;
                cont = false;
                done = true;
            } else {
                if (verbose) {
                    System.out.println(messages[2] + currentPath);
                    System.out.println(messages[6] + Integer.toString(depth));
                    System.out.println(messages[5] + pattern);
                    System.out.println(messages[1] + Integer.toString(indexes[depth]));
                }
                if (entries == null || indexes[depth] == entries.length) {
                    depth--;
                    if (depth >= 0) {

                        // remove from currentPath correct entry
                        if (currentPath.endsWith(File.separator)) {
                            // remove trailing separator
                            currentPath = currentPath.substring(0, (currentPath.length() - File.separator.length()));
                        }
                        // then remove last path element
                        currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
                        File dirFile = new File(currentPath);
                        entries = dirFile.list();
                    }
                } else {
                    File tempFile = new File(currentPath + File.separator + entries[indexes[depth]]);

                    if (verbose) {
                        System.out.println(messages[4]
                                + currentPath + File.separator + entries[indexes[depth]]);
                    }

                    if (tempFile.isDirectory()) {
                        if (recursive || includeDirectories) {
                            if (recursive && !includeDirectories) {
                                // descend into the directory without returning it
                                try {
                                    currentPath = tempFile.getCanonicalPath();
                                } catch (Exception e) {
                                    System.err.println(messages[0]);
                                    currentPath = tempFile.getAbsolutePath();
                                }
                                indexes[depth]++;
                                depth++;
                                indexes[depth] = 0;
                                File f = new File(currentPath);
                                entries = f.list();
                            } else if (!recursive) {
                                // return the directory without descending into it
                                indexes[depth]++;
                                nextFile = tempFile;
                                pending = false;
                                cont = false;
                                hasMore = true;
                                done = true;
                            } else {
                                // return the directory and descend into it
                                try {
                                    currentPath = tempFile.getCanonicalPath();
                                } catch (Exception e) {
                                    currentPath = tempFile.getAbsolutePath();
                                }
                                indexes[depth]++;
                                nextFile = tempFile;
                                pending = false;
                                cont = false;
                                hasMore = true;
                                done = true;
                                depth++;
                                indexes[depth] = 0;
                                File f = new File(currentPath);
                                entries = f.list();
                            }
                        } else {
                            indexes[depth]++;
                        }
                    } else {
                        boolean match = false;
                        if (matchPath) {
                            match = matches(new String(pattern), tempFile.getPath());
                        } else {
                            match = matches(new String(pattern), tempFile.getName());
                        }
                        if (match) {
                            indexes[depth]++;
                            nextFile = tempFile;
                            pending = false;
                            cont = false;
                            hasMore = true;
                            done = true;
                        } else {
                            indexes[depth]++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Given a fixed pattern to match, and an expression to be matched, this
     * method determines if the expression matches the pattern.
     * The following are the supported commands within the pattern:
     * <pre>
     * ?         Matches exactly 1 occurrence of any character
     * *         Matches 0 or more occurrences of any character
     * |         Separates alternate patterns to be used in the match
     * </pre>
     * All other characters must match exactly.
     *
     * @param pattern - the pattern to match
     * @param toMatch - the expression to test
     * @return true if the expression passes the pattern test.  False othewise
     *
     */
    public boolean matches(String pattern, String toMatch) {
        int p = 0;
        int m = 0;

        while (true) {
            boolean textDone = m >= toMatch.length();
            boolean patternDone = p >= pattern.length() || pattern.charAt(p) == '|';

            if (textDone && patternDone) {
                return true;
            }

            if (!textDone && !patternDone) {
                char c = pattern.charAt(p);
                if (c == '?') {
                    p++;
                    m++;
                    continue;
                }
                if (c == '*') {
                    p++;
                    // try the rest of the pattern against every remaining suffix, longest match first
                    for (int i = toMatch.length(); i >= m; i--) {
                        if (matches(pattern.substring(p), toMatch.substring(i))) {
                            return true;
                        }
                    }
                } else if (c == toMatch.charAt(m)) {
                    p++;
                    m++;
                    continue;
                }
            }

            // the current alternative failed, move on to the next one
            p = pattern.indexOf('|', p);
            if (p == -1) {
                return false;
            }
            p++;
            m = 0;
        }
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] strings = new String[14];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        messages = strings;
    }
}
