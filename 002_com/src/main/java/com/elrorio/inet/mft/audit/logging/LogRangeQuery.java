/*
 * Fetches up to limit full rows from the table held by Workflow, ordered on the timestamp field,
 * and turns each row into a LogRecord through the table's toRecord. A caller sets the limit, calls
 * execute with a connection, then reads getRecords.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogRecord;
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

class LogRangeQuery extends Workflow {

    private int limit;
    private LogRecord[] records;
    /**
     * Message given to Assert when a limit that is not positive is rejected.
     */
    private final static String limitMessage = decryptString(toChars(""));

    public LogRangeQuery(TransferQuotaListener transferQuotaListener) {
        super(transferQuotaListener);
    }

    public int getLimit() {
        return limit;
    }

    public LogRangeQuery setLimit(int limit) {
        // Zero and negative limits are rejected before assignment. If the setter is never called,
        // limit stays 0, and JDBC treats setMaxRows(0) as no row limit.
        Assert.greater(limit, 0L, limitMessage);

        this.limit = limit;
        return this;
    }

    public LogRecord[] getRecords() {
        return records;
    }

    public LogRangeQuery execute(Connection connection) throws Exception {
        // Cleared first, so if the query throws, getRecords returns null rather than stale
        // results.
        records = null;
        Select select = new Select(table.getName(), table.getFields(), null, new Order(new Field[]{TransferQuotaListener.timestamp}, false));
        PreparedStatement ps = select.createStatement(connection);
        try {
            // Caps the number of rows the driver returns at limit.
            ps.setMaxRows(limit);
            List<LogRecord> list = new LinkedList<LogRecord>();
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(table.toRecord(rs));
            }
            // Rows are collected in a list, then copied into an array of exactly that size.
            records = list.toArray(new LogRecord[list.size()]);
        } finally {
            DBTools.close(ps);
        }
        return this;
    }

    /**
     * XORs a single-character input with 0x2a; other lengths pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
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
                    key = 7;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
