/*
 * Feeds ReceivedEvents carrying Command messages into a SessionEventHandler and takes them back
 * with QueryEvents. initSessionState has to run before any event. A query on an empty queue waits
 * until a message arrives or the session closes, in which case it gets null.
 */
package com.elrorio.inet;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.util.connection.Connection;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** SessionEventHandler queues a session's received messages and gives them to queries in order. */
public class RequestQueueTest {

    /**
     * A Connection proxy answers every method with null, so the session needs no socket; the
     * session is given a null event context.
     */
    private final ConnectionEventContext session = new ConnectionEventContext(null, (Connection) Proxy.newProxyInstance(
            Connection.class.getClassLoader(), new Class[] {Connection.class}, (p, m, a) -> null), false);

    private Command message() {
        // An anonymous Command with an empty name and an accept that does nothing, so passing it
        // around has no side effects.
        return new Command(session) {
            public String getName() {
                return "";
            }

            protected void accept(com.elrorio.util.event.EventHandler handler) {
            }
        };
    }

    /**
     * Built with 1; each test gets its own handler because JUnit creates a new instance per test.
     */
    private final SessionEventHandler handler = new SessionEventHandler(1);

    private Command query() {
        // The query is answered within handle: its message is filled in before the call returns,
        // or stays null.
        QueryEvent query = new QueryEvent(session);
        handler.handle(query);
        return query.getMessage();
    }

    private void handler() {
        // onSessionOpen stops at its hidden (blank) class names, which also bind the events; this is its queue step
        handler.initSessionState(session);
    }

    @Test
    public void queriesGetReceivedMessagesInArrivalOrder() throws Exception {
        handler();
        Command first = message();
        Command second = message();
        handler.handle(new ReceivedEvent(session, first));
        handler.handle(new ReceivedEvent(session, second));
        assertSame(first, query());
        assertSame(second, query());
    }

    @Test(timeout = 5000)
    public void aWaitingQueryEndsWhenTheSessionCloses() throws Exception {
        handler();
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            // Closing the session after 200 ms must wake the waiting query and make it return
            // null.
            session.close();
        }).start();
        assertNull(query());
    }
}
