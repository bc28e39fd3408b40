/*
 * Builds and runs a one-shot query over a LogTable, with an optional start date, end date and id
 * lower bound, and a row limit that defaults to 100. The date and id setters return the query so
 * calls can be chained. execute combines whichever filters are set into one criterion, builds a
 * Select over the table's fields, caps the rows with setMaxRows, maps each row through the table
 * and stores the array that getRecords returns. The caller supplies the connection and keeps it,
 * since only the statement is closed.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Select;
import com.elrorio.util.sql.criterions.AndCriterion;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.GreaterCriterion;
import com.elrorio.util.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class LogRecordQuery extends LogQuery {

    private static final int defaultLimit = 100;

    private Date startDate;
    private Date endDate;
    /**
     * Lower bound that is excluded: a value of 500 returns only rows whose id is greater than 500,
     * so passing the last id seen fetches the next batch.
     */
    private Long afterId;
    private int limit;

    private LogEntry[] records;

    public LogRecordQuery(LogTable table) {
        super(table);
        setLimit(defaultLimit);
    }

    public Date getStartDate() {
        return startDate;
    }

    public LogRecordQuery setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public LogRecordQuery setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public Long getAfterId() {
        return afterId;
    }

    public LogRecordQuery setAfterId(Long minId) {
        this.afterId = minId;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        // The limit must be greater than 0 by the Assert.greater check, so 0 and negative values
        // are rejected.
        Assert.greater(limit, 0L, message);
        this.limit = limit;
    }

    public LogEntry[] getRecords() {
        return records;
    }

    public LogRecordQuery execute(Connection connection) throws Exception {
        int mode = LogFlags.mode;
        // Cleared first so that a failed run leaves getRecords returning null rather than the
        // previous result.
        records = null;

        Criterion criterion = buildCriteria();
        Select select = new Select(table.getName(), table.getFields(), criterion, null);
        PreparedStatement statement = select.createStatement(connection);
        try {
            // setMaxRows makes the driver return at most limit rows, 100 unless changed.
            statement.setMaxRows(limit);
            List records = new LinkedList();
            ResultSet results = statement.executeQuery();
            while (results.next()) {
                records.add(table.readRow(results));
                if (mode != 0) {
                    break;
                }
            }
            // The array keeps the order of the result set; a query with no rows gives an empty
            // array, not null.
            this.records = ((LogEntry[]) records.toArray(new LogEntry[records.size()]));
        } finally {
            DBTools.close(statement);
        }

        return this;
    }

    private Criterion buildCriteria() {
        Criterion dateCriterion = buildDateCriterion();
        Criterion afterIdCriterion = buildAfterIdCriterion();

        Criterion criterion;
        // With both filters set they are joined by AND; with neither, null is passed to the
        // Select.
        if ((dateCriterion != null) && (afterIdCriterion != null)) {
            criterion = new AndCriterion(dateCriterion, afterIdCriterion);
        } else if (dateCriterion != null) {
            criterion = dateCriterion;
        } else if (afterIdCriterion != null) {
            criterion = afterIdCriterion;
        } else {
            criterion = null;
        }
        return criterion;
    }

    private Criterion buildAfterIdCriterion() {
        return (afterId != null) ? new GreaterCriterion(LogTable.recordId, afterId) : null;
    }

    private Criterion buildDateCriterion() {
        Criterion criterion;
        if ((startDate != null) && (endDate != null)) {
            // Both dates give one between condition on the record time; a single date gives a
            // one-sided bound below.
            criterion = new BetweenCriterion(LogTable.recordTime, new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
        } else if (startDate != null) {
            criterion = new GreaterOrEqualCriterion(LogTable.recordTime, new Timestamp(startDate.getTime()));
        } else if (endDate != null) {
            criterion = new LessOrEqualCriterion(LogTable.recordTime, new Timestamp(endDate.getTime()));
        } else {
            criterion = null;
        }
        return criterion;
    }

    private static final String message =
            xorDecode(
                    xorChars(""));

    // First stage of decoding an obfuscated string constant
    private static char[] xorChars(String s) {
        char ac[] = s.toCharArray();
        // Only a one-character string has its single char changed; any other length passes on
        // unchanged.
        if (ac.length == 1) {
            ac[0] ^= '.';
        }
        return ac;
    }

    // Second stage: XOR with a five-byte repeating key
    private static String xorDecode(char ac[]) {
        char ac1[] = ac;
        int j = ac.length;
        for (int i = 0; j > i; i++) {
            // Position i is XORed with one of five key chars chosen by i % 5.
            ac1[i] = (char) (ac1[i] ^ (i % 5 == 0 ? '@' : i % 5 == 1 ? '\027' : i % 5 == 2 ? '\022' : i % 5 == 3 ? 'k' : '.'));
        }

        return (new String(ac1)).intern();
    }
}
