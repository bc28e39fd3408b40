package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/** A character was written to the cell at the given row and column. */
public class CellEvent implements TerminalEvent {

    private final int row;
    private final int column;

    public CellEvent(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public void accept(TerminalListener listener) {
        // The event itself picks the listener method, so listeners need no type tests.
        listener.onCellEvent(this);
    }
}
