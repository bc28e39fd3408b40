package com.elrorio.inet.ftp;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public abstract class FtpImplementation {

    protected static final int DEFAULT_TIMEOUT       = 30000;
    protected static final boolean DEFAULT_KEEPALIVE = false;
    protected static final int DEFAULT_FTP_PORT = 21;
    protected static final int DEFAULT_SFTP_PORT = 22;
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private static final int DEFAULT_LINGER = -1;

    private Vector listeners = new Vector();
    protected Ftp ftp = null;
    protected int timeout = DEFAULT_TIMEOUT;
    protected boolean keepAlive = DEFAULT_KEEPALIVE;
    protected boolean tcpNoDelay = true;
    protected int linger = DEFAULT_LINGER;
    protected int blockSize = DEFAULT_BUFFER_SIZE;

    protected String host = null;
    protected String portAddress = null;
    protected int port = 0;
    protected String user = null;
    protected String password = null;
    protected String account = null;
    protected String encoding = null;

    protected volatile boolean interrupted = false;
    protected String targetFile = null;
    protected String targetPath = null;

    protected boolean debug = false;
    protected PrintStream debugStream = System.out;

    protected boolean autoMode = false;

    protected String encodingWire = null;
    protected String encodingDisk = null;
    protected boolean autoDetectIpv6 = false;

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;

    protected String proxyUsername = null;
    protected String proxyPassword = null;
    protected String proxyHostname = null;
    protected int proxyPort = DEFAULT_PROXY_PORT;
    protected String proxyType = DEFAULT_PROXY_TYPE;

    private boolean preserveUploadTimestamp = false;

    private boolean preserveDownloadTimestamp = false;

    private TimeZone timeZone = TimeZone.getTimeZone(decodedStrings[2]);

    public FtpImplementation() {
        String debugSwitch = FtpEvent.getFlag();
        if (debugSwitch == null) {
            Message.setStateTag("");
        }
    }

    public synchronized void setFtp(Ftp newVal) {
        if (newVal == null) {
            throw new NullPointerException();
        }
        this.ftp = newVal;
    }

    public synchronized void setTimezone(TimeZone timezone) {
        timeZone = timezone;
    }

    public synchronized TimeZone getTimeZone() {
        return timeZone;
    }

    public synchronized void setPreserveDownloadTimestamp(boolean preserveDownloadTimestamp) {
        this.preserveDownloadTimestamp = preserveDownloadTimestamp;
    }

    public synchronized boolean getPreserveDownloadTimestamp() {
        return preserveDownloadTimestamp;
    }

    public synchronized boolean getPreserveUploadTimestamp() {
        return preserveUploadTimestamp;
    }

    public synchronized void setPreserveUploadTimestamp(boolean preserveUploadTimestamp) {
        this.preserveUploadTimestamp = preserveUploadTimestamp;
    }

    public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
    }

    public synchronized boolean getAutoDetectIpv6() {
        return autoDetectIpv6;
    }

    public synchronized String getHost() {
        return host;
    }

    public synchronized String getAccount() {
        return this.account;
    }

    public synchronized void setAuto(boolean mode) {
        this.autoMode = mode;
    }

    public synchronized void setHost(String host) {
        this.host = host;
    }

    public synchronized void setAccount(String account) {
        this.account = account;
    }

    public synchronized int getPort() {
        return port;
    }

    public synchronized void setPort(int port) {
        this.port = port;
    }

    public synchronized String getUser() {
        return user;
    }

    public synchronized void setUser(String user) {
        this.user = user;
    }

    public abstract void setUseEPSV(boolean flag);

    public abstract boolean getUseEPSV();

    public abstract void setUseEPRT(boolean flag);

    public abstract boolean getUseEPRT();

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    public synchronized void setTimeout(int timeout) {
        if (FtpEvent.getFlag() != null) {
            if (timeout <= 0) {
                timeout = 0;
            }
        }
        this.timeout = timeout;
    }

    public synchronized void setLinger(int linger) {
        this.linger = linger;
    }

    public synchronized int getLinger() {
        return linger;
    }

    public synchronized void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public synchronized boolean getKeepAlive() {
        return keepAlive;
    }

    public boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public synchronized String getEncoding() {
        return getDiskEncoding();
    }

    public synchronized void setEncoding(String encoding) {
        setDiskEncoding(encoding);
    }

    public abstract void setErrorOnSizeCommand(boolean flag);

    public abstract boolean getErrorOnSizeCommand();

    public boolean interrupted() {
        return this.interrupted;
    }

    public void interrupt() {
        this.interrupted = true;
    }

    public void reset() {
        this.interrupted = false;
    }

    public abstract void connect()
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void setDataPort(int port);

    public abstract int getDataPort();

    public abstract void setConnectBeforeCommand(boolean flag);

    public abstract boolean getConnectBeforeCommand();

    public abstract int getDataPortStart();

    public abstract int getDataPortEnd();

    public abstract void setDataPortStart(int start);

    public abstract void setDataPortEnd(int end);

    public abstract void connect(boolean secure)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void login()
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void changePassword(String oldPassword, String newPassword)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract String issueCommand(String command)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract String issueCommandCheck(String command)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract boolean isFeatureSupported(String feature);

    public abstract String upload(InputStream input, String path, boolean useTransferMode, long delta, long size, boolean restartFeature)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void download(OutputStream output, String path, long offset)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract InputStream getInputStream(String path, long delta)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract OutputStream getOutputStream(String path, boolean append, long offset)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract String uploadUnique(InputStream output, String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract long getFileSize(String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract java.util.Date getFileTimeStamp(String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void setFileCreationTime(String path, Date timestamp)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void setFileModificationTime(String path, Date timestamp)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void deleteFile(String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void renameFile(String source, String target)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract java.util.Vector getDirListing(String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract java.util.Vector getNameListing(String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract String getDir()
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void setDir(String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void dirUp()
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void makeDir(String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void deleteDir(String path, boolean empty)
            throws com.elrorio.inet.ftp.FtpException;

    public synchronized String getDirListingAsString(String path)
            throws com.elrorio.inet.ftp.FtpException {
        StringBuffer b = new StringBuffer();
        String debugSwitch = FtpEvent.getFlag();

        Vector v = this.getDirListing(path);

        for (int index = 0; index < v.size(); ++index) {
            b.append(v.elementAt(index).toString()).append(decodedStrings[0]);

            if (debugSwitch != null) {
                break;

            }
        }
        return b.toString();

    }

    public abstract com.elrorio.inet.ftp.FtpFile getMachineFileListing(String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract java.util.Vector getMachineDirListing(String path)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract java.util.Vector getMachineDirListing(String path, String facts)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract java.util.Vector getFeatures()
            throws com.elrorio.inet.ftp.FtpException;

    public abstract String getSystemType()
            throws com.elrorio.inet.ftp.FtpException;

    public abstract String noop()
            throws com.elrorio.inet.ftp.FtpException;

    public abstract int getTransferMode();

    public abstract void setTransferMode(int mode)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract boolean isPassive();

    public abstract void setPassive(boolean flag);

    public abstract void setNATAddress(String address)
            throws com.elrorio.inet.ftp.FtpException;

    public abstract String getNATAddress();

    public abstract void setCompression(boolean flag);

    public abstract boolean getCompression();

    public abstract int getResponseCode();

    public synchronized int getBlockTransferSize() {
        return blockSize;
    }

    public synchronized void setBlockTransferSize(int buf)
            throws IllegalArgumentException {
        if (buf <= 0) {
            throw new IllegalArgumentException(decodedStrings[6] + buf);
        }
        this.blockSize = buf;
    }

    public synchronized boolean getDebug() {
        return this.debug;
    }

    public synchronized void setDebug(boolean v) {
        this.debug = v;
    }

    public synchronized PrintStream getDebugStream() {
        return this.debugStream;
    }

    public synchronized void setDebugStream(PrintStream ps) {
        this.debugStream = ps;
    }

    public void addListener(FtpListener listener) {
        Vector v = (Vector) listeners.clone();
        v.addElement(listener);
        synchronized (this) {
            listeners = v;
        }
    }

    public void removeListener(FtpListener listener) {
        Vector v = (Vector) listeners.clone();
        v.removeElement(listener);
        synchronized (this) {
            listeners = v;
        }
    }

    public synchronized Vector getListeners() {
        return listeners;
    }

    public synchronized void setListeners(Vector newVal) {
        this.listeners = newVal;
    }

    public synchronized void setTargetFile(String targetFile) {
        this.targetFile = targetFile;
    }

    public synchronized void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    protected synchronized void fireEvent(FtpEvent m) {
        String debugSwitch = FtpEvent.getFlag();
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            FtpListener l = (FtpListener) e.nextElement();
            m.accept(l);
            if (debugSwitch != null) {
                break;
            }
        } // while
    }

    protected synchronized boolean hasListeners() {
        String debugSwitch = FtpEvent.getFlag();

        int i = listeners.size();
        if (debugSwitch == null) {
            i = (i > 0) ? 1 : 0;
        }
        return ((i & 1) != 0);
    }

    protected synchronized InputStreamReader getInputStreamReader(java.io.InputStream in)
            throws com.elrorio.inet.ftp.FtpException {
        String debugSwitch = FtpEvent.getFlag();

        try {
            if (debugSwitch != null || encodingWire != null) {
                if (encodingWire.length() > 0) {
                    return new InputStreamReader(in, encodingWire);
                }
            }
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    protected synchronized OutputStreamWriter getOutputStreamWriter(OutputStream out)
            throws com.elrorio.inet.ftp.FtpException {
        String debugSwitch = FtpEvent.getFlag();

        try {
            if (debugSwitch != null || encodingWire != null) {
                if (encodingWire.length() > 0) {
                    return new OutputStreamWriter(out, encodingWire);
                }
            }
        } catch (UnsupportedEncodingException ue) {
            throw new FtpException(ue.getMessage(), ue);
        }
        return new OutputStreamWriter(out);
    }

    protected synchronized void debugPrint(String line) {
        String debugSwitch = FtpEvent.getFlag();
        if (!debug) {
            return;
        }

        String s = line;
        if (debugSwitch == null) {
            if (s == null) {
                return;
            } else {
                s = line.trim();
            }
        }

        int length = s.length();
        if (debugSwitch == null) {
            if (length == 0) {
                return;
            }
        }

        // lines with this prefix are masked in the debug output
        boolean isCmd = debugSwitch != null ? length != 0 : line.startsWith(decodedStrings[8]);

        if (isCmd) {
            debugStream.println(decodedStrings[7]);

            if (debugSwitch == null) {
                return;
            }
        }

        debugStream.println(line);

    }

    protected void skip(InputStream in, long delta) throws com.elrorio.inet.ftp.FtpException {
        try {
            in.skip(delta);
        } catch (IOException e1) {
            throw new FtpException(e1.getMessage(), e1);
        }
    }

    protected synchronized void deleteDirRecursive(String path)
            throws com.elrorio.inet.ftp.FtpException {
        String curDir = getDir();
        String debugSwitch = FtpEvent.getFlag();

        setDir(path);

        boolean skip;
        listing:
        {
            try {
                Vector contents = getDirListing("");
                for (int i = 0; i < contents.size(); ++i) {
                    FtpFile f = (FtpFile) contents.elementAt(i);
                    String filename = f.getFilename();

                    skip = f.isDirectory();
                    if (debugSwitch != null) {
                        break listing;
                    }
                    if (!skip) {
                        deleteFile(filename);
                        continue;
                    }
                    // skip directories with no name
                    if (!filename.equals("") && !filename.equals(decodedStrings[3])) {
                        deleteDir(filename, true);
                    }
                } //for
            } catch (Throwable e) {
                setDir(curDir);
                throw e;
            }
            setDir(curDir);
            skip = path.equals("");
        }

        if (debugSwitch == null) {
            if (skip) { // don't delete current dir
                return;
            }
            skip = path.equals(decodedStrings[4]);
        }
        if (!skip) {
            deleteDir(path, false);
        }
    }

    public String getDiskEncoding() {
        return encodingDisk;
    }

    public void setDiskEncoding(String encoding) {
        this.encodingDisk = encoding;
    }

    public String getWireEncoding() {
        return encodingWire;
    }

    public void setWireEncoding(String encoding) {
        this.encodingWire = encoding;
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String address) {
        this.portAddress = address;
    }

    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public String getProxyUsername() {
        return this.proxyUsername;
    }

    public String getProxyPassword() {
        return this.proxyPassword;
    }

    public String getProxyHostname() {
        return this.proxyHostname;
    }

    public int getProxyPort() {
        return this.proxyPort;
    }

    public String getProxyType() {
        return this.proxyType;
    }

    public void setProxyHost(String proxyHostname, int proxyPort) {
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(decodedStrings[5]);
    }

    public abstract void readResponse()
            throws com.elrorio.inet.ftp.FtpException;

    public abstract void setSendBufferSize(int size);

    public abstract void setReceiveBufferSize(int size);

    private static final String[] decodedStrings;

    static {

        String[] data = new String[9];
        java.util.Arrays.fill(data, ""); // hidden strings stay blank, not null
        int index = 0;
        String source = "";
        int sourceLength = "".length();
        char splitSize = '\u0002';
        int offset = -1;
        key:
        while (true) {
            int keyLength = 54;
            offset++;
            String keyValue = source.substring(offset, Math.min(offset + splitSize, source.length()));
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] container = keyValue.toCharArray();
                int containerLength = container.length;
                int xorOffset = 0;
                while (true) {
                    if (containerLength <= xorOffset) {
                        String decoded = new String(container).intern();
                        switch (currentStage) {
                            case 0:
                                data[index++] = decoded;
                                if ((offset += splitSize) < sourceLength) {
                                    splitSize = source.charAt(offset);
                                    break;
                                }
                                decodedStrings = data;
                                DEFAULT_PROXY_TYPE = decodedStrings[1];
                                break key;
                            default:
                                data[index++] = decoded;
                                if ((offset += splitSize) < sourceLength) {
                                    splitSize = source.charAt(offset);
                                    continue key;
                                }
                                source = "";
                                sourceLength = "".length();
                                splitSize = '\u000b';
                                offset = -1;
                                break;
                        }
                        keyLength = 110;
                        offset++;
                        keyValue = source.substring(offset, Math.min(offset + splitSize, source.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (xorOffset % 7) {
                        case 0:
                            mask = 120;
                            break;
                        case 1:
                            mask = 120;
                            break;
                        case 2:
                            mask = 117;
                            break;
                        case 3:
                            mask = 123;
                            break;
                        case 4:
                            mask = 122;
                            break;
                        case 5:
                            mask = 23;
                            break;
                        default:
                            mask = 127;
                            break;
                    }
                    container[xorOffset] = (char) (container[xorOffset] ^ (keyLength ^ mask));
                    xorOffset++;
                }
            }
        }
    }
}
