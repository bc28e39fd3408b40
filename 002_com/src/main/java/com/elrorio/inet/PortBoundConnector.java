/*
 * Ties a connector's lifetime to a session. The factory methods build either an active connector
 * or a passive one. The active connector dials a remote address from the session connection's
 * local address, and the passive one listens on a port taken from an optional range. The
 * constructor binds the wrapper into the session. close undoes that binding, closes the connector
 * and returns any allocated port. handle calls close when a connection event arrives for the same
 * session.
 */
package com.elrorio.inet;

import com.elrorio.util.net.PortRange;
import com.elrorio.util.net.PortRange.AllocationException;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class PortBoundConnector implements Connector, Bindable {
  private final Session session;
  private final Connector connector;
  private final PortRange portRange;

  public static PortBoundConnector createActive(Session session, String address, int port, Integer readTimeout, Integer writeTimeout) throws IOException {
    // The host name is resolved here, so an unknown host fails with an IOException before any
    // connector is built.
    return createActiveForAddress(session, InetAddress.getByName(address), port, readTimeout, writeTimeout);
  }

  public static PortBoundConnector createActiveForAddress(Session session, InetAddress address, int port, Integer readTimeout, Integer writeTimeout) throws IOException {
    InetAddress localAddress = InetAddress.getByName(session.getConnection().getLocalAddress());
    Connector connector = new ActiveSocketConnector(address, port, localAddress, 0, 0L, readTimeout, writeTimeout);
    return new PortBoundConnector(session, connector, null);
  }

  public static PortBoundConnector createPassive(Session session, String localAddress, PortRange portRange, Integer readTimeout, Integer writeTimeout) throws IOException, PortRange.AllocationException {
    // Without a range the port is 0. With a range, the port comes from allocatePort, which may
    // throw AllocationException, and the range is kept so close can release the port.
    int localPort = (portRange != null) ? portRange.allocatePort() : 0;
    Connector connector = new PassiveSocketConnector(localAddress, localPort, readTimeout, writeTimeout);
    return new PortBoundConnector(session, connector, portRange);
  }

  private PortBoundConnector(Session session, Connector connector, PortRange portRange) {
    Assert.notNull(session);
    this.session = session;
    Assert.notNull(connector);
    this.connector = connector;
    this.portRange = portRange;
    session.bind(ownClass != null ?  ownClass : (ownClass = loadClass(strings)), this);
  }

  public boolean isPassive() {
    return connector instanceof PassiveSocketConnector;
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

  public void setTimeout(long msec) throws IOException {
    connector.setTimeout(msec);
  }

  public Connection openConnection() throws IOException {
    Connection connection = connector.openConnection();
    // Each new connection gets the connector's current timeout, so a value set through setTimeout
    // also applies to connections opened afterwards.
    connection.setTimeout(connector.getTimeout());
    return connection;
  }

  public void handle(ConnectionEvent event) {
    // Events from other sessions are ignored. The check compares references, not equality.
    if (session != event.getSession())
      return;
    close();
  }

  public void close() {
    // The port is read before the connector is closed. It is returned to the range only when a
    // range was given at creation.
    int port = connector.getPort();
    connector.close();
    if (portRange != null)
      portRange.releasePort(port);
    session.unbind(ownClass != null ?  ownClass : (ownClass = loadClass(strings)), this);
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 0x29;
    return ac;
  }

  // Reverses the per-position XOR applied to the string constants
  private static String decodeString(char ac[]) {
    for (int i = 0; i < ac.length; i++)
      ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? (i % 5) != 4 ? 92 : 41 : 69 : 34 : 120 : 39;

    return (new String(ac)).intern();
  }

  static Class ownClass;

  private static final String strings = decodeString(decodeChars(""));
}
