/*
 * Handles each accepted connection by wrapping it in a new ConnectionEventContext, firing a
 * RequestEvent and queueing a SessionTask on the shared TaskPerformer. Cancelling also stops that
 * performer.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskPerformer;

public class ConnectionHandlerTask
    extends ConnectionTask
{
    private final EventContext context;
    private final TaskPerformer performer;

    public ConnectionHandlerTask(Connector connector, EventContext context, TaskPerformer performer) {
        super(connector);
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(performer);
        this.performer = performer;
    }

    public void cancel() {
        // Cancels the connection task first, then stops the performer.
        super.cancel();
        performer.stop();
    }

    protected void onConnection(Connection connection) {
        ConnectionEventContext connectionContext = new ConnectionEventContext(context, connection, true);
        // The event fires before the session task is queued, so listeners see the request before
        // the performer gets the session.
        new RequestEvent(context, connectionContext).fire();
        performer.addTask(new SessionTask(connectionContext));
    }
}
