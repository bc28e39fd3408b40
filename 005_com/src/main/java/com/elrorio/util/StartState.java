/*
 * Initial template state: copies plain characters straight to the output and switches to next on
 * the opening delimiter, which is not itself written.
 */
package com.elrorio.util;

public class StartState implements ExpanderState {

    public StartState(char open) {
        this.open = open;
    }

    @Override
    public ExpanderState accept(char c, StringBuffer buf) {
        if (c == open) {
            return next;
        }
        buf.append(c);
        return this;
    }

    @Override
    public void setNext(ExpanderState next) {
        this.next = next;
    }


    // fields ------------------------------------------------------------------------------------

    private final char open;
    private ExpanderState next;
}
