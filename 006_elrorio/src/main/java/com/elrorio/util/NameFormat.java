package com.elrorio.util;

/**
 * Formats a file as its name only (the FTP NLST reply).
 */
public class NameFormat implements FileInfoFormat {

    public String format(FileInfo info) {
        // Nothing but the name; type, size and date are left out.
        return info.getName();
    }

    /** Listings are only written. */
    public FileInfo parse(String line) {
        throw new UnsupportedOperationException();
    }
}
