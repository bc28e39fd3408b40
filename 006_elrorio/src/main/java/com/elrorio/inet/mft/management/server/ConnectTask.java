/*
 * Event that carries a domain to ConnectTaskHandler instances and receives the domain's directory
 * back through setDirectory. execute runs the handlers, then calls assertHandled, and is declared
 * to throw HandleException. getDirectory reads the answer afterwards and stays null until a
 * handler gives one.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.io.File;

/**
 * Asks the domain manager for the directory a domain keeps its files in.
 */
public class ConnectTask extends Event {

    private final MftDomain domain;
    private File directory;

    public ConnectTask(EventContext context, MftDomain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public File getDirectory() {
        return directory;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
        setHandled();
    }

    public ConnectTask execute() throws HandleException {
        iterateHandlers();
        // Runs only after every handler has had its turn, so it sees whether any of them called
        // setDirectory.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConnectTaskHandler) handler).replyWithDomainDirectory(this);
    }
}
