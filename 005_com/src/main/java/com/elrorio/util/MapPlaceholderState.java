/*
 * Placeholder state that gathers the key between open and close, appends its mapped text, and then
 * hands control back to the state given to setNext.
 */
package com.elrorio.util;

import java.util.Map;

public class MapPlaceholderState implements ExpanderState {

    public MapPlaceholderState(char open, char close, Map<String, String> values) {
        this.open = open;
        this.close = close;
        this.values = values;
        name = new StringBuffer();
    }

    @Override
    public ExpanderState accept(char c, StringBuffer buf) {
        // An open directly after the opening delimiter, as in "{{", is written once as a literal.
        if (c == open && name.length() == 0) {
            buf.append(c);
            return next;
        }
        if (c == close) {
            buf.append(resolveKey(name.toString()));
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

    protected String resolveKey(String key) {
        String text = values.get(key);
        // An unknown key is written as its bare name: with {a=1}, "{a}" gives "1" and "{b}" gives
        // "b".
        return text != null ? text : key;
    }


    // fields ------------------------------------------------------------------------------------

    private final char open;
    private final char close;
    private final Map<String, String> values;

    private final StringBuffer name;
    private ExpanderState next;
}
