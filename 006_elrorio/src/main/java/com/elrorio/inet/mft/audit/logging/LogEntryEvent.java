/*
 * Domain event that carries a non-negative sequence number to its handlers and collects a message
 * from them. process passes the event to each bound handler through accept and then asserts that
 * it was handled. setMessage is where this class marks the event handled, so a handler is expected
 * to supply the message.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class LogEntryEvent extends AbstractDomainEvent
{

    private final int sequence;
    private String message;
    private static final String decodedText = LogEntryEvent.xorDecode(
        toXorChars(""));


    /**
     * sequence must be at least 0, and zero is accepted.
     */
    public LogEntryEvent(MftDomain context, int sequence)
    {
        super(context);
        Assert.greaterOrEqual(sequence, 0L, decodedText);

        this.sequence = sequence;
    }


    public int getSequence()
    {
        return sequence;
    }


    public String getMessage()
    {
        return message;
    }


    public void setMessage(String message)
    {
        Assert.notNull(message);

        this.message = message;
        setHandled();
    }


    /**
     * Returns this so a caller can read getMessage straight after processing. A failure from
     * assertHandled surfaces only after all handlers have run.
     */
    public LogEntryEvent process() throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }


    /**
     * Handlers bound for this event must implement LogEntryEventHandler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ( (LogEntryEventHandler) handler ).handle(this);
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? '0' : i % 5 == 1 ? 'K' : i % 5 == 2 ? 'o' : i % 5 == 3 ? 'X' : '(';
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 40;
        }
        return chars;
    }
}
