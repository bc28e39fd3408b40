package com.elrorio.inet.email;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * One e-mail address as written in a header: {@code Name <user@host>}, {@code user@host (Name)}
 * or a bare {@code user@host}.
 */
public class EmailAddress implements Serializable {

    /**
     * The domain needs at least two dot-separated labels, each starting and ending alphanumeric,
     * so user@localhost fails.
     */
    private static final Pattern VALID = Pattern.compile(
            "[^@\\s<>()\\[\\],;:\"]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)+");

    private final String address;
    private String name;
    private String email;

    public EmailAddress(String address) {
        // Null becomes an empty string, so parse and getDomain never see null.
        this.address = address == null ? "" : address.trim();
        parse();
    }

    private void parse() {
        int open = address.lastIndexOf('<');
        int close = address.lastIndexOf('>');
        if (open >= 0 && close > open) {
            email = address.substring(open + 1, close).trim();
            name = address.substring(0, open).trim();
        } else {
            int commentOpen = address.indexOf('(');
            int commentClose = address.lastIndexOf(')');
            if (commentOpen >= 0 && commentClose > commentOpen) {
                name = address.substring(commentOpen + 1, commentClose).trim();
                email = (address.substring(0, commentOpen) + address.substring(commentClose + 1)).trim();
            } else {
                // With neither form, the whole trimmed text is the address and name stays null.
                email = address;
            }
        }
        if (name != null && name.length() == 0) {
            name = null;
        }
    }

    /** The display name, as written (quotes kept), or {@code null}. */
    public String getName() {
        return name;
    }

    /** The bare address, {@code user@host}. */
    public String getEmail() {
        return email;
    }

    /** The part after the {@code @}, or an empty string. */
    public String getDomain() {
        int at = email.lastIndexOf('@');
        return at < 0 ? "" : email.substring(at + 1);
    }

    /** Whether the bare address has the form {@code local-part@domain.tld}. */
    public boolean isValid() {
        // matches() requires the whole address to fit the pattern, not just a part of it.
        return VALID.matcher(email).matches();
    }

    @Override
    public String toString() {
        return address;
    }
}
