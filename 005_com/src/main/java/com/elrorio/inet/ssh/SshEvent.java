package com.elrorio.inet.ssh;

import java.util.EventObject;

/** An event of an {@link Ssh} client, passed to its {@link SshListener}s. */
public abstract class SshEvent extends EventObject {

    protected SshEvent(Ssh source) {
        super(source);
    }

    /**
     * Each subclass calls its one matching listener method, so firing needs no type checks.
     */
    public abstract void accept(SshListener listener);
}
