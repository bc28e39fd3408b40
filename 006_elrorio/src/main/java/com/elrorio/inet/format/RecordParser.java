/*
 * Turns listing lines in RecordCodec's key=value format into FtpEntry objects for the
 * ListingParser interface. parseLine decodes one trimmed line, then copies into the entry the
 * size, a directory flag, a permission string, and a date and time split from the first date.
 * parseAll applies parseLine to every line of a reader. The codec, markers and date formats are
 * static and are built once when the class loads.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.http.ListingParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class RecordParser implements ListingParser {

    /**
     * One codec instance is shared by every parser.
     */
    private static final RecordCodec codec;

    private static final String firstFlagMarker;

    private static final String secondFlagMarker;

    /**
     * buildPermissionString appends one of these four markers after the leading type letter. Which
     * one is chosen depends on two flags computed from the record's permissions.
     */
    private static final String bothFlagsMarker;

    private static final String noFlagMarker;

    private static final DateFormat dateFormat;

    private static final DateFormat timeFormat;

    private static final DateFormat dateTimeFormat;

    /**
     * This substring is searched for in the type value to decide whether an entry is flagged as a
     * directory.
     */
    private static final String marker;

    public FtpEntry parseLine(String aLine) {
        String line = aLine.trim();
        RawRecord record = codec.parseRecord(line);
        // The entry keeps the decoded name, the trimmed line and this parser.
        FtpEntry entry = new FtpEntry(record.getName(), line, this);
        if(record.getSize() != null) {
            entry.setSize(record.getSize().toString());
        }

        // Here the directory flag comes from a substring test on the type value, which also
        // applies to custom key=value types. buildPermissionString instead compares by identity
        // against the three predefined directory types.
        if(record.getType() != null && record.getType().getValue().indexOf(marker) != -1) {
            entry.setDirectory(true);
        }

        if(record.getPermissions() != null) {
            entry.setPermission(this.buildPermissionString(record));
        }

        if(record.getFirstDate() != null) {
            Date date = record.getFirstDate();
            // Only the first date is used. The same Date is written twice, once with the date
            // pattern and once with the time pattern.
            entry.setDate(dateFormat.format(date));
            entry.setTime(timeFormat.format(date));
        }

        return entry;
    }

    /**
     * Lines are read until readLine returns null. An exception from parseLine on any line stops
     * the read and propagates, and the entries gathered so far are discarded with the local
     * Vector.
     */
    public Enumeration parseAll(BufferedReader aReader) throws IOException {
        Vector v = new Vector();

        String line;
        while((line = aReader.readLine()) != null) {
            v.add(this.parseLine(line));
        }

        return v.elements();
    }

    /**
     * The first letter is 'd' for directory types and 'c' otherwise, followed by one of four
     * markers. For example, a file with retrieve set but lacking any of store, append, delete or
     * rename has oth true and grp false, so firstFlagMarker is used.
     */
    private String buildPermissionString(RawRecord aRecord) {
        Permissions perm = aRecord.getPermissions();
        StringBuffer sb = new StringBuffer();
        boolean oth = false;
        boolean grp = false;
        if(this.isDirectory(aRecord)) {
            sb.append('d');
            // For directories, oth needs enter and list, and grp needs enter, make-dir, create,
            // purge and delete.
            oth = perm.isEnter() && perm.isList();
            grp = perm.isEnter() && perm.isMakeDir() && perm.isCreate() && perm.isPurge() && perm.isDelete();
        } else {
            sb.append('c');
            oth = perm.isRetrieve();
            grp = perm.isStore() && perm.isAppend() && perm.isDelete() && perm.isRename();
        }

        if(oth && grp) {
            sb.append(bothFlagsMarker);
        } else if(oth) {
            sb.append(firstFlagMarker);
        } else if(grp) {
            sb.append(secondFlagMarker);
        } else {
            sb.append(noFlagMarker);
        }

        return sb.toString();
    }

    private boolean isDirectory(RawRecord aRecord) {
        EntryType type = aRecord.getType();
        // Identity comparison is enough because RecordCodec.parseType returns these shared
        // constants for known values. A custom key=value type, or a null type, gives false.
        return EntryType.TYPE_DIRECTORY == type || EntryType.TYPE_SYMLINK_DIR == type || EntryType.TYPE_MOUNT_DIR == type;
    }

    /**
     * Returns null instead of throwing when the text does not match the date-time pattern.
     */
    public Date parseDateTime(String aDateTime) {
        try {
            return dateTimeFormat.parse(aDateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public Date parseEntryDateTime(FtpEntry anEntry) throws ParseException {
        try {
            // The date and time are joined with one space before parsing. A parse failure is
            // caught here and gives null, so the declared ParseException never leaves this body.
            String value = anEntry.getDate() + " " + anEntry.getTime();
            return dateTimeFormat.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    static {
        marker = xorDecode(xorChars(""));
        noFlagMarker = xorDecode(xorChars(""));
        secondFlagMarker = xorDecode(xorChars(""));
        bothFlagsMarker = xorDecode(xorChars(""));
        firstFlagMarker = xorDecode(xorChars(""));
        codec = new RecordCodec();
        dateFormat = new SimpleDateFormat(xorDecode(xorChars("")));
        timeFormat = new SimpleDateFormat(xorDecode(xorChars("")));
        dateTimeFormat = new SimpleDateFormat(xorDecode(xorChars("")));
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 56;
        }

        return chars;
    }

    // Undoes the XOR scrambling of the stored string constants.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            int key;
            switch(index % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 56;
            }

            target[position] = (char)(current ^ key);
        }

        return new String(buffer).intern();
    }
}
