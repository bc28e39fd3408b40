package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.QuotaVisitor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A domain-wide byte quota that resets periodically (the upload and transfer quota services): the
 * quota state (limit, reset period, bytes transferred, next reset time) is kept in a TransferQuota,
 * whose timer check runs every minute.
 */
public abstract class AbstractQuotaMonitor extends AbstractMftComponent {

    /**
     * One minute in milliseconds, used both as the first delay and as the repeat period.
     */
    private static final long TIMER_PERIOD = 60000L;

    protected final TransferQuota quota;
    /**
     * A daemon timer thread, so a monitor that is never destroyed does not keep the JVM alive.
     */
    private final Timer timer = new Timer(true);

    protected AbstractQuotaMonitor(MftDomain domain, long limit, long resetPeriod, long transferredBytes, long nextResetTime) {
        super(domain);
        quota = new TransferQuota(limit, resetPeriod, transferredBytes, nextResetTime);
        // The first check runs one minute after construction, not at once; later checks follow
        // every minute.
        timer.schedule(new TimerTask() {
            public void run() {
                quota.onTimer();
            }
        }, TIMER_PERIOD, TIMER_PERIOD);
    }

    public long getLimit() {
        return quota.getValue();
    }

    public long getResetPeriod() {
        return quota.getResetPeriod();
    }

    public long getTransferredBytes() {
        return quota.getTransferredBytes();
    }

    public long getNextResetTime() {
        return quota.getNextResetTime();
    }

    /** Passes this quota's settings to the visitor. */
    public abstract void visit(QuotaVisitor visitor);

    /**
     * A cancelled Timer cannot be scheduled again, and the timer is only scheduled in the
     * constructor, so a destroyed monitor stops checking for good.
     */
    public void destroy() {
        timer.cancel();
        super.destroy();
    }
}
