package com.elrorio.inet.scp;

import com.elrorio.inet.scp.handlers.MessageHandler;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.ArgChecks;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory for {@code MessageHandler}s.
 *
 * @see MessageHandler
 */
public final class HandlerFactory {

    private Map<Class, MessageHandler> handlers;

    /**
     * Create a new factory.
     *
     * @param handlers the {@code MessageHandler}s
     */
    public HandlerFactory(MessageHandler[] handlers) {
        ArgChecks.checkNotNull(handlers);

        this.handlers = new HashMap<Class, MessageHandler>();
        for (int i = 0; i < handlers.length; i++) {
            MessageHandler handler = handlers[i];
            this.handlers.put(handler.getMessageClass(), handler);
        }
    }

    /**
     * Get the handlers.
     *
     * @return the handlers
     */
    public MessageHandler[] getHandlers() {
        Collection<MessageHandler> values = handlers.values();
        return values.toArray(new MessageHandler[values.size()]);
    }

    /**
     * Get the handler for the specified message.
     *
     * @param message a message
     * @return the handler for the specified message
     */
    public MessageHandler getHandler(Message message) {
        return handlers.get(message.getClass());
    }
}
