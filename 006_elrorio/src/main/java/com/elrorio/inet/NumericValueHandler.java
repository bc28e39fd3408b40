package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Receives the client's DH public value e (NumericValueMessage: SSH_MSG_KEXDH_INIT / KEX_DH_GEX_INIT). */
public interface NumericValueHandler extends EventHandler {

    /**
     * Called once per received DH init message carrying e.
     */
    void onNumericValue(NumericValueMessage message);
}
