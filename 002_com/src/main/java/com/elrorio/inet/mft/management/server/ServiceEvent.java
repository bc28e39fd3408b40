/*
 * Carries a request and its service descriptor past the registered handlers, then reports the
 * outcome to the caller. complete runs iterateHandlers, which passes the event to each handler
 * through accept. It then throws if no handler marked the event handled or if one recorded a
 * failure. Otherwise it returns the same event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent extends Event
{
    private final MftDomain request;
    private final ServiceDescriptor descriptor;
    /**
     * Stays null unless a handler calls setFailure. complete throws it when it is set.
     */
    private ServiceEventException failure;
    private static final String unhandledMessage = descrambleToString(toScrambledChars(""));


    public ServiceEvent(EventContext context, MftDomain request, ServiceDescriptor descriptor)
    {
        // Both arguments must be non-null, and Assert.notNull enforces this before each field is
        // set.
        super(context);
        Assert.notNull(request);
        this.request = request;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public MftDomain getRequest()
    {
        return request;
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public void setHandled()
    {
        super.setHandled();
    }


    public void setFailure(ServiceEventException failure)
    {
        // Recording a failure also marks the event handled, so complete reports this failure
        // rather than the unhandled message.
        Assert.notNull(failure);
        this.failure = failure;
        setHandled();
    }


    public ServiceEvent complete() throws ServiceEventException
    {

        iterateHandlers();
        // The unhandled check comes first, but setFailure always sets handled, so a recorded
        // failure is never hidden behind it.
        if (!handled)
        {
            throw new ServiceEventException(unhandledMessage);
        }
        if (failure != null)
        {
            throw failure;
        }
        return this;
    }

    /**
     * Every handler this event reaches must be a ServiceEventHandler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((ServiceEventHandler)handler).handleEvent(this);
    }
    
    // Decodes XOR-scrambled string constants

    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 40;
        return chars;
    }

    private static String descrambleToString(char[] chars) {
        int offset = 0;
        for (; chars.length > offset; ++offset)
        {
            // Each char is XORed with the key at index offset mod 5, and the array is rewritten in
            // place.
            chars[offset] ^= (char) new int[] {103, 44, 80, 16, 40}[offset%5];
        }
        return new String(chars).intern();
    }
}
