/*
 * Immutable event for one download: remote filename and path, local path, size and time, all set
 * at construction. accept passes it to a listener's download callback and skips null listeners.
 * toString joins the fields with four labels that a static initializer builds once when the class
 * loads.
 */
package com.elrorio.inet.ftp;

public class FtpDownloadEvent extends FtpEvent {

  //~ Instance fields

  private final String filename;

  private final String path;

  private final String localPath;
  private final long time;
  private final long size;

  //~ Static fields/initializers

  private static final String[] labels;

  //~ Constructors

  public FtpDownloadEvent(final Object source, final String filename, final String path, final String localPath,
                          final long size, final long time) {
    super(source);
    this.filename = filename;
    this.path = path;
    this.localPath = localPath;
    this.size = size;
    this.time = time;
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

  public long getSize() {
    return size;
  }

  public long getTime() {
    return time;
  }

  @Override
  public void accept(final FtpListener listener) {
    if (listener == null) {
      return;
    }

    listener.download(this);
  }

  @Override
  public String toString() {
    // The labels are used out of index order: label 2 comes before the filename, 1 before the
    // size, 0 before the time and 3 before the path.
    return labels[2] + filename + labels[1] + size + labels[0] + time + labels[3] + path;
  }

  static {
    // Fills the four label slots in one loop. Each pass transforms the current string, and the
    // state switch stores it and moves on. States -1, 0 and 1 fill indexes 0, 1 and 2, and state 2
    // leaves the loop.
    final String[] strings = new String[4];
    String[] strings1 = strings;
    int i = 0;
    String s = "";
    int state = -1;
    label27:
    while (true) {
      char[] chars = s.toCharArray();
      int k = chars.length;
      for (int l = 0; k > l; l++) {
        char c = chars[l];
        char c1;
        // Each character is XORed with a key character picked by its position modulo 5. For
        // example, position 7 gives 7 % 5 = 2 and so uses '\001'.
        switch (l % 5) {
          case 0:
            c1 = 'G';
            break;
          case 1:
            c1 = ':';
            break;
          case 2:
            c1 = '\001';
            break;
          case 3:
            c1 = '{';
            break;
          default:
            c1 = '4';
        }

        chars[l] = (char) (c ^ c1);
      }

      s = new String(chars).intern();
      switch (state) {
        default:
          strings1[i] = s;
          strings1 = strings;
          i = 1;
          s = "";
          state = 0;
          break;
          
        case 0:
          strings1[i] = s;
          strings1 = strings;
          i = 2;
          s = "";
          state = 1;
          break;
          
        case 1:
          strings1[i] = s;
          strings1 = strings;
          i = 3;
          s = "";
          state = 2;
          break;
          
        case 2:
          break label27;
      }
    }

    // The string from the last pass, in state 2, is stored here as index 3 because the loop breaks
    // before the switch can store it.
    strings1[i] = s;
    labels = strings;
  }
}
