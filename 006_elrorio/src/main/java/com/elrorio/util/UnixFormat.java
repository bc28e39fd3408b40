package com.elrorio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a file as a line of a Unix <code>ls -l</code> listing (the FTP LIST reply):
 * type and mode, links, user, group, size, date and name.
 */
public class UnixFormat implements FileInfoFormat {

    /**
     * 183 days, about half a year.
     */
    private static final long HALF_YEAR = 183L * 24 * 60 * 60 * 1000;
    private static final String RWX = "rwxrwxrwx";

    public String format(FileInfo info) {
        StringBuffer line = new StringBuffer();
        line.append(info.getType());
        int mode = info.getPermissions().toInteger();
        for (int i = 0; i < RWX.length(); i++) {
            line.append((mode & (0400 >> i)) != 0 ? RWX.charAt(i) : '-');
        }
        // The link count is always 1. A missing user or group shows as '-'.
        line.append(" 1 ").append(orDash(info.getUser())).append(' ').append(orDash(info.getGroup()));
        line.append(' ').append(info.getLength()).append(' ');
        long time = info.getModificationTime();
        // As ls does, files within half a year (past or future) show the time, older ones the
        // year. Locale.US keeps month names English.
        String pattern = Math.abs(System.currentTimeMillis() - time) < HALF_YEAR ? "MMM dd HH:mm" : "MMM dd  yyyy";
        // A new SimpleDateFormat each call, since SimpleDateFormat is not thread-safe.
        line.append(new SimpleDateFormat(pattern, Locale.US).format(new Date(time)));
        line.append(' ').append(info.getName());
        return line.toString();
    }

    /** Listings are only written. */
    public FileInfo parse(String line) {
        throw new UnsupportedOperationException();
    }

    private static String orDash(String s) {
        return s == null || s.length() == 0 ? "-" : s;
    }
}
