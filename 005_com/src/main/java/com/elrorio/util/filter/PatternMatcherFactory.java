/*
 * Builds PatternMatchers from regex source using the flags held at call time. Any compile failure,
 * such as bad syntax or undefined flag bits, becomes a PatternException.
 */
package com.elrorio.util.filter;

import com.elrorio.util.pattern.PatternException;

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
    public StringMatcher compile(String source) throws PatternException {
        try {
            return new PatternMatcher(Pattern.compile(source, flags));
        } catch (Exception e) {
            throw new PatternException(e);
        }
    }

    public PatternMatcherFactory caseInsensitive() {
        // Replaces any flags passed to the constructor instead of adding to them, and returns this
        // for chaining.
        flags = Pattern.CASE_INSENSITIVE;
        return this;
    }
}
