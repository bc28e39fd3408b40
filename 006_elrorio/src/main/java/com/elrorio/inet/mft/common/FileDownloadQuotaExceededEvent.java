package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A user exceeded the download quota of the account. */
public class FileDownloadQuotaExceededEvent extends Event {

    private final long quota;
    private final String source;
    /**
     * The login of the user over quota; the quota is the limit, not the amount used.
     */
    private final String login;

    /**
     * Although the parameter is named domain, any EventContext is accepted, and getContext returns
     * it.
     */
    public FileDownloadQuotaExceededEvent(EventContext domain, long quota, String source, String login) {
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

    protected void accept(EventHandler handler) {
        ((FileDownloadQuotaExceededListener) handler).onFileDownloadQuotaExceeded(this);
    }
}
