/*
 * Tracks how many bytes the remote side may still send on a channel and tops that allowance back
 * up with a window-adjust message when it runs low.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.ArgChecks;

import java.io.IOException;

public class IncomingWindow
{
    private static final long INITIAL_WINDOW_SIZE = 32368L;
    private static final long FULL_WINDOW_SIZE = 323680L;
    private final Channel channel;
    private long window;
    private static final String[] strings = new String[]{"".intern(), "".intern()};



    public IncomingWindow(Channel channel, long window)
    {
        super();
        ArgChecks.checkNotNull(channel);
        this.channel = channel;
        ArgChecks.checkNotLess(window, 0L, strings[0]);
        this.window = window;
    }

    public synchronized long getValue()
    {
        return window;
    }

    public synchronized void decrease(long amount)
    {
        ArgChecks.checkGreater(amount, 0L, strings[1]);
        window -= amount;
        sendWindowAdjust();
    }

    // Refills the window once it drops to the threshold
    private void sendWindowAdjust()
    {
        if(window > 32368L)
        {
            return;
        }
        // Example: window 40000, decrease 10000 leaves 30000, so 293680 is sent and the window
        // becomes 323680. If sending fails the window is left low and the refill is tried again on
        // the next decrease.
        long adjustment = 323680L - window;
        try
        {
            channel.sendMessage(new SshMsgChannelWindowAdjust(channel.getRemoteNo(), adjustment));
            window = 323680L;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

}
