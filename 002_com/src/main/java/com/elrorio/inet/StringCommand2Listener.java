package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringCommand2.
 */
public interface StringCommand2Listener extends EventHandler {

    /**
     * StringCommand2's accept() calls this with itself as the argument.
     */
    void onStringCommand2(StringCommand2 event);
}
