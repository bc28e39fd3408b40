package com.elrorio.inet.mft;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks a domain's e-mail service for its settings: the default sender and whether ad hoc file transfer is on. */
public class SettingsWriter extends Event {

    private String sender;
    private boolean adHocTransferEnabled;

    public SettingsWriter(EventContext context) {
        super(context);
    }

    public void setSender(String sender) {
        this.sender = sender;
        // Either setter marks the request handled; with several handlers, the last call wins.
        setHandled();
    }

    public void setAdHocTransferEnabled(boolean enabled) {
        this.adHocTransferEnabled = enabled;
        setHandled();
    }

    /** The e-mail service's sender; null without an e-mail service. */
    public String getDefaultEmailAddress() {
        return sender;
    }

    /** False without an e-mail service. */
    public boolean isAdHocTransferEnabled() {
        return adHocTransferEnabled;
    }

    public SettingsWriter read() {
        // Handled state is never checked, so without an e-mail service the defaults stay: a null
        // sender and ad hoc transfer off.
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).writeSettings(this);
    }

    public interface Handler extends EventHandler {
        void writeSettings(SettingsWriter settings);
    }
}
