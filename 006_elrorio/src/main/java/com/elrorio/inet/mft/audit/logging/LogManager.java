/*
 * Database audit log of one domain. The constructor copies configuration and descriptor out of
 * DBLogSettings, passes the verbose flag to AbstractAuditLogger, and binds to LogFileQuery and
 * LogConnectionTestRequest in the domain. Entries go out through writeEntry, queries get a
 * LogRecordCursor over the same database, and the static helpers hand package classes the
 * connection, table, context and logger.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.server.DBLogSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.EventContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A domain's database audit log (DBLogService creates it): each entry is inserted into the log table
 * (LogUpdateTask); an entry the database does not take goes to the backup log (LogErrorTask). Reports read
 * the table through LogFileQuery.
 */
public final class LogManager extends AbstractAuditLogger implements LogFileQueryHandler, LogConnectionTestRequest.Handler {

    private final LogConfiguration configuration;
    private final DBLogServiceDescriptor descriptor;
    private final LogTable table = new LogTable();

    public LogManager(MftDomain domain, DBLogSettings settings) {
        super(domain, settings.getConfiguration().getVerbose());
        configuration = settings.getConfiguration();
        descriptor = settings.getDescriptor();
        Assert.notNull(descriptor);
        // Bound last, once the fields it relies on are set.
        bindEvents();
    }

    public MftDomain getDomain() {
        return domain;
    }

    /** Puts this log's settings into the given ones. */
    public void storeSettings(DBLogSettings settings) {
        settings.setConfiguration(configuration);
        settings.setDescriptor(descriptor);
    }

    public void handle(LogFileQuery query) {
        try {
            // Both dates may be null and are passed on as they are.
            query.setResult(new LogRecordCursor(descriptor.getUrl(), descriptor.getUsername(), descriptor.getPassword(),
                    query.getStartDate(), query.getEndDate()));
        } catch (Exception e) {
            // On failure no result is set, so this log leaves the query unhandled.
            logger.log(Level.WARNING, descriptor.getUrl(), e);
        }
    }

    public void testConnection(LogConnectionTestRequest request) {
        try {
            // The connection is only opened and closed at once to prove the database can be
            // reached.
            connectionOf(this).close();
            request.setHandled();
        } catch (Exception e) {
            // setError marks the request handled as well, and execute rethrows the error.
            request.setError(e);
        }
    }

    protected void writeEntry(LogEntry entry) {
        // Each entry gets a fresh LogUpdateTask whose run is called here directly.
        new LogUpdateTask(this, entry).run();
    }

    protected synchronized void bindEvents() {
        // The base class's bindings come first; unbindEvents removes them in reverse order.
        super.bindEvents();
        context.bind(LogFileQuery.class, this);
        context.bind(LogConnectionTestRequest.class, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(LogFileQuery.class, this);
        context.unbind(LogConnectionTestRequest.class, this);
        super.unbindEvents();
    }

    static Connection connectionOf(LogManager manager) throws SQLException {
        DBLogServiceDescriptor d = manager.descriptor;
        // A new factory is built on each call from the descriptor's URL and credentials; the
        // caller owns the connection and must close it.
        return new PooledDataSourceFactory(d.getUrl(), d.getUsername(), d.getPassword()).create().getConnection();
    }

    static LogTable writerConfigOf(LogManager manager) {
        return manager.table;
    }

    static EventContext eventContextOf(LogManager manager) {
        return manager.domain;
    }

    /**
     * Returns the same domain as eventContextOf.
     */
    static EventContext errorContextOf(LogManager manager) {
        return manager.domain;
    }

    static Logger loggerOf(LogManager manager) {
        return manager.logger;
    }
}
