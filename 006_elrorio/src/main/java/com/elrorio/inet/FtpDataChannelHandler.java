/*
 * Sets up the data-connection side of a control session. Each data-channel command checks the
 * session's account, runs pending work, creates an active or passive ManagedConnector and stores
 * it under connectionOptionKey, then sends a numeric reply. A RequestEvent starts a session: it
 * opens an active connection back to the client, registers the shared codec array and binds nine
 * classes, looked up by name, to this handler. Connectors are stored only through storeConnector,
 * which applies the timeout and closes the connector being replaced. AuthException is answered
 * with 530; other failures are logged, answered with 421 and close the session.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Codec2;

import com.elrorio.util.net.PortRange;

import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpDataChannelHandler extends AbstractEventHandler implements ConnectionHandler2, PassiveModeCommand.Handler, TargetedEventHandler, CommandVisitor2, TargetedCommandHandler, ConnectionVisitor2, ClearVisitor, ServerRunner, ConnectorRequest.Handler, ValueEvent.Handler {
    // Constants
    protected static final String localOptionKey;
    /**
     * Session option under which the current connector is stored; storeConnector replaces it and
     * handle(ConnectorRequest) reads it.
     */
    protected static final String connectionOptionKey;
    /**
     * Because the array is static, every session this class serves is given the same codec
     * instances.
     */
    protected static final Codec2[] handlers = {
            new BinaryMessageSerializer(),
            new BinaryMessageCodec(),
            new AccessFilter(),
            new BinaryMessageCodec2(),
            new EmptyMessageSerializer(),
            new NoPayloadCodec(),
            new NamedCommandFormat(),
            new SecureStreamTypeFactory()
    };
    /**
     * Address advertised in passive replies; resolveHost falls back to the control connection's
     * local address when StringTools does not accept this value.
     */
    protected final String host;
    /**
     * Used only for passive connectors; minPort and maxPort go to both passive and active
     * creation.
     */
    protected final PortRange portRange;
    /**
     * Applied to every connector in storeConnector; the constructor checks it against zero.
     */
    protected final long timeout;
    protected final Integer minPort;
    protected final Integer maxPort;
    protected final Logger logger;

    public FtpDataChannelHandler(String host,
        PortRange portRange,
        long timeout,
        Integer minPort,
        Integer maxPort) {
        this.host = host;
        this.portRange = portRange;
        {
            // The check runs before the field is assigned, so a rejected timeout never reaches
            // this.timeout.
            Assert.greaterOrEqual(timeout, 0L, strings[2]);
            this.timeout = timeout;
        }
        this.minPort = minPort;
        this.maxPort = maxPort;
        logger = Logger.getLogger(strings[3]);
    }

    /**
     * Order matters: the active connector is stored first. If opening it fails, the session is
     * closed, but the codec and binding steps below still run.
     */
    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        openActiveConnection(session);
        runHandlers(session);
        bindSessionClasses(session);
    }

    public void handle(ConnectorRequest message) {
        EventContext session = message.getContext();

        try {
            // A connector stored by the other handlers is handed to the request; if none is
            // stored, the request is left unchanged.
            ManagedConnector conn = (ManagedConnector)session.getOption(connectionOptionKey);

            if(conn != null) {
                message.setConnector(conn);
            }
        } catch(Throwable th) {
            // Any failure here, including a ClassCastException from the stored option, is only
            // logged; no reply is sent.
            logger.log(Level.WARNING, strings[5], th);
        }
    }

    public void handle(PassiveModeCommand cmd) {
        Session session = cmd.getSession();

        try {
            // The account check comes first, so a session without an account gets 530 before any
            // connector is created or replaced.
            verifyContext(session);
            runPending(session);

            {
                // Listens on the control connection's local address, within portRange and the
                // min/max port bounds.
                ManagedConnector connector = ManagedConnector.createPassive(session,
                    session.getConnection().getLocalAddress(),
                    portRange,
                    minPort,
                    maxPort);
                storeConnector(session, connector);
            }

            // Unlike the other passive variants, this reply carries only 200 and no address.
            reportErrorCode(session, 200);
        } catch(AuthException ex) {
            reportErrorCode(session, 530);
        } catch(Throwable th) {
            reportFailure(session, th);
        } finally {
            // The finally block marks the command handled on every path, including failures that
            // closed the session.
            cmd.setHandled();
        }
    }

    public void onTargeted(TargetedEvent cmd) {
        Session session = cmd.getSession();

        try {
            verifyContext(session);
            runPending(session);

            {
                ExtendedHostPort target = cmd.getTarget();
                // Only protocol MessageType2.ONE gets an active connector; any other protocol gets
                // 522 with ONE appended to strings[0].
                if(target.getProtocol() == MessageType2.ONE) {
                    storeConnector(session,
                        ManagedConnector.createActive(session,
                            target.getAddress(),
                            target.getPort(),
                            minPort,
                            maxPort));
                    reportErrorCode(session, 200);
                } else {
                    reportError(session, 522, new StringBuffer().append(strings[0]).append(MessageType2.ONE).append("").toString());
                }
            }
        } catch(AuthException ex) {
            reportErrorCode(session, 530);
        } catch(Throwable th) {
            reportFailure(session, th);
        } finally {
            cmd.setHandled();
        }
    }

    public void visit(StringArgCommand cmd) {
        Session session = cmd.getSession();

        try {
            verifyContext(session);

            {
                // A null result from fromCode is accepted along with THREE and ONE, so that case
                // also opens a passive connector.
                MessageType2 type = MessageType2.fromCode(cmd.getArgument());
                if(type == null || type == MessageType2.THREE || type == MessageType2.ONE) {
                    runPending(session);

                    {
                        Connector conn = ManagedConnector.createPassive(session,
                            session.getConnection().getLocalAddress(),
                            portRange,
                            minPort,
                            maxPort);
                        storeConnector(session, conn);

                        {
                            String host = resolveHost(session);
                            // The advertised address is always tagged MessageType2.ONE, even when
                            // the request named THREE or nothing.
                            ExtendedHostPort pt =
                                new ExtendedHostPort(InetAddress.getByName(host).
                                    getAddress(), conn.getPort(), MessageType2.ONE);

                            reportError(session, 229, new StringBuffer().append(strings[7]).append(ExtendedHostPortCodec.encode(pt, false, false)).append("").toString());
                        }
                    }
                } else {
                    reportError(session, 522, new StringBuffer().append(strings[0]).append(MessageType2.ONE).append("").toString());
                }
            }
        } catch(AuthException ex) {
            reportErrorCode(session, 530);
        } catch(Throwable th) {
            reportFailure(session, th);
        } finally {
            cmd.setHandled();
        }
    }

    public void handle(TargetedCommand cmd) {
        Session session = cmd.getSession();

        try {
            verifyContext(session);
            runPending(session);

            {
                Payload ta = cmd.getTarget();
                // Only NamedConstant.KIND_1 targets get an active connector; any other kind gets
                // 521, naming KIND_1.
                if(ta.getProtocol() == NamedConstant.KIND_1) {
                    storeConnector(session,
                        ManagedConnector.createActive(session,
                            ta.getAddress(),
                            ta.getPort(),
                            minPort,
                            maxPort));
                    reportErrorCode(session, 200);
                } else {
                    reportError(session, 521, new StringBuffer().append(strings[4]).append(NamedConstant.KIND_1).append("").toString());
                }
            }
        } catch(AuthException ex) {
            reportErrorCode(session, 530);
        } catch(Throwable th) {
            reportFailure(session, th);
        } finally {
            cmd.setHandled();
        }
    }

    public void visit(ParameterlessMessage cmd) {
        Session session = cmd.getSession();

        try {
            verifyContext(session);
            runPending(session);

            {
                Connector conn = ManagedConnector.createPassive(session,
                    session.getConnection().getLocalAddress(),
                    portRange,
                    minPort,
                    maxPort);
                storeConnector(session, conn);

                {
                    String host = resolveHost(session);
                    // Built with KIND_1 and the new passive port, then encoded by MessageCodec5
                    // into the 228 reply.
                    Payload pt =
                        new Payload(InetAddress.getByName(host).
                            getAddress(), conn.getPort(), NamedConstant.KIND_1);

                    reportError(session, 228, new StringBuffer().append(strings[1]).append(MessageCodec5.encode(pt)).append("").toString());
                }
            }
        } catch(AuthException ex) {
            reportErrorCode(session, 530);
        } catch(Throwable th) {
            reportFailure(session, th);
        } finally {
            cmd.setHandled();
        }
    }

    public void visit(ClearMessage cmd) {
        Session session = cmd.getSession();

        try {
            verifyContext(session);
            runPending(session);

            {
                Connector conn = ManagedConnector.createPassive(session,
                    session.getConnection().getLocalAddress(),
                    portRange,
                    minPort,
                    maxPort);
                storeConnector(session, conn);

                {
                    String host = resolveHost(session);

                    {
                        // HostPort holds only the address bytes and port, and its HostPortCodec
                        // encoding forms the 227 reply text.
                        HostPort pt =
                            new HostPort(InetAddress.getByName(host).
                                getAddress(), conn.getPort());

                        reportError(session, 227, new StringBuffer().append("").append(HostPortCodec.encode(pt)).append("").toString());
                    }
                }
            }
        } catch(AuthException ex) {
            reportErrorCode(session, 530);
        } catch(Throwable th) {
            reportFailure(session, th);
        } finally {
            cmd.setHandled();
        }
    }

    public void handle(ValueEvent evt) {
        Session session = evt.getSession();

        try {
            verifyContext(session);
            runPending(session);

            {
                // The client-supplied address and port become the active target, bounded by
                // minPort and maxPort like the other active cases.
                HostPort pt = evt.getPayload();
                storeConnector(session, ManagedConnector.createActive(session,
                    pt.getAddress(),
                    pt.getPort(),
                    minPort,
                    maxPort));
                reportErrorCode(session, 200);
            }
        } catch(AuthException ex) {
            reportErrorCode(session, 530);
        } catch(Throwable th) {
            reportFailure(session, th);
        } finally {
            evt.setHandled();
        }
    }

    public void handle(MarkerEvent cmd) {
        Session session = cmd.getSession();
        try {
            verifyContext(session);
            runPending(session);

            {
                Connector conn = ManagedConnector.createPassive(session,
                    session.getConnection().getLocalAddress(),
                    portRange,
                    minPort,
                    maxPort);
                storeConnector(session, conn);

                // This variant replies 227 with just the port in decimal; for example, a connector
                // on port 50000 gives the text 50000.
                reportError(session, 227, Integer.toString(conn.getPort()));
            }
        } catch(AuthException ex) {
            reportErrorCode(session, 530);
        } catch(Throwable th) {
            reportFailure(session, th);
        } finally {
            cmd.setHandled();
        }
    }

    /**
     * Opens an active connection to the client's remote port minus one.
     *
     * @param evt
     */
    protected void openActiveConnection(Session evt) {
        try {
            ManagedConnector conn;

            // The target is the client's remote port minus one; for example, a control connection
            // from port 5001 makes the active connection go to 5000.
            conn = ManagedConnector.createActiveByHost(evt,
                evt.getConnection().getRemoteAddress(),
                evt.getConnection().getRemotePort() - 1,
                minPort,
                maxPort);
            storeConnector(evt, conn);
        } catch(Throwable th) {
            // A failure here is logged and closes the session without sending any reply.
            logger.log(Level.WARNING, strings[6], th);
            evt.close();
        }
    }

    protected void runHandlers(Session session) {
        // Registers the shared static codec instances with this session.
        addItems(session, handlers);
    }

    /**
     * Each class is loaded by name on first use and cached in its own static field. The cache
     * fields and string indices are not in matching order, so changing one binding means checking
     * both.
     */
    protected void bindSessionClasses(Session session) {
        session.bind(cachedClass1 == null ? (cachedClass1 = loadClass(strings[10])) :
            cachedClass1, this);
        session.bind(cachedClass2 == null ? (cachedClass2 = loadClass(strings[9])) :
            cachedClass2, this);
        session.bind(cachedClass3 == null ? (cachedClass3 = loadClass(strings[16])) :
            cachedClass3, this);
        session.bind(cachedClass4 == null ? (cachedClass4 = loadClass(strings[15])) :
            cachedClass4, this);
        session.bind(cachedClass5 == null ? (cachedClass5 = loadClass(strings[14])) :
            cachedClass5, this);
        session.bind(cachedClass6 == null ? (cachedClass6 = loadClass(strings[11])) :
            cachedClass6, this);
        session.bind(cachedClass7 == null ? (cachedClass7 = loadClass(strings[12])) :
            cachedClass7, this);
        session.bind(cachedClass8 == null ? (cachedClass8 = loadClass(strings[13])) :
            cachedClass8, this);
        session.bind(cachedClass9 == null ? (cachedClass9 = loadClass(strings[8])) :
            cachedClass9, this);
    }

    protected void verifyContext(Session session) throws AuthException {
        // The cast requires the session to be an EventContext. requireAccount is the only call
        // that can raise the AuthException the handlers answer with 530.
        requireAccount((EventContext) session);
    }

    protected String resolveHost(Session session) {
        // The configured host wins when StringTools accepts it; either result is later passed to
        // InetAddress.getByName by the passive handlers.
        return StringTools.isValidString(host) ? host : session.getConnection().getLocalAddress();
    }

    /**
     * Stores the connector in the session, closing the previously stored one.
     *
     * @param session
     * @param conn
     * @throws IOException
     */
    protected void storeConnector(Session session,
        Connector conn) throws IOException {
        // The timeout is set before the swap. If closing the old connector throws, the new one has
        // already been configured but is never stored.
        conn.setTimeout(timeout);

        {
            Connector old = (Connector)session.getOption(connectionOptionKey);
            if(old != null) {
                // Closing the previous connector keeps the session to a single stored data
                // connector, so a repeated request replaces it instead of leaking it.
                old.close();
            }
        }

        session.setOption(connectionOptionKey, conn);
    }

    /**
     * Logs first, then sends 421, then closes the session, so the reply is written before the
     * connection goes away.
     */
    private void reportFailure(Session session, Throwable th) {
        logger.log(Level.WARNING, strings[6], th);
        reportErrorCode(session, 421);
        session.close();
    }
    /**
     * Filled by the static initializer below; the indices used throughout this class must match
     * the assignments there.
     */
    private static final String[] strings = new String[17];
    /**
     * Lazily filled caches used only by bindSessionClasses. Access is not synchronized, so
     * concurrent first sessions may both call loadClass.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;

    static {
        // Runs once at class load, so the keys and messages are ready before any constructor or
        // handler uses them.
        localOptionKey = xorDecode(toXorChars(""));
        connectionOptionKey = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
    }



    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch(ClassNotFoundException e) {
                // ClassNotFoundException becomes an unchecked NoClassDefFoundError that keeps the
                // original as its cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch(Throwable th) {
            throw rethrow(th);
        }
    }

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String xorKey) {
        char[] ca = xorKey.toCharArray();
        // A one-character input gets an extra XOR before xorDecode runs.
        if(ca.length == 1) {
            ca[0] = (char)(107 ^ ca[0]);
        }
        return ca;
    }

    private static String xorDecode(char[] ca) {
        // Each character is XORed with a key picked by its index modulo 5; for example, index 9
        // uses the default key.
        for(int ctr = 0, len = ca.length; ctr < len; ctr++) {
            int key;
            switch(ctr % 5) {
                case 0 :
                    key = 101;
                    break;
                case 1 :
                    key = 52;
                    break;
                case 2 :
                    key = 33;
                    break;
                case 3 :
                    key = 23;
                    break;
                default :
                    key = 107;
                    break;
            }
            ca[ctr] = (char)(key ^ ca[ctr]);
        }
        return (new String(ca)).intern();
    }

    /**
     * T is inferred at the call site, so any Throwable is thrown without being declared; the
     * return type only lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
