package com.elrorio.inet.file;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.WildcardPattern;

/**
 * Accepts file names that match a wildcard pattern built once from the constructor's argument.
 */
public class WildcardFileFilter implements JFileFilter {

    private final WildcardPattern wildcardMatcher;

    public WildcardFileFilter(String pattern) {
        ArgChecks.checkNotNull((Object) pattern);

        this.wildcardMatcher = new WildcardPattern(pattern);
    }

    public boolean accepts(JFile file) {
        return accepts(file.getFilename());
    }

    /**
     * Synchronized so that the single WildcardPattern instance is used by only one thread at a
     * time.
     */
    public synchronized boolean accepts(String filename) {
        return wildcardMatcher.matches(filename);
    }

}
