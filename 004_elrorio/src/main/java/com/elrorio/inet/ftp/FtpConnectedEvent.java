package com.elrorio.inet.ftp;

/**
 * An event fired when a connection to a remote FTP server has been established.
 *
 */
public class FtpConnectedEvent extends FtpEvent {

  private String hostname;

  /**
   * Creates a new instance.
   *
   * @param source   the component in which the event occurs.
   * @param hostname the remote FTP server.
   */
  public FtpConnectedEvent(Object source, String hostname) {
    super(source);
    this.hostname = hostname;
  }

  /**
   * Returns the remote host name to which the connection was established.
   *
   * @return the remote host name to which the connection was established.
   */
  public String getHostname() {
    return hostname;
  }

  public void accept(FtpListener listener) {
    if ( listener != null ) {
      listener.connected(this);
    }
  }

  /**
   * Returns a string description of this event.
   *
   * @return a string description of this event.
   */
  public String toString() {
    return strings + hostname;
  }

// --- String Deobfuscation -----------------------------------------------


  
  private static final String strings = 
    "".intern();
  
  
// --- String Deobfuscation -----------------------------------------------

}
