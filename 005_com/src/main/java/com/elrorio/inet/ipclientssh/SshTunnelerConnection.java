/*
 * Bridges one accepted client socket to a destination reached through its own IpClientSsh. run
 * calls startService, which connects, takes both sides' streams and starts one pump thread per
 * direction. When a pump stops, it disconnects the SSH client and reports its side to the
 * synchronized closeIfDone. closeIfDone finishes the disconnect and notifies listeners once both
 * sides have reported.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One forwarded client. It opens its own SSH session and copies bytes both ways on two threads,
 * and it tells listeners once both directions have ended, or when connecting fails.
 */
public class SshTunnelerConnection extends Thread {

  private IpClientSsh ipClient;
  private InputStream clientInput;
  private InputStream sshInput;
  private OutputStream clientOutput;
  private OutputStream sshOutput;
  private Socket clientSocket;
  /**
   * Cleared by disconnect or by a failed start; each pump checks it after every read.
   */
  private boolean active = true;
  private boolean clientEof = false;
  private boolean sshEof = false;
  private List serviceEndedListeners = new ArrayList();

  public SshTunnelerConnection(Socket clientSocket, SshParameters parameters, String host, int port) {
    this.clientSocket = clientSocket;
    // The host and port are the destination reached through the SSH server named in parameters;
    // the SSH connection itself is made later, in startService.
    ipClient = new IpClientSsh(parameters, host, port);
  }

  /**
   * The active check makes repeat calls return at once. Closing clientInput and sshInput ends the
   * reads that keep the pump threads blocked. The final ipClient.disconnect has no effect after
   * the first one, because IpClientSsh disconnects only while its channel is open.
   */
  public void disconnect() throws Exception {
    try {
      if (!active) {
        return;
      }
      active = false;
      clientInput.close();
      sshOutput.close();
      ipClient.disconnect();
      sshInput.close();
      clientOutput.close();
    } catch (Exception e) {
      throw e;
    }
    ipClient.disconnect();
  }

  @Override
  public void run() {
    try {
      // The thread ends as soon as both pump threads are started. A failure is printed, the client
      // socket closed and the listeners told that the service ended.
      startService();
    } catch (Exception e) {
      e.printStackTrace();
      active = false;
      try {
        clientSocket.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      fireServiceEnded();
    }
  }

  public void startService() throws Exception {
    // Connecting comes first because the SSH streams exist only once the channel is open; an
    // exception here propagates to run.
    ipClient.connect();
    clientOutput = clientSocket.getOutputStream();
    clientInput = clientSocket.getInputStream();
    sshOutput = ipClient.getOutputStream();
    sshInput = ipClient.getInputStream();
    // Each thread prints its own failure; the pumps' finally blocks do the cleanup.
    Thread t1 = new Thread() {
      @Override
      public void run() {
        try {
          pumpSshToClient();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    Thread t2 = new Thread() {
      @Override
      public void run() {
        try {
          pumpClientToSsh();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    t1.start();
    t2.start();
  }

  private void pumpClientToSsh() throws Exception {
    byte[] buff = new byte[4096];
    int b;
    try {
      // Each read takes up to 4096 bytes, and exactly the b bytes read are written and flushed at
      // once.
      while ((b = clientInput.read(buff)) != -1) {
        try {
          // A chunk read after disconnecting began is dropped instead of written.
          if (!active) {
            break;
          }
          sshOutput.write(buff, 0, b);
          sshOutput.flush();
        } catch (Exception e) {
          throw e;
        }
      }
    } catch (Exception e) {
      throw e;
    } finally {
      // End of stream or a failure on either side disconnects SSH right away. This also cuts the
      // other direction, which then sees its own end of stream or a read error.
      ipClient.disconnect();
      closeIfDone(false, true);
    }
  }

  private void pumpSshToClient() throws Exception {
    byte[] buff = new byte[4096];
    int b;
    try {
      while ((b = sshInput.read(buff)) != -1) {
        try {
          if (!active) {
            break;
          }
          clientOutput.write(buff, 0, b);
        } catch (Exception e) {
          throw e;
        }
      }
    } catch (Exception e) {
      throw e;
    } finally {
      ipClient.disconnect();
      closeIfDone(true, false);
    }
  }

  /**
   * Each pump calls this once, so only the second call finds both flags set and disconnects and
   * fires. For example, if the client closes first, clientEof becomes true while sshEof is still
   * false, and nothing else happens. When the SSH read then ends, sshEof becomes true, and that
   * call disconnects and notifies.
   */
  private synchronized void closeIfDone(boolean sshEnded, boolean clientEnded) throws Exception {
    try {
      if (sshEnded) {
        sshEof = true;
      }
      if (clientEnded) {
        clientEof = true;
      }
    } catch (Exception e) {
      throw e;
    }
    try {
      if (sshEof && clientEof) {
        disconnect();
        fireServiceEnded();
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Runs on the pump thread that finished last, or on this connection's own thread when starting
   * failed; each listener gets a new SshTunnelerEvent.
   */
  public void fireServiceEnded() {
    if (serviceEndedListeners != null)
      for (Iterator iterator = serviceEndedListeners.iterator(); iterator.hasNext(); ) {
        SshServiceEndListener listener = (SshServiceEndListener) iterator.next();
        listener.serviceEnded(new SshTunnelerEvent(this));
      }

  }

  public void addServiceEndedListener(SshServiceEndListener l) {
    if (serviceEndedListeners != null)
      serviceEndedListeners.add(l);

  }

  public void removeServiceEndedListener(SshServiceEndListener l) {

    if (serviceEndedListeners != null)
      serviceEndedListeners.remove(l);

  }


  class SshTunnelerEvent {
    private SshTunnelerConnection source;

    SshTunnelerEvent(SshTunnelerConnection source) {
      this.source = source;
    }

    public SshTunnelerConnection getSource() {
      return source;
    }
  }

  interface SshServiceEndListener {
    void serviceEnded(SshTunnelerEvent e);
  }
}
