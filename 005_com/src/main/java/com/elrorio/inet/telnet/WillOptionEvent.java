/*
 * Reports a WILL for a Telnet option from the given client; accept routes it to the listener's
 * willOption method.
 */
package com.elrorio.inet.telnet;

public class WillOptionEvent extends TelnetEvent {

    private final TelnetOption option;

    public WillOptionEvent(Telnet telnet, TelnetOption option) {
        super(telnet);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }

    @Override
    public void accept(TelnetListener listener) {
        listener.willOption(this);
    }
}
