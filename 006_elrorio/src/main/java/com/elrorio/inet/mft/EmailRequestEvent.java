package com.elrorio.inet.mft;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A notification mail of the server (password expiry, lost password). The domain's e-mail service (EmailServiceHandler) sends it and marks it handled.
 */
public class EmailRequestEvent extends Event {

    private final String from;
    private final String to;
    private final String subject;
    private final String body;

    public EmailRequestEvent(EventContext context, String from, String to, String subject, String body) {
        super(context);
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    /** The mail a builder put together, sent in the builder's domain. */
    public EmailRequestEvent(com.elrorio.inet.mft.common.EmailMessageBuilder builder) {
        // The builder's domain becomes the event context, so the handlers bound in that domain
        // receive the message.
        this(builder.getDomain(), builder.getSender(), builder.getRecipient(), builder.getSubject(), builder.getBody());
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
        iterateHandlers();
        // Only a handler marks it handled, so with no e-mail service bound, send returns false.
        return isHandled();
    }

    /**
     * Handlers bound for this event must implement Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handleEmailRequest(this);
    }

    public interface Handler extends EventHandler {
        void handleEmailRequest(EmailRequestEvent event);
    }
}
