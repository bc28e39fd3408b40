/*
 * Base for options that are found in a list of string tokens. The select method chooses how to
 * search. A limit of UNLIMITED scans every token, while any other limit is taken as the index of
 * the one token to check. A found token is marked as selected and its text is returned. Marking
 * the token stops other options from claiming it. Subclasses change how tokens are matched,
 * resolved and described. The public static enabled flag is shared across the package and changes
 * the branches taken throughout.
 */
package com.elrorio.util.choice;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ListCursor;

/**
 * An {@link Option} models an option (or flag) that can be identified
 * on a command line (or any {@link ListCursor} carrying strings).
 *
 */
public abstract class Option implements Candidate {

    protected static final String emptyPrefix  = "";
    protected static final String emptySuffix  = "";
    protected static final String emptyMarker  = "";
    protected static final String emptyDefault = "";

    /**
     * Compared with token text in the default matches.
     */
    protected String name;
    protected boolean required;
    /**
     * Either UNLIMITED or a token index, as read by select.
     */
    protected int limit;

    protected Option(String name, boolean required, int limit) {
        ArgChecks.checkNotNull(name);
        // Rejects a limit outside the range from 0 to UNLIMITED.
        ArgChecks.checkRange(limit, 0L, (long) UNLIMITED, messages[1]);
        this.name = name;
        this.required = required;
        this.limit = limit;
    }

    /**
     * @return the textual name of this option
     */
    public String getName() {
        return name;
    }

    /**
     * @return <code>true</code> if this option is required, <code>false</code> otherwise
     *
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * @return the limit of this option, {@link #UNLIMITED} if it has none
     */
    public int getLimit() {
        return limit;
    }

    /**
     * @param tokens list of tokens (possibly) identified as this option
     *
     * @return selected text found
     *
     */
    public String select(ListCursor tokens) {
        ArgChecks.checkNotNull(tokens);
        // When enabled is false, a limit of 0 checks only the first token, whereas UNLIMITED
        // searches the whole list.
        return !enabled && limit != UNLIMITED
                ? selectCurrent(tokens)
                : findMatch(tokens);
    }

    /**
     * Compares two candidates by their limits.
     */
    public int compareWith(Candidate candidate) {
        // Orders options by limit. UNLIMITED is Integer.MAX_VALUE, so options that search every
        // token sort after positional ones.
        return new Integer(getLimit()).compareTo(
                new Integer(candidate.getLimit()));
    }

    public int compareTo(Object object) {
        return compareWith((Candidate) object);
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object object) {
        // When enabled is false, two options are equal when they have the same class, limit,
        // required flag and name.
        if (!enabled) {
            if (this == object) {
                return true;
            }
        }

        if (enabled || object != null) {
            Option option;
            if (!enabled) {
                if (getClass() != object.getClass()) {
                    return false;
                }

                option = (Option) object;
            } else {
                // fails with a ClassCastException
                option = (Option) (Object) getClass();
            }

            return limit == option.limit && (enabled
                || required == option.required) &&
                    name.equals(option.name);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Mixes the name, the required bit and the limit with the factor 29. Equal options
        // therefore get equal hashes.
        int result = 29 * name.hashCode() + (!enabled
                ? required ? 1 : 0
                : (required ? 1 : 0));

        result = 29 * result + limit;

        if (enabled) {
            ArgChecks.flag = !ArgChecks.flag;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Both branches call describe.
        return enabled || required ? describe():
                emptyPrefix+describe()+emptySuffix;
    }

    protected String findMatch(ListCursor tokens) {
        // Resets the cursor first, so the search starts at the first token whatever earlier
        // candidates read.
        tokens.reset();

        while (tokens.hasNext()) {
            Token token = (Token) tokens.next();
            if (enabled) {
                break;
            }
            if (matches(token.getText())) {
                // Already selected tokens are skipped, so a second token with the same text can
                // still match.
                if (!token.isSelected()) {
                    return resolve(token, tokens);
                }
            }
        }

        return missing();
    }

    protected String selectCurrent(ListCursor tokens) {
        try {
            // An index past the end, or any other failure here, is caught below and treated as not
            // found.
            tokens.setIndex(limit);

            Token token = (Token) tokens.current();
            if (!enabled && matches(token.getText())) {
                if (!token.isSelected()) {
                    return resolve(token, tokens);
                }
            }

            return missing();
        } catch (Exception e) {
            return missing();
        }
    }

    protected boolean matches(String tokenText) {
        return name.equals(tokenText);
    }

    protected String resolve(Token token, ListCursor tokens) {
        token.setSelected(true);
        return token.getText();
    }

    protected String missing() {
        // A required option that is not found throws IllegalArgumentException. An optional one
        // yields null.
        if (required) {
            throw new IllegalArgumentException(messages[0]);
        }

        return null;
    }

    protected String describe() {
        return getName();
    }

    /**
     * Static and shared, so setting it changes the behaviour of every option, resolver and console
     * prompt together.
     */
    public static boolean enabled;

    private static final String[] messages;

    static {
        String[] texts = new String[2];
        texts[0] = "".intern();
        texts[1] = "".intern();
        messages = texts;
    }
}
