/*
 * Holds what is needed to open a TCP connection (host, port, connect and read timeouts, socket
 * buffer sizes and optional proxy details) and turns it into a Socket with createSocket.
 * Constructors first set the buffer sizes and proxy fields to defaults, then pass host, port and
 * timeouts through setters that check them with ArgChecks. createSocket calls TimedSocket directly
 * when proxyHost is null and through the proxy otherwise, then applies the read timeout to the
 * socket it gets back.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

public class ConnectionParameters
        implements Serializable
{

    /**
     * Buffer sizes start at -1, proxyPort at 1080 and soTimeout at 0, and proxyType gets
     * strings[2]. proxyHost stays null, so a socket from this object connects directly until a
     * proxy host is set.
     */
    public ConnectionParameters(String host, int port, int connectionTimeout)
    {
        sendBuffer = -1;
        receiveBuffer = -1;
        proxyHost = null;
        proxyPort = 1080;
        proxyUserId = null;
        proxyPassword = null;
        proxyType = strings[2];
        setHost(host);
        setPort(port);
        setConnectionTimeout(connectionTimeout);
        setSoTimeout(0);
    }

    /**
     * Same defaults as the three-argument form, then the given buffer sizes replace the -1 values
     * without any range check.
     */
    public ConnectionParameters(String host, int port, int connectionTimeout, int sendBuffer, int receiveBuffer)
    {

        this.sendBuffer = -1;
        this.receiveBuffer = -1;
        proxyHost = null;
        proxyPort = 1080;
        proxyUserId = null;
        proxyPassword = null;
        proxyType = strings[2];
        setHost(host);
        setPort(port);
        setConnectionTimeout(connectionTimeout);
        setSoTimeout(0);
        setSendBuffer(sendBuffer);
        setReceiveBuffer(receiveBuffer);
    }

    /**
     * Uses connectionTimeout 0, the value of INFINITE_TIMEOUT.
     */
    public ConnectionParameters(String host, int port)
    {

        this(host, port, 0);
    }

    public ConnectionParameters(String host, int port, int sendBuffer, int receiveBuffer)
    {
        this(host, port, 0, sendBuffer, receiveBuffer);
    }

    /**
     * Host, port, timeouts and buffer sizes go through the setters, so they are checked again.
     * Proxy port, user, password and type are copied only when the source has a proxy host;
     * otherwise the defaults remain.
     */
    public ConnectionParameters(ConnectionParameters params)
    {
        sendBuffer = -1;
        receiveBuffer = -1;
        proxyHost = null;
        proxyPort = 1080;
        proxyUserId = null;
        proxyPassword = null;
        proxyType = strings[2];
        setHost(params.host);
        setPort(params.port);
        setConnectionTimeout(params.connectionTimeout);
        setSoTimeout(params.soTimeout);
        setSendBuffer(params.sendBuffer);
        setReceiveBuffer(params.receiveBuffer);
        if(params.proxyHost == null)
        {
            return;
        } else
        {
            setProxyHost(params.proxyHost);
            setProxyPort(params.proxyPort);
            setProxyUserId(params.proxyUserId);
            setProxyPassword(params.proxyPassword);
            setProxyType(params.proxyType);
            return;
        }
    }

    /**
     * Proxy fields are assigned directly rather than through setters, so a null proxyType here
     * replaces the default.
     */
    public ConnectionParameters(String host, int port, int connectionTimeout, String proxyHost, int proxyPort,
                                String proxyUserId, String proxyPassword, String proxyType)
    {

        this(host, port, connectionTimeout);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    /**
     * Only the buffer accessors are synchronized; the other getters and setters take no lock.
     */
    public synchronized int getSendBuffer()
    {
        return sendBuffer;
    }

    public synchronized void setSendBuffer(int sendBuffer)
    {
        this.sendBuffer = sendBuffer;
    }

    public synchronized int getReceiveBuffer()
    {
        return receiveBuffer;
    }

    public synchronized void setReceiveBuffer(int receiveBuffer)
    {
        this.receiveBuffer = receiveBuffer;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public int getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public int getSoTimeout()
    {
        return soTimeout;
    }

    public void setHost(String host)
    {
        ArgChecks.checkNotEmpty(host);
        this.host = host;
    }

    /**
     * Accepts 0 through 65535 inclusive.
     */
    public void setPort(int port)
    {
        ArgChecks.checkInRange(port, 0L, 65535L, strings[0]);
        this.port = port;
    }

    /**
     * Both timeouts must be zero or more; ArgChecks rejects a negative value before the field
     * changes.
     */
    public void setConnectionTimeout(int connectionTimeout)
    {
        ArgChecks.checkNotLessThan(connectionTimeout, 0L, strings[0]);
        this.connectionTimeout = connectionTimeout;
    }

    public void setSoTimeout(int soTimeout)
    {
        ArgChecks.checkNotLessThan(soTimeout, 0L, strings[1]);
        this.soTimeout = soTimeout;
    }

    /**
     * The buffer sizes reach TimedSocket only on the direct path, while the proxy path passes the
     * credentials and type instead. setSoTimeout runs after the socket is obtained, so it limits
     * blocking reads, not connecting.
     */
    public Socket createSocket()
            throws IOException
    {
        Socket socket;
        if(proxyHost == null)
            socket = TimedSocket.getSocket(host, port, connectionTimeout, sendBuffer, receiveBuffer);
        else
            socket = TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
        socket.setSoTimeout(soTimeout);
        return socket;
    }

    public String getProxyHost()
    {
        return proxyHost;
    }

    /**
     * Setting this to null switches createSocket back to a direct connection, and the other proxy
     * fields are kept.
     */
    public void setProxyHost(String proxyHost)
    {
        this.proxyHost = proxyHost;
    }

    public String getProxyPassword()
    {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword)
    {
        this.proxyPassword = proxyPassword;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort)
    {
        this.proxyPort = proxyPort;
    }

    public String getProxyType()
    {
        return proxyType;
    }

    public void setProxyType(String proxyType)
    {
        this.proxyType = proxyType;
    }

    public String getProxyUserId()
    {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId)
    {
        this.proxyUserId = proxyUserId;
    }

    private String host;

    private int port;

    private int connectionTimeout;

    private int soTimeout;

    /**
     * Stays -1 unless a constructor or setter supplies a size.
     */
    private int sendBuffer;

    private int receiveBuffer;

    private String proxyHost;

    private int proxyPort;

    private String proxyUserId;

    private String proxyPassword;

    private String proxyType;

    // XOR keys for the encoded string constants
    private static byte keys[] = {
        (byte)121, (byte)47, (byte)120, (byte)119, (byte)89
    };
    /**
     * Filled by the static block below by XORing each stored char with keys[i % 5]. Entries are
     * passed to ArgChecks by setPort and the timeout setters, and one serves as the default
     * proxyType.
     */
    private static String strings[];

    static 
    {
        String temp[] = new String[3];
        char buf[] = "".toCharArray();
        for(int i = 0; i < buf.length; i++)
            buf[i] ^= keys[i % 5];

        temp[0] = (new String(buf)).intern();
        buf = "".toCharArray();
        for(int i = 0; i < buf.length; i++)
            buf[i] ^= keys[i % 5];

        temp[1] = (new String(buf)).intern();
        buf = "".toCharArray();
        for(int i = 0; i < buf.length; i++)
            buf[i] ^= keys[i % 5];

        temp[2] = (new String(buf)).intern();
        strings = temp;
    }

    /**
     * Zero is the value that every constructor except the copy constructor leaves in soTimeout.
     */
    public static final int INFINITE_TIMEOUT = 0;
}
