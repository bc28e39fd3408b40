package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/** A terminal control function: carried out on the terminal when received, or sent to the host. */
public interface ControlCommand {

    /**
     * Implementations such as SGRCommand accept null or empty parameters.
     */
    void execute(int[] parameters, Terminal terminal);

    void send(int[] parameters, Terminal terminal);
}
