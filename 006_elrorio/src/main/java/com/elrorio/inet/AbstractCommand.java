package com.elrorio.inet;

import com.elrorio.inet.command.Command;

/**
 * A message of a request/reply protocol (SFTP) made with the id of its request.
 */
public abstract class AbstractCommand extends Command {

    protected AbstractCommand(Session session, long requestId) {
        super(session, requestId);
    }

    public long getRequestId() {
        return id;
    }

    public String getParametersString() {
        return String.valueOf(id);
    }

    /** The next request id of the session (counted per session, from 1). */
    protected static long nextId(Session session) {
        // Locks the session so that two threads never draw the same id.
        synchronized (session) {
            Long last = (Long) session.getOption(AbstractCommand.class);
            // The last id is kept as a session option under this class; the first call gives 1,
            // then 2, 3 and so on.
            long id = last == null ? 1 : last.longValue() + 1;
            session.setOption(AbstractCommand.class, new Long(id));
            return id;
        }
    }

    protected static long nextRequestId(Session session) {
        return nextId(session);
    }
}
