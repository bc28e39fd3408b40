/*
 * Function that applies a regular-expression replaceAll to strings. fromMap composes one replacer
 * per map entry onto an identity function, and each step sees the output of the step before it.
 */
package com.elrorio.util.function;

import com.elrorio.util.functional.Function;

import com.elrorio.util.ArgChecks;

import java.util.Map;
import java.util.regex.Pattern;

public class PatternReplacer extends Function<String, String> {

    public static Function<String, String> fromMap(Map<String, String> patterns) {
        Function<String, String> function = IdentityFunction.create();
        // Entries are applied in the map's key iteration order, which matters when patterns
        // overlap. An empty map gives the identity function.
        for (String pattern : patterns.keySet()) {
            function = function.andThen(new PatternReplacer(pattern, patterns.get(pattern)));
        }
        return function;
    }

    private final String pattern;
    private final String replacement;

    public PatternReplacer(final String pattern, final String replacement) {
        ArgChecks.checkNotEmpty(pattern);
        validatePattern(pattern);
        this.pattern = pattern;
        ArgChecks.checkNotNull(replacement);
        this.replacement = replacement;
    }

    @Override
    public String apply(String s) {
        // replaceAll treats $ and \ in the replacement specially, as Matcher.replaceAll does.
        return s.replaceAll(pattern, replacement);
    }

    private void validatePattern(final String pattern) {
        // Compiling the pattern here makes a malformed pattern fail in the constructor with
        // PatternSyntaxException, rather than on first use.
        Pattern.compile(pattern);
    }
}
