/*
 * Sets up the data channel for each session in reaction to port-style and passive-style commands,
 * keeping one Connector per session under a single session option. handle opens a default active
 * connector back to the client, adds the codec listeners and binds this object to nine classes
 * loaded by name, so the session delivers command events to the handler methods below. Each
 * command handler checks the account, calls disconnect, builds an active connector to a
 * client-given address or a passive one on the local address, stores it and replies with a numeric
 * status. A FileAccessException replies 530; any other failure logs, replies 421 and closes the
 * session.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.mft.management.client.gui.ServiceStartRequest;
import com.elrorio.inet.vfs.FileAccessException;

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

public class DataConnectionHandler extends AbstractEventHandler implements ConnectionHandler2, SessionEvent.Handler, CommandVisitor2 {

    /**
     * Session option key under which storeConnector keeps the current Connector and
     * bindExistingConnector reads it back; like every static string here, it is built by xorDecode
     * when the class initializes.
     */
    protected static final String CONNECTOR_OPTION = xorDecode(
            toKeyChars(""));
    protected static final String SECONDARY_OPTION = xorDecode(
            toKeyChars(""));

    /**
     * Codec listeners that runHandlers attaches to every session; the one static array is shared
     * by all instances and sessions.
     */
    protected static final Codec2[] HANDLERS = {
        new DataRequestEventHandler(),
        new PortEventHandler(),
        new EpsvEventHandler(),
        new ExtendedPortEventHandler(),
        new LongPassiveEventHandler(),
        new PassiveEventHandler(),
        new LongPortEventHandler(),
        new AutoPassiveEventHandler()
    };

    /**
     * Configured address for passive replies; resolveHost uses it only when StringTools says it is
     * a valid string, and otherwise falls back to the connection's local address.
     */
    protected final String host;
    protected final PortRange portRange;
    /**
     * Applied to every connector in storeConnector; the constructor rejects negative values.
     */
    protected final long timeout;
    /**
     * Port bounds passed to every createActive and createPassive call; they are boxed, so they may
     * be null.
     */
    protected final Integer lowerPort;
    protected final Integer upperPort;
    protected final Logger logger;

    /**
     * Assert.greaterOrEqual takes its text from messages[16]; that array is filled by the static
     * block before any constructor can run.
     */
    public DataConnectionHandler(String host, PortRange portRange, long timeout, Integer lowerPort, Integer upperPort) {
        this.host = host;
        this.portRange = portRange;
        Assert.greaterOrEqual(timeout, 0L, messages[16]);
        this.timeout = timeout;
        this.lowerPort = lowerPort;
        this.upperPort = upperPort;
        this.logger = Logger.getLogger(messages[15]);
    }

    @Override
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        openRemoteConnector(session);
        runHandlers(session);
        bindClasses(session);
    }

    @Override
    public void bindExistingConnector(ConnectorEvent event) {
        EventContext context = event.getContext();
        try {
            PortBoundConnector option = (PortBoundConnector) context.getOption(CONNECTOR_OPTION);
            if (option != null) {
                event.setConnector(option);
            }
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[12], e);
        }
    }

    @Override
    public void onSessionEvent(SessionEvent event) {
        Session session = event.getSession();
        try {
            checkAuthorized(session);
            disconnect(session);
            Connector connector = PortBoundConnector.createPassive(session,
                    session.getConnection().getLocalAddress(),
                    portRange,
                    lowerPort,
                    upperPort);
            storeConnector(session, connector);

            sendMessage(session, 200);
        } catch (FileAccessException e) {
            // An account failure from checkAuthorized replies 530 and leaves the session open,
            // unlike other errors.
            sendMessage(session, 530);
        } catch (Throwable e) {
            failSession(session, e);
        } finally {
            // The event is marked handled on every path, even after failSession has closed the
            // session.
            event.setHandled();
        }
    }

    @Override
    public void handlePort(ExpressionEvent event) {
        Session session = event.getSession();
        try {
            checkAuthorized(session);
            disconnect(session);

            Command address = event.getAddress();
            if (address.getFamily() == ServiceStartRequest.ONE) {
                Connector connector = PortBoundConnector.createActive(session,
                        address.getHost(),
                        address.getPort(),
                        lowerPort,
                        upperPort);
                storeConnector(session, connector);
                sendMessage(session, 200);
            } else {
                sendEvent(session, 522, new StringBuffer()
                        .append(messages[10]).append(ServiceStartRequest.ONE).append("").toString());
            }
        } catch (FileAccessException e) {
            sendMessage(session, 530);
        } catch (Throwable e) {
            failSession(session, e);
        } finally {
            event.setHandled();
        }
    }

    @Override
    public void handleEpsv(TextEvent2 event) {
        Session session = event.getSession();
        try {
            checkAuthorized(session);

            // A null family, THREE or ONE is accepted; any other family gets 522. Unlike
            // handlePort, disconnect runs only on the accepted branch, so a rejected request keeps
            // the current connector.
            ServiceStartRequest fam = ServiceStartRequest.fromValue(event.getText());
            if (fam == null
                    || fam == ServiceStartRequest.THREE
                    || fam == ServiceStartRequest.ONE) {
                disconnect(session);

                Connector connector = PortBoundConnector.createPassive(session,
                        session.getConnection().getLocalAddress(),
                        portRange,
                        lowerPort,
                        upperPort);
                storeConnector(session, connector);

                String address = resolveHost(session);
                // The reply always carries family ONE, whatever family was requested. The host
                // from resolveHost goes through InetAddress.getByName on each request, and the
                // port is the one the new passive connector bound.
                Command epsvAddress = new Command(InetAddress.getByName(address).getAddress(),
                        connector.getPort(),
                        ServiceStartRequest.ONE);
                sendEvent(session, 229, new StringBuffer()
                        .append(messages[9]).append(AddressCodec.format(epsvAddress, false, false)).append("").toString());
            } else {
                sendEvent(session, 522, new StringBuffer()
                        .append(messages[10]).append(ServiceStartRequest.ONE).append("").toString());
            }
        } catch (FileAccessException e) {
            sendMessage(session, 530);
        } catch (Throwable e) {
            failSession(session, e);
        } finally {
            event.setHandled();
        }
    }

    @Override
    public void handleExtendedPort(ExtendedPortEvent event) {
        Session session = event.getSession();
        try {
            checkAuthorized(session);
            disconnect(session);

            ExtendedAddress extendedAddress = event.getAddress();
            // Only ENTRY_A is accepted; any other family replies 521 naming the supported one.
            if (extendedAddress.getFamily() == StringConstant.ENTRY_A) {
                Connector connector = PortBoundConnector.createActive(session,
                        extendedAddress.getHost(),
                        extendedAddress.getPort(),
                        lowerPort,
                        upperPort);
                storeConnector(session, connector);
                sendMessage(session, 200);
            } else {
                sendEvent(session, 521, new StringBuffer()
                        .append(messages[13]).append(StringConstant.ENTRY_A).append("").toString());
            }
        } catch (FileAccessException e) {
            sendMessage(session, 530);
        } catch (Throwable e) {
            failSession(session, e);
        } finally {
            event.setHandled();
        }
    }

    @Override
    public void handleLongPassive(ConnectionEvent2 event) {
        Session session = event.getSession();
        try {
            checkAuthorized(session);
            disconnect(session);

            Connector connector = PortBoundConnector.createPassive(session,
                    session.getConnection().getLocalAddress(),
                    portRange,
                    lowerPort,
                    upperPort);
            storeConnector(session, connector);

            String address = resolveHost(session);
            ExtendedAddress extendedAddress = new ExtendedAddress(InetAddress.getByName(address).getAddress(),
                    connector.getPort(),
                    StringConstant.ENTRY_A);
            sendEvent(session, 228, new StringBuffer()
                    .append(messages[14]).append(MessageStringCodec.encode(extendedAddress)).append("").toString());
        } catch (FileAccessException e) {
            sendMessage(session, 530);
        } catch (Throwable e) {
            failSession(session, e);
        } finally {
            event.setHandled();
        }
    }

    @Override
    public void handlePassive(ParameterlessCommandA event) {
        Session session = event.getSession();
        try {
            checkAuthorized(session);
            disconnect(session);

            Connector connector = PortBoundConnector.createPassive(session,
                    session.getConnection().getLocalAddress(),
                    portRange,
                    lowerPort,
                    upperPort);
            storeConnector(session, connector);
            String address = resolveHost(session);
            HostPort hostPort = new HostPort(InetAddress.getByName(address).getAddress(),
                    connector.getPort());

            sendEvent(session, 227, new StringBuffer()
                    .append("").append(HostPortCodec.format(hostPort)).append("").toString());
        } catch (FileAccessException e) {
            sendMessage(session, 530);
        } catch (Throwable e) {
            failSession(session, e);
        } finally {
            event.setHandled();
        }
    }

    @Override
    public void handleLongPort(ObjectCommand event) {
        Session session = event.getSession();
        try {
            checkAuthorized(session);
            disconnect(session);

            HostPort hostPort = event.getHostPort();
            Connector connector = PortBoundConnector.createActive(session,
                    hostPort.getHost(),
                    hostPort.getPort(),
                    lowerPort,
                    upperPort);
            storeConnector(session, connector);
            sendMessage(session, 200);
        } catch (FileAccessException e) {
            sendMessage(session, 530);
        } catch (Throwable e) {
            failSession(session, e);
        } finally {
            event.setHandled();
        }
    }

    @Override
    public void visit(NoArgCommand event) {
        Session session = event.getSession();
        try {
            checkAuthorized(session);
            disconnect(session);

            Connector connector = PortBoundConnector.createPassive(session,
                    session.getConnection().getLocalAddress(),
                    portRange,
                    lowerPort,
                    upperPort);
            storeConnector(session, connector);
            sendEvent(session, 227, Integer.toString(connector.getPort()));
        } catch (FileAccessException e) {
            sendMessage(session, 530);
        } catch (Throwable e) {
            failSession(session, e);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Targets the client's remote address at its remote port minus one; for example, a client at
     * port 1025 gets a data target of 1024. Any failure is logged and the session is closed.
     */
    protected void openRemoteConnector(Session session) {
        try {
            Connector active = PortBoundConnector.createActiveForAddress(session,
                    session.getConnection().getRemoteAddress(),
                    session.getConnection().getRemotePort() - 1,
                    lowerPort,
                    upperPort);
            storeConnector(session, active);
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[11], e);
            session.close();
        }
    }

    protected void runHandlers(Session session) {
        addListeners(session, HANDLERS);
    }

    /**
     * Each class is loaded on first use and cached in its static field, because the ?: both loads
     * and assigns. A failed lookup throws NoClassDefFoundError out of handle.
     */
    protected void bindClasses(Session session) {
        session.bind(boundClass1 == null ? (boundClass1 = loadClass(messages[3])) : boundClass1, this);
        session.bind(boundClass2 == null ? (boundClass2 = loadClass(messages[6])) : boundClass2, this);
        session.bind(boundClass3 == null ? (boundClass3 = loadClass(messages[4])) : boundClass3, this);
        session.bind(boundClass4 == null ? (boundClass4 = loadClass(messages[7])) : boundClass4, this);
        session.bind(boundClass5 == null ? (boundClass5 = loadClass(messages[8])) : boundClass5, this);
        session.bind(boundClass6 == null ? (boundClass6 = loadClass(messages[5])) : boundClass6, this);
        session.bind(boundClass7 == null ? (boundClass7 = loadClass(messages[2])) : boundClass7, this);
        session.bind(boundClass8 == null ? (boundClass8 = loadClass(messages[1])) : boundClass8, this);
        session.bind(boundClass9 == null ? (boundClass9 = loadClass(messages[0])) : boundClass9, this);
    }

    /**
     * Relies only on getAccount throwing FileAccessException; its return value is discarded.
     */
    protected void checkAuthorized(Session session) throws FileAccessException {
        getAccount(session);
    }

    protected String resolveHost(Session session) {
        return StringTools.isValidString(host) ? host : session.getConnection().getLocalAddress();
    }

    /**
     * The timeout is set before the connector is stored. Any older connector is closed before it
     * is replaced. If that close throws, the new connector is not stored, and the caller's catch
     * sends the session through failSession.
     */
    protected void storeConnector(Session session, Connector connector) throws IOException {
        connector.setTimeout(timeout);

        Connector option = (Connector) session.getOption(CONNECTOR_OPTION);
        if (option != null) {
            option.close();
        }

        session.setOption(CONNECTOR_OPTION, connector);
    }

    /**
     * 421 is sent before closing, so the client learns why the control connection ends.
     */
    private void failSession(Session session, Throwable e) {
        logger.log(Level.WARNING, messages[11], e);

        sendMessage(session, 421);
        session.close();
    }

    /**
     * Seventeen entries, filled once at class initialization. Indexes 0–8 name the classes bound
     * in bindClasses, 9, 10, 13 and 14 prefix replies, 11 and 12 are log texts, 15 names the
     * logger and 16 is the timeout assertion text.
     */
    private static final String[] messages;
    static {
        // 16 + 1 makes index 16 the last valid slot.
        String[] mm = new String[16 + 1];
        mm[0] = xorDecode(toKeyChars(""));
        mm[1] = xorDecode(toKeyChars(""));
        mm[2] = xorDecode(toKeyChars(""));
        mm[3] = xorDecode(toKeyChars(""));
        mm[4] = xorDecode(toKeyChars(""));
        mm[5] = xorDecode(toKeyChars(""));
        mm[6] = xorDecode(toKeyChars(""));
        mm[7] = xorDecode(toKeyChars(""));
        mm[8] = xorDecode(toKeyChars(""));
        mm[9] = xorDecode(toKeyChars(""));
        mm[10] = xorDecode(toKeyChars(""));
        mm[11] = xorDecode(toKeyChars(""));
        mm[12] = xorDecode(toKeyChars(""));
        mm[13] = xorDecode(toKeyChars(""));
        mm[14] = xorDecode(toKeyChars(""));
        mm[15] = xorDecode(toKeyChars(""));
        mm[16] = xorDecode(toKeyChars(""));
        messages = mm;
    }

    /**
     * Cached Class objects, null until bindClasses first loads them.
     */
    static Class boundClass1;
    static Class boundClass2;
    static Class boundClass3;
    static Class boundClass4;
    static Class boundClass5;
    static Class boundClass6;
    static Class boundClass7;
    static Class boundClass8;
    static Class boundClass9;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the cause kept, so
     * lookups can sit inside expressions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is changed: it is XORed with 0x60 here, so xorDecode leaves that
     * character XORed with both 0x60 and 0x4C. Longer inputs pass through unchanged.
     */
    private static char[] toKeyChars(String name) {
        char[] chars = name.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }

        return chars;
    }

    // XOR with a repeating five-value key
    private static String xorDecode(char[] chars) {
        // Works in place on the given array; the callers pass a fresh array from toCharArray.
        char[] decoded = chars;

        for (int i = 0, length = decoded.length; i < length; i++) {
            char symbol = decoded[i];
            int mask;
            // The mask is picked by position modulo 5; for example, index 7 gives 7 % 5 = 2 and so
            // mask 0x18.
            switch (i % 5) {
                case 0:
                    mask = 0x4C;
                    break;
                case 1:
                    mask = 0x15;
                    break;
                case 2:
                    mask = 0x18;
                    break;
                case 3:
                    mask = 0x63;
                    break;
                default:
                    mask = 0x60;
                    break;
            }

            decoded[i] = (char) (symbol ^ mask);
        }

        // The result is interned, so equal decoded strings share one instance.
        return new String(decoded).intern();
    }

}
