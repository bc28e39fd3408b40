/*
 * Event for a DONT request read from the server; accept dispatches it to the listener's dontOption
 * with the option.
 */
package com.elrorio.inet.telnet;

public class DontOptionEvent extends TelnetEvent {

    private final TelnetOption option;

    public DontOptionEvent(Telnet telnet, TelnetOption option) {
        super(telnet);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }

    @Override
    public void accept(TelnetListener listener) {
        listener.dontOption(this);
    }
}
