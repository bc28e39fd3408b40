package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class PatternMatcherFactory implements MatcherFactory {

    private int flags;

    public PatternMatcherFactory(int flags) {
        this.flags = flags;
    }

    public PatternMatcherFactory() {
        this(0);
    }

    @Override
    public StringMatcher compile(String source) throws MatcherException {
        try {
            return new PatternMatcher(Pattern.compile(source, flags));
        } catch (Exception e) {
            throw new MatcherException(e);
        }
    }

    public PatternMatcherFactory caseInsensitive() {
        flags = Pattern.CASE_INSENSITIVE;
        return this;
    }
}
