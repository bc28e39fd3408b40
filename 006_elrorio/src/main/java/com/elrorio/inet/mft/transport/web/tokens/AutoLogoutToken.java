package com.elrorio.inet.mft.transport.web.tokens;

/** The domain's auto-logout times, kept in the HTTP session for the views. */
public class AutoLogoutToken implements Token {

    private final long timeout;
    private final long cancelTimeout;

    /**
     * Both times are stored as given; nothing here checks or converts them.
     */
    public AutoLogoutToken(long timeout, long cancelTimeout) {
        this.timeout = timeout;
        this.cancelTimeout = cancelTimeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }
}
