/*
 * A client for folder synchronization that holds connection settings and runs one transfer at a
 * time. download and upload start a FolderSyncThread watched by a new Monitor, and the calling
 * thread blocks until the monitor reports that it has finished. The fire methods write debug log
 * lines and, except fireConnectionEvent, forward each event to ActivityListener objects kept in an
 * EventListenerList. All those listeners are stored under one listener type that is looked up by
 * name on first use and then cached. Log text and the looked-up class name come from a static
 * message table built when the class loads.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

public class TransferClient {

    /**
     * These three values are the only ones setTransferMode and setConnectionMode accept. Any other
     * value throws ConfigException2.
     */
    public static final int MODE_HIGH = 2;
    public static final int MODE_MEDIUM = 1;
    public static final int MODE_LOW = 0;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;
    private String hostName = null;
    private String userName = null;
    private String remotePath = null;
    boolean debug = false;
    PrintStream output = System.out;
    private boolean overwrite = true;
    private boolean verbose = false;
    private int retryCount = 3;
    private int transferMode = MODE_HIGH;
    private int threadCount = 1;
    private int connectionMode = MODE_LOW;
    /**
     * Every listener is added, removed and looked up under the same cached listenerClass key, so
     * the three operations must agree on that key.
     */
    private EventListenerList listeners = new EventListenerList();
    private boolean enabled = true;
    /**
     * Both references are replaced on every transfer. cancel reaches whichever monitor the latest
     * transfer created.
     */
    private FolderSyncThread worker = null;
    private Monitor monitor = null;

    /**
     * Start folder synchronization
     *
     * @param profile connection profile
     * @param dir Local directory to use for synchronization
     * @param state direction of the synchronization: 0 = download, 1 = upload
     * @throws SyncException on error starting sync.
     */
    private void startTransfer(ConnectionProfile profile, File dir, int state) throws SyncException {
        // The worker must be handed to the monitor before start, so the monitor knows the thread
        // as soon as it runs. waitForFinish blocks this caller until the monitor ends.
        monitor = new Monitor();
        worker = new FolderSyncThread(monitor, this, profile, dir, state);
        monitor.setWorker(worker);
        // start thread
        worker.start();
        // wait for monitor to finish
        monitor.waitForFinish();
    }

    /**
     * Download files
     *
     * @param dir local path for file download
     * @param p connection profile
     * @throws SyncException When something goes wrong.
     */
    public void download(File dir, ConnectionProfile p) throws SyncException {
        // A state of 0 selects download and 1 selects upload, as passed on to FolderSyncThread.
        startTransfer(p, dir, 0);
    }

    /**
     * Upload files
     *
     * @param p connection profile
     * @param dir local path for file upload
     * @throws SyncException When something goes wrong.
     */
    public void upload(ConnectionProfile p, File dir) throws SyncException {
        startTransfer(p, dir, 1);
    }

    /**
     * Fire-off a log event.
     */
    public synchronized void fireLogEvent(LogEvent event) {

        // The log line is written before any listener is called, and only when debug is on and an
        // output stream is set.
        log(messages[1]);
        // The first call loads and caches listenerClass. Later calls reuse it. While flag is 0,
        // every registered listener is called in array order.
        EventListener listeners_ref[] = listeners.getListeners(listenerClass == null ? (listenerClass = loadClass(messages[0])) : listenerClass);
        for (int i = 0; i < listeners_ref.length; i++) {
            ((ActivityListener) listeners_ref[i]).onLog(event);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Fire-off a file transfer event.
     */
    public synchronized void fireTransferEvent(TransferSpec data) {

        // A kind of 1 logs with prefix 17, and any other kind logs with prefix 19. Both lines put
        // label 18 between the primary and secondary names.
        if (data.getKind() == 1) {
            log(messages[17] + data.getPrimaryName() + messages[18] + data.getSecondaryName());
            if (flag != 0) {
                log(messages[19] + data.getPrimaryName() + messages[18] + data.getSecondaryName());
            }
        } else {
            log(messages[19] + data.getPrimaryName() + messages[18] + data.getSecondaryName());
        }

        // send it to anyone who wants to listen
        EventListener listeners_ref[] = listeners.getListeners(listenerClass == null ? (listenerClass = loadClass(messages[0])) : listenerClass);
        for (int i = 0; i < listeners_ref.length; i++) {
            ((ActivityListener) listeners_ref[i]).transfer(data);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Fire-off a connection event.
     */
    public synchronized void fireConnectionEvent(FileInfo2 info) {

        // log some stuff
        if (info.getCount() == 0) {
            // No listener is notified by this method, which only logs. A count of 0 logs start,
            // end, path and name with one set of labels and returns while flag is 0. Otherwise the
            // other set of labels is used, with name before path.
            log(messages[3] + info.getStartTime() + messages[7] + info.getEndTime() + messages[2] + info.getPath() + messages[6] + info.getName());
            if (flag == 0) {
                return;
            }
        }
        log(messages[4] + info.getStartTime() + messages[7] + info.getEndTime() + messages[2] + info.getName() + messages[5] + info.getPath());
    }

    /**
     * Fire-off a file deleted event.
     */
    public synchronized void fireMessageEvent(FileDeletedEvent data) {

        // log
        log(messages[16] + data.getFileName());

        // send it to anyone who wants to listen
        EventListener listeners_ref[] = listeners.getListeners(listenerClass == null ? (listenerClass = loadClass(messages[0])) : listenerClass);
        for (int i = 0; i < listeners_ref.length; i++) {
            ((ActivityListener) listeners_ref[i]).onFileDeleted(data);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Fire-off an elapsed time event.
     */
    public synchronized void fireTimeEvent(ElapsedTimeEvent data) {

        // compute
        long hr = 1000 * 60 * 60;
        long mn = 1000 * 60;
        long sc = 1000;
        // The elapsed milliseconds are split into whole hours, minutes and seconds. For 3,723,000
        // ms, h = 1, m = 62 - 60 = 2 and s = 3723 - 120 - 3600 = 3.
        long h = ((data.getElapsedTime() / (hr)));
        long m = (data.getElapsedTime() / mn) - (60 * h);
        long s = (data.getElapsedTime() / sc) - (60 * m) - (3600 * h);

        // log it
        log(messages[9] + h + messages[11] + m + messages[10] + s + messages[8]);

        // send it to anyone who wants to listen
        EventListener listeners_ref[] = listeners.getListeners(listenerClass == null ? (listenerClass = loadClass(messages[0])) : listenerClass);
        for (int i = 0; i < listeners_ref.length; i++) {
            ((ActivityListener) listeners_ref[i]).onElapsedTime(data);
            if (flag != 0) {
                Event.flag = !Event.flag;
                break;
            }
        }
    }

    /**
     * Fire-off a status event.
     */
    public void fireStatusEvent(IntHolder data) {

        // send it to anyone who wants to listen
        EventListener listeners_ref[] = listeners.getListeners(listenerClass == null ? (listenerClass = loadClass(messages[0])) : listenerClass);
        for (int i = 0; i < listeners_ref.length; i++) {
            ((ActivityListener) listeners_ref[i]).onStatus(data);
            if (flag != 0) {
                break;
            }
        }
    }

    // logging
    public synchronized void log(String msg) {
        // Writes nothing unless debug is on and output is set. Each line starts with the current
        // time in the default locale's date-time format.
        if (isDebug() && output != null) {
            output.print(SimpleDateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));
            output.print(" ");
            output.println(msg);
        }
    }

    // mutators
    public void setEnabled(boolean state) {
        enabled = state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setHostName(String hostNameParm) {
        hostName = hostNameParm;
    }

    public String getHostName() {
        return hostName;
    }

    public void setUserName(String userNameParm) {
        userName = userNameParm;
    }

    public String getUserName() {
        return userName;
    }

    public void setDebug(boolean parm) {
        debug = parm;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setOutput(PrintStream out) {
        output = out;
    }

    public PrintStream getOutput() {
        return output;
    }

    public void setOverwrite(boolean state) {
        overwrite = state;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setVerbose(boolean state) {
        verbose = state;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setRetryCount(int val) {
        retryCount = val;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRemotePath(String path) {
        remotePath = path;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setTransferMode(int mode) {
        // Checks the value before assigning, so a rejected mode leaves the previous transferMode
        // in place.
        if (mode != MODE_HIGH
                && mode != MODE_MEDIUM
                && mode != MODE_LOW) {
            throw new ConfigException2(this, messages[15] + mode + messages[13]);
        }
        transferMode = mode;
    }

    public int getTransferMode() {
        return transferMode;
    }

    public void setThreadCount(int count) {
        // Only counts from 1 to 10 are stored, and any other count throws ConfigException2 with
        // the rejected value in its message.
        if (count > 0
                && count < 11) {
            threadCount = count;
            if (flag == 0) {
                return;
            }
        }
        throw new ConfigException2(this, messages[12] + count + messages[13]);
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setConnectionMode(int mode_) {
        if (mode_ != MODE_HIGH
                && mode_ != MODE_MEDIUM
                && mode_ != MODE_LOW) {
            throw new ConfigException2(this, messages[14] + mode_ + messages[13]);
        }
        connectionMode = mode_;
    }

    public int getConnectionMode() {
        return connectionMode;
    }

    /**
     * Cancel the currently running operation.
     */
    public void cancel() {
        // Does nothing before the first transfer, because monitor is still null then. Otherwise it
        // interrupts the latest monitor.
        if (monitor != null) {
            monitor.interrupt();
        }
    }

    /**
     * Add event listener.
     */
    public void addListener(ActivityListener listener) {
        // Registers under the cached listener type, which forces the lookup by name on first use.
        // The fire methods then cast each entry to ActivityListener.
        listeners.add(listenerClass == null ? (listenerClass = loadClass(messages[0])) : listenerClass, listener);
    }

    /**
     * Remove event listener.
     */
    public void removeListener(ActivityListener listener) {
        listeners.remove(listenerClass == null ? (listenerClass = loadClass(messages[0])) : listenerClass, listener);
    }
    /**
     * Filled lazily from messages[0] through loadClass, then shared by every instance.
     */
    static Class listenerClass;
    /**
     * Stays 0 from the static block unless outside code changes it. While it is 0, the fire loops
     * notify every listener.
     */
    public static int flag;
    private static final String[] messages;

    static {
        flag = 0;
        // Built once during class loading, before any method can read an entry by index.
        messages = new String[]{
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))
        };
    }

    /**
     * Only input of exactly one character is changed, by XOR with 95.
     */
    private static char[] xorChars(String text) {
        char values[] = text.toCharArray();
        if (values.length == 1) {
            values[0] ^= 95;
        }
        return values;
    }

    /**
     * Each character is XORed with a key value picked by index % 5, and the result is interned.
     */
    private static String xorString(char[] values) {
        int length = values.length;
        for (int index = 0; length > index; index++) {
            values[index] ^= (char) (switch (index % 5) {
                case 0 ->
                    44;
                case 1 ->
                    1;
                case 2 ->
                    38;
                case 3 ->
                    3;
                default ->
                    95;
            });
        }
        return new String(values).intern();
    }

    /**
     * A missing class is turned into NoClassDefFoundError, with the ClassNotFoundException kept as
     * its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
