package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

/**
 * Listens on the loopback interface only and forwards each accepted client to
 * remoteHost:remotePort through its own SSH session.
 */
public class SshTunneler implements SshTunnelerConnection.SshServiceEndListener {

  private int port;
  private SshParameters parameters;
  private String hostname;
  private int remotePort;
  private boolean running = false;
  private Vector connections = new Vector();
  private ServerSocket serverSocket = null;

  public SshTunneler(int localPort, SshParameters parameters, String remoteHost, int remotePort) {
    this.port = localPort;
    this.parameters = parameters;
    this.hostname = remoteHost;
    this.remotePort = remotePort;
  }

  /**
   * Blocks the calling thread until stop() closes the server socket and clears the running flag.
   */
  public void start() throws Exception {
    running = true;
    acceptConnections();
  }

  private void acceptConnections() throws Exception {
    // A backlog of 0 lets ServerSocket pick its default queue length.
    serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());

    // Just accept any incoming connections synchronously, but start each service thread in separate threads.
    while (running) {
      try {
        Socket socket = serverSocket.accept();
        SshTunnelerConnection sshTunnelerConnection = new SshTunnelerConnection(socket, parameters, hostname, remotePort);
        sshTunnelerConnection.addServiceEndedListener(this);
        connections.add(sshTunnelerConnection);
        sshTunnelerConnection.start();
      } catch (SocketException se) {
        System.out.println(se.getMessage());

      }
    }
  }

  public void stop() throws Exception {
    running = false;
    // A connection that ends during this loop may remove itself from the list, which can shift the
    // indices. The first disconnect failure stops the loop; the server socket is closed before it is rethrown.
    for (int i = 0; connections.size() > i; i++) {
      SshTunnelerConnection sshTunnelerConnection = (SshTunnelerConnection) connections.get(i);
      try {
        sshTunnelerConnection.disconnect();
      } catch (Exception e) {
        serverSocket.close();
        throw e;
      }
    }
    serverSocket.close();
  }

  @Override
  public void serviceEnded(SshTunnelerConnection.SshTunnelerEvent l) {
    SshTunnelerConnection source = l.getSource();
    connections.remove(source);
  }

}
