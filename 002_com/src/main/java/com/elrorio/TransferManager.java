package com.elrorio;

import com.elrorio.util.Timestamp;

import com.elrorio.util.event.Event;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.EventListenerList;

/**
 * Starts file transfer tasks and monitors their progress.
 */
public class TransferManager
{
    private String hostName = null;
    private String remoteDirectory = null;
    private String fileName = null;

    boolean debug = false;
    PrintStream output = System.out;
    private boolean showTime = true;
    private boolean autoReconnect = false;

    private int retryCount = 3;
    private int mode = 2;
    private int threadCount = 1;
    private int transferType = 0;

    private EventListenerList listeners = new EventListenerList();
    private boolean logEnabled = true;

    private SyncThread transferThread = null;
    private TransferThreadGroup threadGroup = null;

    public final static int LEVEL_HIGH = 2;
    public final static int LEVEL_MEDIUM = 1;
    public final static int LEVEL_LOW = 0;
    public final static int POLICY_NONE = 0;
    public final static int POLICY_ONE = 1;
    public final static int POLICY_TWO = 2;

    private void startTransfer(ConnectionProfile profile, File localDirectory, int transferDirection) throws StopException
    {
        threadGroup = new TransferThreadGroup();
        transferThread = new SyncThread(
                threadGroup, this, profile, localDirectory, transferDirection);
        threadGroup.setTransferThread(transferThread);
        transferThread.start();
        threadGroup.waitForCompletion();
    }

    /**
     * Downloads data from a remote host.
     * @param localDirectory File pointing to the local parent directory for
     *                       the file or set of files to transfer.
     * @param profile ConnectionProfile describing remote host connection
     *                properties
     * @throws StopException the transfer thread terminated with an error
     */
    public void startDownload(File localDirectory, ConnectionProfile profile) throws StopException
    {
        startTransfer(profile, localDirectory, 0);
    }

    /**
     * Uploads data to a remote host.
     * @param profile ConnectionProfile describing remote host connection
     *                properties
     * @param localDirectory File pointing to the local parent directory for
     *                       the file or set of files to transfer.
     * @throws StopException the transfer thread terminated with an error
     */
    public void startUpload(ConnectionProfile profile, File localDirectory) throws StopException
    {
        startTransfer(profile, localDirectory, 1);
    }

    public synchronized void fireStatus(NameValue status)
    {
        boolean breakLoop = singleStep;
        log(strings[7]);
        for (TransferListener listener : listeners.getListeners(TransferListener.class))
        {
            listener.onStatus(status);
            if (breakLoop) break;
        }
    }

    public synchronized void fireTransfer(TransferSpec transferSpec)
    {
        boolean breakLoop = singleStep;
        logTransfer:
        {
            if (transferSpec.getKind() == 1)
            {
                log(strings[4] + transferSpec.getName() + strings[3] + transferSpec.getPath());
                if (!breakLoop) break logTransfer;
            }
            log(strings[5] + transferSpec.getName() + strings[3] + transferSpec.getPath());
        }
        for (TransferListener listener : listeners.getListeners(TransferListener.class))
        {
            listener.transfer(transferSpec);
            if (breakLoop) break;
        }
    }

    public synchronized void fireError(FileEntry fileEntry)
    {
        if (fileEntry.getKind() == 0)
        {
            log(strings[18] + fileEntry.getSize() + strings[17] + fileEntry.getModified() + strings[13] + fileEntry.getDirectory() + strings[14] + fileEntry.getName());
            if (!singleStep) return;
        }
        log(strings[16] + fileEntry.getSize() + strings[17] + fileEntry.getModified() + strings[13] + fileEntry.getName() + strings[15] + fileEntry.getDirectory());
    }

    public synchronized void fireProgress(StringToken progress)
    {
        boolean breakLoop = singleStep;
        log(strings[8] + progress.getValue());
        for (TransferListener listener : listeners.getListeners(TransferListener.class))
        {
            listener.onProgress(progress);
            if (breakLoop) break;
        }
    }

    public synchronized void fireTime(Timestamp elapsedTime)
    {
        boolean breakLoop = singleStep;
        int seconds = 1000;
        int count = seconds * 60;
        long hours = elapsedTime.getTimestamp() / (count * 60);
        long minutes = (elapsedTime.getTimestamp() / count) - (hours * 60);
        long secondsRemaining = (elapsedTime.getTimestamp() / seconds) - (minutes * 60) - (hours * 60 * 60);
        log(strings[11] + hours + strings[12] + minutes + strings[10] + secondsRemaining + strings[9]);
        for (TransferListener listener : listeners.getListeners(TransferListener.class))
        {
            listener.onTime(elapsedTime);
            if (breakLoop)
            {
                Event.singleStep = !Event.singleStep;
                break;
            }
        }
    }

    public void fireDone(IntToken result)
    {
        boolean breakLoop = singleStep;
        for (TransferListener listener : listeners.getListeners(TransferListener.class))
        {
            listener.onDone(result);
            if (breakLoop) break;
        }
    }

    /**
     * Prints a time-stamped log message if debug mode is enabled via
     * {@link TransferManager#setDebug(boolean)}.
     * @param message message to print
     */
    public synchronized void log(String message)
    {
        if (getDebug() && output != null)
        {
            output.print(SimpleDateFormat.getDateTimeInstance().format(
                    new Date(System.currentTimeMillis())));
            output.print(" ");
            output.println(message);
        }
    }

    /**
     * enables or disables logging
     * Set <code>true</code> to enable logging, <code>false</code> to disable.
     */
    public void setLogEnabled(boolean enabled)
    {
        logEnabled = enabled;
    }

    /**
     * returns the log status.<br>
     * Returns <code>true</code> for enabled logging, <code>false</code> for
     * disabled logging. Enabled by default.
     */
    public boolean getLogEnabled()
    {
        return logEnabled;
    }

    /**
     * Specifies the remote host to connect to.
     * @param hostName host name String
     */
    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    /**
     * Gets remote host name
     * @return remote host name
     * @see  TransferManager#setHostName(String)
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * Specifies the remote directory to connect to.<br>
     * @param remoteDirectory remote directory String
     */
    public void setRemoteDirectory(String remoteDirectory)
    {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Gets remote directory
     * @return remote directory
     * @see  TransferManager#setRemoteDirectory(String)
     */
    public String getRemoteDirectory()
    {
        return remoteDirectory;
    }

    /**
     * Enables or disables debug mode.<br>
     * When enabled, log messages are printed to the PrintStream returned by
     * {@link #getOutput()}. Disabled by default.
     * @param debug Pass <CODE>true</code> to enable, <code>false</code>to disable this
     *        option.
     */
    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /**
     * Returns the value of the Debug mode (enabled/disabled)
     * @return <code>true</code> if the debug mode has been enabled,
     *  <code>false</code> otherwise.
     * @see TransferManager#setDebug(boolean)
     */
    public boolean getDebug()
    {
        return debug;
    }

    /**
     * Sets the output stream used by the debug mode.<br>
     * The output stream only applies when debug mode is enabled.
     * @param output PrintStream object to print to. Defaults to <code>System.out</code>.
     * @see TransferManager#setDebug(boolean)
     */
    public void setOutput(PrintStream output)
    {
        this.output = output;
    }

    /**
     * Gets the output used by the TransferManager as debugging stream.
     * @return the PrintStream to which debugging traces will be written.
     */
    public PrintStream getOutput()
    {
        return output;
    }

    /**
     * Sets the show time option.
     * @param showTime Pass <CODE>true</code> to enable, <code>false</code>to disable this
     *        option.
     */
    public void setShowTime(boolean showTime)
    {
        this.showTime = showTime;
    }

    /**
     * Returns the show time value
     * (returns the value set with {@link #setShowTime(boolean)})
     * @return show time value
     */
    public boolean getShowTime()
    {
        return showTime;
    }

    /**
     * Sets auto-reconnect mode for transfers.
     * @param autoReconnect <code>true</code> to enable auto transfer reconnect
     * mode, or <code>false</code> to disable it.
     */
    public void setAutoReconnect(boolean autoReconnect)
    {
        this.autoReconnect = autoReconnect;
    }

    /**
     * Returns the value of the AutoReconnect mode (enabled/disabled)
     * @return value of the auto reconnect setting.
     * @see TransferManager#setAutoReconnect(boolean)
     */
    public boolean getAutoReconnect()
    {
        return autoReconnect;
    }

    /**
     * Sets maximum number of separate transfer attempts.
     * @param retryCount Maximum number of separate transfer attempts.
     * Default is 3.
     */
    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    /**
     * Gets maximum number of separate transfer attempts.
     * @return Transfer retry setting
     */
    public int getRetryCount()
    {
        return retryCount;
    }

    /**
     * Sets file name or mask.
     * @param fileName File name or mask.
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Gets file name or mask.
     * @return File name or mask.
     * @see  TransferManager#setFileName(String)
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Sets transfer mode.
     * @param mode One of 0, 1 or 2 (default 2).
     * @throws InvalidValueException for any other value
     */
    public void setMode(int mode)
    {
        if (mode != 2 &&
                mode != 1 &&
                mode != 0)
        {
            throw new InvalidValueException(this, strings[19] + mode + strings[2]);
        }
        this.mode = mode;
    }

    /**
     * Gets current transfer mode
     * @return Current sync mode.
     * @see TransferManager#setMode(int)
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * Sets number of concurrent connections
     * @param threadCount number of simultaneous connections, 1 to 10
     * @throws InvalidValueException if the value is out of range
     */
    public void setThreadCount(int threadCount)
    {
        if (threadCount > 0 && threadCount < 11)
        {
            this.threadCount = threadCount;
            if (!singleStep) return;
        }
        throw new InvalidValueException(this, strings[1] + threadCount + strings[2]);
    }

    /**
     * Gets current number of concurrent connections to remote host
     * @return number of concurrent connections to remote host
     */
    public int getThreadCount()
    {
        return threadCount;
    }

    /**
     * Sets the transfer type, i.e. the type of the data that is transferred.
     * @param transferType One of 0, 1 or 2 (default 0).
     * @throws InvalidValueException for any other value
     */
    public void setTransferType(int transferType)
    {
        if (transferType != 1 &&
                transferType != 0 &&
                transferType != 2)
        {
            throw new InvalidValueException(this, strings[6] + transferType + strings[2]);
        }
        this.transferType = transferType;
    }

    /**
     * Gets current transfer type
     * @return current transfer type
     */
    public int getTransferType()
    {
        return transferType;
    }

    /**
     * Cancels a running transfer.
     */
    public void cancel()
    {
        if (threadGroup != null) threadGroup.interrupt();
    }

    // event management methods

    /**
     * Adds an event listener to the notification chain.<br>
     * @param listener The listener to add to the notification chain.
     * @see TransferListener
     */
    public void addListener(TransferListener listener)
    {
            listeners.add(TransferListener.class, listener);
    }

    /**
     * Removes an event listener from the notification chain.<br>
     * @param listener the listener to remove from the notification chain.
     * @see TransferListener
     */
    public void removeListener(TransferListener listener)
    {
            listeners.remove(TransferListener.class, listener);
    }

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public static boolean singleStep;

    private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) result[0] ^= 0x4b;
        return result;

    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, length = encoded.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 75;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}
