/*
 * Keeps a manager session alive by sending a heartbeat message every 60 seconds from a daemon
 * timer. The constructor binds the task on the session to an event class resolved by name, then
 * schedules itself on a Timer of its own. When that event arrives, handle cancels both the task
 * and the timer. start only wraps the constructor.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.BindingEvent;
import com.elrorio.inet.ConnectionListener;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.util.Assert;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends heart beat messages to the server on a regular basis.
 */
public class HeartbeatTask extends TimerTask implements ConnectionListener {
    /**
     * 60000 ms is one minute, used as both the first delay and the period, so the first heartbeat
     * goes out a minute after construction.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 60000L;
    private final Session binding;
    private final Timer timer;
    static Class disconnectEventClass;


    public static HeartbeatTask start(Session binding) {
        return new HeartbeatTask(binding);
    }

    public HeartbeatTask(Session binding) {
        Assert.notNull(binding);
        this.binding = binding;
        this.binding.bind(disconnectEventClass == null ? (disconnectEventClass = loadClass(lookupName)) : disconnectEventClass, this);
        // Passing true makes the timer thread a daemon, so it cannot keep the JVM running on its
        // own.
        timer = new Timer(true);
        timer.schedule(this, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS);
    }


    /**
     * cancel() stops this task, and timer.cancel() ends the timer's thread, which would otherwise
     * keep running with no work to do.
     */
    public void handle(BindingEvent bindingevent) {
        cancel();
        timer.cancel();
    }

    public void run() {
        // Synchronizes on the session object, so a heartbeat cannot interleave with other code
        // that locks the same session while sending.
        synchronized (binding) {
            HeartBeatMsg.createOutgoing(binding).send();
        }
    }


    private static final String lookupName;
    static {
        lookupName = decodeString(toKeyChars(""));
    }


    /**
     * A ClassNotFoundException becomes an unchecked NoClassDefFoundError, with the original
     * exception as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }
    private static char[] toKeyChars(String value){
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            // A single character is XORed with 122 here and then with 15 at index 0, so overall it
            // is XORed with 122 ^ 15 = 117.
            chars[0] = (char)(chars[0] ^ 122);
        }

        return chars;
    }

    // XORs each character with a key that cycles over five values.
    private static String decodeString(char[] keys) {
        char[] chars = keys;
        int length = keys.length;

        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            char key;
            switch(index % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 122;
            }
            chars[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }

}
