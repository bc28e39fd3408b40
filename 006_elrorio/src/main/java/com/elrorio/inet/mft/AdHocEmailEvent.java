package com.elrorio.inet.mft;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A mail a user sends through the web client (ad-hoc file transfer); sent only when the service allows ad-hoc transfers. The domain's e-mail service (EmailServiceHandler) sends it and marks it handled.
 */
public class AdHocEmailEvent extends Event {

    private final String from;
    private final String to;
    private final String subject;
    private final String body;

    /**
     * All arguments are stored as given; none is checked for null.
     */
    public AdHocEmailEvent(EventContext context, String from, String to, String subject, String body) {
        super(context);
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    /** "" or null: the service's configured sender. */
    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    /** True when the message was sent. */
    public boolean send() {
        // Only a handler marks it handled, so with no e-mail service bound, send returns false.
        iterateHandlers();
        return isHandled();
    }

    /**
     * Every handler bound for this event must implement Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handleAdHocEmail(this);
    }

    public interface Handler extends EventHandler {
        void handleAdHocEmail(AdHocEmailEvent event);
    }
}
