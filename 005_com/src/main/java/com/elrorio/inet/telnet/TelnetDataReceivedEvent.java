package com.elrorio.inet.telnet;

/** Text received from the server; instances are shared through {@link TelnetDataReceivedFactory}. */
public class TelnetDataReceivedEvent extends TelnetEvent {

    private final String data;

    /**
     * Unlike the connection events, the source may be any object, not only a Telnet.
     */
    public TelnetDataReceivedEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public void accept(TelnetListener listener) {
        listener.dataReceived(this);
    }
}
