package com.elrorio.inet.bsd;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class Rexec implements Serializable {

    protected transient Vector bsdListeners = new Vector();
    protected int port = 512;
    protected int timeout;
    protected boolean hasErrorStream = false;
    protected transient InputStream input;
    protected transient OutputStream output;
    protected transient InputStream error;
    protected transient Socket rexecSocket;
    protected transient Socket errSocket;
    protected String remoteHost = "";
    private String username = "";
    private String password = "";
    private String command = "";
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String defaultProxyType;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = lookupStrings[1];
    private static final String lookupStrings[];
    static {
        // decodes the packed message table
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0006';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 7) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 101;
                    break;
                case 4:
                    key = 30;
                    break;
                case 5:
                    key = 74;
                    break;
                default:
                    key = 43;
                    break;
                }
                chars[k] = (char) (chars[k] ^ (77 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        lookupStrings = decoded;
        defaultProxyType = lookupStrings[0];
    }

    public Rexec(boolean hasErrorStream) {
        String tmp = BsdException.getPendingError();
        LicenseChecker licenseChecker = new LicenseChecker();
        switch (tmp != null ? 1 : 0) {
        case 1: // '\001'
            break;

        default:
            if (!licenseChecker.checkLicense()) {
                throw new RuntimeException(licenseChecker.getLog());
            }
            this.hasErrorStream = hasErrorStream;
            break;
        }
    }

    public Rexec(String remoteHost, String username, String password, String command, boolean hasErrorStream) {
        this(hasErrorStream);
        setRemoteHost(remoteHost);
        setUsername(username);
        setPassword(password);
        setCommand(command);
    }

    private InputStream acceptErrorStream()
        throws IOException {
        ServerSocket serverSocket = new ServerSocket(0);
        output.write((Integer.toString(serverSocket.getLocalPort())).getBytes());
        output.write(0);
        output.flush();
        errSocket = serverSocket.accept();
        serverSocket.close();
        return errSocket.getInputStream();
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public InputStream getErrorStream() {
        return error;
    }

    public void execute()
        throws BsdException {
        String tmp = BsdException.getPendingError();
        synchronized (this) {
            try {
                switch (tmp == null && hasErrorStream ? 1 : 0) {
                case 1: // '\001'
                    // the error channel port is sent with its own terminating zero
                    error = acceptErrorStream();
                    break;

                default:
                    output.write(0);
                    break;
                }
                output.write(username.getBytes());
                output.write(0);
                output.write(password.getBytes());
                output.write(0);
                output.write(command.getBytes());
                output.write(0);
                output.flush();
            } catch (IOException ioexception) {
                throw new BsdException(ioexception.toString());
            }
        }
        if (Message.getStateTag() == null)
            BsdException.setPendingError("");
    }

    public void connect()
        throws BsdException {
        String tmp = BsdException.getPendingError();
        synchronized (this) {
            try {
                switch (tmp == null && proxyHost == null ? 1 : 0) {
                case 1: // '\001'
                    rexecSocket = TimedSocket.getSocket(remoteHost, port, timeout);
                    break;

                default:
                    rexecSocket = TimedSocket.getSocket(remoteHost, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
                    break;
                }
                input = rexecSocket.getInputStream();
                output = rexecSocket.getOutputStream();
                fireBsdConnected(getRemoteHost());
            } catch (UnknownHostException unknownhostexception) {
                throw new BsdException(unknownhostexception.toString());
            } catch (IOException ioexception) {
                throw new BsdException(ioexception.toString());
            }
        }
    }

    public void disconnect()
        throws BsdException {
        String tmp = BsdException.getPendingError();
        synchronized (this) {
            try {
                InputStream tmpInput = error;
                switch (tmp != null ? 1 : 0) {
                case 1: // '\001'
                    break;

                default:
                    switch (error != null ? 1 : 0) {
                    case 1: // '\001'
                        error.close();
                        errSocket.close();
                        break;
                    }
                    output.close();
                    tmpInput = input;
                    break;
                }
                tmpInput.close();
                rexecSocket.close();
                error = null;
                fireBsdDisconnected(getRemoteHost());
            } catch (IOException ioexception) {
                throw new BsdException(ioexception.toString());
            }
        }
    }

    public synchronized void addBsdListener(BsdListener listener) {
        bsdListeners.addElement(listener);
    }

    public synchronized void removeBsdListener(BsdListener listener) {
        bsdListeners.removeElement(listener);
    }

    public synchronized Vector getBsdListeners() {
        return bsdListeners;
    }

    protected void fireBsdDisconnected(String host) {
        Vector targets = new Vector();
        String tmp = BsdException.getPendingError();
        BsdDisconnectedEvent event = new BsdDisconnectedEvent(this, host);
        synchronized (this) {
            targets = (Vector) bsdListeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((BsdListener) targets.elementAt(i)).disconnected(event);
            if (tmp != null) {
                break;
            }
        }
    }

    protected void fireBsdConnected(String host) {
        Vector targets = new Vector();
        String tmp = BsdException.getPendingError();
        BsdConnectedEvent event = new BsdConnectedEvent(this, host);
        synchronized (this) {
            targets = (Vector) bsdListeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((BsdListener) targets.elementAt(i)).connected(event);
            if (tmp != null) {
                break;
            }
        }
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setPort(int port)
        throws BsdException {
        String tmp = BsdException.getPendingError();
        switch (tmp != null ? 1 : 0) {
        case 1: // '\001'
            switch (port > 1 ? 1 : 0) {
            case 1: // '\001'
                throw new BsdException(lookupStrings[2]);

            default:
                this.port = port;
                break;
            }
            break;

        default:
            switch (port < 1 ? 1 : 0) {
            case 1: // '\001'
            case 2: // '\002'
                throw new BsdException(lookupStrings[2]);

            default:
                switch (port > 65534 ? 1 : 0) {
                case 1: // '\001'
                case 2: // '\002'
                    throw new BsdException(lookupStrings[2]);

                default:
                    this.port = port;
                    break;
                }
                break;
            }
            break;
        }
    }

    public int getPort() {
        return port;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setCommand(String command) {
        synchronized (this) {
            this.command = command;
        }
    }

    public String getCommand() {
        return command;
    }

    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(defaultProxyType);
    }

    public boolean hasErrorStream() {
        return hasErrorStream;
    }

}
