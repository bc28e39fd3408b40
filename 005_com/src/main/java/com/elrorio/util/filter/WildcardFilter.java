/*
 * NameMatcher that hands each test to a Wildcard, either given by the caller or built from a
 * pattern string.
 */
package com.elrorio.util.filter;

import com.elrorio.util.Wildcard;

public class WildcardFilter implements NameMatcher {

    private final Wildcard wildcard;

    public WildcardFilter(Wildcard wildcard) {
        this.wildcard = wildcard;
    }

    /**
     * Builds the Wildcard from the string; anything its constructor throws propagates unwrapped,
     * unlike in WildcardFilterFactory.
     */
    public WildcardFilter(String wildcard) {
        this(new Wildcard(wildcard));
    }

    @Override
    public boolean matches2(String name) {
        return wildcard.matches(name);
    }

    @Override
    public String toString() {
        return prefix + wildcard + '}';
    }

    private static final String prefix = "".intern();
}
