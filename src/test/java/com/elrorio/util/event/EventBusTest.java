/*
 * Tests a bus keyed by event class, with two kinds of events. A notification goes to every
 * distinct handler added for its class, in the order they were added. A request goes to the
 * handlers in turn until one marks it handled, and a request nobody takes raises
 * UnhandledEventException. Handlers record their names in a shared list, and each test reads the
 * order of calls from it.
 */
package com.elrorio.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    interface PingHandler extends NotificationHandler {
        void ping(Ping p);
    }

    static class Ping extends Notification<PingHandler> {
        Ping() {
            super(null);
        }

        protected void accept(EventHandler handler) {
            ((PingHandler) handler).ping(this);
        }
    }

    interface AskHandler extends RequestHandler {
        boolean answer(Ask a);
    }

    static class Ask extends Request<AskHandler> {
        Ask() {
            super(null);
        }

        protected void accept(EventHandler handler) {
            // A handler that returns true takes the request, and setHandled is what stops the bus
            // from asking the handlers after it.
            if (((AskHandler) handler).answer(this)) {
                setHandled();
            }
        }
    }

    /**
     * Starts empty in each test, because JUnit creates a new instance of the class per test
     * method.
     */
    private final List<String> calls = new ArrayList<String>();

    private PingHandler ping(final String name) {
        return new PingHandler() {
            public void ping(Ping p) {
                calls.add(name);
            }
        };
    }

    private AskHandler ask(final String name, final boolean takes) {
        return new AskHandler() {
            public boolean answer(Ask a) {
                calls.add(name);
                return takes;
            }
        };
    }

    @Test
    public void fireDeliversToEveryHandlerOfTheType() {
        EventBus bus = new EventBus("test");
        PingHandler a = ping("a");
        bus.addHandler(a, Ping.class);
        bus.addHandler(ping("b"), Ping.class);
        // Adding a handler already registered for Ping does not add it again, so one fire gives
        // [a, b] and not [a, b, a].
        bus.addHandler(a, Ping.class);
        bus.fire(new Ping());
        assertEquals("[a, b]", calls.toString());

        bus.removeHandler(a, Ping.class);
        bus.fire(new Ping());
        assertEquals("[a, b, b]", calls.toString());
    }

    @Test
    public void processStopsAtTheFirstHandlerThatTakesTheRequest() throws Exception {
        EventBus bus = new EventBus();
        bus.addHandler(ask("no", false), Ask.class);
        bus.addHandler(ask("yes", true), Ask.class);
        bus.addHandler(ask("never", true), Ask.class);
        bus.process(new Ask());
        // "never" is not called, because "yes" handled the request first.
        assertEquals("[no, yes]", calls.toString());
    }

    @Test
    public void unhandledRequestThrows() throws Exception {
        EventBus bus = new EventBus();
        bus.addHandler(ask("no", false), Ask.class);
        try {
            bus.process(new Ask());
            fail();
        } catch (UnhandledEventException expected) {
            assertEquals("[no]", calls.toString());
        }
        // A notification with no handlers at all fires without an exception, unlike an unhandled
        // request.
        new EventBus().fire(new Ping());
    }
}
