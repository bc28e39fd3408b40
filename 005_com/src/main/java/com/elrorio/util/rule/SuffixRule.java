/*
 * Matches a name followed by a value. Once the name token matches, the next token from the cursor
 * is also flagged matched, and its text is returned instead of the name. suffix serves only to
 * render the value placeholder in displayName.
 */
package com.elrorio.util.rule;

import com.elrorio.util.ListCursor;
import com.elrorio.util.ArgChecks;

public class SuffixRule extends AbstractRule {

    // obfuscated text, decoded at class load
    private static final String MESSAGE = decode("");

    private String suffix;

    public SuffixRule(String name, boolean required, int priority) {
        // Passes NO_SUFFIX so that both constructors end in the same checks.
        this(name, NO_SUFFIX, required, priority);
    }

    public SuffixRule(String name, String suffix, boolean required, int priority) {
        super(name, required, priority);
        ArgChecks.checkNotNull((Object) suffix);
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    protected String displayName() {
        return name + " " +
               OPEN_MARK + suffix + CLOSE_MARK;
    }

    @Override
    protected String resolveMatch(Token token, ListCursor cursor) {
        super.resolveMatch(token, cursor);
        // Reads whatever the cursor yields after the name token, in both the positional lookup and
        // the front-to-back scan.
        Token next = (Token) cursor.next();
        ArgChecks.checkState(next.matched, MESSAGE);
        // Flagging the value token stops other rules from taking it as a name or value.
        next.matched = true;
        return next.text;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
