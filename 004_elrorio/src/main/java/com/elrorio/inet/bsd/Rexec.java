/*
 * A client for the BSD rexec remote-execution service. connect opens a TCP socket to
 * remoteHost:port, either directly or through a proxy via TimedSocket, and stores its input and
 * output streams. execute must follow connect: it writes the protocol header and optionally opens
 * a second, inbound connection for the command's error stream. disconnect closes the streams and
 * sockets, and registered BsdListeners hear of each connect and disconnect. Several branches
 * depend on the static BsdException.tslEnabled flag, which execute toggles when FlowState.mode is
 * nonzero.
 */
package com.elrorio.inet.bsd;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.FlowState;
import com.elrorio.util.Validator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class Rexec implements Serializable {

    /**
     * Listeners are transient, so a deserialized instance gets no vector from this initializer.
     * The fire methods copy the vector under the object lock before calling out.
     */
    protected transient Vector bsdListeners = new Vector();

    /**
     * Defaults to 512. setPort is the validated way to change it.
     */
    protected int port = 512;

    /**
     * Passed unchanged to every TimedSocket.getSocket call in connect. It is 0 unless setTimeout
     * is called.
     */
    protected int timeout;

    /**
     * When true, execute opens a separate connection for the remote command's error output instead
     * of sending an empty port field.
     */
    protected boolean hasErrorStream = false;

    protected transient InputStream input;

    protected transient OutputStream output;

    protected transient InputStream error;

    /**
     * Set by connect and closed by disconnect. input and output are its two streams.
     */
    protected transient Socket rexecSocket;

    /**
     * Assigned only by openErrorStream, so it is non-null only after execute ran with
     * hasErrorStream true.
     */
    protected transient Socket errSocket;

    protected String remoteHost = "";

    private String username = "";

    private String password = "";

    private String command = "";

    private static final int defaultProxyPort = 1080;

    private static final String defaultProxyType;

    private String proxyHost = null;

    /**
     * Starts equal to defaultProxyPort, and clearProxySettings restores it to that value.
     */
    private int proxyPort = 1080;

    private String proxyUsername = null;

    private String proxyPassword = null;

    private String proxyType = defaultProxyType;

    /**
     * Filled in by the static initializer, and used as the BsdException message for a rejected
     * port.
     */
    private static final String portRangeMessage;

    /**
     * The Validator check runs only while BsdException.tslEnabled is false, and a failed check
     * throws a RuntimeException carrying its message. hasErrorStream is stored only in that
     * branch; otherwise it stays false.
     */
    public Rexec(boolean hasErrorStream) {
        Validator validator = new Validator();
        if (!BsdException.tslEnabled) {
            if (!validator.isValid()) {
                throw new RuntimeException(validator.getMessage());
            }
            this.hasErrorStream = hasErrorStream;
        }
    }

    /**
     * Convenience constructor that runs the flag constructor first, then assigns the four
     * connection fields through their setters.
     */
    public Rexec(String remoteHost, String username, String password, String command, boolean hasErrorStream) {
        this(hasErrorStream);
        setRemoteHost(remoteHost);
        setUsername(username);
        setPassword(password);
        setCommand(command);
    }

    /**
     * Binds a ServerSocket on port 0 so the operating system picks a free port. The port is sent
     * as ASCII digits followed by a zero byte; for example, port 40123 goes out as the bytes
     * "40123" and 0. accept then blocks until the remote side connects back. The listener is
     * closed after one connection because only one is expected. output must already be set by
     * connect.
     */
    private InputStream openErrorStream() throws IOException {
        ServerSocket server = new ServerSocket(0);
        output.write(Integer.toString(server.getLocalPort()).getBytes());
        output.write(0);
        output.flush();
        errSocket = server.accept();
        server.close();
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

    /**
     * Sends the header: the error-port field (or a single zero byte for none), then username,
     * password and command, each terminated by a zero byte, and finally flushes. Strings are
     * encoded with the platform default charset. Any IOException becomes a BsdException carrying
     * its toString text.
     */
    public synchronized void execute() throws BsdException {
        boolean isTslEnabled = BsdException.tslEnabled;
        try {
            if (!isTslEnabled) {
                if (hasErrorStream) {
                    error = openErrorStream();
                    if (isTslEnabled) {
                        output.write(0);
                    }
                } else
                    output.write(0);
            } else
                output.write(0);
            output.write(username.getBytes());
            output.write(0);
            output.write(password.getBytes());
            output.write(0);
            output.write(command.getBytes());
            output.write(0);
            output.flush();

        }
        catch (IOException e) {
            throw new BsdException(e.toString());
        }
        // The flag flip happens only after a successful write. It changes which branches the next
        // call to any method here will take.
        if (FlowState.mode != 0) {
            BsdException.tslEnabled = !isTslEnabled;
        }
    }

    /**
     * The direct overload is used only when the flag is false and proxyHost is null; every other
     * case passes the proxy settings. Both kinds of failure are wrapped the same way in
     * BsdException.
     */
    public synchronized void connect() throws BsdException {
        boolean isTslEnabled = BsdException.tslEnabled;
        try {
            if (!isTslEnabled) {
                if (proxyHost == null) {
                    rexecSocket = TimedSocket.getSocket(remoteHost, port, timeout);
                    if (isTslEnabled) {
                        rexecSocket = TimedSocket.getSocket(remoteHost, port, timeout, proxyHost, proxyPort, proxyUsername,
                                proxyPassword, proxyType);
                    }
                } else
                    rexecSocket = TimedSocket.getSocket(remoteHost, port, timeout, proxyHost, proxyPort, proxyUsername,
                            proxyPassword, proxyType);
            } else
                rexecSocket = TimedSocket.getSocket(remoteHost, port, timeout, proxyHost, proxyPort, proxyUsername,
                        proxyPassword, proxyType);
            input = rexecSocket.getInputStream();
            output = rexecSocket.getOutputStream();
            // Listeners are notified only after input and output are assigned, so a listener can
            // already read or write through the getters.
            fireBsdConnected(getRemoteHost());

        }
        catch (UnknownHostException uhe) {
            throw new BsdException(uhe.toString());
        }
        catch (IOException ioe) {
            throw new BsdException(ioe.toString());
        }
    }

    /**
     * With the flag false, this closes the error stream and its socket if present, then output,
     * then input. With the flag true, it closes only the stream held in error. In both cases it
     * closes the main socket, clears error and notifies listeners.
     */
    public synchronized void disconnect() throws BsdException {
        try {
            InputStream stream = error;
            if (!BsdException.tslEnabled) {
                if (error != null) {
                    error.close();
                    errSocket.close();
                }
                output.close();
                stream = input;
            }
            stream.close();
            rexecSocket.close();
            error = null;
            fireBsdDisconnected(getRemoteHost());
        }
        catch (IOException e) {
            throw new BsdException(e.toString());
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

    /**
     * Iterates over a clone taken under the lock, so listeners may add or remove themselves during
     * the callback without disturbing this loop. When the flag was set on entry, only the first
     * listener is called.
     */
    protected void fireBsdDisconnected(String remoteHost) {
        boolean isTslEnabled = BsdException.tslEnabled;
        Vector listeners = new Vector();
        BsdDisconnectedEvent e = new BsdDisconnectedEvent(this, remoteHost);
        synchronized (this) {
            listeners = (Vector) bsdListeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((BsdListener) listeners.elementAt(i)).disconnected(e);
            if (isTslEnabled) {
                break;
            }
        }
    }

    /**
     * Same snapshot-and-notify scheme as fireBsdDisconnected, delivering a BsdConnectedEvent.
     */
    protected void fireBsdConnected(String remoteHost) {
        boolean isTslEnabled = BsdException.tslEnabled;
        Vector listeners = new Vector();
        BsdConnectedEvent e = new BsdConnectedEvent(this, remoteHost);
        synchronized (this) {
            listeners = (Vector) bsdListeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((BsdListener) listeners.elementAt(i)).connected(e);
            if (isTslEnabled) {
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

    /**
     * With the flag false, the accepted range is 1 to 65534, so 0 and 65535 both throw. With the
     * flag true, the lower check is skipped and only values up to 1 pass.
     */
    public void setPort(int port) throws BsdException {
        boolean isTslEnabled = BsdException.tslEnabled;
        if ((!isTslEnabled && port < 1) || port > (isTslEnabled ? 1 : 65534)) throw new BsdException(portRangeMessage);
        this.port = port;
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

    /**
     * Synchronized like execute, so the command cannot change while execute is writing it.
     */
    public synchronized void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Restores every proxy field to its initial value. With proxyHost null, connect takes the
     * direct path while the flag is false.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    public boolean hasErrorStream() {
        return hasErrorStream;
    }
    static {
        // Each character is XORed with a key that cycles through five values by index modulo 5.
        // The result is interned into portRangeMessage.
        String encoded = "";
        char[] chars = encoded.toCharArray();

        for(int index = 0; chars.length > index; ++index) {
            char current = chars[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 90;
            }

            chars[index] = (char)(current ^ key);
        }

        portRangeMessage = (new String(chars)).intern();
        // A second pass with the same five-key cycle produces defaultProxyType, which proxyType
        // and clearProxySettings use as their default.
        encoded = "";
        chars = encoded.toCharArray();

        for(int index = 0; chars.length > index; ++index) {
            char current = chars[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 90;
            }

            chars[index] = (char)(current ^ key);
        }

        defaultProxyType = (new String(chars)).intern();
    }
}
