package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.regex.Pattern;

/**
 * One e-mail address of an address header ("Personal <local@domain>", "local@domain (Personal)" or
 * "local@domain"), as HeaderTokenizer splits a header into them: getName() is the personal part (null when
 * none), getValue() the address. (002 calls it EmailAddressValidator.)
 */
public class HeaderValue {

    private static final Pattern ADDRESS = Pattern.compile("[^\\s@<>()\\[\\]\",;:\\\\]+@[^\\s@<>()\\[\\]\",;:\\\\]+");

    private final String name;
    private final String value;

    public HeaderValue(String text) {
        Assert.notNull(text);
        String t = text.trim();
        int lt = t.indexOf('<');
        // Uses the last '>', so text after an earlier '>' stays inside the address.
        int gt = t.lastIndexOf('>');
        int open = t.indexOf('(');
        int close = t.lastIndexOf(')');
        // Angle brackets take precedence over parentheses. "\"Personal\" <local@domain>" gives
        // name Personal and value local@domain.
        if (lt >= 0 && gt > lt) {
            name = unquote(t.substring(0, lt).trim());
            value = t.substring(lt + 1, gt).trim();
        } else if (open >= 0 && close > open) {
            name = t.substring(open + 1, close).trim();
            value = t.substring(0, open).trim();
        } else {
            // Without brackets the whole trimmed text is the address and there is no name.
            name = null;
            value = t;
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** True when the address has the form local@domain. */
    public boolean isValid() {
        // Both sides must be non-empty and free of spaces, a second @ and the specials, e.g. "a@b"
        // matches and "a b@c" does not.
        return ADDRESS.matcher(value).matches();
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            s = s.substring(1, s.length() - 1);
        }
        // An empty name becomes null, so "<local@domain>" has no name.
        return s.length() == 0 ? null : s;
    }
}
