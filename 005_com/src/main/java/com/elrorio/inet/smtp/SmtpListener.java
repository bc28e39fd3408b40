package com.elrorio.inet.smtp;

import java.util.EventListener;

/**
 * Receives the events of an {@link Smtp} session.
 */
public interface SmtpListener extends EventListener {

    void connected(SmtpConnectedEvent event);

    void disconnected(SmtpDisconnectedEvent event);

    /**
     * Commands sent and replies received together let a listener trace the whole session dialogue.
     */
    void commandSent(SmtpCommandEvent event);

    void responseReceived(SmtpResponseEvent event);
}
