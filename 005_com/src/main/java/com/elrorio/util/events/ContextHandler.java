/*
 * Base for handlers that carry an EventContext and a handled flag: a subclass calls setHandled
 * once it has dealt with an event, and checkHandled throws UnhandledEventException if it has not.
 * dispatch looks up the subscribers bound in the context under the handler's runtime class and
 * hands each one to the subclass's accept. A static int array shared by every handler is created
 * when the class loads. dispatch reads it, and so do the other classes in this package, to pick
 * their control path.
 */
package com.elrorio.util.events;

import java.util.List;

public abstract class ContextHandler {

    protected final EventContext context;
    /**
     * Starts false and only setHandled changes it. No method here sets it back to false.
     */
    protected boolean handled;

    public ContextHandler(EventContext context) {
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    protected boolean isHandled() {
        return handled;
    }

    protected void setHandled() {
        this.handled = true;
    }

    protected void checkHandled() throws Exception {
        if (!handled) {
            throw new UnhandledEventException(this);
        }
    }

    protected void dispatch() {
        int[] guard = getGuard();
        try {
            // The lookup key is getClass(), the concrete subclass, not ContextHandler.
            List handlers = context.getHandlers(getClass());
            if (null == handlers)
                return;
            // With a non-null shared array, each bound subscriber goes to accept in list order;
            // with a null one the loop breaks after the first call. An exception from the lookup
            // or from accept ends the loop silently, so later subscribers are skipped.
            for (int i = 0, size = handlers.size(); i < size; ) {
                accept((Subscriber) handlers.get(i));
                if (guard != null)
                    ++i;
                else
                    break;
            }

        } catch (Exception e) {
            // ignore
        }
    }

    protected abstract void accept(Subscriber handler);

    public static void setGuard(int[] guard) {
        ContextHandler.guard = guard;
    }

    public static int[] getGuard() {
        return guard;
    }

    static {
        // Runs at class load, so the shared array is non-null unless setGuard later receives null.
        if (getGuard() == null)
            setGuard(new int[2]);
    }

    private static int[] guard;
}
