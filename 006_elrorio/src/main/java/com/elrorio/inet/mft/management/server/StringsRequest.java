/*
 * Asks handlers for a string array: fire runs the inherited handler iteration, accept calls each
 * handler's provideStrings, and an answering handler calls setStrings, which also marks the
 * request handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the server for its database driver list; none when nothing answers. */
public class StringsRequest extends Event {

    private String[] strings;

    public StringsRequest(EventContext context) {
        super(context);
    }

    public void setStrings(String[] strings) {
        this.strings = strings;
        setHandled();
    }

    public String[] getStrings() {
        // Null when no handler called setStrings; with several answers the last one wins.
        return strings;
    }

    public StringsRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).provideStrings(this);
    }

    public interface Handler extends EventHandler {
        void provideStrings(StringsRequest request);
    }
}
