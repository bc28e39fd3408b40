/*
 * Task that drives one session's message loop. onStart raises a SessionInitializer and then runs
 * SessionStartCheck, cancelling if the check throws HandleException. execute fetches a Command
 * through a fired QueryEvent and runs it, repeating while the task is not cancelled and the
 * session is open. Both cancel and onDone close the session. onError logs only while the task is
 * still running, so failures that follow a cancel or a close are not logged.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncTask extends AbstractTask {

    private final Session session;
    private final Logger log;

    private static final String[] encodedStrings = new String[] {
            decodeString(toCharsForDecoding("")),
            decodeString(toCharsForDecoding(""))
    };

    /**
     * The logger name comes from the second static entry.
     */
    public SyncTask(Session session) {
        Assert.notNull(session);
        this.session = session;
        this.log = Logger.getLogger(encodedStrings[1]);
    }

    public Session getSession() {
        return session;
    }

    /**
     * Holds the inherited canceled object's lock so that concurrent cancels are serialized. Once
     * the task is cancelled, further calls return without calling super.cancel or closing the
     * session again.
     */
    public void cancel() {
        synchronized(canceled) {
            if (canceled.isTrue()) return;

            super.cancel();
            session.close();
        }
    }

    /**
     * The initializer event is raised before the check, so handlers of the check run after session
     * setup.
     */
    protected void onStart() {
        new SessionInitializer(session).raise();
        try {
            new SessionStartCheck(session).check();
        }
        catch (HandleException e) {
            cancel();
        }
    }

    /**
     * Each job runs on this task's thread before the next one is fetched. A HandleException from
     * nextJob leaves the loop and propagates out of execute.
     */
    protected void execute() throws Exception {
        while (isRunning()) {
            nextJob().run();
        }
    }

    protected void onDone() {
        super.onDone();
        session.close();
    }

    /**
     * The throwable is logged at SEVERE level only if the task is still running when the error
     * arrives.
     */
    protected void onError(Throwable throwable) {
        if (isRunning()) {
            log.log(Level.SEVERE, encodedStrings[0], throwable);
        }
    }

    /**
     * Both conditions are required: a cancelled task or a closed session each stops the loop.
     */
    private boolean isRunning() {
        return canceled.isFalse() && !session.isClosed();
    }

    /**
     * Fires a QueryEvent for the session and returns the message it carries back. A
     * HandleException from fire propagates to the caller.
     */
    protected Command nextJob() throws HandleException {
        return new QueryEvent(session).fire().getMessage();
    }

    /**
     * Only a single-character input is altered, by XOR with 0x16.
     */
    private static char[] toCharsForDecoding(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x16);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 through 115, 119, 31, 29, 22, then
     * interns the result.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 115 : i%5 == 1 ? 119 : i%5 == 2 ? 31 : i%5 == 3 ? 29 : 22)));
        }

        return (new String(x)).intern();
    }

}
