package com.elrorio.util.regex;

import java.util.regex.Pattern;

/**
 * Adapts a compiled Pattern to TextMatcher; source returns the pattern text it was compiled from.
 */
public class PatternMatcher implements TextMatcher {

    private final Pattern pattern;

    public PatternMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public String source() {
        return pattern.pattern();
    }

    @Override
    public boolean matches(String arg) {
        // Uses Matcher.matches, so the whole string has to match and a matching substring alone
        // returns false.
        return pattern.matcher(arg).matches();
    }
}
