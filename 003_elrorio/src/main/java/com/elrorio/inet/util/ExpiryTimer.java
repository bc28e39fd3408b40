/*
 * Sleeps for a set delay on its own thread and then marks itself expired. Setting it expired from
 * outside interrupts that sleep, so run ends early and also marks it expired.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

class ExpiryTimer extends Thread {
    private boolean expired;
    private long delay;

    ExpiryTimer(boolean expired, long delay) {
        super();
        this.expired = expired;
        this.delay = delay;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
        if (ArgChecks.guard == 0) {
            if (expired) {
                try {
                    this.interrupt();
                }
                catch (Exception e) {
                }
            }
        }
    }

    public boolean isExpired() {
        return this.expired;
    }

    public long getDelay() {
        return this.delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public void run() {
        try {
            sleep(this.delay);
            this.expired = true;
        }
        catch (InterruptedException e) {
            // An interrupt from setExpired(true) lands here, so the flag ends true either way.
            this.expired = true;
        }
    }
}
