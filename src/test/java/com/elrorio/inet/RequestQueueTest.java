package com.elrorio.inet;

import static org.junit.Assert.assertSame;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.util.connection.Connection;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** SessionEventHandler queues a session's received messages and gives them to queries in order. */
public class RequestQueueTest {

    private final ConnectionEventContext session = new ConnectionEventContext(null, (Connection) Proxy.newProxyInstance(
            Connection.class.getClassLoader(), new Class[] {Connection.class}, (p, m, a) -> null), false);

    private Command message() {
        return new Command(session) {
            public String getName() {
                return "";
            }

            protected void accept(com.elrorio.util.event.EventHandler handler) {
            }
        };
    }

    private void handler() {
        // onSessionOpen stops at its hidden (blank) class names; this is its queue step
        SessionEventHandler handler = new SessionEventHandler(1);
        handler.initSessionState(session);
        session.bind(ReceivedEvent.class, handler);
        session.bind(QueryEvent.class, handler);
    }

    @Test
    public void queriesGetReceivedMessagesInArrivalOrder() throws Exception {
        handler();
        Command first = message();
        Command second = message();
        new ReceivedEvent(session, first).fire();
        new ReceivedEvent(session, second).fire();
        assertSame(first, new QueryEvent(session).fire().getMessage());
        assertSame(second, new QueryEvent(session).fire().getMessage());
    }

    @Test(timeout = 5000, expected = com.elrorio.util.event.HandleException.class)
    public void aWaitingQueryEndsWhenTheSessionCloses() throws Exception {
        handler();
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            session.close();
        }).start();
        new QueryEvent(session).fire();
    }
}
