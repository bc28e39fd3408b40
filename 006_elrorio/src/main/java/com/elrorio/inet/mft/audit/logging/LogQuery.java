package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

/** A query on the database log's table. */
abstract class LogQuery {

    protected final LogTable table;

    protected LogQuery(LogTable table) {
        // The table is required; every query runs against it.
        Assert.notNull(table);
        this.table = table;
    }
}
