/*
 * An event that carries a challenge and a new password to the bound reset handlers. fire runs
 * those handlers, requires that one marked the event handled and then throws any error a handler
 * recorded.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResetPasswordRequest extends Event {

    private final Challenge challenge;
    private final String newPassword;
    private Exception error;
	public static int counter;
	
    public ResetPasswordRequest(EventContext context, Challenge challenge, String newPassword) {
        super(context);

        Assert.notNull(challenge);
        this.challenge = challenge;
        this.newPassword = newPassword;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /**
     * Recording an error also marks the event handled, so assertHandled in fire passes and the
     * error is thrown instead.
     */
    public void setError(Exception error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public void setHandled() {
        super.setHandled();
    }

    public void fire() throws Exception {
        iterateHandlers();
        assertHandled();
        if (error != null) {
            // The caller of fire receives the handler's exception itself.
            throw error;
        }
    }

    /**
     * Every handler iterated for this event must implement Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((ResetPasswordRequest.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ResetPasswordRequest event);
    }
}
