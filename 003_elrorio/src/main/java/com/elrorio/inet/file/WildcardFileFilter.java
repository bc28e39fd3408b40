package com.elrorio.inet.file;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.WildcardMatcher;

public class WildcardFileFilter implements JFileFilter {

    private final WildcardMatcher wildcardMatcher;

    public WildcardFileFilter(String pattern) {
        ArgChecks.checkNotNull((Object) pattern);

        this.wildcardMatcher = new WildcardMatcher(pattern);
    }

    public boolean accepts(JFile file) {
        return accepts(file.getFilename());
    }

    public synchronized boolean accepts(String filename) {
        return wildcardMatcher.matches(filename);
    }

}
