/*
 * A FileFilter that accepts a path only if it is a directory and its bare name passes the supplied
 * NameMatcher. Anything else is rejected before the matcher is consulted.
 */
package com.elrorio.util.filter;

import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.FileFilter;

public class DirectoryNameFilter implements FileFilter {

    private static final String TO_STRING_PREFIX = decode("");

    private final NameMatcher matcher;

    public DirectoryNameFilter(NameMatcher matcher) {
        ArgChecks.checkNotNull(matcher);
        this.matcher = matcher;
    }

    @Override
    public boolean accept(File file) {

        // isDirectory is false for regular files and for paths that do not exist, so both return
        // false without calling the matcher.
        if (file.isDirectory()) {
            // Only the last path segment is tested: for /tmp/build/logs the matcher sees "logs".
            return matcher.matches2(file.getName());
        } else {
            return false;
        }

    }

    @Override
    public String toString() {
        // The matcher's own toString is nested inside, so wrapping a PatternNameMatcher shows its
        // prefix and regex too.
        return TO_STRING_PREFIX+matcher+'}';
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so the character at index 7 uses the case 2
            // key.
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
