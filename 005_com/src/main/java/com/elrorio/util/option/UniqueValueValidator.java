package com.elrorio.util.option;

import com.elrorio.util.ListCursor;

/**
 * Binds an Option to the candidate that directly follows its unmarked key among the parse
 * candidates, parses that candidate as the value, and marks both as used. For example, with
 * candidates "-n", "5" and key "-n", the value "5" is parsed and both are marked. Finding no
 * key-value pair is an error only for a required option.
 */
public class UniqueValueValidator implements Handler2 {

	@Override
	public void handle(Argument argument, ListCursor<Candidate> candidates) throws ParseException2 {
		// The cast assumes this handler is used only with Option arguments.
		Option<?> option = (Option<?>) argument;
        String key = option.getKey();
        candidates.rewind();
        while (candidates.hasNext()) {
            Candidate candidate = candidates.next();
			boolean candidateMarked = candidate.isMarked();
            // A key that is the final candidate has no following value, so the loop ends without
            // binding and control falls through to requireUnset.
            if (!candidateMarked && key.equals(candidate.getValue())) {
            	if (candidates.hasNext()) {
            		Candidate nextCandidate = candidates.next();
            		// The value is checked before parsing, so a candidate already claimed by
            		// another handler is never parsed here.
            		assertAbsent(option, nextCandidate);
            		applyParsed(option, nextCandidate.getValue());
            		// Marking happens only after a successful parse, so a parse failure leaves
            		// both candidates unmarked while the exception propagates.
            		candidate.mark();
            		nextCandidate.mark();
            		return;
            	}
            }
        }

        requireUnset(option);
	}
	
    /**
     * Throws when the candidate after the key has already been marked.
     */
    private void assertAbsent(Option<?> option, Candidate candidate) throws ParseException2 {
        if (candidate.isMarked()) {
            throw new ParseException2(String.format(STRINGS[1], option.getKey()));
        }
    }

    /**
     * Any exception from parseValue is replaced by a ParseException2 naming the key, and the
     * original exception is not attached as its cause.
     */
    private void applyParsed(Option<?> option, String value) throws ParseException2 {
        try {
            option.parseValue(value);
        } catch (Exception e) {
    		throw new ParseException2(String.format(STRINGS[2], option.getKey()));
    	}
    }

	/**
	 * Throws only for a required option; an optional one with no key-value pair keeps whatever
	 * value it already had.
	 */
	private void requireUnset(Option<?> option) throws ParseException2 {
        if (option.isRequired()) {
            throw new ParseException2(String.format(STRINGS[0], option.getKey()));
        }
	}

	private static final String[] STRINGS = new String[] { decode(""), decode(""), decode("") };

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
