/*
 * Carries an IpClient's byte streams over SSH. connect opens an SSH session to the server named in
 * the SshParameters, then opens a direct-tcpip channel on that session to the hostname and port
 * held by IpClient, and exposes the channel as buffered input and output streams. rawConnector
 * picks a proxied or plain TCP transport and authentication picks the login method; both feed the
 * SessionConnector built in openSessionConnection. connect, disconnect and getSocket share the
 * session and channel fields, and the channel can only be opened after the session it runs on.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.inet.proxy.Proxies;
import com.elrorio.inet.proxy.Proxy;
import com.elrorio.inet.proxy.ProxyDescriptor;
import com.elrorio.inet.proxy.ProxySocketConnector;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.NoneClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.ChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Time;
import com.elrorio.util.logging.AppLogger;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.TransportRoute;
import com.elrorio.util.connection.BufferedMessageConnection;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.ssl.ConnectionOptions;
import com.elrorio.util.ssl.TcpConnection;
import com.elrorio.util.ssl.TcpConnector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IpClientSsh extends IpClient {

    /**
     * Describes the SSH server, transport options, proxy and credentials; the constructor stores a
     * new SshParameters built from the caller's object.
     */
    private final SshParameters parameters;
    private final SshConfiguration configuration;
    /**
     * Gains an entry keyed by the server's remote address each time a session connects.
     */
    private final SshHostKeys hostKeys;
    /**
     * A console logger set to Level.OFF, which is handed to the SessionConnector.
     */
    private final Logger logger;
    /**
     * Set by openSessionConnection; getSocket reads through it to reach the transport.
     */
    private SessionConnection sessionConnection;
    /**
     * Non-null only between a successful channel open and closeChannelConnection, which is what
     * isChannelOpen and disconnect rely on.
     */
    private ChannelConnection channelConnection;

    public IpClientSsh(SshParameters parameters, String hostname, int port, int timeout, SshConfiguration configuration) {
        super(hostname, port, timeout);
        ArgChecks.notNull(parameters);
        this.parameters = new SshParameters(parameters);
        ArgChecks.notNull(configuration);
        this.configuration = configuration;
        this.hostKeys = new SshHostKeys();
        this.logger = AppLogger.forConsole(Level.OFF);
    }

    public IpClientSsh(SshParameters parameters, String hostname, int port, int timeout) {
        // Takes the default client configuration for algorithms, identification string, window
        // size and packet size.
        this(parameters, hostname, port, timeout, SshConfiguration.defaultClientConfiguration());
    }

    public IpClientSsh(SshParameters parameters, String hostname, int port) {
        this(parameters, hostname, port, 0);
    }

    @Override
    public synchronized IpClientSsh connect() throws IpClientException {
        try {
            openSessionConnection();
            openChannelConnection();
            fireIpConnected();
        } catch (Exception e) {
            closeChannelConnection();
            closeSessionConnection();
            throw new IpClientException(e.getMessage(), e);
        }
        return this;
    }

    @Override
    public synchronized void disconnect() throws IpClientException {
        // Only an open channel counts as connected, so calling this a second time does nothing.
        if (!isChannelOpen()) return;
        closeChannelConnection();
        closeSessionConnection();
        //noinspection AssignmentToNull
        input = null;
        output = null;
        fireIpDisconnected();
    }

    private boolean isChannelOpen() {
        return channelConnection!=null;
    }

    @Override
    public Socket getSocket() {
        // Reaches the BufferedMessageConnection two layers below the session, so it needs a
        // session to exist, since sessionConnection is dereferenced directly.
        BufferedMessageConnection bmc =
                (BufferedMessageConnection) sessionConnection.base().base();
        RawConnection rawConnection = bmc.getConnection();
        // Only a plain TCP transport exposes a Socket; any other raw connection yields null.
        if (rawConnection instanceof TcpConnection) {
            rawConnection = bmc.getConnection();
            return ((TcpConnection) rawConnection).socket();
        }
        return null;
    }

    public SshHostKeys getHostKeys() {
        return hostKeys;
    }

    protected void openSessionConnection() throws Exception {
        // The transport and authentication are chosen first because SessionConnector takes both at
        // construction. The host key verifier comes from the parameters and everything else from
        // the configuration.
        ConnectionFactory<RawConnection> rawConnector = rawConnector();
        ClientAuthentication authentication = authentication();
        ConnectionFactory<SessionConnection> sessionConnector = new SessionConnector(
                rawConnector,
                configuration.identificationString,
                configuration.publicKeyAlgorithms,
                configuration.keyExchangeFactory,
                configuration.encryptionFactory,
                configuration.macFactory,
                configuration.compressionFactory,
                parameters.getHostKeyVerifier(),
                authentication,
                configuration.initialWindowSize,
                configuration.maxPacketSize,
                logger
        );
        try {
            sessionConnection = sessionConnector.connect();
            // Records the host key the server presented, under its remote InetAddress, for callers
            // of getHostKeys.
            hostKeys.put(sessionConnection.remoteAddress().inetAddress(), sessionConnection.hostKey());
        } catch (Exception e) {
            throw e;
        }
    }

    protected void closeSessionConnection() {
        if (sessionConnection==null) return;
        sessionConnection.close();
    }

    protected void openChannelConnection() throws Exception {
        channelConnection =
                sessionConnection.openDirectTcpIpChannel(hostname, port, InetAddress.getLocalHost().getHostAddress(), 0,
                                                         false);
        // Reads and writes on these streams pass through the channel.
        input = new BufferedInputStream(new RawConnectionInputStream(channelConnection));
        output = new BufferedOutputStream(new RawConnectionOutputStream(channelConnection));
    }

    protected void closeChannelConnection() {
        if (channelConnection==null) return;
        channelConnection.close();
        // Nulling the field is what marks the channel closed for isChannelOpen.
        channelConnection = null;
    }

    /**
     * Connects to the SSH server itself, using parameters.getHostname and getPort, not the
     * IpClient destination.
     */
    protected ConnectionFactory<RawConnection> rawConnector() {
        TransportAddress transportAddress = new TransportAddress(parameters.getHostname(), parameters.getPort());
        TransportRoute transportRoute =
                new TransportRoute(transportAddress, parameters.getConnectionTimeout());
        ConnectionOptions connectionOptions = new ConnectionOptions(true, null, null, parameters.getSocketTrafficClass(),
                                                                    parameters.getTcpNoDelay(), null, null,
                                                                    Time.millis(parameters.getReadingTimeout()));
        // A proxy is used only when both a proxy type and a proxy host are set. With a type but no
        // host, control falls through to a direct TcpConnector. The Proxy implementation comes
        // from Proxies for the given type.
        if (parameters.getProxyType()!=null) {
            if (parameters.getProxyHost()!=null) {
                ProxyDescriptor proxyDescriptor =
                        new ProxyDescriptor(parameters.getProxyHost(), parameters.getProxyPort(),
                                                                       parameters.getProxyUsername(),
                                                                       parameters.getProxyPassword());
                Proxy proxy = Proxies.proxyFor(parameters.getProxyType());
                return new ProxySocketConnector(proxyDescriptor, proxy, transportRoute, connectionOptions);
            }
        }
        ConnectionFactory<RawConnection> connectionFactory = new TcpConnector(transportRoute, connectionOptions);
        return connectionFactory;
    }

    protected ClientAuthentication authentication() {
        // Picks the login in a fixed order. An explicit ClientAuthentication wins. Otherwise a
        // password together with a key pair gives a ComponentClientAuthentication that combines
        // password and public key logins, passed in that order. A password alone gives password
        // login, a key pair alone gives public key login, and with neither, "none" authentication
        // is used for the username. For example, with a password set and no key pair, the result
        // is PasswordClientAuthentication.
        if (parameters.getClientAuthentication()!=null) {
            return parameters.getClientAuthentication();
        }
        if (parameters.getPassword()!=null) {
            if (parameters.getKeyPair()!=null) {
                return new ComponentClientAuthentication(PasswordClientAuthentication.defaultAuthentication(
                        parameters.getUsername(), parameters.getPassword()), PublicKeyClientAuthentication
                                                                                     .defaultAuthentication(parameters
                                                                                                                    .getUsername(),
                                                                                                            parameters
                                                                                                                    .getPublicKeyAlgorithm(),
                                                                                                            parameters
                                                                                                                    .getKeyPair()));
            }
            return PasswordClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getPassword());
        }
        if (parameters.getKeyPair()!=null) {
            return PublicKeyClientAuthentication.defaultAuthentication(parameters.getUsername(),
                                                                       parameters.getPublicKeyAlgorithm(),
                                                                       parameters.getKeyPair());
        }
        return NoneClientAuthentication.defaultAuthentication(parameters.getUsername());
    }

}
