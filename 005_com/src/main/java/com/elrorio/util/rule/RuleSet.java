/*
 * Maps a set of Options to their resolved values. resolve wraps the arguments in fresh Tokens
 * behind one ListCursor, and each option then claims tokens from it in turn. Whatever each option
 * returns, null included, is stored. Values start as null, so hasResult is false until an option
 * returns a non-null value.
 */
package com.elrorio.util.rule;

import com.elrorio.util.ListCursor;
import com.elrorio.util.ArgChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleSet {

    private final Map<Option, String> results;

    public RuleSet(Option... options) {
        results = new HashMap<Option, String>();
        for (Option option : options) {
            // Options equal by equals and hashCode collapse into one entry.
            results.put(option, null);
        }
    }

    public RuleSet(Collection<Option> options) {
        this(options.toArray(new Option[options.size()]));
    }

    public void resolve(String[] args) {
        ArgChecks.checkNotNull(args);
        resolveAll(args);
    }

    public Option[] keys() {
        Collection<Option> options = results.keySet();
        return options.toArray(new Option[options.size()]);
    }

    public String valueOf(Option option) {
        return results.get(option);
    }

    public boolean hasResult(Option option) {
        return valueOf(option) != null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Option[] options = keys();
        // Sorting uses Option's compareTo, so each key must be comparable with the others.
        Arrays.sort(options);
        for (int i = 0; i < options.length; i++) {
            if (i > 0) {
                builder.append(" ");
            }
            builder.append(options[i]);
        }
        return builder.toString();
    }

    private void resolveAll(String[] args) {
        ListCursor<Token> cursor = toTokens(args);
        // HashMap order, not rank, decides which option claims a shared token first. If an option
        // throws, the options already handled keep their new values and the rest keep their old
        // ones.
        for (Option option : results.keySet()) {
            String result = option.resolve(cursor);
            results.put(option, result);
        }
    }

    private ListCursor<Token> toTokens(String[] args) {
        List<Token> tokens = new ArrayList<Token>();
        for (String arg : args) {
            tokens.add(new Token(arg));
        }
        return new ListCursor<Token>(tokens);
    }

}
