/*
 * Contract for converting one kind of ManagerMsg to and from a stream. getMessageType gives its
 * numeric type and store writes the message body. restore rebuilds the message from the stream
 * plus the session and id supplied by the caller.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface ManagerMsgAssembler
{
  public abstract int getMessageType();

  public abstract Class getMessageClass();

  public abstract void store(ManagerMsg msg, OutputStream stream)
    throws IOException;

  public abstract ManagerMsg restore(Session session, long id, InputStream stream)
    throws IOException;
}
