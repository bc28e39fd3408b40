/*
 * Wraps an active or passive socket connector and ties its lifetime to a session. Active factories
 * connect outward from the session connection's local address, and the passive factory can take
 * its port from a PortRange. The constructor binds the instance to the session under a class key;
 * close closes the connector, returns the port to the range and unbinds the instance. handle calls
 * close when a binding event arrives for the same session, and the other connector methods are
 * forwarded, with openConnection also applying the timeout.
 */
package com.elrorio.inet;


import com.elrorio.util.net.PortRange;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class ManagedConnector implements Connector, ConnectionListener {

    private final Session session;
    private final Connector connector;
    private final PortRange portRange;

    /**
     * Resolves the host name first, so an unknown host throws UnknownHostException, which is an
     * IOException, before any connector is built.
     */
    public static ManagedConnector createActiveByHost(
            Session session, String remoteHost, int remotePort,
            Integer responseTimeout, Integer connectionMode
    ) throws IOException {
        return createActive(session, InetAddress.getByName(remoteHost), remotePort, responseTimeout, connectionMode);
    }

    public static ManagedConnector createActive(
            Session session, InetAddress remoteAddress, int remotePort,
            Integer responseTimeout, Integer connectionMode
    ) throws IOException {
        // The local side uses the address of the session's current connection, followed by the
        // arguments 0 and 0L; no PortRange is kept, so close returns no port.
        return new ManagedConnector(
                session,
                new ActiveSocketConnector(
                        remoteAddress, remotePort,
                        InetAddress.getByName(session.getConnection().getLocalAddress()), 0, 0L, responseTimeout, connectionMode
                ),
                null
        );
    }

    /**
     * InetAddress.getByAddress accepts 4-byte or 16-byte arrays and throws UnknownHostException
     * for any other length.
     */
    public static ManagedConnector createActive(
            Session session, byte[] remoteAddress, int remotePort,
            Integer responseTimeout, Integer connectionMode
    ) throws IOException {
        return createActive(session, InetAddress.getByAddress(remoteAddress), remotePort, responseTimeout, connectionMode);
    }

    public static ManagedConnector createPassive(
            Session session, String localBindAddress, PortRange portRange,
            Integer responseTimeout, Integer connectionMode
    ) throws IOException, PortRange.AllocationException {
        // Without a range the port is 0 and nothing is allocated. With a range, allocatePort may
        // throw AllocationException before any connector exists.
        int localPort = (portRange != null) ? portRange.allocatePort() : 0;
        return new ManagedConnector(session, new PassiveSocketConnector(localBindAddress, localPort, responseTimeout, connectionMode), portRange);
    }

    private ManagedConnector(Session session, Connector connector, PortRange portRange) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(connector);
        this.connector = connector;
        this.portRange = portRange;
        // Binding happens only after both null checks pass, so a rejected argument leaves nothing
        // bound to the session.
        this.session.bind((cachedClass == null) ? (cachedClass = classForName(bindingKey)) : cachedClass, this);
    }

    public boolean isPassive() {
        return (connector instanceof PassiveSocketConnector);
    }

    public String getAddress() {
        return connector.getAddress();
    }

    public int getPort() {
        return connector.getPort();
    }

    public long getTimeout() throws IOException {
        return connector.getTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        connector.setTimeout(timeout);
    }

    public Connection openConnection() throws IOException {
        Connection connection = connector.openConnection();
        // Each new connection gets the connector's timeout at the moment it opens, so setTimeout
        // affects only connections opened after that call.
        connection.setTimeout(connector.getTimeout());
        return connection;
    }

    /**
     * Sessions are compared by identity; events for any other session are ignored.
     */
    public void handle(BindingEvent event) {
        if (session != event.getSession()) {
            return;
        }
        close();
    }

    public void close() {
        // The port is read before the connector closes and is the value released to the range.
        // After that the session binding is removed under the same cached class key used in the
        // constructor.
        int allocatedPort = connector.getPort();
        connector.close();
        if (portRange != null) {
            portRange.releasePort(allocatedPort);
        }
        session.unbind((cachedClass == null) ? (cachedClass = classForName(bindingKey)) : cachedClass, this);
    }

    static Class cachedClass;
    // Resolves a class by name; callers cache the result in the field above.
    static Class classForName(String n) {
        try {
            return Class.forName(n);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 94;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 119 : (i % 5 == 1) ? 97 : (i % 5 == 2) ? 26 : (i % 5 == 3) ? 91 : 94));
        return new String(a).intern();
    }

    private static final String bindingKey = xorDecode(toXorChars(""));

}
