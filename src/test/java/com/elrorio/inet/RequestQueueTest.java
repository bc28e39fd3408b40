package com.elrorio.inet;

import static org.junit.Assert.assertSame;

import com.elrorio.inet.command.Command;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class RequestQueueTest {

    private static Session openSession(final boolean closed) {
        return (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class[] {Session.class},
                (proxy, method, args) -> method.getName().equals("isClosed") ? Boolean.valueOf(closed) : null);
    }

    private static Command request(Session session) {
        return new Command(session) {
            public String getName() {
                return "";
            }

            protected void accept(com.elrorio.util.event.EventHandler handler) {
            }
        };
    }

    @Test
    public void givesRequestsBackInArrivalOrder() throws Exception {
        Session session = openSession(false);
        RequestQueue queue = new RequestQueue();
        Command first = request(session);
        Command second = request(session);
        queue.put(first);
        queue.put(second);
        assertSame(first, queue.take(session));
        assertSame(second, queue.take(session));
    }

    @Test(expected = InterruptedException.class)
    public void stopsWaitingWhenTheSessionIsClosed() throws Exception {
        new RequestQueue().take(openSession(true));
    }
}
