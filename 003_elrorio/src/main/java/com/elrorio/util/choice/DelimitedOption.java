/*
 * Describes an option made of a tag token followed by a value token, such as "/f name". Resolving
 * the option first claims the tag through the inherited logic, then claims the next token and
 * returns that token's text. A value token that another option has already claimed is rejected.
 */
package com.elrorio.util.choice;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ListCursor;

/**
 * A {@link DelimitedOption} models an option (or flag) that can be identified
 * on a command line (or any {@link ListCursor} carrying strings) by a
 * following (delimited) string. For example, <code>/f filename</code>.
 *
 */
public class DelimitedOption extends Option {

    /**
     * Text used only in the description.
     */
    private String suffix;

    public DelimitedOption(String tag, boolean required, int limit) {
        this(tag, emptySuffix, required, limit);
    }

    public DelimitedOption(String tag, String suffix, boolean required,
                           int limit) {
        super(tag, required, limit);
        // A null suffix is rejected.
        ArgChecks.checkNotNull((Object) suffix);
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    protected String describe() {
        // Joins the tag, a space, the marker, the suffix and the default, in that order.
        return name+ " "+emptyMarker+suffix+emptyDefault;
    }

    protected String resolve(Token token, ListCursor tokens) {
        // Marks the tag token as selected. The cursor is left just past the tag, so the next call
        // yields the value.
        super.resolve(token, tokens);
        Token target = (Token) tokens.next();
        // Prevents one token from serving as a value for two options.
        ArgChecks.checkFalse(target.isSelected(), message);
        // Marking the value keeps later candidates from picking it up.
        target.setSelected(true);
        return target.getText();
    }

    /**
     * Failure text for the check in resolve, set once by the static block.
     */
    private static final String message;

    static {
        char[] source = "".toCharArray();
        char[] chars = source;
        int length = source.length;

        // Each character is XORed with a key chosen by its index modulo 5.
        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            char decoded;
            switch (index % 5) {
                case 0:
                    decoded = (char) (ch ^ 125);
                    break;
                case 1:
                    decoded = (char) (ch ^ 18);
                    break;
                case 2:
                    decoded = (char) (ch ^ 104);
                    break;
                case 3:
                    decoded = (char) (ch ^ 120);
                    break;
                default:
                    decoded = (char) (ch ^ 81);
            }

            chars[index] = decoded;
        }

        message = (new String(chars)).intern();
    }
}
