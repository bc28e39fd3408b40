/*
 * Event for a finished subnegotiation; its option has already read the subnegotiation bytes, and
 * accept calls doSubOption.
 */
package com.elrorio.inet.telnet;

public class DoSubOptionEvent extends TelnetEvent {

    private final TelnetOption option;

    public DoSubOptionEvent(Telnet telnet, TelnetOption option) {
        super(telnet);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }

    @Override
    public void accept(TelnetListener listener) {
        listener.doSubOption(this);
    }
}
