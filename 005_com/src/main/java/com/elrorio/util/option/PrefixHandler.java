/*
 * Fills a Credential from two adjacent candidates: one that starts with the credential's name and
 * the one right after it. The text after the name becomes first, the following candidate becomes
 * second, and both are marked. Only the first usable match is taken. If none is found, the
 * credential is left unchanged and no error is raised.
 */
package com.elrorio.util.option;

import com.elrorio.util.ListCursor;

public class PrefixHandler implements Handler2 {

    private static final String[] strings = { decode(""), decode("") };

    @Override
    public void handle(Argument arg, ListCursor<Candidate> args) throws ParseException2 {
        Credential credential = (Credential) arg;
        String prefix = credential.getName();

        // Rewinding starts the scan at the first candidate, whatever position earlier handlers
        // left the shared cursor at.
        for (args.rewind(); args.hasNext();) {
            Candidate currentArg = args.next();
            if (currentArg.isMarked() || !currentArg.getValue().startsWith(prefix)) {
                continue;
            }

            // A matching candidate in the last position has no partner. The loop then ends without
            // setting anything or throwing.
            if (args.hasNext()) {
                Candidate nextArg = args.next();
                // A partner already consumed by another handler is an error, not a reason to look
                // for a later match. Because the check comes first, the credential is not changed
                // in that case.
                requireNotConsumed(credential, nextArg);
                applyPrefix(credential, currentArg, nextArg);
                currentArg.mark();
                nextArg.mark();
                return;
            }
        }
    }

    private void requireNotConsumed(Credential credential, Candidate candidate) throws ParseException2 {
        if (candidate.isMarked()) {
            throw new ParseException2(String.format(strings[1], credential.getFirst()));
        }
    }

    private void applyPrefix(Credential credential, Candidate candidate, Candidate nextArg) throws ParseException2 {
        // Example: name "-D", candidate "-Dkey" and next candidate "val" give first "key" and
        // second "val". A candidate equal to the name leaves first empty, and requireNonEmpty
        // rejects it.
        String first = candidate.getValue().substring(credential.getName().length());
        requireNonEmpty(first, candidate.getValue());
        credential.set(first, nextArg.getValue());
    }

    private void requireNonEmpty(String name, String arg) throws ParseException2 {
        if (name.length() == 0) {
            throw new ParseException2(strings[0] + arg);
        }
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
