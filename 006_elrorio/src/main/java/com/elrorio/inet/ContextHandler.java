package com.elrorio.inet;

/**
 * A part of the SSH server that installs itself on a session (key exchange, host key, authentication,
 * connection and channel services): called when the session reaches it.
 */
public interface ContextHandler {

    /**
     * Called when the session reaches this part; DhGroupExchange binds its request handler here
     * and returns true.
     */
    boolean handle(Session session);
}
