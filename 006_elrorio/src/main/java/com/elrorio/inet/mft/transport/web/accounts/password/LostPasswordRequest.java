/*
 * An event that carries a lost-password request for one account in a domain. It holds the scheme,
 * host and port of the incoming web request plus an expiration date, and handlers receive it
 * through accept. A handler reports completion with setHandled, or reports failure with setError,
 * which also marks the event handled. fire runs the handlers, calls assertHandled, and then
 * rethrows any stored error to the caller.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.util.Date;

public class LostPasswordRequest extends Event {

    private final MftDomain domain;
    private final Account   account;
    private final String    scheme;
    private final String    host;
    private final int       port;
    private Exception       error;

    private Date expirationDate;

    public LostPasswordRequest(MftDomain domain,
                               Account account,
                               String scheme,
                               String host,
                               int port,
                               Date expirationDate) {
        super(domain);

        boolean isDebugEnabled = com.elrorio.util.event.Event.controlFlag;
        Assert.notNull(domain);
        this.domain = domain;

        Assert.notNull(account);
        this.account = account;

        Assert.isValidString(scheme);
        this.scheme = scheme;

        Assert.isValidString(host);
        this.host = host;

        // The port is stored without a range check.
        this.port = port;

        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;

        if(isDebugEnabled) Event.controlFlag = !Event.controlFlag;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public Account getAccount() {
        return account;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setHandled() {
        super.setHandled();
    }

    public void setError(Exception error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * A handler's stored error is thrown only after assertHandled. In that case the caller
     * receives the handler's exception instead of the event.
     */
    public LostPasswordRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();
        if (error != null) {
            throw error;
        }
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((LostPasswordRequest.Handler) eventHandler).handle(this);
    }

    /**
     * The interface has no access modifier, so it is package-private and only types in this
     * package can implement it, as accept requires.
     */
    interface Handler extends EventHandler {
        public void handle(LostPasswordRequest lostPasswordRequest);
    }
}
