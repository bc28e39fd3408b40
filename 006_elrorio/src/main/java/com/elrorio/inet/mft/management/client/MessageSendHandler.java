/*
 * Receives ClientSession requests; a handler answers by calling useBinding with its session.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface MessageSendHandler extends EventHandler {

    void handleMessageSend(ClientSession session);
}
