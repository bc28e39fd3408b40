/*
 * Compiles regex strings into PatternMatcher objects; flags start at zero, so matching is case
 * sensitive until caseInsensitive is called.
 */
package com.elrorio.util.regex;

import java.util.regex.Pattern;

public class DefaultRegexCompiler implements RegexCompiler {

    private int flags;

    public DefaultRegexCompiler() {
    }

    @Override
    public TextMatcher compile(String arg) throws RegexException {
        try {
            return new PatternMatcher(Pattern.compile(arg, flags));
        } catch (Exception e) {
            // Every compile failure, such as bad syntax or a null argument, is rethrown as
            // RegexException with the original as its cause.
            throw new RegexException(e);
        }
    }

    public DefaultRegexCompiler caseInsensitive() {
        // Replaces any earlier flags rather than adding to them, and returns this compiler so
        // calls can be chained.
        this.flags = Pattern.CASE_INSENSITIVE;
        return this;
    }
}
