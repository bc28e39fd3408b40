package com.elrorio.inet.telnet;

/** A {@link TelnetListener} that ignores every event; subclasses pick the ones they need. */
public abstract class TelnetAdapter implements TelnetListener {

    /**
     * Every method is empty on purpose, so a subclass overrides only the events it needs, as
     * TelnetTask does with data and disconnect.
     */
    public void connected(TelnetConnectedEvent event) {
    }

    public void disconnected(TelnetDisconnectedEvent event) {
    }

    public void doOption(DoOptionEvent event) {
    }

    public void dontOption(DontOptionEvent event) {
    }

    public void willOption(WillOptionEvent event) {
    }

    public void wontOption(WontOptionEvent event) {
    }

    public void doSubOption(DoSubOptionEvent event) {
    }

    public void dataReceived(TelnetDataReceivedEvent event) {
    }
}
