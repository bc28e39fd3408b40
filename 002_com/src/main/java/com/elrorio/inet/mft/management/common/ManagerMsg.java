/*
 * Base class for manager protocol messages: each message keeps its session through Command and a
 * numeric id fixed at construction. send hands the message to the session as a ReceivedEvent.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.command.Command;
import com.elrorio.inet.Session;
import com.elrorio.util.event.HandleException;

public abstract class ManagerMsg extends Command
{

    protected static final int MAX_RAW_DATA_SIZE = 100;
    protected final long id;
    public static boolean debugEnabled = false;

    public static long getId(Session session)
    {
        // Gets a fresh id by firing a GetIdRequest on the session.
        return (new GetIdRequest(session)).fire().getId();
    }

    protected static int adjustSize(int size)
    {
        // Caps a length at 100, so 250 gives 100 and 40 stays 40.
        return size >= 100 ? 100 : size;
    }

    protected ManagerMsg(Session session, long id)
    {
        super(session);
        this.id = id;
    }

    public long getId()
    {
        return id;
    }

    public void send()
    {
        // Any HandleException raised while the event is handled is caught and dropped, so send
        // returns normally.
        try
        {
            (new ReceivedEvent(getSession(), this)).fire();
        }
        catch(HandleException handleexception) { }
    }

}
