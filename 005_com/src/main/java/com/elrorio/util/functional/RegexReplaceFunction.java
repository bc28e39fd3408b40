/*
 * Function that replaces every match of a regular expression in a string; fromMap chains one such
 * step per map entry.
 */
package com.elrorio.util.functional;

import com.elrorio.util.ArgChecks;

import java.util.Map;
import java.util.regex.Pattern;

public class RegexReplaceFunction extends Function<String, String> {
    private String pattern;
    private String replacement;

    /**
     * Starting from identity makes an empty map yield a function that returns its input. Entries
     * apply in the map's iteration order and each sees the previous output, so {a->b, b->c} in
     * that order turns "ab" into "cc".
     */
    public static Function<String, String> fromMap(Map<String, String> replacements) {
        Function<String, String> composed = IdentityFunction.identity();
        for (Map.Entry<String, String> entry : replacements.entrySet())
            composed = composed.andThen(new RegexReplaceFunction(entry.getKey(), entry.getValue()));
        return composed;
    }

    public RegexReplaceFunction(String pattern, String replacement) {
        ArgChecks.checkNotEmpty(pattern);
        validatePattern(pattern);
        this.pattern = pattern;

        ArgChecks.checkNotNull(replacement);
        this.replacement = replacement;
    }

    @Override
    public String apply(String string) {
        // The replacement follows Matcher rules, so $1 or a backslash in it is interpreted rather
        // than copied literally.
        return string.replaceAll(pattern, replacement);
    }

    /**
     * Compiling here makes a malformed pattern throw PatternSyntaxException at construction
     * instead of on the first apply.
     */
    private void validatePattern(String pattern) {
        Pattern.compile(pattern);
    }
}
