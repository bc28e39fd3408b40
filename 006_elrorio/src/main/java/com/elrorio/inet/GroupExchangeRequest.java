/*
 * Carries the three group sizes of an RFC 4419 request without checking them, and delivers itself
 * to a GroupExchangeRequest.Handler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/** SSH_MSG_KEX_DH_GEX_REQUEST (34): the group sizes in bits the client accepts (RFC 4419). */
public final class GroupExchangeRequest extends Command {

    private final int minimum;
    private final int preferred;
    private final int maximum;

    public GroupExchangeRequest(Session session, int minimum, int preferred, int maximum) {
        super(session);
        this.minimum = minimum;
        this.preferred = preferred;
        this.maximum = maximum;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getPreferred() {
        return preferred;
    }

    public int getMaximum() {
        return maximum;
    }

    public String getName() {
        return "KEX_DH_GEX_REQUEST";
    }

    public String getParametersString() {
        // For example, min 1024, n 2048 and max 8192 give "min=1024 n=2048 max=8192".
        return "min=" + minimum + " n=" + preferred + " max=" + maximum;
    }

    /**
     * The handler must implement Handler; any other handler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).onGroupRequest(this);
    }

    public interface Handler extends EventHandler {
        void onGroupRequest(GroupExchangeRequest request);
    }
}
