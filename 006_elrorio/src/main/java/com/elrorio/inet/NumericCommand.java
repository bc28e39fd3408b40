/*
 * Immutable message carrying one channel number, dispatched to Handler.handle; its parameter
 * string is that number in decimal.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * SSH channel-success message: the peer's channel number.
 */
public final class NumericCommand extends Command {

    /**
     * A long holds values above Integer.MAX_VALUE; for example 4294967295 stays positive and
     * prints that way in getParametersString().
     */
    private final long number;

    public NumericCommand(Session binding, long number) {
        super(binding);
        this.number = number;
    }

    public long getNumber() {
        return number;
    }

    public String getName() {
        return "";
    }

    public String getParametersString() {
        return String.valueOf(number);
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(NumericCommand event);
    }
}
