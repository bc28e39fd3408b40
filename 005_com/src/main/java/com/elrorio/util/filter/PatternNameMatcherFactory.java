/*
 * Turns pattern text into a NameMatcher by wrapping a NamePattern in a DelegatingNameMatcher,
 * rewrapping any exception as NameMatcherException so callers handle one checked type.
 */
package com.elrorio.util.filter;

import com.elrorio.util.NamePattern;

public class PatternNameMatcherFactory implements NameMatcherFactory {

    @Override
    public NameMatcher create(String pattern) throws NameMatcherException {
        try {
            return new DelegatingNameMatcher(new NamePattern(pattern));
        } catch (Exception e) {
            throw new NameMatcherException(e);
        }
    }

}
