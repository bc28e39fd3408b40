/*
 * Describes the log table as a Table: a fixed name, thirteen fields with their SQL types, and
 * conversions between result rows and LogRecord. toRecord reads each column by field name through
 * the read methods, while the value methods turn record properties into objects for statements.
 * exists, create and delete always throw SQLException.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogRecord;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

class TransferQuotaListener implements Table {

    /**
     * Field names are built once at class load; the SQL type of each field is fixed here and used
     * when statements are built.
     */
    public final static Field id = new Field(decryptString(toChars("")), Types.INTEGER);
    public final static Field timestamp = new Field(decryptString(toChars("")), Types.TIMESTAMP);
    public final static Field source = new Field(decryptString(toChars("")), Types.VARCHAR);
    public final static Field code = new Field(decryptString(toChars("")), Types.INTEGER);
    public final static Field subject = new Field(decryptString(toChars("")), Types.VARCHAR);
    public final static Field status = new Field(decryptString(toChars("")), Types.INTEGER);
    public final static Field user = new Field(decryptString(toChars("")), Types.VARCHAR);
    public final static Field host = new Field(decryptString(toChars("")), Types.VARCHAR);
    public final static Field path = new Field(decryptString(toChars("")), Types.VARCHAR);
    public final static Field detail = new Field(decryptString(toChars("")), Types.VARCHAR);
    public final static Field info = new Field(decryptString(toChars("")), Types.VARCHAR);
    public final static Field count = new Field(decryptString(toChars("")), Types.INTEGER);
    public final static Field total = new Field(decryptString(toChars("")), Types.INTEGER);

    /**
     * Table name and the message for unsupported schema operations, both built at class load.
     */
    private final static String tableName = decryptString(toChars(""));
    private final static String unsupportedMessage = decryptString(toChars(""));

    public String getName() {
        return tableName;
    }

    public Field[] getFields() {
        // A new array is built on each call, so a caller that changes it does not affect other
        // callers.
        return new Field[]{
            id, timestamp, source, code, subject, status, user, host, path, detail, info, count, total
        };
    }

    public boolean exists(Connection connection) throws SQLException {
        // Always throws, as do create and delete.
        throw new SQLException(unsupportedMessage);
    }

    public void create(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    public void delete(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    /**
     * Columns are read by name, so the order of the selected columns does not matter, but every
     * field must be present in the result set.
     */
    public LogRecord toRecord(ResultSet rs) throws SQLException {
        LogRecord record = new LogRecord();
        record.setId(readId(rs));
        record.setTime(readTimestamp(rs));
        record.setSource(readSource(rs));
        record.setCode(readCode(rs));
        record.setSubject(readSubject(rs));
        record.setStatus(readStatus(rs));
        record.setUser(readUser(rs));
        record.setHost(readHost(rs));
        record.setPath(readPath(rs));
        record.setDetail(readDetail(rs));
        record.setInfo(readInfo(rs));
        record.setCount(readCount(rs));
        record.setTotal(readTotal(rs));
        return record;
    }

    public long readId(ResultSet rs) throws SQLException {
        // A SQL NULL in this column reads as 0.
        return rs.getLong(id.getName());
    }

    public Object valueId(LogRecord truncatedEvent) {
        // Boxes the primitive id so it can be passed as a statement value.
        return new Long(truncatedEvent.getId());
    }

    public Date readTimestamp(ResultSet rs) throws SQLException {
        // Converts the column to java.util.Date with the same milliseconds; a NULL column makes
        // getTimestamp return null, and getTime then throws NullPointerException.
        return new Date(rs.getTimestamp(timestamp.getName()).getTime());
    }

    public Object valueTimestamp(LogRecord truncatedEvent) {
        // The reverse of readTimestamp: builds a Timestamp from the record's time in milliseconds.
        return new Timestamp(truncatedEvent.getTime().getTime());
    }

    public String readSource(ResultSet rs) throws SQLException {
        return rs.getString(source.getName());
    }

    public String valueSource(LogRecord truncatedEvent) {
        return truncatedEvent.getSource();
    }

    public int readCode(ResultSet rs) throws SQLException {
        // getInt returns 0 for SQL NULL, so a null code and a zero code read the same.
        return rs.getInt(code.getName());
    }

    public Integer valueCode(LogRecord truncatedEvent) {
        return new Integer(truncatedEvent.getCode());
    }

    public String readSubject(ResultSet rs) throws SQLException {
        return rs.getString(subject.getName());
    }

    public String valueSubject(LogRecord truncatedEvent) {
        return truncatedEvent.getSubject();
    }

    public int readStatus(ResultSet rs) throws SQLException {
        // As with code, a NULL status reads as 0.
        return rs.getInt(status.getName());
    }

    public Integer valueStatus(LogRecord truncatedEvent) {
        return new Integer(truncatedEvent.getStatus());
    }

    public String readUser(ResultSet rs) throws SQLException {
        return rs.getString(user.getName());
    }

    public String valueUser(LogRecord truncatedEvent) {
        return truncatedEvent.getUser();
    }

    public String readHost(ResultSet rs) throws SQLException {
        return rs.getString(host.getName());
    }

    public String valueHost(LogRecord truncatedEvent) {
        return truncatedEvent.getHost();
    }

    public String readPath(ResultSet rs) throws SQLException {
        return rs.getString(path.getName());
    }

    public String valuePath(LogRecord truncatedEvent) {
        return truncatedEvent.getPath();
    }

    public String readDetail(ResultSet rs) throws SQLException {
        return rs.getString(detail.getName());
    }

    public String valueDetail(LogRecord truncatedEvent) {
        return truncatedEvent.getDetail();
    }

    public String readInfo(ResultSet rs) throws SQLException {
        return rs.getString(info.getName());
    }

    public String valueInfo(LogRecord truncatedEvent) {
        return truncatedEvent.getInfo();
    }

    public long readCount(ResultSet rs) throws SQLException {
        // Read as a long, and 0 for SQL NULL.
        return rs.getLong(count.getName());
    }

    public Long valueCount(LogRecord truncatedEvent) {
        return new Long(truncatedEvent.getCount());
    }

    public long readTotal(ResultSet rs) throws SQLException {
        // Read as a long, and 0 for SQL NULL.
        return rs.getLong(total.getName());
    }

    public Long valueTotal(LogRecord truncatedEvent) {
        return new Long(truncatedEvent.getTotal());
    }

    /**
     * XORs a single-character input with 0x1e; other lengths pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by index mod 5, then interns the
     * result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
