/*
 * Describes the log table for the SQL helpers: its name, its thirteen columns, and how one row
 * maps to and from a LogEntry. readRow builds a LogEntry by calling one read method per column,
 * and each read method looks its value up by column name. The bind methods pull the matching value
 * back out of a LogEntry as an object. Schema operations are not supported here, so exists, create
 * and delete always throw.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

class LogTable implements Table {

    /**
     * Column descriptors. Each is assigned once, in the static block at the end of the class.
     */
    public static final Field recordId;
    public static final Field recordTime;
    public static final Field source;
    public static final Field level;
    public static final Field detail;
    public static final Field status;
    public static final Field category;
    public static final Field host;
    public static final Field account;
    public static final Field session;
    public static final Field target;
    public static final Field offset;
    public static final Field length;

    /**
     * Returned by getName, and used by LogEntryQuery as the table to select from.
     */
    private static final String tableName = xorDecode(toXorChars(""));

    public String getName() {
        return tableName;
    }

    public Field[] getFields() {
        // A new array is built on every call, so a caller may change it without affecting others.
        // This order is the column order of the SELECT in LogEntryQuery.
        return new Field[]{
                recordId,
                recordTime,
                source,
                level,
                detail,
                status,
                category,
                host,
                account,
                session,
                target,
                offset,
                length};
    }

    public boolean exists(Connection conn) throws SQLException {
        // Always throws with unsupportedMessage. This class is never used to check for the table,
        // create it or drop it.
        throw new SQLException(unsupportedMessage);
    }

    public void create(Connection conn) throws SQLException {
        // Always throws; see exists.
        throw new SQLException(unsupportedMessage);
    }

    public void delete(Connection conn) throws SQLException {
        // Always throws; see exists.
        throw new SQLException(unsupportedMessage);
    }

    public LogEntry readRow(ResultSet rs) throws SQLException {
        // Columns map to setters by position, not by matching names. For example, the level
        // column's int becomes the client port, and the account column's text becomes the detail.
        // Each value is read by column name, so the order of columns in the query does not matter.
        LogEntry row = new LogEntry();
        row.setId(readRecordId(rs));
        row.setDate(readRecordTime(rs));
        row.setClientIp(readSource(rs));
        row.setClientPort(readLevel(rs));
        row.setServerIp(readDetail(rs));
        row.setServerPort(readStatus(rs));
        row.setUsername(readCategory(rs));
        row.setCommand(readHost(rs));
        row.setDetail(readAccount(rs));
        row.setSummary(readSession(rs));
        row.setTarget(readTarget(rs));
        row.setBytesIn(readOffset(rs));
        row.setBytesOut(readLength(rs));
        return row;
    }

    // Field recordId

    public long readRecordId(ResultSet rs) throws SQLException {
        // getLong returns 0 when the column is SQL NULL, so a missing id reads as 0.
        return rs.getLong(recordId.getName());
    }

    public Object bindRecordId(LogEntry row) {
        // Boxes the entry's id so the bind methods all return objects.
        return new Long(row.getId());
    }

    // Field recordTime

    public Date readRecordTime(ResultSet rs) throws SQLException {
        // Converts the JDBC Timestamp to a plain Date with the same millisecond time.
        return new Date(rs.getTimestamp(recordTime.getName()).getTime());
    }

    public Object bindRecordTime(LogEntry row) {
        // The reverse of readRecordTime: it wraps the entry's date as a Timestamp, keeping its
        // milliseconds.
        return new Timestamp(row.getDate().getTime());
    }

    // Field source

    public String readSource(ResultSet rs) throws SQLException {
        return rs.getString(source.getName());
    }

    public String bindSource(LogEntry row) {
        // Returns the client IP, which readRow stores from the source column.
        return row.getClientIp();
    }

    // Field level

    public int readLevel(ResultSet rs) throws SQLException {
        // As with the other int and long columns, a SQL NULL reads as 0.
        return rs.getInt(level.getName());
    }

    public Integer bindLevel(LogEntry row) {
        // Boxes the client port into an Integer, matching the int that readLevel returns.
        return new Integer(row.getClientPort());
    }

    // Field detail

    public String readDetail(ResultSet rs) throws SQLException {
        return rs.getString(detail.getName());
    }

    public String bindDetail(LogEntry row) {
        // Returns the server IP, which readRow takes from the detail column.
        return row.getServerIp();
    }

    // Field status

    public int readStatus(ResultSet rs) throws SQLException {
        return rs.getInt(status.getName());
    }

    public Integer bindStatus(LogEntry row) {
        // Boxes the server port, which readRow takes from the status column.
        return new Integer(row.getServerPort());
    }

    // Field category

    public String readCategory(ResultSet rs) throws SQLException {
        return rs.getString(category.getName());
    }

    public String bindCategory(LogEntry row) {
        return row.getUsername();
    }

    // Field host

    public String readHost(ResultSet rs) throws SQLException {
        return rs.getString(host.getName());
    }

    public String bindHost(LogEntry row) {
        // Returns the command, which readRow takes from the host column.
        return row.getCommand();
    }

    // Field account

    public String readAccount(ResultSet rs) throws SQLException {
        return rs.getString(account.getName());
    }

    public String bindAccount(LogEntry row) {
        // Returns the entry's detail, which readRow takes from the account column.
        return row.getDetail();
    }

    // Field session

    public String readSession(ResultSet rs) throws SQLException {
        return rs.getString(session.getName());
    }

    public String bindSession(LogEntry row) {
        // Returns the summary, which readRow takes from the session column.
        return row.getSummary();
    }

    // Field target

    public String readTarget(ResultSet rs) throws SQLException {
        return rs.getString(target.getName());
    }

    public String bindTarget(LogEntry row) {
        return row.getTarget();
    }

    // Field offset

    public long readOffset(ResultSet rs) throws SQLException {
        return rs.getLong(offset.getName());
    }

    public Long bindOffset(LogEntry row) {
        // Boxes the bytes-in count; readOffset reads it back with getLong.
        return new Long(row.getBytesIn());
    }

    // Field length

    public long readLength(ResultSet rs) throws SQLException {
        return rs.getLong(length.getName());
    }

    public Long bindLength(LogEntry row) {
        // Boxes the bytes-out count; readLength reads it back with getLong.
        return new Long(row.getBytesOut());
    }

    /**
     * The message carried by the SQLException from exists, create and delete.
     */
    private static final String unsupportedMessage = xorDecode(toXorChars(""));

    // Helpers
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed, by XOR with the fifth key of xorDecode.
        if (chars.length == 1) chars[0] ^= '&';
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // XORs each char in place with one of five keys picked by index mod 5, and returns the
        // interned result.
        for (int i = 0, length = chars.length; i < length; ++i) {
            chars[i] ^= (i % 5 == 0 ? '\003' :
                    i % 5 == 1 ? '\033' :
                            i % 5 == 2 ? '"' :
                                    i % 5 == 3 ? '`' :
                                            '&');
        }
        return new String(chars).intern();
    }

    static {
        // Each column pairs a name with a numeric code. This is the last static initializer, so it
        // runs after tableName and unsupportedMessage have been set.
        recordId = new Field(xorDecode(toXorChars("")), 4);
        recordTime = new Field(xorDecode(toXorChars("")), 93);
        source = new Field(xorDecode(toXorChars("")), 12);
        level = new Field(xorDecode(toXorChars("")), 4);
        detail = new Field(xorDecode(toXorChars("")), 12);
        status = new Field(xorDecode(toXorChars("")), 4);
        category = new Field(xorDecode(toXorChars("")), 12);
        host = new Field(xorDecode(toXorChars("")), 12);
        account = new Field(xorDecode(toXorChars("")), 12);
        session = new Field(xorDecode(toXorChars("")), 12);
        target = new Field(xorDecode(toXorChars("")), 12);
        offset = new Field(xorDecode(toXorChars("")), 4);
        length = new Field(xorDecode(toXorChars("")), 4);
    }
}
