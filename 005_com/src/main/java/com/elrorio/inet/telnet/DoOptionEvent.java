/*
 * Event for a DO request read from the server; accept dispatches it to the listener's doOption
 * with the requested option.
 */
package com.elrorio.inet.telnet;

public class DoOptionEvent extends TelnetEvent {

    private final TelnetOption option;

    public DoOptionEvent(Telnet telnet, TelnetOption option) {
        super(telnet);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }

    @Override
    public void accept(TelnetListener listener) {
        listener.doOption(this);
    }
}
