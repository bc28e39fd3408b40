/*
 * Validates a value request against a shared sequence of entries that are read as name/value
 * pairs. validate rescans the iterator from the start and takes the first unlocked entry whose
 * name equals the request path. It checks the entry after it, copies that entry's name into the
 * request, and locks both so later validations over the same iterator skip them. When no pair is
 * applied, a request flagged as a directory is rejected. The message strings are indexed by
 * failure kind: 0 for a directory, 1 for a locked value entry, 2 for a failed setValue.
 */
package com.elrorio.util.a.entry;

import com.elrorio.util.ResettableIterator;

public class EntryCreateCheck implements Validator {
    private static final String[] messages;

    @Override
    public void validate(Request r, ResettableIterator<Entry> rac) throws ValidationException {
        // Any Request that is not a ValueRequest fails here with ClassCastException.
        ValueRequest request = (ValueRequest) r;
        String path = request.getPath();
        // The iterator may be shared and partly consumed, so each call starts again from the first
        // entry.
        rac.reset();
        while (rac.hasNext()) {
            Entry entry = rac.next();
            if (!entry.isLocked() && path.equals(entry.getName())) {

                // Example: path "a" over entries x, a, b gives the request the value "b" and locks
                // a and b. If the match is the last entry, there is nothing to pair it with, so
                // the loop stops and the directory check runs.
                if (rac.hasNext()) {
                    Entry next = rac.next();

                    checkNotLocked(request, next);
                    applyName(request, next.getName());

                    // Locking comes after both checks, so when either check throws, neither entry
                    // is locked.
                    entry.lock();
                    next.lock();

                    return;
                }

                break;
            }
        }

        checkNotDirectory(request);
    }

    private void checkNotLocked(ValueRequest request, Entry entry) throws ValidationException {
        if (entry.isLocked()) {
            throw new ValidationException(String.format(messages[1], request.getPath()));
        }
    }

    private void applyName(ValueRequest request, String name) throws ValidationException {
        try {
            request.setValue(name);
        } catch (Exception ex) {
            // Any exception from setValue is replaced here, and the new exception does not carry
            // it as a cause.
            throw new ValidationException(String.format(messages[2], request.getPath()));
        }

    }

    private void checkNotDirectory(ValueRequest request) throws ValidationException {
        if (request.getDirectory()) {
            throw new ValidationException(String.format(messages[0], request.getPath()));
        }
    }


    // Decodes the XOR-masked message strings.
    static {
        String[] chars = new String[3];
        String[] keys = {"", "", ""};

        for (int keyPosition = 0; keyPosition < keys.length; keyPosition++) {
            char[] codeArray = keys[keyPosition].toCharArray();
            int x = codeArray.length;

            for (int i = 0; x > i; i++) {
                codeArray[i] = (char) (codeArray[i] ^ "KZ}6T".charAt(i % 5));
            }

            chars[keyPosition] = new String(codeArray).intern();
        }

        messages = chars;
    }
}
