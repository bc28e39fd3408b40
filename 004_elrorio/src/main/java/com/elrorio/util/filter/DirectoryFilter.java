/*
 * Accepts only directories whose file name passes the wrapped NameFilter; regular files are
 * rejected before the name is checked. toString places the filter's own text between a fixed
 * prefix and a closing brace.
 */
package com.elrorio.util.filter;

import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {

    private final NameFilter filter;

    public DirectoryFilter(NameFilter filter) {
        ArgChecks.notNull(filter);
        this.filter = filter;
    }

    public boolean accept(final File file) {
        boolean b = false;
        // isDirectory returns false for paths that do not exist or cannot be read, so such entries
        // are rejected.
        if (file.isDirectory()) {
            // getName returns only the last path segment, so the name filter never sees parent
            // directories.
            b = filter.matches(file.getName());
        }
        return b;
    }

    /**
     * Opening text for toString, computed once when the class loads.
     */
    private static final String prefix;

    // XOR-decoded string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    public String toString() {
        return prefix + filter + '}';
    }

}
