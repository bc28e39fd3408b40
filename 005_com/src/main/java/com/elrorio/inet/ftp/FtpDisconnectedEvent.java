/*
 * Event carrying the hostname of a closed FTP connection; accept hands it to a listener's
 * disconnected callback, and toString puts a fixed interned prefix before the hostname.
 */
package com.elrorio.inet.ftp;

public class FtpDisconnectedEvent extends FtpEvent {

  //~ Instance fields

  private String hostname;

  //~ Static fields/initializers

  private static final String prefix = "".intern();

  //~ Constructors

  public FtpDisconnectedEvent(final Object source, final String hostname) {
    super(source);

    this.hostname = hostname;
  }

  //~ Methods

  public String getHostname() {
    return hostname;
  }

  @Override
  public void accept(final FtpListener listener) {
    // A null listener is skipped, so the event goes nowhere.
    if (listener == null) {
      return;
    }

    listener.disconnected(this);
  }

  @Override
  public String toString() {
    return prefix + hostname;
  }
}
