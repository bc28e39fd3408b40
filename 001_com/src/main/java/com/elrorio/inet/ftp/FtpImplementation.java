/*
 * Base class for FTP client implementations. It keeps connection, login, timeout, transfer,
 * encoding, debug and proxy settings behind accessors, most of them synchronized, declares the
 * protocol operations as abstract methods, and supplies helpers built only on those abstractions.
 * Subclasses do the network work and report progress through fireEvent, which passes an event to
 * each registered listener through the event's accept method. getDirListingAsString and
 * deleteDirRecursive rely only on getDirListing, getDir, setDir, deleteFile and deleteDir, so they
 * act on whatever directory state the subclass keeps. The interrupted flag is volatile, and its
 * three methods take no lock.
 */
package com.elrorio.inet.ftp;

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

public abstract class FtpImplementation {

    protected static final int DEFAULT_TIMEOUT = 30000;
    protected static final int DEFAULT_FTP_PORT = 21;
    protected static final int DEFAULT_SFTP_PORT = 22;
    private static final int DEFAULT_BLOCK_SIZE = 8192;
    private static final int DEFAULT_LINGER = -1;
    /**
     * Holds registered listeners in the order they were added; fireEvent iterates over a copy of
     * this Vector, never the Vector itself.
     */
    private final transient Vector listeners = new Vector();

    protected Ftp ftp = null;
    /**
     * Starts equal to DEFAULT_TIMEOUT, and setTimeout keeps it at zero or above.
     */
    protected int timeout = 30000;
    /**
     * Stays -1 until setLinger stores another value; no range is enforced on it here.
     */
    protected int linger = DEFAULT_LINGER;
    protected int blockSize = DEFAULT_BLOCK_SIZE;
    protected String host = null;
    protected String portAddress = null;
    protected int port = 0;
    protected String user = null;
    protected String password = null;
    protected String account = null;
    protected String encoding = null;
    /**
     * Volatile so a value written by interrupt or reset on one thread is seen by code on another
     * thread without taking the object lock.
     */
    protected volatile boolean interrupted = false;
    protected String targetFile = null;
    protected String targetPath = null;
    protected boolean debug = false;
    protected PrintStream debugStream = System.out;
    protected boolean autoMode = false;
    /**
     * The wire encoding selects the charset of the readers and writers made for server streams.
     * The disk encoding is the value exposed through getEncoding and setEncoding.
     */
    protected String encodingWire = null;
    protected String encodingDisk = null;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decode("");
    protected String proxyUsername = null;
    protected String proxyPassword = null;
    protected String proxyHostname = null;
    /**
     * The proxy fields start at port 1080 with the default type and no host or credentials, and
     * clearProxySettings returns them to these values.
     */
    protected int proxyPort = DEFAULT_PROXY_PORT;
    protected String proxyType = DEFAULT_PROXY_TYPE;
    private static String strings[];

    static {
        strings = new String[] {decode(""), decode(""), decode(""), decode(""), decode("")};
    }

    public FtpImplementation() {
    }

    /**
     * A null argument throws NullPointerException and leaves the current ftp reference unchanged.
     */
    public synchronized void setFtp(Ftp ftp) {
        if (ftp == null) {
            throw new NullPointerException();
        } else {
            this.ftp = ftp;
            return;
        }
    }

    public synchronized String getHost() {
        return host;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized void setAuto(boolean flag) {
        autoMode = flag;
    }

    public synchronized void setHost(String s) {
        host = s;
    }

    public synchronized void setAccount(String s) {
        account = s;
    }

    public synchronized int getPort() {
        return port;
    }

    public synchronized void setPort(int i) {
        port = i;
    }

    public synchronized String getUser() {
        return user;
    }

    public synchronized void setUser(String s) {
        user = s;
    }

    public abstract void setUseEPSV(boolean flag);

    public abstract boolean getUseEPSV();

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setPassword(String s) {
        password = s;
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    /**
     * Zero and negative inputs both store 0. For example, -5 becomes 0 and 1000 stays 1000.
     */
    public synchronized void setTimeout(int i) {
        timeout = i <= 0 ? 0 : i;
    }

    public synchronized void setLinger(int i) {
        linger = i;
    }

    public synchronized int getLinger() {
        return linger;
    }

    /**
     * Synchronized wrapper over getDiskEncoding; the wire encoding is neither read nor changed.
     */
    public synchronized String getEncoding() {
        return getDiskEncoding();
    }

    public synchronized void setEncoding(String s) {
        setDiskEncoding(s);
    }

    public abstract void setErrorOnSizeCommand(boolean flag);

    public abstract boolean getErrorOnSizeCommand();

    public boolean interrupted() {
        return interrupted;
    }

    /**
     * Only sets the flag, and nothing in this class stops a running operation. The flag stays set
     * until reset clears it.
     */
    public void interrupt() {
        interrupted = true;
    }

    public void reset() {
        interrupted = false;
    }

    public abstract void connect() throws FtpException;

    public abstract void setDataPort(int i);

    public abstract int getDataPort();

    public abstract void setConnectBeforeCommand(boolean flag);

    public abstract boolean getConnectBeforeCommand();

    public abstract int getDataPortStart();

    public abstract int getDataPortEnd();

    public abstract void setDataPortStart(int i);

    public abstract void setDataPortEnd(int i);

    public abstract void connect(boolean flag) throws FtpException;

    public abstract void login() throws FtpException;

    public abstract void changePassword(String s, String s1) throws FtpException;

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract String issueCommand(String s) throws FtpException;

    public abstract String issueCommandCheck(String s) throws FtpException;

    public abstract boolean isFeatureSupported(String s);

    public abstract String upload(InputStream inputstream, String s, boolean flag, long l, long l1, boolean flag1) throws FtpException;

    public abstract void download(OutputStream outputstream, String s, long l) throws FtpException;

    public abstract InputStream getInputStream(String s, long l) throws FtpException;

    public abstract OutputStream getOutputStream(String s, boolean flag, long l) throws FtpException;

    public abstract String uploadUnique(InputStream inputstream, String s) throws FtpException;

    public abstract long getFileSize(String s) throws FtpException;

    public abstract Date getFileTimeStamp(String s) throws FtpException;

    public abstract void setFileTimeStamp(String s, Date date) throws FtpException;

    public abstract void setFileCreationTime(String s, Date date) throws FtpException;

    public abstract void setFileModificationTime(String s, Date date) throws FtpException;

    public abstract void deleteFile(String s) throws FtpException;

    public abstract void renameFile(String s, String s1) throws FtpException;

    public abstract Vector getDirListing(String s) throws FtpException;

    public abstract Vector getNameListing(String s) throws FtpException;

    public abstract String getDir() throws FtpException;

    public abstract void setDir(String s) throws FtpException;

    public abstract void dirUp() throws FtpException;

    public abstract void makeDir(String s) throws FtpException;

    public abstract void deleteDir(String s, boolean flag) throws FtpException;

    /**
     * Appends each entry's toString followed by the separator text, so the separator also ends the
     * last entry. Entries A and B give A, sep, B, sep, and an empty listing gives an empty string.
     */
    public synchronized String getDirListingAsString(String s) throws FtpException {
        StringBuffer stringbuffer = new StringBuffer();
        Vector vector = getDirListing(s);
        for (int i = 0; i < vector.size(); i++) {
            stringbuffer.append(vector.elementAt(i).toString()).append(strings[1]);
        }

        return stringbuffer.toString();
    }

    public abstract FtpFile getMachineFileListing(String s) throws FtpException;

    public abstract Vector getMachineDirListing(String s) throws FtpException;

    public abstract Vector getMachineDirListing(String s, String s1) throws FtpException;

    public abstract Vector getFeatures() throws FtpException;

    public abstract String getSystemType() throws FtpException;

    public abstract String noop() throws FtpException;

    public abstract int getTransferMode();

    public abstract void setTransferMode(int i) throws FtpException;

    public abstract boolean isPassive();

    public abstract void setPassive(boolean flag);

    public abstract void setNATAddress(String s) throws FtpException;

    public abstract void setCompression(boolean flag);

    public abstract boolean getCompression();

    public abstract int getResponseCode();

    public synchronized int getBlockTransferSize() {
        return blockSize;
    }

    /**
     * A size of zero or less throws IllegalArgumentException with a message made of a fixed text
     * followed by the rejected value. For example, 0 is refused while 4096 is stored.
     */
    public synchronized void setBlockTransferSize(int i) {
        if (i <= 0) {
            throw new IllegalArgumentException(new StringBuffer().append(strings[2]).append(i).toString());
        } else {
            blockSize = i;
            return;
        }
    }

    public synchronized boolean getDebug() {
        return debug;
    }

    public synchronized void setDebug(boolean flag) {
        debug = flag;
    }

    public synchronized PrintStream getDebugStream() {
        return debugStream;
    }

    public synchronized void setDebugStream(PrintStream printstream) {
        debugStream = printstream;
    }

    /**
     * Vector accepts duplicates, so a listener added twice receives each event twice.
     * removeListener drops only the first matching entry.
     */
    public synchronized void addListener(FtpListener ftplistener) {
        listeners.addElement(ftplistener);
    }

    public synchronized void removeListener(FtpListener ftplistener) {
        listeners.removeElement(ftplistener);
    }

    public synchronized void setTargetFile(String s) {
        targetFile = s;
    }

    public synchronized void setTargetPath(String s) {
        targetPath = s;
    }

    /**
     * Iterating over a clone lets a listener add or remove listeners during its callback without
     * disturbing this loop. The object lock is held for the whole delivery, and because Java
     * monitors are reentrant, such calls from the same thread do not block.
     */
    protected synchronized void fireEvent(FtpEvent ftpevent) {
        if (listeners.size() > 0) {
            Vector vector = (Vector)listeners.clone();
            for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();) {
                ftpevent.accept((FtpListener)enumeration.nextElement());
            }
        }
    }

    protected synchronized boolean hasListeners() {
        return listeners.size() > 0;
    }

    /**
     * A null or empty wire encoding falls back to the platform default charset. An unknown charset
     * name, or any other exception from the constructor, is rethrown as FtpException with the same
     * message and cause.
     */
    protected synchronized InputStreamReader getInputStreamReader(InputStream inputstream) throws FtpException {
        try {
            if (encodingWire != null && encodingWire.length() > 0) {
                return new InputStreamReader(inputstream, encodingWire);
            } else {
                return new InputStreamReader(inputstream);
            }
        } catch (Exception exception) {
            throw new FtpException(exception.getMessage(), exception);
        }
    }

    /**
     * Uses the same charset choice as getInputStreamReader, but only UnsupportedEncodingException
     * is caught and wrapped.
     */
    protected synchronized OutputStreamWriter getOutputStreamWriter(OutputStream outputstream) throws FtpException {
        try {
            if (encodingWire != null && encodingWire.length() > 0) {
                return new OutputStreamWriter(outputstream, encodingWire);
            } else {
                return new OutputStreamWriter(outputstream);
            }
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            throw new FtpException(unsupportedencodingexception.getMessage(), unsupportedencodingexception);
        }
    }

    protected synchronized void debugPrint(String s) {
        if (debug) {
            // Null, empty or whitespace-only messages print nothing, even in debug mode.
            if (s == null || s.trim().length() == 0) {
                return;
            }
            // Lines with the given prefix are replaced by a fixed text
            if (s.startsWith(strings[4])) {
                debugStream.println(strings[3]);
            } else {
                debugStream.println(s);
            }
        }
    }

    /**
     * Not synchronized. An IOException from skip becomes FtpException, and the number of bytes
     * actually skipped is not passed back to the caller.
     */
    protected void skip(InputStream inputstream, long l) throws FtpException {
        try {
            inputstream.skip(l);
        } catch (IOException ioexception) {
            throw new FtpException(ioexception.getMessage(), ioexception);
        }
    }

    /**
     * Saves the current directory, enters s, and reads the listing of that directory through the
     * empty-path form of getDirListing.
     */
    protected synchronized void deleteDirRecursive(String s) throws FtpException {
        String s1 = getDir();
        setDir(s);
        Vector vector = getDirListing("");
        for (int i = 0; i < vector.size(); i++) {
            FtpFile ftpfile = (FtpFile)vector.elementAt(i);
            String s2 = ftpfile.getFilename();
            // Plain files are deleted at once. Each subdirectory goes to deleteDir with true,
            // except entries whose name is empty or equals the fixed name in strings[0].
            if (!ftpfile.isDirectory()) {
                deleteFile(s2);
                continue;
            }
            if (s2.equals("") || s2.equals(strings[0])) {
                continue;
            }
            deleteDir(s2, true);
        }

        // Returning to the saved directory before deleting s lets a relative s resolve as it did
        // on entry. An exception in any earlier step propagates before this point, so the saved
        // directory is not restored.
        setDir(s1);
        // An empty s, or one equal to the same fixed name, is emptied but not itself removed; any
        // other s is then deleted with false.
        if (s.equals("") || s.equals(strings[0])) {
            return;
        }
        deleteDir(s, false);
    }

    public String getDiskEncoding() {
        return encodingDisk;
    }

    public void setDiskEncoding(String encoding) {
        encodingDisk = encoding;
    }

    public String getWireEncoding() {
        return encodingWire;
    }

    public void setWireEncoding(String encoding) {
        encodingWire = encoding;
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String address) {
        portAddress = address;
    }

    public abstract void readResponse() throws FtpException;

    public abstract void setSendBufferSize(int i);

    public abstract void setReceiveBufferSize(int i);

    public void setProxyAuthentication(String username, String password) {
        proxyUsername = username;
        proxyPassword = password;
    }

    public void setProxyHost(String hostname, int port) {
        proxyHostname = hostname;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Resets through the three setters, which leaves no credentials and no host, with port 1080
     * and the default proxy type.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
