/*
 * Matches a file request against a shared entry sequence. The first unlocked entry named like the
 * request path marks the request and is locked so no other request can claim it. A request with no
 * matching entry is rejected only when it is flagged as a directory.
 */
package com.elrorio.util.a.entry;

import com.elrorio.util.ResettableIterator;

public class ExistingFileHandler implements Validator {
    private static final String message;

    @Override
    public void validate(Request r, ResettableIterator<Entry> rac) throws ValidationException {
        FileRequest request = (FileRequest) r;
        String path = request.getPath();
        // Each call rescans from the start and skips locked entries, so two requests with the same
        // path claim two different entries in turn.
        rac.reset();
        while (rac.hasNext()) {
            Entry entry = rac.next();
            if (!entry.isLocked() && path.equals(entry.getName())) {
                request.mark();
                entry.lock();
                return;
            }
        }

        checkNotDirectory(request);
    }

    private void checkNotDirectory(FileRequest request) throws ValidationException {
        if (request.getDirectory()) {
            throw new ValidationException(String.format(message, request.getPath()));
        }
    }


    static {
        String key = "";
        char[] codeArray = key.toCharArray();
        int x = codeArray.length;

        for (int i = 0; x > i; i++) {
            codeArray[i] = (char) (codeArray[i] ^ "qE\u001Cn$".charAt(i % 5));
        }

        key = new String(codeArray).intern();
        message = key;
    }
}
