package com.elrorio.util.regex;

/**
 * Representation of a matcher is a component that holds the
 * compiled representation of a regex, thus it can be used
 * to match a string.
 *
 * @see com.elrorio.util.regex.RegexCompiler
 * @see java.util.regex.Pattern
 */
public interface TextMatcher {

    /**
     * Returns the literal representation of the regular
     * expression.
     *
     * @return The regular expression that this matcher represents.
     */
    String source();


    /**
     * Tests wether the given string matches the regular expression
     * represented by this matcher object.
     *
     * @param arg The string to match against this matcher.
     * @return <code>true</code> if the given string matches this
     * matcher, otherwise <code>false</code>.
     */
    boolean matches(String arg);

}
