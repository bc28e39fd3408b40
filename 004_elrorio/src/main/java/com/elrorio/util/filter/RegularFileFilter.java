/*
 * Accepts only regular files whose name passes the wrapped NameFilter; directories and other
 * entries are rejected before the name is checked. toString places the filter's own text between a
 * fixed prefix and a closing brace.
 */
package com.elrorio.util.filter;

import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.FileFilter;

public class RegularFileFilter implements FileFilter {

    private final NameFilter filter;

    public RegularFileFilter(NameFilter filter) {
        ArgChecks.notNull(filter);
        this.filter = filter;
    }

    public boolean accept(final File file) {
        boolean b = false;
        // isFile returns false for directories and for paths that do not exist, so both are
        // rejected.
        if (file.isFile()) {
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
                    key = 111;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 123;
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
