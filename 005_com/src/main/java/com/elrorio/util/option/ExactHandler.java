/*
 * Fills an OptionList from the first unconsumed candidate whose text is exactly one of the list's
 * allowed values, and marks that candidate as used. A second unconsumed match after it is an
 * error. Finding no match is an error only when the list is required.
 */
package com.elrorio.util.option;

import com.elrorio.util.ListCursor;

public class ExactHandler implements Handler2 {

    private static final String[] strings = { decode(""), decode("") };

    @Override
    public void handle(Argument arg, ListCursor<Candidate> args) throws ParseException2 {
        OptionList options = (OptionList) arg;
        // Rewinding makes the scan cover every candidate, whatever position an earlier handler
        // left the shared cursor at.
        for (args.rewind(); args.hasNext();) {
            Candidate literal = args.next();
            if (!literal.isMarked() && options.contains(literal.getValue())) {
                // Candidates before the match have already failed the test, so only the rest are
                // checked. This runs before setValue and mark, so on a duplicate the value is
                // unchanged and the first match stays unmarked. Example: candidates [a, b, a] with
                // values [a] match at index 0, find a again at index 2, and throw.
                requireAbsentFrom(options, args);
                options.setValue(literal.getValue());
                literal.mark();
                return;
            }
        }
        // This is reached only when no candidate matched; an optional list is left as it was.
        requireNotRequired(options);
    }

    private void requireAbsentFrom(OptionList options, ListCursor<Candidate> args) throws ParseException2 {
        while (args.hasNext()) {
            Candidate literal = args.next();
            if (!literal.isMarked() && options.contains(literal.getValue())) {
                throw new ParseException2(String.format(strings[1], options.getValues()));
            }
        }
    }

    private void requireNotRequired(OptionList options) throws ParseException2 {
        if (options.isRequired()) {
            throw new ParseException2(String.format(strings[0], options.getValues()));
        }
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
