/*
 * NameMatcher backed by a compiled java.util.regex Pattern supplied by the caller.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class RegexFilter implements NameMatcher {

    private final Pattern pattern;

    public RegexFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean matches2(String name) {
        return pattern.matcher(name).matches();
    }

    @Override
    public String toString() {
        return prefix + pattern + '}';
    }

    private static final String prefix = "".intern();
}
