/*
 * Consumer that posts each listener it receives to a fixed context and rethrows any Exception
 * wrapped in a RuntimeException.
 */
package com.elrorio.util.events;

import com.elrorio.util.functional.Consumer;

public class NotificationPoster extends Consumer<NotificationListener> {

    private final EventContext context;

    public NotificationPoster(EventContext context) {
        this.context = context;
    }

    @Override
    public void accept(NotificationListener listener) {
        try {
            // An EventPostException from post, including one that wraps a handler's failure,
            // becomes the cause of the RuntimeException.
            context.post(listener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
