/*
 * Reports a WONT for a Telnet option from the given client; accept routes it to the listener's
 * wontOption method.
 */
package com.elrorio.inet.telnet;

public class WontOptionEvent extends TelnetEvent {

    private final TelnetOption option;

    public WontOptionEvent(Telnet telnet, TelnetOption option) {
        super(telnet);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }

    @Override
    public void accept(TelnetListener listener) {
        listener.wontOption(this);
    }
}
