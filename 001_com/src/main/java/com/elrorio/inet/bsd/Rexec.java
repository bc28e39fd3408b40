package com.elrorio.inet.bsd;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.License;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Rexec provides a BSD client.
 */
public class Rexec implements Serializable {
    protected transient Vector bsdListeners = new Vector();
    protected int port = 512;
    protected int timeout;
    protected boolean hasErrorStream = false;

    protected transient InputStream input;
    protected transient OutputStream output;
    protected transient InputStream error;

    protected transient Socket rexecSocket, errSocket;

    protected String remoteHost = "";
    private String username = "";
    private String password = "";
    private String command = "";

    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType;

    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;

    /**
     * @param hasErrorStream <br>
     *        <code>true</code> if the remote system offers a separate error
     *        stream, <code>false</code> otherwise.
     */
    public Rexec(boolean hasErrorStream) {
        License l = new License();
        if (!l.isLicenseValid()) {
            throw new RuntimeException(l.getLog());
        }
        this.hasErrorStream = hasErrorStream;
    }

    /**
     * @param remoteHost <br>
     *        the remote host to connect to.
     *        <p>
     *        <br>
     *        <code>username</code>: the username to authenticate
     *        <p>
     *        <br>
     *        <code>password</code>: the password to authenticate
     *        <p>
     *        <br>
     *        <code>command</code>: the command to execute
     *        <p>
     *        <br>
     *        <code>hasErrorStream</code>: <code>true</code> if the remote
     *        system offers a separate error stream, <code>false</code>
     *        otherwise.
     */
    public Rexec(String remoteHost, String username, String password, String command, boolean hasErrorStream) {
        this(hasErrorStream);

        setRemoteHost(remoteHost);
        setUsername(username);
        setPassword(password);
        setCommand(command);
    }

    /*
     *
     * Sets up a stream for the error channel.
     */
    private InputStream acceptErrorStream() throws IOException {
        ServerSocket errServer = new ServerSocket(0);
        String port = Integer.toString(errServer.getLocalPort());
        output.write(port.getBytes());
        output.write(0);
        output.flush();
        errSocket = errServer.accept();

        errServer.close();
        return errSocket.getInputStream();
    }

    /**
     * Returns a stream for reading bytes from the standard out stream of the
     * remote host.
     *
     * @return the standard out stream.
     */
    public InputStream getInputStream() {
        return input;
    }

    /**
     * Use this stream to send bytes to the standard in of the remote host.
     *
     * @return the standard in stream.
     */
    public OutputStream getOutputStream() {
        return output;
    }

    /**
     * Returns a stream for reading bytes from the error stream of the remote
     * host.
     * <p>
     *
     * @return the error stream, which may be <code>null</code> if a constructor
     *         in which the parameter <code>hasErrorStream</code> is
     *         <code>false</code> was used.
     */
    public InputStream getErrorStream() {
        return error;
    }

    /**
     * Executes the specified command on the remote host.
     * <p>
     *
     * @exception com.elrorio.inet.bsd.BsdException
     *            if an I/O error occurs.
     */
    public void execute() throws BsdException {
        synchronized (this) {
            try {
                if (hasErrorStream) {
                    error = acceptErrorStream();
                } else {
                    output.write(0);
                }
                output.write(username.getBytes());  // username
                output.write(0);
                output.write(password.getBytes());  // password
                output.write(0);
                output.write(command.getBytes());   // command
                output.write(0);
                output.flush();
            } catch (IOException ex) {
                throw new BsdException(ex.toString());
            }
        }
    }

    /**
     * Instructs the <code>Rexec</code> object to connect to the remote host.
     * <p>
     * Input, error, and output streams are available after calling this
     * method.
     * <p>
     * A rexec connection is then established to the remote host.
     * <p>
     * <br>
     *
     * @exception com.elrorio.inet.bsd.BsdException
     *            if a DNS- or I/O-related error occurs.
     */
    public void connect() throws BsdException {
        synchronized (this) {
            try {
                if (proxyHost == null) {
                    rexecSocket = TimedSocket.getSocket(remoteHost, port, timeout);
                } else {
                    rexecSocket = TimedSocket.getSocket(
                            remoteHost, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                input = rexecSocket.getInputStream();
                output = rexecSocket.getOutputStream();
                fireBsdConnected(getRemoteHost());
            } catch (UnknownHostException e1) {
                throw new BsdException(e1.toString());
            } catch (IOException e1) {
                throw new BsdException(e1.toString());
            }
        }
    }

    /**
     * Instructs the <code>Rexec</code> object to disconnect from the remote
     * host.
     * <p>
     *
     * @exception com.elrorio.inet.bsd.BsdException
     *            if an I/O error occurs.
     */
    public void disconnect() throws BsdException {
        synchronized (this) {
            try {
                if (error != null) {
                    error.close();
                    errSocket.close();
                }

                output.close();
                input.close();

                rexecSocket.close();
                error = null;
                fireBsdDisconnected(getRemoteHost());
            } catch (IOException e1) {
                throw new BsdException(e1.toString());
            }
        }
    }

    /**
     * Lets the client register for <code>BsdEvent</code>s sent by this client.
     * @param listener The client to associate with the current <code>Bsd </code>.
     */
    public synchronized void addBsdListener(BsdListener listener) {
        bsdListeners.addElement(listener);
    }

    /**
     * Lets the client unregister for <code>BsdEvent</code>s sent by this
     * client.
     *
     * @param listener The client to disassociate from the current <code>Bsd </code>.
     */
    public synchronized void removeBsdListener(BsdListener listener) {
        bsdListeners.removeElement(listener);
    }

    /**
     * Lets the client get the <code>BsdListener</code>s associated with this
     * client.
     *
     * @return The <code>BsdListener</code>s associated with the current <code>Rexec</code>.
     */
    public synchronized Vector getBsdListeners() {
        return bsdListeners;
    }

    protected void fireBsdDisconnected(String remoteHost) {
        Vector clientsCopy = new Vector();
        BsdDisconnectedEvent evt = new BsdDisconnectedEvent(this, remoteHost);

        synchronized (this) {
            clientsCopy = (Vector) bsdListeners.clone();
        }

        for (int i = 0; i < clientsCopy.size(); i++) {
            ((BsdListener) clientsCopy.elementAt(i)).disconnected(evt);
        }

    }

    protected void fireBsdConnected(String remoteHost) {
        Vector clientsCopy = new Vector();
        BsdConnectedEvent evt = new BsdConnectedEvent(this, remoteHost);

        synchronized (this) {
            clientsCopy = (Vector) bsdListeners.clone();
        }

        for (int i = 0; i < clientsCopy.size(); i++) {
            ((BsdListener) clientsCopy.elementAt(i)).connected(evt);
        }

    }

    /**
     * @param remoteHost remote host
     */
    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    /**
     * @return the remote host to connect to.
     */
    public String getRemoteHost() {
        return remoteHost;
    }

    /**
     * By default no timeout is used.
     *
     * @param timeout <br>
     *        the timeout in milliseconds to use for establishing a connection.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * By default the timeout is 0 (no timeout).
     *
     * @return the timeout used for establishing a connection.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * By default BSD services are offered on port 512.
     * <p>
     *
     * @param port <br>
     *        the port to connect to at the remote host.
     * @exception com.elrorio.inet.bsd.BsdException
     *            if the port number is out of range
     */
    public void setPort(int port) throws BsdException {
        if (port < 1 || port > 65534) {
            throw new BsdException(invalidPortMessage);
        }
        this.port = port;
    }

    /**
     * @return the port to connect to at the remote host.
     */
    public int getPort() {
        return port;
    }

    /**
     * @param username  Sets <code>username</code> as the username here.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param password sets the password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param command sets the command
     */
    public void setCommand(String command) {
        synchronized (this) {
            this.command = command;
        }
    }

    /**
     * @return the command
     */
    public String getCommand() {
        return command;
    }

    /**
     * <p>
     * Sets the proxy user and proxy password.
     * @param proxyUser  the proxy user
     * @param proxyPassword  the proxy password
     */
    public void setProxyAuthentication(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * <p>
     * Sets the proxy host and proxy port number.
     * <p>
     * The default proxy port is 1080.
     * @param proxyHost  the proxy host name or IP address
     * @param proxyPort  the port number of the proxy
     */
    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * <p>
     * Sets the proxy type.
     * @param proxyType the proxy type
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Resets all proxy settings back to defaults.
     * <p>
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * @return <code>true</code> if the remote system offers a separate error
     *         stream, <code>false</code> otherwise.
     */
    public boolean hasErrorStream() {
        return hasErrorStream;
    }


    static {
        String encoded = "";
        char[] chars = encoded.toCharArray();
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 39 : (i % 5 == 1) ? 35 : (i % 5 == 2) ? 120 : (i % 5 == 3) ? 91 : 94;
        }
        invalidPortMessage = new String(chars).intern();

        encoded = "";
        chars = encoded.toCharArray();
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 39 : (i % 5 == 1) ? 35 : (i % 5 == 2) ? 120 : (i % 5 == 3) ? 91 : 94;
        }
        defaultProxyType = new String(chars).intern();
    }

    /**
     * Message returned if port given is invalid
     */
    private static String invalidPortMessage;
}
