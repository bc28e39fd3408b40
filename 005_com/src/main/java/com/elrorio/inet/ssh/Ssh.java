/*
 * Before logging in, connect builds two things from the parameters: a transport connector, either
 * plain TCP or through a proxy, and a login method. After login it records the server's host key
 * under its IP address. Once the shell runs, a daemon reader thread reads the channel byte by byte
 * and fires one data event per byte to every listener, optionally copying each byte to the debug
 * stream. The channel, session connection and both streams are shared between callers and the
 * reader, and the instance monitor guards them. They are set together by connect and cleared
 * together by close. Echo, debug and timeout changes act only at the next connect, because that is
 * when they are read into the connector, logger and terminal request.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.proxy.Proxies;
import com.elrorio.inet.proxy.Proxy;
import com.elrorio.inet.proxy.ProxyDescriptor;
import com.elrorio.inet.proxy.ProxySocketConnector;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.NoneClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Time;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.TransportRoute;
import com.elrorio.util.ssl.ConnectionOptions;
import com.elrorio.util.ssl.TcpConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <b>Ssh</b> is an interactive SSH client: it logs in, opens a session channel with a pseudo terminal
 * and a shell, hands out the shell's output stream and reports every character the shell sends to its
 * {@link SshListener}s ({@link SshScript} and {@link SshSession} drive it through those events).
 */
public class Ssh {

    /** Pseudo terminal size and the ECHO terminal mode opcode (RFC 4254, 8). */
    private static final int COLUMNS = 80;
    private static final int ROWS = 24;
    private static final int ECHO_MODE = 53;
    // The terminal type was stored as a hidden string and stays blank.
    private static final String TERMINAL_TYPE = "";

    private final SshParameters parameters;
    private final SshConfiguration configuration;
    private final SshHostKeys hostKeys;
    /**
     * Copy-on-write, so the reader thread can iterate while callers add or remove listeners; each
     * iteration walks a snapshot.
     */
    private final List<SshListener> listeners;
    /**
     * Read by the reader thread for every byte and by logger() at connect, which sets the protocol
     * log level.
     */
    private boolean debug;
    private PrintStream debugStream;
    /**
     * Sent as the ECHO terminal mode value: 1 when true, 0 when false.
     */
    private boolean echo;
    /**
     * All four connection fields below are null while disconnected.
     */
    private SessionConnection sessionConnection;
    private SessionChannelConnection channel;
    private InputStream inputStream;
    private OutputStream outputStream;

    public Ssh(SshParameters parameters, SshConfiguration configuration) {
        // A failed license check throws before the arguments are checked, so no instance is built.
        checkLicense();
        ArgChecks.checkNotNull(parameters);
        this.parameters = parameters;
        ArgChecks.checkNotNull(configuration);
        this.configuration = configuration;
        // Kept across reconnects; each successful connect adds or replaces the entry for the
        // server's address.
        this.hostKeys = new SshHostKeys();
        this.listeners = new CopyOnWriteArrayList<SshListener>();
        // Nothing is printed to it until debug is turned on.
        this.debugStream = System.out;
        this.echo = true;
    }

    public Ssh(SshParameters parameters) {
        this(parameters, SshConfiguration.defaultClientConfiguration());
    }

    public SshParameters getParameters() {
        return parameters;
    }

    public SshHostKeys getHostKeys() {
        return hostKeys;
    }

    /** Sets the connection and reading timeout in milliseconds. */
    public void setTimeout(int timeout) {
        // One value feeds both limits; for example, 5000 gives a five-second connect limit in the
        // route and a five-second read limit in the socket options.
        parameters.setConnectionTimeout(timeout);
        parameters.setReadingTimeout(timeout);
    }

    public boolean getEcho() {
        return echo;
    }

    /** Whether the remote terminal echoes what is sent; takes effect at the next connect. */
    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void addSshListener(SshListener listener) {
        ArgChecks.checkNotNull(listener);
        // The list accepts duplicates, so a listener added twice receives every event twice.
        listeners.add(listener);
    }

    public void removeSshListener(SshListener listener) {
        // Removes only one occurrence; a listener that was never added is ignored.
        listeners.remove(listener);
    }

    public synchronized boolean isConnected() {
        // A channel that still exists but reports closed counts as disconnected, so connect will
        // try again.
        return channel != null && !channel.closed();
    }

    /** The stream to the remote shell; null when not connected. */
    public synchronized OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Connects and logs in to the server named by the parameters, opens a shell on a pseudo
     * terminal and starts reading its output.
     */
    public synchronized void connect() throws SshException {
        // Calling connect while already connected does nothing and fires no event.
        if (isConnected()) {
            return;
        }
        try {
            // The transport comes from rawConnector() and the login method from authentication(),
            // both read from the parameters as they are now.
            SessionConnector connector = new SessionConnector(rawConnector(), configuration.identificationString,
                    configuration.publicKeyAlgorithms, configuration.keyExchangeFactory, configuration.encryptionFactory,
                    configuration.macFactory, configuration.compressionFactory, parameters.getHostKeyVerifier(),
                    authentication(), configuration.initialWindowSize, configuration.maxPacketSize, logger());
            sessionConnection = connector.connect();
            // Stores the host key the server presented, keyed by the remote IP address.
            hostKeys.put(sessionConnection.remoteAddress().inetAddress(), sessionConnection.hostKey());
            channel = sessionConnection.openSessionChannel(true);
            // Requests an 80 by 24 character terminal with pixel sizes 0 and a single mode, ECHO,
            // whose value follows the echo flag.
            channel.pseudoTerminal(TERMINAL_TYPE, COLUMNS, ROWS, 0, 0,
                    Collections.singletonList(new TerminalMode(ECHO_MODE, echo ? 1 : 0)), true);
            // The shell is requested after the pseudo terminal, so it starts on that terminal.
            channel.shell(true);
            inputStream = new RawConnectionInputStream(channel);
            outputStream = new RawConnectionOutputStream(channel);
        } catch (Exception e) {
            // Any failure, checked or unchecked, closes whatever was opened and nulls all state;
            // no connected event fires, and the caller gets the wrapped exception.
            close();
            throw SshException.wrap(e);
        }
        // Fired outside the try, so a listener that throws is not taken as a failed connection; it
        // also fires before the reader starts, so connected always precedes any data event.
        fireEvent(new SshConnectedEvent(this, parameters.getHostname(), parameters.getPort()));
        // The reader receives this connection's stream so it can later tell whether the connection
        // it served has been replaced.
        startReader(inputStream);
    }

    /** Closes the shell channel and the connection; listeners hear of it once. */
    public void disconnect() {
        // The event fires outside the lock, so listeners can call back into synchronized methods;
        // if nothing was open, nothing is closed and no event fires.
        boolean wasConnected;
        synchronized (this) {
            wasConnected = channel != null;
            close();
        }
        if (wasConnected) {
            fireEvent(new SshDisconnectedEvent(this, parameters.getHostname(), parameters.getPort()));
        }
    }

    /**
     * Callers hold the monitor here: connect and disconnect's synchronized block. The channel
     * closes before the connection it runs on.
     */
    private void close() {
        if (channel != null) {
            channel.close();
        }
        if (sessionConnection != null) {
            sessionConnection.close();
        }
        channel = null;
        sessionConnection = null;
        inputStream = null;
        outputStream = null;
    }

    private void startReader(final InputStream in) {
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    int b;
                    // read returns -1 at end of stream. Each byte is cast to char without charset
                    // decoding, so a two-byte UTF-8 letter arrives as two separate events.
                    while ((b = in.read()) != -1) {
                        if (debug && debugStream != null) {
                            debugStream.print((char) b);
                        }
                        fireEvent(new SshDataReceivedEvent(Ssh.this, (char) b));
                    }
                } catch (IOException e) {
                    // An I/O error ends reading just as end of stream does; the stack trace is
                    // printed only in debug mode.
                    if (debug && debugStream != null) {
                        e.printStackTrace(debugStream);
                    }
                }
                synchronized (Ssh.this) {
                    // If disconnect or a new connect has replaced the stream, this reader belonged
                    // to an old connection and must not close the current one.
                    if (inputStream != in) {
                        return;
                    }
                }
                // When the stream ends on the current connection, this closes it and fires the
                // disconnected event once.
                disconnect();
            }
        };
        // Daemon, so a blocked reader does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Runs on the calling thread (the connect caller, the disconnect caller or the reader); each
     * event's accept picks the matching listener method.
     */
    private void fireEvent(SshEvent event) {
        for (SshListener listener : listeners) {
            event.accept(listener);
        }
    }

    private Logger logger() {
        // A fresh anonymous logger per connect, at FINEST when debug is on and OFF otherwise.
        Logger logger = Logger.getAnonymousLogger();
        logger.setLevel(debug ? Level.FINEST : Level.OFF);
        return logger;
    }

    private ConnectionFactory<RawConnection> rawConnector() {
        TransportRoute route = new TransportRoute(new TransportAddress(parameters.getHostname(), parameters.getPort()),
                parameters.getConnectionTimeout());
        ConnectionOptions options = new ConnectionOptions(true, null, null, parameters.getSocketTrafficClass(),
                parameters.getTcpNoDelay(), null, null, Time.millis(parameters.getReadingTimeout()));
        // A proxy is used only when both the proxy type and the proxy host are set; if either is
        // null, the connection goes straight over TCP.
        if (parameters.getProxyType() == null || parameters.getProxyHost() == null) {
            return new TcpConnector(route, options);
        }
        ProxyDescriptor descriptor = new ProxyDescriptor(parameters.getProxyHost(), parameters.getProxyPort(),
                parameters.getProxyUsername(), parameters.getProxyPassword());
        Proxy proxy = Proxies.proxyFor(parameters.getProxyType());
        return new ProxySocketConnector(descriptor, proxy, route, options);
    }

    /**
     * Chooses in this order: an explicit authentication object; a password, combined with public
     * key if a key pair is also set; a public key alone; otherwise the none method for the
     * username. For example, a password plus a key pair gives a component with the password method
     * first.
     */
    private ClientAuthentication authentication() {
        if (parameters.getClientAuthentication() != null) {
            return parameters.getClientAuthentication();
        }
        if (parameters.getPassword() != null) {
            ClientAuthentication password = PasswordClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getPassword());
            if (parameters.getKeyPair() == null) {
                return password;
            }
            return new ComponentClientAuthentication(password, PublicKeyClientAuthentication.defaultAuthentication(
                    parameters.getUsername(), parameters.getPublicKeyAlgorithm(), parameters.getKeyPair()));
        }
        if (parameters.getKeyPair() != null) {
            return PublicKeyClientAuthentication.defaultAuthentication(parameters.getUsername(),
                    parameters.getPublicKeyAlgorithm(), parameters.getKeyPair());
        }
        return NoneClientAuthentication.defaultAuthentication(parameters.getUsername());
    }

    /**
     * Throws a RuntimeException carrying the checker's log when the check fails.
     */
    private static void checkLicense() {
        LicenseChecker checker = new LicenseChecker();
        if (!checker.checkLicense()) {
            throw new RuntimeException(checker.getLog());
        }
    }
}
