/*
 * Matches a token equal to its pattern and returns the token after it, marking both used. extra is
 * only a label that describe shows for the expected value.
 */
package com.elrorio.util.console;

import com.elrorio.util.ListCursor;
import com.elrorio.util.ArgChecks;

public class ExtraMatcher extends AbstractMatcher {

    private String extra;

    private static final String lookupKey;

    // Decodes the message used when the following token is already taken.
    static {
        // Characters are XORed with 18 ^ a key cycled over seven index positions.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 107;
                    break;
                case 4:
                    key = 42;
                    break;
                case 5:
                    key = 21;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (18 ^ key));
        }
        lookupKey = new String(chars).intern();
    }

    /**
     * Uses an empty extra label; the third argument becomes the priority and the second becomes
     * strict.
     */
    public ExtraMatcher(String category, boolean required, int checksum) throws Exception {
        this(category, "", required, checksum);
    }

    public ExtraMatcher(String pattern, String extra, boolean strict, int priority) throws Exception {
        super(pattern, strict, priority);
        ArgChecks.checkNotNull((Object) extra);
        this.extra = extra;
    }

    public String getExtra() { return extra; }

    @Override
    protected String describe() { return pattern + " " + AbstractMatcher.valueStart + extra + AbstractMatcher.valueEnd; }

    // Takes the matched token and the one after it, returning the latter.
    @Override
    protected String pick(Token token, ListCursor workList) {
        // Example: pattern -o over tokens [-o, out.txt] marks both used and returns out.txt. The
        // second token is whatever workList.next() yields after the match; if it is already used,
        // checkFalse receives a true condition with lookupKey.
        super.pick(token, workList);
        Token extra = (Token) workList.next();
        ArgChecks.checkFalse(extra.used, lookupKey);
        extra.used = true;

        return extra.text;
    }
}
