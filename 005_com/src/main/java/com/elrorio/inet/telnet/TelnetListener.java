package com.elrorio.inet.telnet;

import java.util.EventListener;

/** Receives the connection, option and data events of a {@link Telnet} client. */
public interface TelnetListener extends EventListener {

    void connected(TelnetConnectedEvent event);

    void disconnected(TelnetDisconnectedEvent event);

    /**
     * The four option callbacks follow the Telnet DO, DONT, WILL and WONT negotiation commands,
     * one for each command.
     */
    void doOption(DoOptionEvent event);

    void dontOption(DontOptionEvent event);

    void willOption(WillOptionEvent event);

    void wontOption(WontOptionEvent event);

    void doSubOption(DoSubOptionEvent event);

    void dataReceived(TelnetDataReceivedEvent event);
}
