/*
 * Builds a chain of three contexts, each made with its parent, and fires a test event from the
 * innermost one. The event walks the handlers through iterateHandlers and then requires that one
 * of them marked it handled. The answering handler records the context it was bound in. A handler
 * bound closer to the firing context takes the event before one further out, and a context with no
 * handlers makes the event fail with a HandleException that carries it.
 */
package com.elrorio.util.event;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** An event fired in a session or domain reaches the handlers of the contexts that enclose it (server, application). */
public class EnclosingContextTest {

    static class Ping extends Event {
        EventContext handledIn;

        Ping(EventContext context) {
            super(context);
        }

        void fire() throws HandleException {
            // assertHandled throws HandleException when no handler called setHandled during the
            // walk.
            iterateHandlers();
            assertHandled();
        }

        protected void accept(EventHandler handler) {
            ((Handler) handler).handle(this);
        }

        interface Handler extends EventHandler {
            void handle(Ping ping);
        }
    }

    static class Answer implements Ping.Handler {
        final EventContext where;

        Answer(EventContext where) {
            this.where = where;
        }

        public void handle(Ping ping) {
            ping.handledIn = where;
            ping.setHandled();
        }
    }

    @Test
    public void theNearestContextAnswersFirstAndUnansweredEventsFail() throws Exception {
        CommonEventContext server = new CommonEventContext();
        CommonEventContext domain = new CommonEventContext(server);
        CommonEventContext session = new CommonEventContext(domain);
        // Only the outermost context has a handler, so the event must travel from session through
        // domain up to server.
        server.bind(Ping.class, new Answer(server));

        Ping ping = new Ping(session);
        ping.fire();
        assertSame(server, ping.handledIn);

        domain.bind(Ping.class, new Answer(domain));
        ping = new Ping(session);
        ping.fire();
        assertSame(domain, ping.handledIn);

        try {
            new Ping(new CommonEventContext()).fire();
            fail();
        } catch (HandleException e) {
            assertTrue(e.getEvent() instanceof Ping);
        }
    }
}
