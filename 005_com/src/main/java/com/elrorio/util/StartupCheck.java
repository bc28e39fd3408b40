package com.elrorio.util;

/**
 * The startup licence check of the client library's facades. No licence can be had for this
 * build, so the check refuses.
 */
public class StartupCheck {

    public boolean passes() {
        // Always refuses; getFailureMessage gives the reason to show.
        return false;
    }

    public String getFailureMessage() {
        return "No valid licence: the startup check refuses.";
    }
}
