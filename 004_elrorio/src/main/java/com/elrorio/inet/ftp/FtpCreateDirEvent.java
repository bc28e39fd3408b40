package com.elrorio.inet.ftp;

/**
 * An event fired when creating a new directory.
 *
 */
public class FtpCreateDirEvent extends FtpEvent {

  private String directory;
  private String path;

  /**
   * Creates a new instance.
   *
   * @param source    the component in which the event occurs.
   * @param directory the directory being created.
   * @param path      the path within which the directory is being created.
   */
  public FtpCreateDirEvent(Object source, String directory, String path) {
    super(source);
    this.directory = directory;
    this.path = path;
  }

  public void accept(FtpListener listener) {
    if ( listener != null ) {
      listener.createDir(this);
    }
  }

  /**
   * Returns the directory being created.
   *
   * @return the directory being created.
   */
  public String getDirectory() {
    return directory;
  }

  /**
   * Returns the path within which the directory will be created.
   *
   * @return the path within which the directory will be created.
   */
  public String getPath() {
    return path;
  }

  /**
   * Returns a string description of this event.
   *
   * @return a string description of this event.
   */
  public String toString() {
    return strings[1] + directory + strings[0] + path;
  }

// --- String Deobfuscation -----------------------------------------------


  
  private static final String[] strings = {
    "".intern(),
    "".intern() };
  
  
// --- String Deobfuscation -----------------------------------------------

}
