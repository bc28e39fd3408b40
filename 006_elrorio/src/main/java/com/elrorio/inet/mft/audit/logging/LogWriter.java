/*
 * Writes one audit-log entry as a row. setEntry picks the entry, then write has the table bind its
 * thirteen columns and runs an Insert on the caller's connection.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Insert;

import java.sql.Connection;
import java.sql.PreparedStatement;

/** Inserts one entry into the database log's table. */
class LogWriter {

    private final LogTable table;
    private LogEntry entry;

    LogWriter(LogTable table) {
        Assert.notNull(table);
        this.table = table;
    }

    /**
     * Returns this so the call can chain into write; write needs an entry set first.
     */
    LogWriter setEntry(LogEntry entry) {
        Assert.notNull(entry);
        this.entry = entry;
        return this;
    }

    void write(Connection connection) throws Exception {
        // The table derives each value from the entry, and the values go beside table.getFields(),
        // so this order must match the fields' order.
        Object[] values = {
                table.bindRecordId(entry), table.bindRecordTime(entry), table.bindSource(entry), table.bindLevel(entry),
                table.bindDetail(entry), table.bindStatus(entry), table.bindCategory(entry), table.bindHost(entry),
                table.bindAccount(entry), table.bindSession(entry), table.bindTarget(entry), table.bindOffset(entry),
                table.bindLength(entry)};
        PreparedStatement statement = new Insert(table.getName(), table.getFields(), values).createStatement(connection);
        try {
            statement.executeUpdate();
        } finally {
            // Closed even when executeUpdate throws; the connection stays open and belongs to the
            // caller.
            DBTools.close(statement);
        }
    }
}
