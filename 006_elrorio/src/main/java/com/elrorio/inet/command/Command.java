package com.elrorio.inet.command;

import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.HandleException;

/**
 * A protocol message of a server session (an FTP command or reply, an SSH/SFTP packet, a management message):
 * an event fired in its session, named, with its parameters as text for the log.
 */
public abstract class Command extends Event {

    /** The id of the request this message belongs to (0: none). */
    protected final long id;

    /**
     * Zero until the transport sets it.
     */
    private long counter;

    protected Command(Session session) {
        // Id 0 marks a message tied to no request.
        this(session, 0);
    }

    protected Command(Session session, long id) {
        super(session);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** The packet sequence number the transport gave this message. */
    public long getCounter() {
        return counter;
    }

    public void setCounter(long counter) {
        this.counter = counter;
    }

    public Session getSession() {
        // Holds because every constructor takes a Session as the context.
        return (Session) context;
    }

    /** The protocol name of this message. */
    public abstract String getName();

    /** The parameters of this message as text, for the log. */
    public String getParametersString() {
        return "";
    }

    /** Offers this message to the handlers bound for its class in its session. */
    public void dispatch() {
        // Fires only local handlers. send() is what hands the message to the peer.
        iterateHandlers();
    }

    /** Sends this message to the peer through the session's writer. */
    public void send() {
        try {
            // When no handler takes the message, send returns quietly and reports no error.
            new ReceivedEvent(getSession(), this).fire();
        } catch (HandleException e) {
        }
    }

    /** How many bytes of a payload the parameter strings show. */
    protected static int limitLength(int length) {
        // Example: a 200-byte payload shows 64 bytes, and a 10-byte one shows all 10.
        return Math.min(length, 64);
    }

    public String toString() {
        // No separator is inserted between the name and the parameters.
        return getName() + getParametersString();
    }
}
