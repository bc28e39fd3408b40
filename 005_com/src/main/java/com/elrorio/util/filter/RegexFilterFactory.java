/*
 * Builds RegexFilter matchers by compiling each filter string with the factory's current flags. It
 * also holds the public static bypass flag that DirectoryFilter reads.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class RegexFilterFactory implements FilterFactory {

    private int flags = 0;

    public RegexFilterFactory(int flags) {
        this.flags = flags;
    }

    public RegexFilterFactory() {
        this(0);
    }

    @Override
    public NameMatcher create(String pattern) throws FilterException {
        try {
            return new RegexFilter(Pattern.compile(pattern, flags));
        } catch (Exception e) {
            throw new FilterException(e);
        }
    }

    /**
     * Replaces the flags rather than adding to them, so a factory built with Pattern.MULTILINE
     * loses that flag; only later create calls are affected.
     */
    public RegexFilterFactory caseInsensitive() {
        flags = Pattern.CASE_INSENSITIVE;
        return this;
    }

    /**
     * Shared by every instance; while it is true, DirectoryFilter accepts any directory without
     * checking its name.
     */
    public static boolean bypass = false;
}
