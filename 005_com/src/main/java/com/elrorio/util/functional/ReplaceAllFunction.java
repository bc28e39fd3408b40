/*
 * Fixes the text and the regex and takes the replacement as input: with text "x-y" and regex "-",
 * apply("+") returns "x+y".
 */
package com.elrorio.util.functional;

import com.elrorio.util.ArgChecks;

public class ReplaceAllFunction extends Function<String, String> {
    private String text;
    private String regex;

    public ReplaceAllFunction(String text, String regex) {
        ArgChecks.checkNotNull(text);
        this.text = text;

        ArgChecks.checkNotNull(regex);
        this.regex = regex;
    }

    @Override
    public String apply(String replacement) {
        return text.replaceAll(regex, replacement);
    }
}
