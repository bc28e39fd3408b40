/*
 * Carries a CSR subject name, key pair and output path to ServiceEventHandler7 handlers, and turns
 * a recorded failure into a HandleException. A handler either marks the event handled or calls
 * failWith. dispatch runs the handlers, asserts that handling happened, and rethrows any stored
 * failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

class CertificateRequestEvent extends Event {

    private final String csrName;
    private final KeyPair keyPair;
    private final String outputPath;

    /**
     * Null until a handler calls failWith; dispatch checks it after all handlers have run.
     */
    private Throwable failure;

    public CertificateRequestEvent(EventContext context, String csrName, KeyPair keyPair, String outputPath) {
        super(context);
        Assert.notNull(csrName);
        this.csrName = csrName;
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        Assert.notNull(outputPath);
        this.outputPath = outputPath;
    }

    public String getCsrName() {
        return csrName;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public Throwable getFailure() {
        return failure;
    }

    /**
     * Also marks the event handled, so assertHandled in dispatch passes and the caller sees the
     * stored failure instead.
     */
    public void failWith(Throwable t) {
        Assert.notNull(t);
        this.failure = t;
        setHandled();
    }

    public CertificateRequestEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        if (failure != null) {
            throw new HandleException(failure, this);
        }
        return this;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Every bound handler must be a ServiceEventHandler7, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler7) handler).handleEvent(this);
    }

}
