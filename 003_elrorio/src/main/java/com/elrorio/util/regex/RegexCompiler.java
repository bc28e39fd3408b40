package com.elrorio.util.regex;

/**
 * Representation of a regular expression compiler.
 *
 * A regular expression compiler is an object that builds
 * a compiled regular expression that can be used to test a
 * string for matches.
 *
 * @see java.util.regex.Pattern
 */
public interface RegexCompiler {

    /**
     * Attempts to compile a regular expression using the given argument value.
     *
     * @param arg The value of the regular expression whose compiled representation
     * will be generated.
     * @return The compiled representation of the given <code>arg</code> regular
     * expression.
     * @throws RegexException When the given <code>arg</code> is invalid.
     */
    TextMatcher compile(String arg) throws RegexException;

}
