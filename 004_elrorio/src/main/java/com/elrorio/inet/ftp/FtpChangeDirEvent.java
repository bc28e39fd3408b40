package com.elrorio.inet.ftp;

/**
 * An event fired when changing the current working directory.
 *
 */
public class FtpChangeDirEvent extends FtpEvent {

  private String directory;

  /**
   * Creates a new instance.
   *
   * @param source    the component in which the event occurs.
   * @param directory the directory being changed into.
   */
  public FtpChangeDirEvent(Object source, String directory) {
    super(source);
    this.directory = directory;
  }

  public void accept(FtpListener listener) {
    if ( listener != null ) {
      listener.changeDir(this);
    }
  }

  /**
   * Returns the directory being changed into.
   *
   * @return the directory being changed into.
   */
  public String getDirectory() {
    return directory;
  }

  /**
   * Returns a string description of this event.
   *
   * @return a string description of this event.
   */
  public String toString() {
    return strings + directory;
  }
  
// --- String Deobfuscation -----------------------------------------------


  
  private static final String strings = 
    "".intern();
  
  
// --- String Deobfuscation -----------------------------------------------

}
