/*
 * Drives one session as a task. onStart posts a ConnectEvent and handles a RequestEvent2,
 * canceling if that handling fails. execute then fetches commands through QueryEvent and
 * dispatches them one at a time until the task is canceled or the session is closed. Both cancel
 * and onDone close the session, and errors are logged only while the loop would still continue.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task that runs a session: it posts the start events and then
 * processes requests until it is canceled or the session closes.
 */
public class SessionTask extends AbstractTask {

    private final Session session;
    private final Logger logger;

    // XOR keys for the encoded strings below
    private static final char[] keys = {
        73, 6, 26, 95, 104
    };

    private static final String[] strings = {
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
    };

    public SessionTask(Session session) {
        Assert.notNull(session);
        this.session = session;
        this.logger = Logger.getLogger(strings[1]);
    }

    public Session getSession() {
        return session;
    }

    public void cancel() {
        // Locking on canceled makes concurrent cancel calls close the session once: a later caller
        // finds canceled already true and returns.
        synchronized (canceled) {
            if (canceled.isTrue()) {
                return;
            } else {
                super.cancel();
                session.close();
                return;
            }
        }
    }

    protected void onStart() {
        new ConnectEvent(session).post();
        try {
            new RequestEvent2(session).handle();
        } catch (HandleException e) {
            // A failed initial request cancels the task and closes the session, so shouldContinue
            // returns false from then on.
            cancel();
        }
    }

    protected void execute() throws Exception {
        while (shouldContinue()) {
            // The loop condition is checked only between commands, so a cancel takes effect once
            // the current dispatch returns.
            nextRequest().dispatch();
        }
    }

    protected void onDone() {
        super.onDone();
        session.close();
    }

    protected void onError(Throwable throwable) {
        // Errors that arrive after a cancel or a close are dropped without logging.
        if (shouldContinue()) {
            logger.log(Level.SEVERE, strings[0], throwable);
        }
    }

    private boolean shouldContinue() {
        return super.canceled.isFalse() && !session.isClosed();
    }

    protected com.elrorio.inet.command.Command nextRequest() throws HandleException {
        // Protected so subclasses can supply commands another way; a HandleException here ends
        // execute.
        return new QueryEvent(session).fire().getMessage();
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

}
