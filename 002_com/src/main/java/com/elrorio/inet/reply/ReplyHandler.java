package com.elrorio.inet.reply;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the replies sent in a session.
 */
public interface ReplyHandler extends EventHandler {

    /**
     * Called with each reply handled in the session.
     */
    void handle(Reply reply);
}
