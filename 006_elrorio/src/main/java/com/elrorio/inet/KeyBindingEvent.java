package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Asks whether a public key is bound to an account ("publickey" user-auth): mft.transport.KeyAuthHandler
 * marks it handled when one of the account's bound keys in the domain key store equals it.
 */
public class KeyBindingEvent extends Event {

    private final String accountName;
    private final PublicKey publicKey;

    public KeyBindingEvent(EventContext context, String accountName, PublicKey publicKey) {
        super(context);
        // Both values are required at construction, so handlers can compare them without null
        // checks.
        Assert.notNull(accountName);
        Assert.notNull(publicKey);
        this.accountName = accountName;
        this.publicKey = publicKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /** HandleException when the key is bound to no such account. */
    public KeyBindingEvent check() throws HandleException {
        // Every handler runs first. assertHandled then throws HandleException unless one marked
        // the event handled, so with no handler the key is refused.
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).checkKeyBinding(this);
    }

    public interface Handler extends EventHandler {
        void checkKeyBinding(KeyBindingEvent event);
    }
}
