/*
 * Compiles source text into a TextPatternMatcher, wrapping any exception raised while building the
 * TextPattern in MatcherException.
 */
package com.elrorio.util.filter;

import com.elrorio.util.TextPattern;

public class TextPatternMatcherFactory implements MatcherFactory {

    @Override
    public StringMatcher compile(String source) throws MatcherException {
        try {
            return new TextPatternMatcher(new TextPattern(source));
        } catch (Exception e) {
            throw new MatcherException(e);
        }
    }
}
