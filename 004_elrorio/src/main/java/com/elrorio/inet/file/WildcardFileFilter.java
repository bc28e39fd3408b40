package com.elrorio.inet.file;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.WildcardMatcher;

public class WildcardFileFilter implements JFileFilter
{
    private final WildcardMatcher pattern;

    /**
     * Creates an instance of this class that uses a wildcard pattern to
     * determine which files are accepted.
     *
     * @param pattern wildcard pattern
     */
    public WildcardFileFilter(String pattern)
    {
        ArgChecks.checkNotNull((Object) pattern);
        this.pattern = new WildcardMatcher(pattern);
    }

    /**
     * Determines whether or not to accept the <tt>file</tt> by its file name.
     *
     * @param file file to check
     * @return true if accepted
     */
    public boolean accepts(JFile file)
    {
        return accepts(file.getFilename());
    }

    /**
     * Determines whether filename is accepted (passes test) with accordance to
     * this filter.
     * @param name file name to check
     * @return true if filename is accepted
     */
    public synchronized boolean accepts(String name)
    {
        return pattern.matches(name);
    }
}
