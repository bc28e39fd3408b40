package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

import java.util.EventObject;

/** An event of an {@link Scp} client, passed to its {@link ScpEventListener}s. */
public abstract class ScpEvent extends EventObject {

    protected ScpEvent(Scp source) {
        super(source);
    }

    /**
     * Double dispatch: each subclass calls the listener method for its own type.
     */
    public abstract void accept(ScpEventListener listener);
}
