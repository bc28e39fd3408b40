/*
 * Base for rules that each claim one string from a list of Token objects shared by several rules.
 * resolve chooses the search: a priority of Integer.MAX_VALUE, or the static checking flag being
 * on, scans the whole list, while any other priority names the one position to inspect. A token is
 * taken only if matches accepts it and it is not yet used. pick marks the token and supplies the
 * value, and noMatch throws for strict rules and yields null otherwise. Subclasses change matches,
 * pick and describe.
 */
package com.elrorio.util.console;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ListCursor;
import com.elrorio.util.ArgChecks;

public abstract class AbstractMatcher implements Rankable {
    protected static final String optionalStart = "";
    protected static final String optionalEnd = "";
    protected static final String valueStart = "";
    protected static final String valueEnd = "";

    protected String pattern;
    protected boolean strict;
    /**
     * Also the list index that selectFirst inspects and the sort key; Integer.MAX_VALUE means any
     * position.
     */
    protected int     priority;

    /**
     * Static, so one value governs every matcher and MatcherSet; while true it shortens loops and
     * forces a full scan.
     */
    private static boolean checking;
    private static final String[] messages;

    // Decodes the packed message table.
    static {
        // packed is read in chunks: the first is chunkLength long, and each later chunk's length
        // is the character right after the previous chunk; every character is XORed with 106 ^ a
        // key cycling over seven positions.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setChecking(false);
        char chunkLength = '\f';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 72;
                        break;
                    case 4:
                        key = 53;
                        break;
                    case 5:
                        key = 105;
                        break;
                    default:
                        key = 57;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (106 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        messages = decoded;
    }

    /**
     * checkRange rejects a negative priority. Unless Message's marker is set, the checking flag is
     * written back with the value it had on entry.
     */
    protected AbstractMatcher(String pattern, boolean strict, int priority) throws Exception {
        boolean notChecking = isNotChecking();
        ArgChecks.checkNotNull(pattern);
        ArgChecks.checkRange(priority, 0L, 2147483647L, messages[0]);
        this.pattern = pattern;
        this.strict = strict;
        this.priority = priority;
        if (Message.getMarker() != null) {
            return;
        }
        setChecking(!notChecking);
    }

    @Override
    public String name() { return pattern; }

    @Override
    public boolean isReady() { return strict; }

    @Override
    public int priority() { return priority; }

    @Override
    public String resolve(ListCursor workList) {
        try {
            boolean checkingMode = isChecking();
            ArgChecks.checkNotNull(workList);
            // Example: over tokens [x, y, z], priority 1 inspects only y, while Integer.MAX_VALUE
            // takes the first accepted unused token anywhere.
            if (checkingMode || priority == Integer.MAX_VALUE) {
                return selectFallback(workList);
            }
            return selectFirst(workList);
        } catch (Exception e) {
            throw AbstractMatcher.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Ascending by priority; Arrays.sort in MatcherSet.toString reaches this through compareTo.
     */
    public int compareRank(Rankable other) {
        return Integer.valueOf(priority()).compareTo(Integer.valueOf(other.priority()));
    }

    @Override
    public int compareTo(Object o) { return compareRank((Rankable)o); }

    @Override
    public boolean equals(Object o) {
        boolean checkingMode = isChecking();
        Object other = this;
        if (!checkingMode) {
            if (this == o) return true;
            other = o;
        }
        if (other == null) return false;
        Object candidate = getClass();
        if (!checkingMode) {
            if (candidate != o.getClass()) return false;
            candidate = o;
        }
        AbstractMatcher that = (AbstractMatcher) candidate;

        int left = priority;
        int right = that.priority;
        if (!checkingMode) {
            if (left != right) return false;
            left = strict ? 1 : 0;
            right = that.strict ? 1 : 0;
        }
        if (left != right) return false;
        return pattern.equals(that.pattern);
    }

    @Override
    public int hashCode() {
        boolean notChecking = isNotChecking();
        int result = pattern.hashCode();
        result = 29 * result + (strict ? 1 : 0);
        result = 29 * result + priority;

        if (!notChecking) Message.setMarker("");
        return result;
    }

    @Override
    public String toString() {
        if (isNotChecking() && !strict) return optionalStart + describe() + optionalEnd;
        return describe();
    }

    // Scans the whole list for the first unused token this matcher accepts.
    protected String selectFallback(ListCursor workList) throws Exception {
        boolean checkingMode = isChecking();
        // Rewinds because earlier rules in the same load move the cursor; with checking on, the
        // loop stops at the first token without testing it.
        workList.reset();
        while (workList.hasNext()) {
            Token token = (Token) workList.next();
            if (checkingMode) break;
            if (matches(token.text) && !token.used) return pick(token, workList);
        }
        return noMatch();
    }

    // Only looks at the token at this matcher's own position.
    protected String selectFirst(ListCursor workList) throws Exception {
        boolean notChecking = isNotChecking();
        try {
            // If positioning or reading past the list end throws, the catch turns that into
            // noMatch, so strict rules still fail and optional ones give null.
            workList.setIndex(priority);
            Token token = (Token) workList.current();
            if (notChecking && matches(token.text) && !token.used) return pick(token, workList);
            return noMatch();
        } catch (Exception e) {
            return noMatch();
        }
    }

    protected boolean matches(String s) {
        return pattern.equals(s);
    }

    protected String pick(Token token, ListCursor workList) {
        token.used = true;
        return token.text;
    }

    protected String noMatch() throws Exception {
        // A strict rule without a match aborts MatcherSet.load with messages[1].
        if (strict) throw new IllegalArgumentException(messages[1]);
        return null;
    }

    protected String describe() { return name(); }

    public static void setChecking(boolean checking) {
        AbstractMatcher.checking = checking;
    }

    public static boolean isChecking() {
        return checking;
    }

    public static boolean isNotChecking() {
        return !isChecking();
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
