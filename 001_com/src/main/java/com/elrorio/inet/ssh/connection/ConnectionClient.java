/*
 * Client side of the SSH connection layer, built on Connection. The constructor creates a
 * PortHandler and a Dispatcher, registers the handler for PORT_CHANNEL_TYPE and then calls
 * start(). Its methods open session channels, direct TCP channels and remote forwarded ports. Port
 * requests go through the one shared PortHandler, which keeps the registered RemotePort objects.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.net.InetAddress;

public class ConnectionClient extends Connection {

  // XOR key applied to the masked string constants
  private static final int[] MASK = {43, 4, 24, 111, 82};

  private static final String PORT_CHANNEL_TYPE = unmask("");
  private static final String INVALID_PORT_MESSAGE = unmask("");

  protected final PortHandler handler;

  public ConnectionClient(final Transport transport, final ConnectionConfiguration configuration) {
    super(transport, configuration);
    handler = new PortHandler();
    // The handler is created and registered before start() is called, so it already exists when
    // the connection starts running.
    dispatcher = new Dispatcher(this);
    addChannelHandler(PORT_CHANNEL_TYPE, handler);
    start();
  }

  public SessionClient openSession(final int maxPacketSize, final int timeout) throws IOException, ConnectionException {
    return SessionClient.create(maxPacketSize, timeout, this);
  }

  public RemotePort openRemotePort(final InetAddress address, final int port) throws IOException, ConnectionException {
    ArgChecks.checkNotNull(address);
    // Negative port numbers are rejected while 0 is accepted; in RemotePort, 0 is ANY_PORT, which
    // takes whatever number the server assigns.
    ArgChecks.checkMin(port, 0L, INVALID_PORT_MESSAGE + port);
    // PortHandler matches on the port number alone: it returns an already registered RemotePort
    // for this number, or may create and register a new one.
    return handler.getPortFor(address, port, this);
  }

  public Channel openRemoteConnection(final int maxPacketSize, final int timeout, final ConnectionParameters remoteParameters, final ConnectionParameters bindParameters) throws IOException, ConnectionException {
    ArgChecks.checkNotNull(remoteParameters);
    return TcpChannel.createDirect(maxPacketSize, timeout, remoteParameters, bindParameters, this);
  }

  public Channel openRemoteConnection(final int maxPacketSize, final int timeout, final ConnectionParameters remoteParameters) throws IOException, ConnectionException {
    // The bind side defaults to this host's address with port 0; getLocalHost can throw
    // UnknownHostException, which is an IOException.
    final String localAddress = InetAddress.getLocalHost().getHostAddress();
    return openRemoteConnection(maxPacketSize, timeout, remoteParameters, new ConnectionParameters(localAddress, 0));
  }

  public ProtocolVersion getServerVersion() {
    return transport.getServerVersion();
  }

  /**
   * XORs each char with MASK[i % 5], cycling through the five key values, and interns the result;
   * an empty input yields an empty string.
   */
  private static String unmask(final String masked) {
    final char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ MASK[i % 5]);
    }
    return new String(chars).intern();
  }
}
