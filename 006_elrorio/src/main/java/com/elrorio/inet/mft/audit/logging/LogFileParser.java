/*
 * Writes LogEntry objects to audit-log files and reads them back. A file is the header line, then
 * one line per entry with 13 tab-separated fields. Text fields are escaped by append and restored
 * by unescape, so an embedded tab or line break cannot split a field or a line, and null survives
 * the round trip. Readers call readHeader once, then readEntry until it returns null.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * The format of the audit-log files: a header line naming the fields, then one line per entry, its fields
 * separated by tabs (tabs, line breaks and backslashes inside a field escaped with a backslash), text in UTF-8.
 */
public class LogFileParser {

    /**
     * Written after the header and after every entry; readLine splits on this byte alone, so a
     * '\r' before it would stay in the line and make the header comparison fail.
     */
    public static final String LINE_SEPARATOR = "\n";

    /** the longest entry line read back (bytes) */
    public static final int MAX_ENTRY_LENGTH = 8192;

    private static final String CHARSET = "UTF-8";
    /**
     * readHeader compares the first line to this text exactly; it names FIELDS columns in the
     * order write emits them.
     */
    private static final String HEADER = "#id\tdate\tclientIp\tclientPort\tserverIp\tserverPort\tusername\tcommand\tdetail\tsummary\ttarget\tbytesIn\tbytesOut";
    private static final int FIELDS = 13;

    public void writeHeader(OutputStream out) throws IOException {
        out.write((HEADER + LINE_SEPARATOR).getBytes(CHARSET));
    }

    public void write(LogEntry entry, OutputStream out) throws IOException {
        StringBuffer line = new StringBuffer();
        line.append(entry.getId()).append('\t');
        // A null date is written as 0, so it reads back as a Date at time 0, not as null.
        line.append(entry.getDate() == null ? 0L : entry.getDate().getTime()).append('\t');
        // append closes the IP field with its tab; the port follows as plain digits.
        append(line, entry.getClientIp()).append(entry.getClientPort()).append('\t');
        append(line, entry.getServerIp()).append(entry.getServerPort()).append('\t');
        append(line, entry.getUsername());
        append(line, entry.getCommand());
        append(line, entry.getDetail());
        append(line, entry.getSummary());
        append(line, entry.getTarget());
        // The last field ends with the line break instead of a tab, which keeps the count at 12
        // tabs and 13 fields.
        line.append(entry.getBytesIn()).append('\t').append(entry.getBytesOut()).append(LINE_SEPARATOR);
        out.write(line.toString().getBytes(CHARSET));
    }

    /** Skips the header line. */
    public void readHeader(InputStream in) throws IOException, AuditTable {
        String line = readLine(in);
        // An empty stream gives a null line, reported as the text "null".
        if (line == null || !line.equals(HEADER)) {
            throw new AuditTable(String.valueOf(line));
        }
    }

    /** The next entry, or null at the end of the stream. */
    public LogEntry readEntry(InputStream in) throws IOException, AuditTable {
        String line = readLine(in);
        return line == null ? null : parseEntry(line);
    }

    public LogEntry parseEntry(String line) throws AuditTable {
        // Limit -1 keeps trailing empty strings, so every tab counts; escaped tabs are the two
        // characters backslash and 't', so they never split here.
        String[] fields = line.split("\t", -1);
        if (fields.length != FIELDS) {
            throw new AuditTable(line);
        }
        try {
            LogEntry entry = new LogEntry();
            entry.setId(Long.parseLong(fields[0]));
            entry.setDate(new Date(Long.parseLong(fields[1])));
            entry.setClientIp(unescape(fields[2]));
            entry.setClientPort(Integer.parseInt(fields[3]));
            entry.setServerIp(unescape(fields[4]));
            entry.setServerPort(Integer.parseInt(fields[5]));
            entry.setUsername(unescape(fields[6]));
            entry.setCommand(unescape(fields[7]));
            entry.setDetail(unescape(fields[8]));
            entry.setSummary(unescape(fields[9]));
            entry.setTarget(unescape(fields[10]));
            entry.setBytesIn(Long.parseLong(fields[11]));
            entry.setBytesOut(Long.parseLong(fields[12]));
            return entry;
        } catch (NumberFormatException e) {
            throw new AuditTable(line);
        }
    }

    private static StringBuffer append(StringBuffer line, String value) {
        if (value == null) {
            // Null becomes backslash followed by '0'; a real string "\0" is written with its
            // backslash doubled, so unescape can tell the two apart.
            return line.append("\\0\t");
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\t') {
                line.append("\\t");
            } else if (c == '\n') {
                line.append("\\n");
            } else if (c == '\r') {
                line.append("\\r");
            } else if (c == '\\') {
                // Doubling the backslash keeps it apart from the escapes; the value backslash-t is
                // written as three backslashes and 't' and reads back as backslash-t.
                line.append("\\\\");
            } else {
                line.append(c);
            }
        }
        return line.append('\t');
    }

    private static String unescape(String value) {
        // Only a field made of exactly these two characters means null; "a\0" inside text reads
        // back as "a0".
        if (value.equals("\\0")) {
            return null;
        }
        StringBuffer result = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash as the last character has nothing to escape and is kept as it is.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                // Any other escaped character, the backslash included, stands for itself.
                result.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Reads one byte at a time, so the stream should be buffered; splitting on the byte '\n'
     * before decoding works for UTF-8, whose multi-byte sequences never contain that byte.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        // Only an end of stream with no bytes gives null; a final line without a line break is
        // still returned, and an empty line gives "", which parseEntry rejects as having one
        // field.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(CHARSET);
    }
}
