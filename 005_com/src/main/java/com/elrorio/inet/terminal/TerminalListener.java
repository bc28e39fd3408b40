package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;

import java.util.Observer;

/** Observes a {@link Terminal}: its events arrive through {@link Observer#update} and are dispatched to these methods. */
public interface TerminalListener extends Observer {

    /**
     * A TerminalEvent calls the method for its own kind. CellEvent.accept, for example, calls
     * onCellEvent.
     */
    void onExceptionEvent(ExceptionEvent event);

    void onCellEvent(CellEvent event);

    void onCommandEvent(CommandEvent event);
}
