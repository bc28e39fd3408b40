/*
 * Reads log entries from a database page by page, within an optional start and end date. The
 * constructor opens a connection from a pooled data source, runs a count query for the smallest
 * id, the largest id and the row count, prepares the page statement, and fetches the first page
 * starting at the smallest id. nextRecord walks the current result set and, once it is exhausted,
 * queries the next id window. getProgress compares the rows returned with the count, and close
 * releases the result set, the statement and the connection.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

class LogRecordCursor implements LogEntryIterator {

    /**
     * Width of each window in ids, not rows, so gaps in the ids give pages of fewer than 100 rows.
     */
    private static final int pageSize = 100;

    private final Date startDate;
    private final Date endDate;
    private final Connection connection;

    /**
     * These three values come from the count query and are fixed for the cursor's lifetime.
     */
    private long minId;
    private long maxId;
    private long totalCount;
    private long processedCount;

    /**
     * Inclusive bounds of the current id window; pageEnd starts at 0.
     */
    private long pageStart;
    private long pageEnd;

    private PreparedStatement pageStatement;
    private ResultSet resultSet;

    public LogRecordCursor(String connectionUrl, String user, String password,
                           Date startDate, Date endDate) throws Exception {
        PooledDataSourceFactory factory = new PooledDataSourceFactory(connectionUrl, user, password);
        this.connection = factory.create().getConnection();
        this.startDate = startDate;
        this.endDate = endDate;
        loadCounts();
        prepareRangeStatement();
        queryPage(minId);
    }

    public LogEntry nextRecord() throws IOException {
        // Stays null when queryPage never ran a query, for example when the count query gave a
        // largest id of 0 and 0 >= 0 ended it at once.
        if (resultSet == null) {
            return null;
        }
        try {
            if (!resultSet.next()) {
                // Moves to the next window; once pageEnd has reached maxId, queryPage returns
                // without a query, the exhausted result set stays in place and null is returned.
                queryPage(pageEnd + 1);
                if (!resultSet.next()) {
                    return null;
                }
            }
            processedCount++;
            // Rows are mapped by the single static LogTable shared by all cursors.
            return mapper.readRow(resultSet);
        } catch (Throwable throwable) {
            // Any failure, including a mapping error, reaches the caller as an IOException that
            // carries only the original message.
            throw new IOException(throwable.getMessage());
        }
    }

    public void close() {
        DBTools.close(resultSet, pageStatement, connection);
    }

    public int getProgress() {
        // Multiplying before dividing keeps small ratios from truncating to zero: 250 of 1000
        // gives 25, and a count of 0 gives 0 instead of a division by zero.
        return (int) (totalCount != 0 ? (processedCount * 100) / totalCount : 0);
    }

    private void loadCounts() throws SQLException {
        PreparedStatement statement = prepareQuery();
        ResultSet results = null;
        try {
            results = statement.executeQuery();
            // The aggregate query returns one row; getLong yields 0 for SQL NULL, as JDBC defines.
            results.next();
            minId = results.getLong(1);
            maxId = results.getLong(2);
            totalCount = results.getLong(3);
        } finally {
            // The connection is not closed here because the page queries still need it.
            DBTools.close(results, statement, null);
        }
    }

    private PreparedStatement prepareQuery() throws SQLException {
        PreparedStatement statement;
        String query = countSql;

        // Each of the four date cases appends its own suffix and binds one or two timestamps
        // starting at parameter 1.
        if ((startDate == null) && (endDate == null)) {
            statement = connection.prepareStatement(query);
        } else if ((startDate != null) && (endDate == null)) {
            query += strings[1];
            statement = connection.prepareStatement(query);
            statement.setTimestamp(1, new Timestamp(startDate.getTime()));
        } else if ((startDate == null) && (endDate != null)) {
            query += strings[2];
            statement = connection.prepareStatement(query);
            statement.setTimestamp(1, new Timestamp(endDate.getTime()));
        } else {
            query += strings[0];
            statement = connection.prepareStatement(query);
            statement.setTimestamp(1, new Timestamp(startDate.getTime()));
            statement.setTimestamp(2, new Timestamp(endDate.getTime()));
        }

        return statement;
    }

    private void prepareRangeStatement() throws SQLException {
        // Parameters 1 and 2 are left for the id window set in bindPageParams, so the dates are
        // bound at 3 and 4.
        int mode = LogFlags.mode;
        String query = selectSql;
        if ((startDate == null) && (endDate == null)) {
            pageStatement = connection.prepareStatement(query);
            if (mode == 0) {
                return;
            }
        }
        if ((startDate != null) && (endDate == null)) {
            pageStatement = connection.prepareStatement(query + strings[4]);
            pageStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
            if (mode == 0) {
                return;
            }
        }
        if ((startDate == null) && (endDate != null)) {
            pageStatement = connection.prepareStatement(query + strings[3]);
            pageStatement.setTimestamp(3, new Timestamp(endDate.getTime()));
            if (mode == 0) {
                return;
            }
        }
        pageStatement = connection.prepareStatement(query + strings[5]);
        pageStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
        pageStatement.setTimestamp(4, new Timestamp(endDate.getTime()));
    }

    private void queryPage(long startId) throws SQLException {
        // Once a window has reached the largest id, no further query runs.
        if (pageEnd >= maxId) {
            return;
        }

        pageStart = startId;
        // For a start of 101 the window ends at 200; if maxId is 150 it is clipped to 101..150,
        // and a sum that wraps past Long.MAX_VALUE also falls back to maxId.
        pageEnd = (pageStart + pageSize) - 1;
        if ((pageEnd < pageStart) || (pageEnd > maxId)) {
            pageEnd = maxId;
        }
        bindPageParams();
        resultSet = pageStatement.executeQuery();
    }

    private void bindPageParams() throws SQLException {
        pageStatement.setLong(1, pageStart);
        pageStatement.setLong(2, pageEnd);
    }

    /**
     * The SQL texts are built once at class load, through the same two-step decoding as the
     * entries below.
     */
    private static final String selectSql =
            xorDecode(
                    xorChars(""));
    private static final String countSql =
            xorDecode(
                    xorChars(""));
    private static final String[] strings =
            {
                    xorDecode(
                            xorChars("")),
                    xorDecode(
                            xorChars("")),
                    xorDecode(
                            xorChars("")),
                    xorDecode(
                            xorChars("")),
                    xorDecode(
                            xorChars("")),
                    xorDecode(
                            xorChars(""))
            };
    private static final LogTable mapper = new LogTable();

    // First stage of decoding an obfuscated string constant
    private static char[] xorChars(String s) {
        // Only a one-character string has its single char changed; any other length passes on
        // unchanged.
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 'e';
        }
        return ac;
    }

    // Second stage: XOR with a five-byte repeating key
    private static String xorDecode(char ac[]) {
        char ac1[] = ac;
        int j = ac.length;
        for (int i = 0; j > i; i++) {
            // Position i is XORed with one of five key chars chosen by i % 5.
            ac1[i] = (char) (ac1[i] ^ (i % 5 == 0 ? '4' : i % 5 == 1 ? 'o' : i % 5 == 2 ? '&' : i % 5 == 3 ? '\177' : 'e'));
        }

        return (new String(ac1)).intern();
    }
}
