package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;

import java.util.regex.Matcher;

/**
 * Fills the domain name and the user's login into a local folder path (a domain's data store or log folder,
 * a user's home folder). The placeholders are hidden strings of the original and stay blank: a blank
 * placeholder is not replaced.
 */
public class LocalPathFilter extends StringFilter {

    private static final String DOMAIN_PLACEHOLDER = "";
    private static final String USER_PLACEHOLDER = "";

    private final String domainName;
    private final String login;

    public LocalPathFilter(String domainName, String login) {
        super(null);
        // Both values are required even when a path holds no placeholder.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(login);
        this.login = login;
    }

    protected String doApply(String path) {
        return replace(replace(path, DOMAIN_PLACEHOLDER, domainName), USER_PLACEHOLDER, login);
    }

    private static String replace(String path, String regex, String value) {
        // Placeholders are matched as regular expressions; quoteReplacement keeps any $ or \ in
        // the domain name or login literal.
        return regex.length() == 0 ? path : path.replaceAll(regex, Matcher.quoteReplacement(value));
    }
}
