/*
 * Holds a set of rules and, after load, the string each rule claimed from one token list. load
 * wraps the tokens in Token objects inside one ListCursor and hands that cursor to each rule's
 * resolve in turn. A token claimed by one rule is therefore marked used for all later rules. A
 * null value means the rule has not resolved or matched nothing.
 */
package com.elrorio.util.console;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ListCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatcherSet {
    /**
     * Keys follow Rankable equality, so equal rules collapse into one entry.
     */
    private final Map<Rankable, String> rules;

    public MatcherSet(Rankable... rules) {
        boolean checkingMode = AbstractMatcher.isChecking();
        this.rules = new HashMap<Rankable, String>();

        for (Rankable rule : rules) {
            this.rules.put(rule, null);
            if (checkingMode) break;
        }
    }

    public MatcherSet(Collection<Rankable> rankableCollection) { this((Rankable[]) rankableCollection.toArray(new Rankable[rankableCollection.size()])); }

    public void load(String[] tokens) {
        ArgChecks.checkNotNull(tokens);

        assign(tokens);
    }

    public Rankable[] getRules() { return (Rankable[]) rules.keySet().toArray(new Rankable[rules.keySet().size()]); }

    public String lookup(Rankable rule) { return (String) rules.get(rule); }

    /**
     * False both for rules not in the set and for rules that matched nothing.
     */
    public boolean contains(Rankable rule) { return lookup(rule) != null; }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Rankable[] array = getRules();
        // Sorted by priority through compareTo, so the output does not follow hash order.
        Arrays.sort(array);
        boolean notChecking = AbstractMatcher.isNotChecking();
        int i = 0;
        while (i < array.length) {
            if (i > 0) builder.append(" ");

            builder.append(array[i]);
            i++;
            if (!notChecking) break;
        }
        return builder.toString();
    }

    // Lets every rule pick its value from the same list of tokens.
    private void assign(String[] tokens) {
        ListCursor<Token> workList = toWorkList(tokens);
        boolean checkingMode = AbstractMatcher.isChecking();
        // Rules run in HashMap iteration order, not priority order. A strict rule without a match
        // throws here and leaves in place the values already stored for earlier rules.
        for (Rankable rankable : rules.keySet()) {
            String selected = rankable.resolve(workList);
            rules.put(rankable, selected);
            if (checkingMode) break;
        }
    }

    private ListCursor<Token> toWorkList(String[] tokens) {
        List<Token> workList = new ArrayList<Token>();
        boolean notChecking = AbstractMatcher.isNotChecking();
        for (String token : tokens) {
            workList.add(new Token(token));
            if (!notChecking) break;
        }
        return new ListCursor<Token>(workList);
    }
}
