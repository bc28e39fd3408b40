/*
 * Tracks a remaining byte allowance for one session and offset and tops it up by sending a
 * RangeCommand once it runs low. consume and getWindow synchronize on the instance, and replenish
 * runs only inside consume, so the threshold check, the command and the reset happen under one
 * lock.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class FlowWindow {

    private static final String decodedMessage = xorDecode(toXorBuffer(""));
    private static final int WINDOW_SIZE = 129472;
    private static final int WINDOW_THRESHOLD = 32368;

    private final Session channel;
    private final long offset;
    private int window;

    public FlowWindow(Session channel, long offset, long initialWindow) {
        Assert.notNull(channel);
        this.channel = channel;
        this.offset = offset;
        Assert.greaterOrEqual(initialWindow, 0L, decodedMessage);
        window = (int)initialWindow;
    }

    public synchronized int getWindow() {
        return window;
    }

    /**
     * The window is lowered by the amount given and checked for a refill in the same locked call.
     */
    public synchronized void consume(int sent) {
        Assert.greaterOrEqual(sent, 0L, decodedMessage);
        window -= sent;
        replenish();
    }

    /**
     * Returns while the window is above 32368; otherwise it requests the gap up to 129472 and
     * resets. Example: at 30000 it sends a RangeCommand for 99472 and sets the window to 129472.
     */
    private void replenish() {
        if (window > WINDOW_THRESHOLD) {
            return;
        }
        int needed = WINDOW_SIZE - window;
        new RangeCommand(channel, offset, needed).send();
        window = WINDOW_SIZE;

    }
	private static String xorDecode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= '6';
				break;
			case 1:
				a[i] ^= 'F';
				break;
			case 2:
				a[i] ^= ',';
				break;
			case 3:
				a[i] ^= 'D';
				break;
			default:
				a[i] ^= 'd';
			}
		}
		return new String(a).intern();
	}
	 private static char[] toXorBuffer(String s) {
		 char[] a = s.toCharArray();
			if(a.length==1)
				a[0] ^=  'd';
			return a;
	}
	
}
