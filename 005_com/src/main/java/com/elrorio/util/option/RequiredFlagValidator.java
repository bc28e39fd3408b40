package com.elrorio.util.option;

import com.elrorio.util.ListCursor;

/**
 * Looks for a FlagOption's name among the unmarked parse candidates. A match sets the flag and
 * marks the candidate; no match is an error only if the flag is required.
 */
public class RequiredFlagValidator implements Handler2 {

    @Override
    public void handle(Argument argument, ListCursor<Candidate> cursor) throws ParseException2 {
        // The cast assumes this handler is used only with FlagOption arguments; any other Argument
        // raises ClassCastException.
        FlagOption option = (FlagOption) argument;
        String key = option.getName();
        // The scan starts from the first candidate, so an earlier handler's cursor position cannot
        // hide a match.
        cursor.rewind();
        while (cursor.hasNext()) {
            Candidate candidate = cursor.next();
            // Marked candidates were already claimed, so they are skipped. If the name occurs
            // twice, only the first unmarked occurrence is consumed and the second stays unmarked.
            if (!candidate.isMarked() && key.equals(candidate.getValue())) {
                option.markSet();
                candidate.mark();
                return;
            }
        }

        // Reached only when no unmarked candidate matched; an optional flag is then left as it
        // was.
        requireAbsent(option);
    }

    private void requireAbsent(FlagOption option) throws ParseException2 {
        if (option.isRequired()) {
            throw new ParseException2(String.format(ERROR, option.getName()));
        }
    }

    private static final String ERROR = decode("");

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
