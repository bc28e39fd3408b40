package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteAccountMsg$Handler
    extends EventHandler
{
    public abstract void handle(DeleteAccountMsg deleteaccountmsg);
}
