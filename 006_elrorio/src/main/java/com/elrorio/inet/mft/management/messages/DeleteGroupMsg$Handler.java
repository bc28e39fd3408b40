package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteGroupMsg$Handler
    extends EventHandler
{
    public abstract void handle(DeleteGroupMsg deletegroupmsg);
}
