/*
 * Placeholder state that collects the characters between open and close, reads them as a decimal
 * index into args and appends that argument's toString. It hands control back to the state given
 * to setNext once the placeholder ends.
 */
package com.elrorio.util;

public class ArrayPlaceholderState implements ExpanderState {

    public ArrayPlaceholderState(char open, char close, Object[] args) {
        this.open = open;
        this.close = close;
        this.args = args;
        name = new StringBuffer();
    }

    @Override
    public ExpanderState accept(char c, StringBuffer buf) {
        // An open arriving right after the opening delimiter, as in "{{", is written once as a
        // literal and control returns to next.
        if (c == open && name.length() == 0) {
            buf.append(c);
            return next;
        }
        if (c == close) {
            buf.append(resolveArg(name.toString()));
            name.setLength(0);
            return next;
        }
        else {
            name.append(c);
            return this;
        }
    }

    @Override
    public void setNext(ExpanderState state) {
        next = state;
    }


    // Protected API -----------------------------------------------------------------------------

    protected String resolveArg(String name) {
        // A non-numeric or empty name such as "{}" throws NumberFormatException, and an index
        // outside args throws ArrayIndexOutOfBoundsException.
        int index = Integer.parseInt(name);
        return args[index].toString();
    }


    // fields ------------------------------------------------------------------------------------

    private final char open;
    private final char close;
    private final Object[] args;

    private final StringBuffer name;
    private ExpanderState next;
}
