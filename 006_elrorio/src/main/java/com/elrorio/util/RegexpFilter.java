package com.elrorio.util;

import java.util.regex.Matcher;

/**
 * Replaces every match of a regular expression by a fixed text (e.g. a user-name placeholder by the login).
 * A blank expression (a hidden placeholder) replaces nothing, as in LocalPathFilter.
 */
public class RegexpFilter extends StringFilter {

    private final String regex;
    private final String replacement;

    public RegexpFilter(String regex, String replacement) {
        this(regex, replacement, null);
    }

    public RegexpFilter(String regex, String replacement, StringFilter next) {
        super(next);
        Assert.notNull(regex);
        this.regex = regex;
        Assert.notNull(replacement);
        this.replacement = replacement;
    }

    protected String doApply(String text) {
        // quoteReplacement keeps '$' and '\' in the replacement literal, so a login with '$' is
        // not read as a group reference. The expression itself stays a regex.
        return regex.length() == 0 ? text : text.replaceAll(regex, Matcher.quoteReplacement(replacement));
    }
}
