/*
 * Tests a context that keeps event handlers per event type, optionally per source object, and also
 * holds a map of options. The first test checks three things: a string resource falls back to its
 * own code until a GetStringRequest handler is bound, binding the same handler twice keeps one
 * entry, and unbinding empties the list. The second test keeps source-bound handlers out of the
 * plain list. The third fires ConnectionRequest events in a session stub whose guard denies some
 * addresses.
 */
package com.elrorio.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ConnectionRequest;
import com.elrorio.util.resources.GetStringRequest;
import com.elrorio.util.resources.StringResource;

import org.junit.Test;

/** The event core of the MFT server and its clients: binding, dispatch, string resources, denials. */
public class CommonEventContextTest {

    /**
     * Answers only the code "greeting" and leaves any other code without a value, which lets the
     * test see the fallback to the code itself.
     */
    static class Strings implements GetStringRequest.Handler {
        public void handle(GetStringRequest request) {
            if ("greeting".equals(request.getCode()))
                request.setValue("Hello {0}");
        }
    }

    @Test
    public void stringResourcesAreAskedOfTheHandlersBoundInTheContext() {
        CommonEventContext context = new CommonEventContext();
        // No handler is bound yet, so the resource text is just its code.
        assertEquals("greeting", new StringResource(context, "greeting").toString());
        Strings strings = new Strings();
        context.bind(GetStringRequest.class, strings);
        // Binding the same instance a second time must not add a duplicate, because the size check
        // below expects exactly one handler.
        context.bind(GetStringRequest.class, strings);
        assertEquals(1, context.getHandlers(GetStringRequest.class).size());
        // The bound pattern "Hello {0}" has {0} replaced by the argument, giving "Hello world".
        assertEquals("Hello world", new StringResource(context, "greeting").toString("world"));
        // Strings sets no value for "other", so the code comes back unchanged even with a handler
        // bound.
        assertEquals("other", new StringResource(context, "other").toString());
        context.unbind(GetStringRequest.class, strings);
        assertTrue(context.getHandlers(GetStringRequest.class).isEmpty());
    }

    @Test
    public void handlersBoundForASourceAreKeptApart() {
        CommonEventContext context = new CommonEventContext(null, "server");
        Object source = new Object();
        Strings strings = new Strings();
        // A handler bound with a source is listed only when that same source is passed to
        // getHandlers.
        context.bind(GetStringRequest.class, source, strings);
        assertTrue(context.getHandlers(GetStringRequest.class).isEmpty());
        assertSame(strings, context.getHandlers(GetStringRequest.class, source).get(0));
        context.setOption("key", "value");
        assertEquals("value", context.getOption("key"));
        context.removeOption("key");
        assertEquals(null, context.getOption("key"));
    }

    static class Guard implements ConnectionRequest.Handler {
        public void onConnection(ConnectionRequest request) {
            // Only addresses starting with "10." are denied; setting the denial does not throw
            // here, the dispatch call does.
            if (request.getAddress().startsWith("10."))
                request.setDenied(new PermissionException("denied " + request.getAddress()));
        }
    }

    @Test
    public void aDeniedPermissionRequestThrowsTheDenial() throws Exception {
        com.elrorio.inet.Session session = new SessionStub();
        session.bind(ConnectionRequest.class, new Guard());
        // This address does not match the prefix, so dispatch returns normally.
        new ConnectionRequest(session, "192.168.1.2", 2000, true).dispatch();
        try {
            // This address matches the prefix, so dispatch throws the PermissionException set by
            // the guard, with the message it was given.
            new ConnectionRequest(session, "10.0.0.1", 2000, true).dispatch();
            fail();
        } catch (PermissionException e) {
            assertEquals("denied 10.0.0.1", e.getMessage());
        }
    }

    /** A session without a connection, enough to fire events in. */
    static class SessionStub extends CommonEventContext implements com.elrorio.inet.Session {
        public com.elrorio.inet.util.connection.Connection getConnection() {
            return null;
        }

        public void setConnection(com.elrorio.inet.util.connection.Connection connection) {
        }

        public void close() {
        }

        public boolean isClosed() {
            return false;
        }
    }
}
