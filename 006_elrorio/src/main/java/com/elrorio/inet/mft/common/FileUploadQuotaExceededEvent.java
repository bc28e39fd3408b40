package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A user exceeded the upload quota of the account. */
public class FileUploadQuotaExceededEvent extends Event {

    private final long quota;
    private final String source;
    private final String login;

    /**
     * Any EventContext is accepted although the parameter is named domain.
     */
    public FileUploadQuotaExceededEvent(EventContext domain, long quota, String source, String login) {
        super(domain);
        this.quota = quota;
        this.source = source;
        this.login = login;
    }

    /** The quota (bytes) that was exceeded. */
    public long getQuota() {
        return quota;
    }

    /** Which check noticed it (a service or rule tag). */
    public String getSource() {
        return source;
    }

    public String getLogin() {
        return login;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Handlers must implement FileUploadQuotaHandler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((FileUploadQuotaHandler) handler).onFileUploadQuotaExceeded(this);
    }
}
