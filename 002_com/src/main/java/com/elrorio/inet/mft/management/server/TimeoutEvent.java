package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.TimeoutEventHandler;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Requests and holds timeout information.
 */
public class TimeoutEvent extends Event {

    private Long timeout;                              // timeout set by a handler

    private static final String timeoutMessage = unscramble(scramble(""));  // encoded message

    /**
     * Creates a new instance, that allows sending timeout information to the specified context.
     */
    public TimeoutEvent(EventContext context) {
        super(context);
    }

    /**
     * Retrieves timeout value, set during event handling.
     */
    public long getTimeout(long defaultValue) {
        return timeout != null ? timeout.longValue() : defaultValue;
    }

    /**
     * Sets the timeout and marks the event handled.
     */
    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, timeoutMessage);
        this.timeout = new Long(timeout);
        setHandled();
    }

    public TimeoutEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((TimeoutEventHandler) handler).handleTimeout(this);
    }

    private static char[] scramble(String cry)
    {
            char[] ac = cry.toCharArray();
               if (ac.length == 1) {
                    ac[0] ^= 25;
                  }
              return ac;
            }

        private static String unscramble(char[] ac)
           {
           for (int i = 0; i < ac.length; i++) {
                ac[i] ^= ((i % 5 == 0 ? ')' : i % 5 == 1 ? '+' : i % 5 == 2 ? '^' : i % 5 == 3 ? '[' : (25)));
               }
           return new String(ac).intern();
       }
}
