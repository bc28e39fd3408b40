package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

public class DiskIterator
        implements Enumeration {
    static boolean DEBUG = false;
    public static int MAX_RECURSE = 100;
    public static int MAX_FILES_IN_DIR = 1000;
    String dir = null;
    String currdir = null;
    int hier = 0;
    int pos[] = new int[MAX_RECURSE];
    boolean recurse;
    boolean dirs;
    boolean matchdirs;
    String filter;
    boolean hasMore = false;
    File nextFile = null;
    boolean consumed = true;
    String list[] = null;

    private static final String[] encodedStrings = {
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
            decodeString(decodeChars(""))
    };

    public DiskIterator(
            String dir, String filter,
            boolean recurse,
            boolean dirs,
            boolean matchdirs) {
        File dirfile = new File(dir);
        try {
            this.dir = dirfile.getCanonicalPath();
        } catch (Exception e) {
            // Failed to create canonical path
            System.err.println(encodedStrings[8]);
            this.dir = dirfile.getAbsolutePath();
        }
        this.currdir = new String(this.dir);

        for (int i = 0; i < MAX_RECURSE; i++) pos[i] = 0;

        this.filter = new String(filter);
        this.recurse = recurse;
        this.dirs = dirs;
        this.matchdirs = matchdirs;

        File dirptr = new File(this.dir);
        list = dirptr.list();
        if (DEBUG) {
            try {
                System.out.print(encodedStrings[7]
                        + dirptr.getCanonicalPath());
            } catch (Exception e) {
                // Failed to create canonical path
                System.err.println(encodedStrings[8]);
                System.out.println(encodedStrings[2]
                        + dirptr.getAbsolutePath());
            }
            System.out.print(recurse ? encodedStrings[6] : "");
            System.out.print(dirs ? encodedStrings[0] : "");
            System.out.print(matchdirs ? encodedStrings[1] : "");
            System.out.print(encodedStrings[5]);
            System.out.print(list.length);
            System.out.println(encodedStrings[4]);
            System.out.println(encodedStrings[3]
                    + filter);
        }
    }

    public Object nextElement() {
        if (consumed) {
            doNext();
        }
        consumed = true;
        return nextFile;
    }

    public boolean hasMoreElements() {
        if (consumed) {
            doNext();
        }
        return hasMore;
    }

    private void doNext() {

        if (DEBUG) {
            System.out.println(encodedStrings[12] + currdir);
        }

        // Loop continuously until we find a matching file or exhaust the result set
        while ( ( (hier != -1) && consumed) ) {
            if (DEBUG) {
                System.out.println(encodedStrings[9] + currdir);
                System.out.println(encodedStrings[13] + Integer.toString(hier));
                System.out.println(encodedStrings[3] + filter);
                System.out.println(encodedStrings[10] + Integer.toString(pos[hier]));
            }

            // Check to see if we are at the end of the list of files in the current directory
            if (pos[hier] == list.length) {
                // We are at the end of the list of files.  Need to go up a level;
                // if possible.
                hier--;
                if (hier < 0) {
                    // If we are at the top level, we are done.
                    break;
                } else {
                    // We are not at the top level.  Go up one level and prepare to
                    // view the contents of that directory.
                    if (currdir.endsWith(File.separator)) {
                        currdir = currdir.substring(0, currdir.length() - File.separator.length());
                    }
                    currdir = currdir.substring(0, currdir.lastIndexOf(File.separator));
                    list = new File(currdir).list();
                    continue;
                }
            }

            String name = list[pos[hier]];
            File c = new File(currdir + File.separator
                    + list[pos[hier]]);

            if (DEBUG) {
                System.out.println(encodedStrings[11] + currdir
                        + File.separator + list[pos[hier]]);
            }
            // Directories are skipped, returned and/or descended into depending on recurse and dirs
            if (c.isDirectory()) {
                if (!recurse && !dirs) {
                    // Directory and not recurse and not dirs - just ignore
                    pos[hier]++;
                    continue;
                } else if (recurse && !dirs) {
                    // Directory and recurse and not dirs - recurse further
                    try {
                        currdir = c.getCanonicalPath();
                    } catch (Exception e) {
                        // Failed to create canonical path
                        System.err.println(encodedStrings[8]);
                        currdir = c.getAbsolutePath();
                    }
                    pos[hier]++;
                    hier++;
                    pos[hier] = 0;
                    list = new File(currdir).list();
                    continue;
                } else if (!recurse && dirs) {
                    // Directory and not recurse and dirs - return it without filtering
                    pos[hier]++;
                    nextFile = c;
                    consumed = false;
                    hasMore = true;
                    continue;
                } else {
                    // Directory and recurse and dirs - return it without filtering,
                    // but also recurse further
                    try {
                        currdir = c.getCanonicalPath();
                    } catch (Exception e) {
                        // Failed to create canonical path
                        currdir = c.getAbsolutePath();
                    }
                    pos[hier]++;
                    nextFile = c;
                    consumed = false;
                    hasMore = true;
                    hier++;
                    pos[hier] = 0;
                    list = new File(currdir).list();
                    return;
                }
            } else {
                // Is a file, apply filter and return if matches
                boolean match = false;
                if (matchdirs) {
                    match = match(new String(filter), c.getPath());
                } else {
                    match = match(new String(filter), c.getName());
                }
                if (match) {
                    pos[hier]++;
                    nextFile = c;
                    consumed = false;
                    hasMore = true;
                    return;
                }
                pos[hier]++;
                continue;
            }
        }
        if (hier == -1) {
            nextFile = null;
            hasMore = false;
            consumed = false;
        }
    }

    public boolean match(String regex, String index) {
        int i = 0;

        while (true) {
            int ri = 0;

            while (true) {
                boolean indexDone = ri >= index.length();
                boolean regexDone = (i >= regex.length()) || (regex.charAt(i) == '|');

                if (indexDone && regexDone) {
                    return true;
                }

                // If either the index or the regex run out of text, this alternative fails.
                if (indexDone || regexDone) {
                    break;
                }

                if (regex.charAt(i) != '?') {
                    if (regex.charAt(i) == '*') {
                        i++;
                        for (int j = index.length(); j >= ri; j--) {
                            if (match(regex.substring(i), index.substring(j))) {
                                return true;
                            }
                        }
                        break;
                    }

                    if (regex.charAt(i) != index.charAt(ri)) {
                        break;
                    }
                }

                i++;
                ri++;
            }

            // Move on to the next '|' separated alternative, if any
            i = regex.indexOf('|', i);
            if (i == -1) {
                return false;
            }
            i++;
        }
    }



    private static char[] decodeChars(String input) {
        char[] in = input.toCharArray();
        if (in.length == 1) {
            in[0] ^= 0x72;
        }
        return in;
    }

    private static String decodeString(char[] in) {
        char key = 0;
        int ll = in.length;
        int i = 0;
        while ( ll > i ) {
            switch (i%5) {
                case 0: key =  0x33; break;
                case 1: key =  0x64; break;
                case 2: key =  0x76; break;
                case 3: key =  0x4d; break;
                default:
                    key =  0x72;
            }
            in[i] = (char)(in[i] ^ key);
            i++;
        }
        return new String(in).intern();
    }
}
