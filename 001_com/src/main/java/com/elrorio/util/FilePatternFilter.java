/*
 * Accepts only regular files whose name matches the wildcard pattern fixed at construction;
 * directories are rejected before the pattern is tested.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

public class FilePatternFilter implements FileFilter {
    private final String pattern;

    public FilePatternFilter(String filterPattern) {
        ArgChecks.checkNotNull(filterPattern);
        pattern = filterPattern;
    }

    public boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }

        return new WildcardPattern(pattern).matches(file.getName());
    }
}
