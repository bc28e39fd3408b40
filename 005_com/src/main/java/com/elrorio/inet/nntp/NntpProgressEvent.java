package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired as a transfer progresses; holds the amount completed.
 */
public class NntpProgressEvent extends EventObject {

    private final int complete;

    public NntpProgressEvent(Object source, int complete) {
        super(source);
        this.complete = complete;
    }

    public int getComplete() {
        return complete;
    }
}
