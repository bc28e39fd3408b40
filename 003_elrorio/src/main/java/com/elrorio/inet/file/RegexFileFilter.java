package com.elrorio.inet.file;

import com.elrorio.util.regex.DefaultRegexCompiler;
import com.elrorio.util.regex.TextMatcher;

/**
 * Accepts file names that match a regular expression compiled once in the constructor.
 */
public class RegexFileFilter implements JFileFilter {

    private final TextMatcher matcher;

    public RegexFileFilter(String pattern) {
    try {

        matcher = new DefaultRegexCompiler().compile(pattern);
    } catch (Exception e) {

        // Any failure to compile is rethrown as an unchecked exception.
        throw new RuntimeException(e.getMessage());
    }
    }

    public boolean accepts(JFile file) {
        return accepts(file.getFilename());
    }

    /**
     * Synchronized so that concurrent callers never use the shared matcher at the same time.
     */
    public synchronized boolean accepts(String filename) {
        return matcher.matches(filename);
    }
}
