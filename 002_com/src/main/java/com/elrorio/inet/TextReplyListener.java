package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): TextReplyEvent.
 */
public interface TextReplyListener extends EventHandler {

    /**
     * TextReplyEvent's accept() calls this with itself as the argument.
     */
    void onTextReply(TextReplyEvent event);
}
