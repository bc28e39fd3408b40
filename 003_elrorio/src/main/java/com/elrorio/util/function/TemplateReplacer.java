/*
 * Holds two strings, both checked to be non-null at construction. When applied, it builds a new
 * string from them and the input through String.replaceAll.
 */
package com.elrorio.util.function;

import com.elrorio.util.functional.Function;

import com.elrorio.util.ArgChecks;

public class TemplateReplacer extends Function<String, String> {

    private final String pattern;
    private final String replacement;

    public TemplateReplacer(final String pattern, final String replacement) {
        ArgChecks.checkNotNull(pattern);
        this.pattern = pattern;
        ArgChecks.checkNotNull(replacement);
        this.replacement = replacement;
    }

    @Override
    public String apply(final String v) {
        return pattern.replaceAll(replacement, v);
    }
}
