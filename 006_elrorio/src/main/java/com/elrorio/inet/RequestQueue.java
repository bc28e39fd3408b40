package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.util.LinkedList;

/**
 * The requests an SFTP session has received and not yet read, in arrival order.
 */
public class RequestQueue {

    private final LinkedList requests = new LinkedList();

    public synchronized void put(Command request) {
        requests.addLast(request);
        // Wakes every waiting take() so it can recheck the queue.
        notifyAll();
    }

    /** Returns the oldest request, waiting for one while the session is open. */
    public synchronized Command take(Session session) throws InterruptedException {
        while (requests.isEmpty()) {
            // Close is only checked while the queue is empty, so requests already queued are still
            // handed out after close.
            if (session.isClosed())
                throw new InterruptedException();
            // Waits at most one second per round, so a close is noticed even when no put()
            // arrives.
            wait(1000);
        }
        return (Command) requests.removeFirst();
    }
}
