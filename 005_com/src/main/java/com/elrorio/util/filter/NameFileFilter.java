/*
 * Filters files by handing each regular file's bare name to a StringMatcher fixed at construction.
 * Anything that is not a regular file is refused before the matcher is consulted. toString wraps
 * the matcher's own text between a decoded prefix and a closing brace.
 */
package com.elrorio.util.filter;

import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.FileFilter;

public class NameFileFilter implements FileFilter {

    private final StringMatcher matcher;
    private static final String PREFIX = decode("");

    // Restores the text of an encoded constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys chosen by its index modulo 5, so index
            // 5 reuses the index-0 key.
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public NameFileFilter(StringMatcher matcher) {
        ArgChecks.check(matcher);
        this.matcher = matcher;
    }

    @Override
    public boolean accept(File f) {
        // Directories and paths that do not exist fail isFile, so they are rejected here.
        if (!f.isFile()) {
            return false;
        }
        // getName is only the last path segment, so /tmp/a.txt is tested as a.txt.
        return matcher.matches(f.getName());
    }

    @Override
    public String toString() {
        return PREFIX + matcher + '}';
    }
}
