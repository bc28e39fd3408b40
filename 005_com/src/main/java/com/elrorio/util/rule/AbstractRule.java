/*
 * Matches command-line style options against a shared cursor of Tokens. Each rule has a name, a
 * required flag and a priority. The priority is either a fixed token index or Integer.MAX_VALUE,
 * which means search every token. resolve finds an unmatched token whose text matches, flags it
 * matched so other rules skip it, and returns a value through resolveMatch. Subclasses override
 * matches, resolveMatch and displayName to change the test, the value and the display text. A
 * missing token gives null for optional rules and IllegalArgumentException for required ones.
 */
package com.elrorio.util.rule;

import com.elrorio.util.ListCursor;
import com.elrorio.util.ArgChecks;

public abstract class AbstractRule implements Option {

    protected static final String OPEN_MARK = "";
    protected static final String CLOSE_MARK = "";
    protected static final String NO_SUFFIX = "";
    protected static final String EMPTY_VALUE = "";

    // obfuscated texts, decoded at class load
    private static final String[] STRINGS = {decode(""), decode("")};

    protected String name;
    protected boolean required;
    protected int priority;

    protected AbstractRule(String name, boolean required, int priority) {
        ArgChecks.checkNotEmpty(name);
        // Priority is checked against 0..Integer.MAX_VALUE, whose top value selects the scan
        // instead of a fixed index.
        ArgChecks.checkRange(priority, 0L, Integer.MAX_VALUE,
                STRINGS[1]);
        this.name = name;
        this.required = required;
        this.priority = priority;
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public boolean isActive() {
        return required;
    }

    // the priority doubles as the token position
    @Override
    public int getRank() {
        return priority;
    }

    @Override
    public String resolve(ListCursor cursor) {
        ArgChecks.checkNotNull(cursor);

        // a fixed position: look only at that token
        if (priority != Integer.MAX_VALUE) {
            return resolveFirst(cursor);
        }

        // resolve from beginning to end
        return resolveFromIterator(cursor);
    }

    @Override
    public int compareTo(Object o) {
        return compareByPriority((Option) o);
    }

    public int compareByPriority(Option o) {
        // Ranks compare numerically, so sorted rules list by position with search-anywhere rules
        // last; a non-Option argument to compareTo fails its cast.
        return Integer.valueOf(getRank()).compareTo(o.getRank());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractRule that = (AbstractRule) o;
        return priority == that.priority &&
                required == that.required &&
                name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; e.g. name "a" (hash 97), required, priority 2
        // gives 29 × (29 × 97 + 1) + 2 = 81608.
        return 29 * (29 * name.hashCode() + (required ? 1 : 0)) + priority;
    }

    @Override
    public String toString() {
        return required ? displayName() : OPEN_MARK + displayName() + CLOSE_MARK;
    }

    /**
     * The cursor is rewound first because RuleSet shares one cursor across all rules, and the last
     * rule may have left it anywhere.
     */
    protected String resolveFromIterator(ListCursor cursor) {
        // iterate thru tokens from beginning to end
        cursor.rewind();
        while (cursor.hasNext()) {
            Token token = (Token) cursor.next();

            if (matches(token.text) && !token.matched) {
                return resolveMatch(token, cursor);
            }
        }
        return missingValue();
    }

    protected String resolveFirst(ListCursor cursor) {
        try {
            cursor.setIndex(priority);
            Token token = (Token) cursor.current();
            if (matches(token.text) && !token.matched) {
                return resolveMatch(token, cursor);
            }
            return missingValue();
        } catch (Exception ignored) {
            // When a required rule misses inside the try, missingValue's IllegalArgumentException
            // lands here and is thrown again, so required rules still fail; exceptions from
            // setIndex or current end here too.
            return missingValue();
        }
    }

    protected boolean matches(String s) {
        return name.equals(s);
    }

    protected String resolveMatch(Token token, ListCursor cursor) {
        // Marking the token stops other rules, which scan the same Token objects, from claiming
        // it.
        token.matched = true;
        return token.text;
    }

    protected String missingValue() {
        if (required) {
            throw new IllegalArgumentException(STRINGS[0]);
        } else {
            return null;
        }
    }

    protected String displayName() {
        return getKey();
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
