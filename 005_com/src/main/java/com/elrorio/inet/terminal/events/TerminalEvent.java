package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/** An event a {@link com.elrorio.inet.terminal.Terminal} passes to its observers. */
public interface TerminalEvent {

    /**
     * Each event calls the listener method for its own kind.
     */
    void accept(TerminalListener listener);
}
