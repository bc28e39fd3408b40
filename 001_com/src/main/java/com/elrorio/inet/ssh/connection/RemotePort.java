/*
 * Represents one remote forwarded port on a connection. The constructor sends a global request
 * with the address and port and checks the port number in the reply. accept blocks until a channel
 * is pending or the port is closed, and handle wakes those waiters. close marks the port closed
 * and sends a second global request built from the same data. PortHandler matches incoming opens
 * against getPort, so the number settled in the constructor is the lookup key.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemotePort {

  // XOR key applied to the masked string constants
  private static final int[] MASK = {125, 85, 23, 91, 65};

  public static final String ANY_HOST;

  public static final int ANY_PORT = 0;

  private final InetAddress address;
  /**
   * Not final because verifyAssignedPort may replace ANY_PORT (0) with the number from the
   * server's reply.
   */
  private int port = ANY_PORT;
  private final Connection connection;

  /**
   * accept removes from index 0, so channels come out in the order they were added.
   */
  private final List pendingChannels = Collections.synchronizedList(new ArrayList());

  public static final String OPEN_REQUEST;
  public static final String CLOSE_REQUEST;

  private static final String PORT_CLOSED_MESSAGE;
  private static final String PORT_MISMATCH_MESSAGE;
  private static final String ADDRESS_ENCODING;
  

  /**
   * Volatile because close is not synchronized, so isClosed on another thread still sees the
   * change.
   */
  private volatile boolean closed = false;

  public RemotePort(final InetAddress address, final int port, final Connection connection) throws IOException, ConnectionException {
    ArgChecks.checkNotNull(address);
    ArgChecks.checkNotNull(connection);
    this.address = address;
    this.port = port;
    this.connection = connection;
    // A reply is requested because its data carries the port number that verifyAssignedPort
    // checks; a mismatch makes the constructor throw.
    final SshMsgRequestSuccess response = this.connection.globalRequest(OPEN_REQUEST, true, buildOpenRequestData());
    verifyAssignedPort(response);
  }

  private byte[] buildOpenRequestData() throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Request data is the textual host address as an SSH string, followed by the port as a uint32.
    SshString.writeByteArrayTo(address.getHostAddress().getBytes(ADDRESS_ENCODING), out);
    SshUint32.writeIntTo(port, out);
    return out.toByteArray();
  }

  private void verifyAssignedPort(final SshMsgRequestSuccess response) throws IOException, ConnectionException {
    // Only the first uint32 of the reply is read. Example: a request for 0 with a reply of 40000
    // sets port to 40000 and passes; a request for 2222 with a reply of 3000 throws
    // PORT_MISMATCH_MESSAGE.
    final int assignedPort = SshUint32.readIntFrom(new ByteArrayInputStream(response.getData()));
    if ((Connection.controlFlag == false) && (port == ANY_PORT)) {
      port = assignedPort;
    }
    if (port != assignedPort) {
      throw new ConnectionException(PORT_MISMATCH_MESSAGE + port);
    }
  }

  public InetAddress getAddress() {
    return address;
  }

  public int getPort() {
    return port;
  }

  public synchronized Channel accept() throws IOException {	 
    // wait() releases this monitor so that handle's notifyAll can run. Interrupts are swallowed,
    // so the loop ends only when its condition changes.
    while ((Connection.controlFlag == false) && pendingChannels.isEmpty() && !((Connection.controlFlag == true) || isClosed())) {
      try {
        wait();
      } catch (final InterruptedException e) {
    	  // keep waiting
      }
    }
    // With controlFlag false, a closed port throws even if channels are still pending.
    if (Connection.controlFlag == false) {
       if (isClosed()) {
         throw new IOException(PORT_CLOSED_MESSAGE);
    }
  }
    return (Channel)pendingChannels.remove(0);
  }

  public synchronized Message handle(final SshMsgChannelOpen msg) {
    // Wakes every thread waiting in accept so each one rechecks its loop condition.
    notifyAll();
    return null;
  }

  public void close() {
	  // With controlFlag false, a repeated close returns here, so the close request is sent only
	  // once.
	  if (Connection.controlFlag == false) {
	          if (isClosed()) {
	            return;
	    }
		  closed = true;		  
  }
    
    try {
    	// Reuses the open-request data, so the request names the same address and the port as
    	// settled by the constructor; no reply is requested, and any failure is ignored.
    	connection.globalRequest(CLOSE_REQUEST, false, buildOpenRequestData());
    } catch (final Exception e) {
    	// the port is treated as closed either way
    } 
  }


  public boolean isClosed() {
    return closed;
  }

  /**
   * Same XOR scheme as the other classes, with this class's own five-value key.
   */
  private static String unmask(final String masked) {
    final char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ MASK[i % 5]);
    }
    return new String(chars).intern();
  }

  static {
    ANY_HOST = unmask("");
    OPEN_REQUEST = unmask("");
    CLOSE_REQUEST = unmask("");
    PORT_CLOSED_MESSAGE = unmask("");
    PORT_MISMATCH_MESSAGE = unmask("");
    ADDRESS_ENCODING = unmask("");
  }
}
