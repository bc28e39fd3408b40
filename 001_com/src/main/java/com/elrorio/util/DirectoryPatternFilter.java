/*
 * Accepts only directories whose name matches the wildcard pattern fixed at construction; plain
 * files are rejected before the pattern is tested.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

public class DirectoryPatternFilter implements FileFilter {
    private final String pattern;

    public DirectoryPatternFilter(String filterPattern) {
        ArgChecks.checkNotNull(filterPattern);
        pattern = filterPattern;
    }

    public boolean accept(File file) {
        if (!file.isDirectory()) {
            return false;
        }

        return new WildcardPattern(pattern).matches(file.getName());
    }
}
