/*
 * Routes incoming channel-open messages to the RemotePort registered for the requested port
 * number. It also keeps the synchronized list of those ports. handle reads the port from the
 * message data, looks it up with findPort and delegates to that port. Any failure becomes an
 * open-failure reply with ADMINISTRATIVELY_PROHIBITED. getPortFor reuses or creates ports, and
 * removePort drops them.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PortHandler implements ChannelRequestHandler {

  // XOR key applied to the masked string constants
  private static final int[] MASK = {48, 94, 70, 107, 87};

  private final List ports = Collections.synchronizedList(new ArrayList());
  
  public Message handle(final SshMsgChannelOpen msg, Connection connection) {
    try {
        return findPort(readRequestedPort(msg)).handle(msg);
    } catch (Exception e) {
        // Catching Exception means both an unknown port and unreadable message data produce this
        // refusal, addressed to the sender's channel with two empty strings.
        return new SshMsgChannelOpenFailure(msg.getSenderChannel(), OpenFailures.ADMINISTRATIVELY_PROHIBITED, "", "");
    }
  }

  private int readRequestedPort(final SshMsgChannelOpen msg) throws IOException {
    // The data begins with an SSH string, which is read and discarded, followed by the port as a
    // uint32; that order is what puts the stream at the port value.
    final ByteArrayInputStream in = new ByteArrayInputStream(msg.getData());
    SshString.readStringFrom(in);
    return SshUint32.readIntFrom(in);
  }

  private RemotePort findPort(final int port) throws ConnectionException {
    // Iterating a synchronizedList requires holding its lock, otherwise a concurrent add or remove
    // could cause a ConcurrentModificationException.
    synchronized (ports) {
        final Iterator iterator = ports.iterator();
        while (iterator.hasNext()) {
            final RemotePort entry = (RemotePort)iterator.next();
            if (port == entry.getPort()) {
                return entry;
            }
        }
    }
    // Reached when no entry matches, including when the list is empty; getPortFor catches this as
    // meaning "not registered".
    throw new ConnectionException(NO_SUCH_PORT_MESSAGE + port);
  }

  public static final String CHANNEL_TYPE;

  private static final String NO_SUCH_PORT_MESSAGE;

                     /**
                      * Only the port number is compared, not the address. When
                      * Connection.controlFlag is false and nothing is found, a new RemotePort is
                      * built, which sends its open request and may throw, and then registered.
                      * When the flag is true and nothing is found, null is returned.
                      */
                     public RemotePort getPortFor(final InetAddress address, final int port, final Connection connection) throws IOException, ConnectionException {
                     
                      RemotePort remotePort;
                      try {
                          remotePort = findPort(port);
                      } catch (final ConnectionException e) {
                          // no port registered for this number yet
                          remotePort = null;
                      }
                      
                     if (Connection.controlFlag == false) {
                         if (remotePort == null) {
                    	        remotePort = new RemotePort(address, port, connection);
                    	        addPort(remotePort);    
                        }
                     
                    }  
                    
                   return remotePort;
                  }
  private void addPort(final RemotePort port) {
    ArgChecks.checkNotNull(port);
    ports.add(port);
  }


  public void removePort(final RemotePort port) {
    ArgChecks.checkNotNull(port);
    // RemotePort defines no equals, so removal is by identity and only the exact registered
    // instance is dropped.
    ports.remove(port);
  }

  /**
   * Same XOR scheme as the other classes, using this class's own five-value key.
   */
  private static String unmask(final String masked) {
    final char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ MASK[i % 5]);
    }
    return new String(chars).intern();
  }

  static {
    NO_SUCH_PORT_MESSAGE = unmask("");
    CHANNEL_TYPE = unmask("");
  }

}
