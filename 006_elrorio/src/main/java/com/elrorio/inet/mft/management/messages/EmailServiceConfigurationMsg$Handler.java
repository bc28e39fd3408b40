package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface EmailServiceConfigurationMsg$Handler extends EventHandler {
    void handle(EmailServiceConfigurationMsg msg);
}
