/*
 * Reads rows of the log table into LogEntry objects. Callers may set a row cap with setMaxRows,
 * then run query on a connection, then read getRows. The query selects every field of the table
 * with no filter and is ordered on the record time column. Its result stays in the rows field
 * until the next call.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Order;
import com.elrorio.util.sql.Select;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

class LogEntryQuery extends LogQuery {

    /**
     * This is zero until setMaxRows is called. JDBC treats a max-rows value of 0 as no limit, so a
     * query with no cap set returns every row.
     */
    private int maxRows;

    private LogEntry[] rows;

    public LogEntryQuery(LogTable logTable) {
        super(logTable);
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Passes the value to Assert.greater against 0 before storing it, and returns this so calls
     * can be chained.
     */
    public LogEntryQuery setMaxRows(int rows) {
        Assert.greater(rows, 0L, rowLimitMessage);
        maxRows = rows;
        return this;
    }

    public LogEntry[] getRows() {
        return rows;
    }

    public LogEntryQuery query(Connection conn) throws Exception {
        // Cleared first, so if the query throws, getRows returns null rather than the previous
        // result.
        rows = null;
        Select select = new Select(
                table.getName(),
                table.getFields(),
                null,
                new Order(new Field[]{LogTable.recordTime}, false));
        PreparedStatement stmt = select.createStatement(conn);
        try {
            stmt.setMaxRows(maxRows);
            List rowList = new LinkedList();
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                rowList.add(table.readRow(rs));
            }
            // A typed array is sized to the list, so the cast to LogEntry[] holds.
            rows = (LogEntry[]) rowList.toArray(new LogEntry[rowList.size()]);
            return this;
        } finally {
            // Runs on success and failure alike, closing the statement that the Select created.
            DBTools.close(stmt);
        }
    }

    private static final String rowLimitMessage = xorDecode(toXorChars(""));

    // Helpers
    private static char[] toXorChars(String value) {
        // Only a one-character input is changed, by XOR with the fifth key of xorDecode.
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= '\033';
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // XORs each char in place with one of five keys picked by index mod 5, and returns the
        // interned result.
        for (int i = 0, length = chars.length; i < length; ++i) {
            chars[i] ^= (i % 5 == 0 ? 'C' :
                    i % 5 == 1 ? '_' :
                            i % 5 == 2 ? 'w' :
                                    i % 5 == 3 ? 'l' :
                                            '\033');
        }
        return new String(chars).intern();
    }
}
