/*
 * Immutable event that records a transfer's filename, remote and local paths and an integer mode.
 * toString passes these four values, in that order, to String.format with a fixed interned format
 * string.
 */
package com.elrorio.inet.ftp;

public class FtpErrorEvent extends FtpEvent {

  //~ Instance fields

  private final String filename;

  private final String path;

  private final String localPath;

  private final int mode;

  //~ Static fields/initializers

  private static final String format = "".intern();

  //~ Constructors

  public FtpErrorEvent(final Object source, final String filename, final String path, final String localPath,
                       final int mode) {
    super(source);
    this.filename = filename;
    this.path = path;
    this.localPath = localPath;
    this.mode = mode;
  }

  //~ Methods

  public String getFilename() {
    return filename;
  }

  public String getPath() {
    return path;
  }

  public String getLocalPath() {
    return localPath;
  }

  /**
   * The int mode is widened to long on return.
   */
  public long getMode() {
    return mode;
  }

  /**
   * Unlike the download and disconnect events, accept calls nothing on the listener, so this event
   * never reaches a listener through it.
   */
  @Override
  public void accept(final FtpListener listener) {
  }

  @Override
  public String toString() {
    return String.format(format, filename, path, localPath, mode);
  }
}
