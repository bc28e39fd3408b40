package com.elrorio.inet.ftp;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether a newly opened FTP data connection may be used: IP access rules deny it when its
 * remote address is not allowed. The subject is the session's control connection.
 */
public class ConnectionValidator extends PermissionRequest {

    private final Connection subject;
    private final Connection connection;

    public ConnectionValidator(EventContext context, Connection subject, Connection connection) {
        super(context);
        // The data connection is required. The subject is not checked for null.
        Assert.notNull(connection);
        this.subject = subject;
        this.connection = connection;
    }

    /** The control connection of the session. */
    public Connection getSubject() {
        return subject;
    }

    /** The data connection to validate. */
    public Connection getConnection() {
        return connection;
    }

    public ConnectionValidator dispatch() throws PermissionException {
        iterateHandlers();
        // Fails only when a handler denied the connection. No answer at all lets it through.
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onConnectionValidation(this);
    }

    public interface Handler extends EventHandler {
        void onConnectionValidation(ConnectionValidator validator);
    }
}
