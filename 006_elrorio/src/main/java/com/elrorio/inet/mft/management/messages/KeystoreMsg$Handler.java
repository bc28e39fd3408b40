package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface KeystoreMsg$Handler extends EventHandler {
   void handle(KeystoreMsg msg);
}
