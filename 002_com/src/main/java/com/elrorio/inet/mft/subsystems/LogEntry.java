/*
 * Holds one log record and sends it through a listener. The record keeps a numeric code, its
 * creation time, the required text, an optional source and source index, and a note that can be
 * set later. write has RecordFormatter build the string and takes the header, meaning everything
 * before the text. writeChunks then encodes the string in the given charset and halves any
 * encoding over 1024 bytes, repeating the header on the second half.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.events.EventListener2;

import com.elrorio.util.Assert;

import java.util.Date;

class LogEntry {
    /**
     * Subsystem used by the two-argument constructor; it is assigned once in the static block
     * below.
     */
    private static final Subsystem defaultCode;
    /**
     * Appended after the first half of a split entry and placed between the header and the
     * remainder in the second half; it is produced by the XOR helpers at the bottom.
     */
    private static final String splitMarker = decodeString(xorChars(""));

    private final int code;
    private final Date timestamp;
    private final String text;
    private final String source;
    private final Integer sourceIndex;
    /**
     * Only mutable field; it stays null until setNote is called, and then RecordFormatter prints
     * it after the timestamp.
     */
    private String note;

    static {
        defaultCode = Subsystem.CODE_1;
    }

    public LogEntry(SubsystemType type, String text) {
        this(defaultCode, type, text, null, null);
    }

    public LogEntry(Subsystem subsystem, SubsystemType type, String text) {
        this(subsystem, type, text, null, null);
    }

    public LogEntry(Subsystem subsystem, SubsystemType type, String text, String source) {
        this(subsystem, type, text, source, null);
    }

    public LogEntry(Subsystem subsystem, SubsystemType type, String text, String source, Integer sourceIndex) {
        // combined value: subsystem index * 8 + type index
        code = (subsystem.getIndex() * 8 + type.getIndex());
        // The time is taken when the entry is built, not when write runs, so a delayed write still
        // carries the creation time.
        timestamp = new Date();
        // write searches the formatted string for this text, so it is checked before it is stored.
        Assert.notNull(text);
        this.text = text;
        this.source = source;
        this.sourceIndex = sourceIndex;
    }

    public int getCode() {
        return code;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    public Integer getSourceIndex() {
        return sourceIndex;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        // The note is checked with Assert.isValidString rather than only for null.
        Assert.isValidString(note);
        this.note = note;
    }

    public void write(String charset, EventListener2 listener) throws Exception {
        String entry = new RecordFormatter().format(this);
        // RecordFormatter appends the text last, so the prefix before its first occurrence is the
        // header that is repeated in each split part.
        writeChunks(entry.substring(0, entry.indexOf(text)), entry, charset, listener);
    }

    // Entries over 1024 bytes are split in halves, each part repeating the header.
    private void writeChunks(String tmp, String entry, String charset, EventListener2 listener) throws Exception {
        // The limit applies to encoded bytes in the chosen charset, not to characters, so
        // multibyte characters count for more than one.
        byte[] bytes = entry.getBytes(charset);
        if (bytes.length <= 1024) {
            listener.send(bytes);
            if (ServiceBindingDescriptor.debugFlag == 0)
                return;
        }
        // Example: a 30-char header and a 2030-char entry give middle = 30 + 2000 / 2 = 1030. Each
        // half goes back through the size check and is split again if it is still over the limit.
        int middle = tmp.length() + (entry.length() - tmp.length()) / 2;
        writeChunks(tmp, entry.substring(0, middle) + splitMarker, charset, listener);
        writeChunks(tmp, tmp + splitMarker + entry.substring(middle), charset, listener);
    }

    /**
     * A one-character input is XORed with '\b'; any other length is returned unchanged for
     * decodeString.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int n = 0;
            char c2 = c[0];
            char c3 = (char)('\b' ^ c2);
            c[n] = c3;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        int len = c.length;
        for (int i = 0; i < len; ++i) {
            char[] cArray = c;
            int n = i;
            char c2 = cArray[n];
            char c3 = (char)(c2 ^ (int)getXorKey(i));
            cArray[n] = c3;
        }
        return new String(c).intern();
    }

    /**
     * Positions 0 to 3 of every group of five use explicit cases, and position 4 falls to the
     * default.
     */
    private static char getXorKey(int n) {
        switch (n % 5) {
            case 0: {
                return 'r';
            }
            case 1: {
                return '\'';
            }
            case 2: {
                return 'I';
            }
            case 3: {
                return '<';
            }
        }
        return '\b';
    }
}
