package com.elrorio.util.regex;

/**
 * Matcher that accepts every string and has no source, so source() returns null.
 */
public class AnyMatcher implements TextMatcher {

    @Override
    public String source() {
        return null;
    }

    @Override
    public boolean matches(String arg) {
        return true;
    }
}
