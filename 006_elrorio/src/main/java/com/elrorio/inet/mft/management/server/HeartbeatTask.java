/*
 * Records the server's last heartbeat time, writing the current time to a heartbeat file from a
 * daemon Timer and handing the latest value to DurationCalculator requests. The constructor opens
 * the file only when a permission check passes, loads the stored time, then starts the timer and
 * binds itself to two event classes on the EventContext. On application shutdown the timer is
 * cancelled and one final heartbeat is written. run and handleDuration share lastTime under the
 * instance lock.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.application.ApplicationDestroyedEvent;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTask extends TimerTask implements ApplicationDestroyedEvent.Handler, ServiceEventHandler2 {

    public HeartbeatTask(EventContext eventContext, String heartbeatFileName) throws IOException {
        super();
        int mode = LicenseStore.mode;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // open runs before scheduling, so heartbeatFile and lastTime are set before the first run
        // can fire.
        open(heartbeatFileName);
        timer = new Timer(true);
        // First run after 335421 ms (about 5.6 minutes), then every 567232 ms (about 9.5 minutes);
        // the timer thread is a daemon.
        timer.schedule(this, 335421L, 567232L);
        eventContext.bind(firstEventClass == null ? (firstEventClass = loadClass(encodedStrings[0])) : firstEventClass, this);
        eventContext.bind(secondEventClass == null ? (secondEventClass = loadClass(encodedStrings[1])) : secondEventClass, this);
        if (mode != 0) {
            Event.flag = !Event.flag;
        }
    }
    /**
     * Same values as the literals passed to timer.schedule; changing these constants alone does
     * not change the schedule.
     */
    private static final int initialDelay = 335421;
    private static final int period = 567232;
    private final EventContext eventContext;
    private ServerRunner heartbeatFile;
    private final Timer timer;
    private long lastTime;
    static Class firstEventClass;
    static Class secondEventClass;

    /**
     * The timer is cancelled before this last run, so no scheduled run follows the final write.
     */
    public void handle(ApplicationDestroyedEvent e) {
        timer.cancel();
        run();
    }

    /**
     * Synchronized like run, so the calculator gets the whole 64-bit lastTime as last written.
     */
    public synchronized void handleDuration(DurationCalculator durationCalculator) {
        durationCalculator.setTime(lastTime);
    }



    /**
     * lastTime is updated even when no file is open; any Throwable from write is swallowed so the
     * timer thread keeps running.
     */
    public synchronized void run() {
        lastTime = System.currentTimeMillis();
        if(heartbeatFile == null)
            return;
        try {
            heartbeatFile.write(lastTime);
        }
        // failures writing the timestamp are ignored
        catch(Throwable t) { }
    }

    /**
     * With permission, the file is opened and its stored time becomes lastTime; without
     * permission, or when LicenseStore.mode is nonzero, lastTime is the current time.
     */
    private void open(String heartbeatFileName) throws IOException {
        if(checkPermission()) {
            heartbeatFile = new ServerRunner(heartbeatFileName);
            lastTime = heartbeatFile.read();
            if(LicenseStore.mode == 0)
                return;
        }
        lastTime = System.currentTimeMillis();
    }

    /**
     * Only PermissionException maps to false; any other exception from the check propagates out of
     * the constructor.
     */
    private boolean checkPermission() {
        try {
            new PermissionChecker(eventContext, getClass()).check();
            return true;
        }
        catch(PermissionException e) {
            return false;
        }
    }

    /**
     * A missing class becomes NoClassDefFoundError with the original exception as its cause.
     */
    static Class loadClass(String s) {
        try { return Class.forName(s); } catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }


    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x46;
        return ac;
    }



    private static String decodeString(char ac[]) {
        int i=0;
        for(int l=ac.length; l>i; i++) {
            switch(i % 5) {
            case 0: ac[i] ^= 0x2a;
            break;
            case 1: ac[i] ^= 0xb;
            break;
            case 2: ac[i] ^= 0x5f;
            break;
            case 3: ac[i] ^= 0x4c;
            break;
            default: ac[i] ^= 0x46;
            break;
            }
        }
        return (new String(ac)).intern();
    }

    private static final String encodedStrings[] = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

}
