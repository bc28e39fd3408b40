/*
 * A ValueHolder that pairs a list of allowed values and a negated flag with an optional chosen
 * pattern, and its value counts as present while the pattern is non-null. setPattern accepts only
 * a pattern found in values and passes labels[3] to ArgChecks.checkArgument as its message. The
 * three-argument constructor stores any pattern without that check. withDefault falls back to a
 * given string when no pattern is set, and toString uses the labels entries 1, 0 and 2 as
 * prefixes.
 */
package com.elrorio.util.console.names;

import com.elrorio.util.ArgChecks;

import java.util.Arrays;
import java.util.List;

public class Filter implements ValueHolder {

    private static final String[] labels;

    static {
        String[] strArr = new String[4];
        int count = 0;
        String str = "";
        int length = str.length();
        int chunk = 11;
        int seed = 103;
        boolean firstBlock = true;
        int offset = -1;
        // two packed blocks, each chunk followed by the length of the next one
        while (true) {
            offset++;
            char[] charArray = str.substring(offset, Math.min(offset + chunk, str.length())).toCharArray();
            for (int pos = 0; pos < charArray.length; pos++) {
                int slot = pos % 7;
                charArray[pos] = (char) (charArray[pos] ^ (seed ^ (slot == 0 ? 34 : slot == 1 ? 96 : slot == 2 ? 97 : slot == 3 ? 16 : slot == 4 ? 59 : slot == 5 ? 82 : 31)));
            }
            strArr[count++] = new String(charArray).intern();
            offset += chunk;
            if (offset < length) {
                chunk = str.charAt(offset);
            } else if (firstBlock) {
                firstBlock = false;
                str = "";
                length = str.length();
                chunk = 9;
                seed = 5;
                offset = -1;
            } else {
                break;
            }
        }
        labels = strArr;
    }

    /**
     * Arrays.asList makes the filter's list fixed-size and backed by the values array; no pattern
     * is set at first.
     */
    public static Filter of(boolean negated, String... values) {
        return new Filter(Arrays.asList(values), negated);
    }
    
    private final List<String> values;
    private final boolean negated;
    private String pattern;
    
    /**
     * The pattern is not checked against values here and may be null.
     */
    public Filter(List<String> values, boolean negated, String pattern) {
        ArgChecks.check(values);
        this.values = values;
        this.negated = negated;
        this.pattern = pattern;
    }
    
    public Filter(List<String> values, boolean negated) {
        ArgChecks.check(values);
        this.values = values;
        this.negated = negated;
    }
    
    /**
     * Shares other's values list object rather than copying it.
     */
    public Filter(Filter other) {
        this(other.values, other.negated, other.pattern);
    }
    
    public List<String> getValues() {
        return values;
    }
    
    public boolean isNegated() {
        return negated;
    }
    
    @Override
    public boolean hasValue() {
        return null != pattern;
    }
    
    @Override
    public void clear() {
        pattern = null;
    }

    public String getPattern() {
        return pattern;
    }
    
    /**
     * With no pattern, withDefault("x") returns "x"; after setPattern("a") it returns "a".
     */
    public String withDefault(String defaultValue) {
        return (hasValue() ? getPattern() : defaultValue);
    }
    
    /**
     * The membership test runs before assignment. With values [a, b], "a" is accepted and "c"
     * fails the check; null passes only if values contains null.
     */
    public void setPattern(String pattern) {
        ArgChecks.checkArgument(matches(pattern), labels[3]);
        this.pattern = pattern;
    }
    
    /**
     * Uses an exact, case-sensitive List.contains and ignores the negated flag.
     */
    public boolean matches(String pattern) {
        return values.contains(pattern);
    }
    
    public Filter copy() {
        return new Filter(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return (sb).append(labels[1]).append(this.values)
                .append(labels[0]).append(this.negated)
                .append(labels[2]).append(this.pattern)
                .append('\'').append('}').toString();
    }
}
