/*
 * Supplies events to a state machine from an internal FIFO queue first and from a subclass's
 * produce() only when the queue is empty. States can push follow-up events through enqueue, and
 * these are returned before anything new is produced. Any exception raised by produce is wrapped
 * into a StateException by next.
 */
package com.elrorio.util.state;

import java.util.LinkedList;
import java.util.Queue;

public abstract class QueuedSource implements EventSource {

    /**
     * LinkedList is not synchronized, so enqueue and next are meant to be called from one thread,
     * or from threads that already coordinate access.
     */
    protected final Queue<Event> queue = new LinkedList<Event>();

    private static final String[] STRINGS;

    // Decodes the string constants, which are stored in encoded form.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 75;
                        break;
                    default:
                        key = 45;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    protected QueuedSource() {
    }

    @Override
    public Event next() throws StateException {
        try {
            Event event = poll();
            // A queued null cannot be told apart from an empty queue, so it leads to a call to
            // produce().
            return event != null ? event : produce();
        } catch (Exception e) {
            throw StateException.wrap(e);
        }
    }

    @Override
    public void enqueue(Event event) throws StateException {
        // LinkedList.offer always returns true, so with the queue this class creates the check
        // passes.
        require(queue.offer(event));
    }

    @Override
    public String toString() {
        return STRINGS[1] + queue + '}';
    }

    private Event poll() {
        return queue.poll();
    }

    protected abstract Event produce() throws Exception;

    private void require(boolean success) throws StateException {
        if (!success) {
            throw new StateException(STRINGS[0]);
        }
    }

}
