/*
 * Counts the rows of the table held by Workflow, optionally limited to a range on the timestamp
 * field. A caller sets from and to through the chained setters, calls execute with an open
 * connection, then reads getCount. Each execute resets the count before querying.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Select;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

class LogCountQuery extends Workflow {

    private Date from;
    private Date to;
    private long count;

    /**
     * Name of the single field selected by execute, built once at class load.
     */
    private final static String columnName = decryptString(toChars(""));

    public LogCountQuery(TransferQuotaListener transferQuotaListener) {
        super(transferQuotaListener);
    }

    public Date getFrom() {
        return from;
    }

    /**
     * Setters return this, so a call can be chained, for example new
     * LogCountQuery(t).setFrom(a).setTo(b).execute(c).getCount().
     */
    public LogCountQuery setFrom(Date from) {
        this.from = from;
        return this;
    }

    public Date getTo() {
        return to;
    }

    public LogCountQuery setTo(Date to) {
        this.to = to;
        return this;
    }

    public long getCount() {
        return count;
    }

    public LogCountQuery execute(Connection connection) throws Exception {
        // Resetting first means a query that throws leaves the count at 0 rather than at a
        // previous result.
        count = 0;
        // Selects one INTEGER field with no ordering; the criterion is null when neither bound is
        // set.
        Select select = new Select(table.getName(), new Field[]{new Field(columnName, Types.INTEGER)}, criterion(), null);
        PreparedStatement ps = select.createStatement(connection);
        try {
            ResultSet rs = ps.executeQuery();
            rs.next();
            // Reads the first column of the first row as a long.
            count = rs.getLong(1);
        } finally {
            // The statement is closed in finally, whether the query succeeds or fails.
            DBTools.close(ps);
        }
        return this;
    }

    /**
     * The criterion depends on which bounds are set: both give a between on timestamp, only from
     * gives at or after, only to gives at or before, and neither gives null, meaning no filter.
     * For example, from set and to null gives GreaterOrEqualCriterion.
     */
    private Criterion criterion() {
        if ((from != null) && (to != null)) {
            return new BetweenCriterion(TransferQuotaListener.timestamp, new Timestamp(from.getTime()), new Timestamp(to.getTime()));
        } else if (from != null) {
            return new GreaterOrEqualCriterion(TransferQuotaListener.timestamp, new Timestamp(from.getTime()));
        } else if (to != null) {
            return new LessOrEqualCriterion(TransferQuotaListener.timestamp, new Timestamp(to.getTime()));
        } else {
            return null;
        }
    }

    /**
     * XORs a single-character input with 0xa; other lengths pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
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
                    key = 32;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
