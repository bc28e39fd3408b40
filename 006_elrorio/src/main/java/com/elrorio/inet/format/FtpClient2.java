/*
 * Abstract base for a file transfer client. It holds connection and transfer settings behind
 * mostly synchronized accessors and declares the protocol operations that subclasses must supply.
 * Listeners live in a Vector that is replaced rather than changed on each add or remove. fireEvent
 * walks the current Vector and calls each event's dispatch, so the event picks the listener
 * callback. getListing and changeDir are built on the abstract list, chdir, printWorkingDir,
 * deleteFile and removeDir calls. Message texts and the default start directory are decoded once
 * during static initialisation.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public abstract class FtpClient2 {

    protected final static int DEFAULT_TIMEOUT = 30000;
    protected final static int FTP_PORT = 21;
    protected final static int SSH_PORT = 22;
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * -1 marks retryCount as never set. setRetryCount accepts any int, including this marker.
     */
    private static final int UNSET = -1;


    /**
     * Handled copy-on-write: addListener and removeListener build a new Vector and swap the
     * reference in. An Enumeration that fireEvent already took keeps walking the old contents.
     */
    private Vector listeners = new Vector();

    /**
     * Starts null and can be set only through setListener, which rejects null.
     */
    protected FtpClient listener = null;
    protected int timeout = DEFAULT_TIMEOUT;
    /**
     * Starts at UNSET until setRetryCount is called.
     */
    protected int retryCount = UNSET;
    protected int bufferSize = DEFAULT_BUFFER_SIZE;
    protected String host = null;
    protected String localEncoding = null;
    protected int transferType = 0;
    protected String currentDir = null;
    protected String serverType = null;
    protected String username = null;
    protected String serverName = null;
    /**
     * Marked volatile because isConnected, markConnected and markDisconnected are not
     * synchronized; a write from one thread is then seen by reads on another.
     */
    protected volatile boolean connected = false;

    protected String proxyHost = null;
    protected String proxyUser = null;
    protected boolean debug = false;
    protected PrintStream logStream = System.out;
    protected boolean passiveMode = false;
    protected String encoding = null;
    protected String lastMessage = null;

    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Assigned in the static block near the end of the class. Class initialisation finishes before
     * any constructor runs, so the startDir initialiser below always sees it set.
     */
    private static final String DEFAULT_START_DIR;

    protected String socksHost = null;
    protected String socksUser = null;
    protected String socksServer = null;
    /**
     * Starts at 1080, the same value resetSettings restores.
     */
    protected int socksPort = DEFAULT_PROXY_PORT;
    protected String startDir = DEFAULT_START_DIR;

    /**
     * Rejects null with NullPointerException. Once set, this field cannot be returned to null
     * through this method.
     */
    public synchronized void setListener(FtpClient listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        this.listener = listener;
    }

    public synchronized String getHost() {
        return host;
    }

    public synchronized String getUsername() {
        return username;
    }

    public synchronized void setPassiveMode(boolean value) {
        passiveMode = value;
    }

    public synchronized void setHost(String host) {
        this.host = host;
    }

    public synchronized void setUsername(String username) {
        this.username = username;
    }

    public synchronized int getType() {
        return transferType;
    }

    public synchronized void setType(int type) {
        transferType = type;
    }

    public synchronized String getCurrentDir() {
        return currentDir;
    }

    public synchronized void setCurrentDir(String dir) {
        currentDir = dir;
    }

    public abstract void setAsciiMode(boolean value);

    public abstract boolean isAsciiMode();

    public synchronized String getServerType() {
        return serverType;
    }

    public synchronized void setServerType(String value) {
        serverType = value;
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    public synchronized void setTimeout(int timeout) {
        // Negative values are clamped to 0. For example, setTimeout(-5) stores 0 and
        // setTimeout(1500) stores 1500.
        this.timeout = timeout > 0 ? timeout : 0;
    }

    public synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public synchronized int getRetryCount() {
        return retryCount;
    }

    /**
     * A synchronized wrapper around getLastMessage, which itself takes no lock.
     */
    public synchronized String getMessage() {
        return getLastMessage();
    }

    public synchronized void setMessage(String message) {
        setLastMessage(message);
    }

    public abstract void setCompression(boolean value);

    public abstract boolean isLoggedIn();

    /**
     * Not synchronized; it relies on connected being volatile.
     */
    public boolean isConnected() {
        return connected;
    }

    public void markConnected() {
        connected = true;
    }

    public void markDisconnected() {
        connected = false;
    }

    public abstract void connect()
            throws FtpException;

    public abstract void setPort(int port);

    public abstract int getPort();

    public abstract void setSsl(boolean value);

    public abstract boolean isSsl();

    public abstract int getSslMode();

    public abstract int getStatus();

    public abstract void setMode(int mode);

    public abstract void setWindowSize(int numBytes);

    public abstract void setStrict(boolean value)
            throws FtpException;

    public abstract void disconnect()
            throws FtpException;

    public abstract void rename(String oldFileName, String newFileName)
            throws FtpException;

    public abstract void abort();

    public abstract boolean isAborted();

    public abstract String getAbsolutePath(String path)
            throws FtpException;

    public abstract String resolveName(String path)
            throws FtpException;

    public abstract boolean exists(String path);

    public abstract String upload
            (InputStream in, String path, boolean appendFlag, long appendBytes, long streamSize, boolean asciiFlag)
            throws FtpException;

    public abstract void download
            (OutputStream out, String path, long resumePosition)
            throws FtpException;

    public abstract InputStream getInputStream(String path, long resumePosition)
            throws FtpException;

    public abstract OutputStream getOutputStream(String path, boolean appendFlag, long resumePosition)
            throws FtpException;

    public abstract String store(InputStream in, String path)
            throws FtpException;

    public abstract long getFileSize(String path)
            throws FtpException;

    public abstract Date getModificationDate(String path)
            throws FtpException;

    public abstract void setModificationDate(String path, Date date)
            throws FtpException;

    public abstract void setCreationDate(String path, Date date)
            throws FtpException;

    public abstract void setAccessDate(String path, Date date)
            throws FtpException;

    public abstract void deleteFile(String path)
            throws FtpException;

    public abstract void copyFile(String fromPath, String toPath)
            throws FtpException;

    public abstract Vector list(String dirName)
            throws FtpException;

    public abstract Vector listDirectories(String dirName)
            throws FtpException;

    public abstract String printWorkingDir()
            throws FtpException;

    public abstract void chdir(String path)
            throws FtpException;

    public abstract void quit()
            throws FtpException;

    public abstract void makeDir(String path)
            throws FtpException;

    public abstract void removeDir(String path, boolean isRecursive)
            throws FtpException;

    /**
     * Asks the subclass for list(dirName) and appends each element's toString followed by
     * messages[0]. An empty Vector yields an empty string. The object lock is held for the whole
     * listing, so other synchronized setters wait until it ends.
     */
    public synchronized String getListing(String dirName)
            throws FtpException {
        StringBuffer body = new StringBuffer();
        Vector files = list(dirName);
        for (int i = 0; i < files.size(); i++)
            body.append(files.elementAt(i).toString()).append(messages[0]);
        return body.toString();
    }

    public abstract FtpEntry getFileInfo(String path)
            throws FtpException;

    public abstract Vector listFileInfos(String dirName)
            throws FtpException;

    public abstract Vector search(String startDir, String mask)
            throws FtpException;

    public abstract Vector getFeatures()
            throws FtpException;

    public abstract String getSystemType()
            throws FtpException;

    public abstract String getServerVersion()
            throws FtpException;

    public abstract int getChunkSize();

    public abstract void setChunkSize(int chunkSize)
            throws FtpException;

    public abstract boolean isBusy();

    public abstract void setKeepAlive(boolean value);

    public abstract void setRemoteDir(String s)
            throws FtpException;

    public abstract void setAutoResume(boolean autoResume);

    public abstract boolean isSecure();

    public abstract int getSecurityLevel();


    public synchronized int getBufferSize() {
        return bufferSize;
    }

    public synchronized void setBufferSize(int bufferSize) {
        // Zero or negative sizes are refused with an IllegalArgumentException whose text is
        // messages[1] followed by the value. For example, setBufferSize(0) throws and keeps the
        // previous size.
        if (bufferSize <= 0) {
            throw new IllegalArgumentException(messages[1] + bufferSize);
        }
        this.bufferSize = bufferSize;
    }

    public synchronized boolean isDebug() {
        return debug;
    }

    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized PrintStream getLogStream() {
        return logStream;
    }

    public synchronized void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    /**
     * Appends to a clone and then swaps the reference under the lock, so a fireEvent loop already
     * running over the previous Vector is not disturbed. Duplicates are not checked: adding the
     * same listener twice makes it receive each event twice.
     */
    public void addListener(FtpListener listener) {
        Vector v = (Vector) listeners.clone();
        v.addElement(listener);
        synchronized (this) {
            listeners = v;
        }
    }

    /**
     * removeElement drops only the first equal entry. Removing a listener that is not registered
     * leaves the copy unchanged, and the copy still replaces the field.
     */
    public void removeListener(FtpListener listener) {
        Vector v = (Vector) listeners.clone();
        v.removeElement(listener);
        synchronized (this) {
            listeners = v;
        }
    }

    public synchronized void setProxyHost(String value) {
        proxyHost = value;
    }

    public synchronized void setProxyUser(String value) {
        proxyUser = value;
    }

    /**
     * The loop body takes the next listener, and the for-update clause then dispatches the event
     * to it. Each listener is therefore handled once, in list order. A null element still reaches
     * dispatch, and the event classes here skip a null listener.
     */
    protected synchronized void fireEvent(FtpEvent e) {
        FtpListener listener;
        for (Enumeration en = listeners.elements(); en.hasMoreElements(); e.dispatch(listener)) {
            listener = (FtpListener) en.nextElement();
        }
    }

    /**
     * Returns true once at least one listener is registered, letting callers skip building events
     * nobody would receive.
     */
    protected synchronized boolean hasListeners() {
        return listeners.size() > 0;
    }

    /**
     * Uses the configured encoding when it is non-null and non-empty, otherwise the platform
     * default. Any exception, such as an unknown charset name, is wrapped in an FtpException that
     * keeps the original message and cause.
     */
    protected synchronized InputStreamReader createReader(InputStream in)
            throws FtpException {
        try {
            return encoding != null && encoding.length() > 0 ?
                    new InputStreamReader(in, encoding) : new InputStreamReader(in);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Chooses the encoding by the same rule as createReader. Only UnsupportedEncodingException is
     * caught and wrapped; other runtime exceptions propagate unchanged.
     */
    protected synchronized OutputStreamWriter createWriter(OutputStream out)
            throws FtpException {
        try {
            return encoding != null && encoding.length() > 0 ?
                    new OutputStreamWriter(out, encoding) : new OutputStreamWriter(out);
        } catch (UnsupportedEncodingException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    protected synchronized void logMessage(String msg) {
        // Nothing is printed unless debug is on. Null messages and messages of only whitespace are
        // dropped even in debug mode.
        if (!debug || msg == null || msg.trim().length() == 0) {
            return;
        }
        // lines with this prefix are logged as a fixed replacement text
        if (msg.startsWith(messages[4])) {
            logStream.println(messages[3]);
        } else {
            logStream.println(msg);
        }
    }

    /**
     * Converts an IOException from the stream into an FtpException with the same message and
     * cause.
     */
    protected void skipBytes(InputStream in, long numBytes)
            throws FtpException {
        try {
            in.skip(numBytes);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    // deletes the contents of newDir, then newDir itself
    protected synchronized void changeDir(String newDir)
            throws FtpException {
        // The working directory is recorded before moving, so it can be restored once newDir's
        // entries have been handled; list("") reads the directory that chdir just entered.
        String oldDir = printWorkingDir();
        chdir(newDir);
        Vector files = list("");
        for (int i = 0; i < files.size(); i++) {
            FtpEntry entry = (FtpEntry) files.elementAt(i);
            String fileName = entry.getName();
            // Plain files are deleted by their bare name, relative to newDir. Directories go to
            // removeDir with the recursive flag, except entries whose name is empty or equals
            // messages[2].
            if (!entry.isDirectory()) {
                deleteFile(fileName);
                continue;
            }
            if (!fileName.equals("") && !fileName.equals(messages[2])) {
                removeDir(fileName, true);
            }
        }

        // Going back to oldDir first means newDir is no longer the working directory when it is
        // removed.
        chdir(oldDir);

        // Called with the non-recursive flag because newDir's entries were handled above. An empty
        // newDir, or one equal to messages[2], is left in place.
        if (!newDir.equals("") && !newDir.equals(messages[2])) {
            removeDir(newDir, false);
        }
    }

    /**
     * Not synchronized, unlike getMessage and setMessage, which wrap these two methods under the
     * lock.
     */
    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String message) {
        lastMessage = message;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getLocalEncoding() {
        return localEncoding;
    }

    public void setLocalEncoding(String localEncoding) {
        this.localEncoding = localEncoding;
    }

    /**
     * Writes socksHost and socksUser. setSocksPort writes socksServer, which is a separate field.
     */
    public void setSocksServer(String socksServer, String socksServerUser) {
        socksHost = socksServer;
        socksUser = socksServerUser;
    }

    public void setSocksPort(String host, int port) {
        socksServer = host;
        socksPort = port;
    }

    public void setStartDir(String startDir) {
        this.startDir = startDir;
    }

    /**
     * Restores the SOCKS fields, the SOCKS port and the start directory to their defaults. Host,
     * username, timeout and the other settings are left as they are.
     */
    public void resetSettings() {
        setSocksServer(null, null);
        setSocksPort(null, DEFAULT_PROXY_PORT);
        setStartDir(DEFAULT_START_DIR);
    }

    public abstract void login()
            throws FtpException;

    public abstract void setSocksVersion(int version);

    public abstract void setProxyType(int proxyType);

    /**
     * Read by index. 0 ends each line in getListing, 1 starts the buffer-size error, 2 is an entry
     * name changeDir skips, 3 is the replacement log line, and 4 is the prefix that triggers it.
     */
    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    static {
        // Static initialisers run in text order, so this runs after messages is filled. The final
        // field DEFAULT_START_DIR must be assigned exactly once, here.
        DEFAULT_START_DIR = decodeString(decodeChars(""));
    }

    /**
     * Only a one-character array gets the XOR with 78.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 78);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Keys cycle 80, 3, 109, 87, 78 by index modulo 5. For example, index 2 uses 109 and index
        // 7 uses 109 again.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 80);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 3);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 109);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 87);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 78);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
