package com.elrorio.inet.ftp2;

/**
 * Event carrying the name, path, size and modification time of an entry.
 */
public class ExecuteWorkflow extends BaseEvent {
  /**
   * The name of the entry
   */
  private String name;
  /**
   * Size of the entry
   */
  private long size;
  /**
   * Last modification time of the entry
   */
  private long lastModified;
  /**
   * The path of the entry
   */
  private String path;

  public ExecuteWorkflow(Object source, String name, String path, long numbersOfBytes, long mostRecentlyModified) {
    super(source);
    this.name = name;
    this.path = path;
    this.size = numbersOfBytes;
    this.lastModified = mostRecentlyModified;
  }

  /**
   * Returns the name of the entry
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the size of the entry
   */
  public long getSize() {
    return size;
  }

  /**
   * Returns the last modification time of the entry
   */
  public long getLastModified() {
    return lastModified;
  }

  /**
   * Returns the path of the entry
   */
  public String getPath() {
    return path;
  }

  //--------------------------------------------------------------------------

  /**
   * Passes this event to the given listener, if any
   */
  public void dispatch(Navigator listener) {
    if (listener != null)
      listener.upload(this);
  }

  //--------------------------------------------------------------------------

  /**
   * A string representation of the current event
   */
  public String toString() {
    return new StringBuffer(strings[1]).append(name).
            append(strings[3]).append(size).append(strings[0]).
            append(lastModified).append(strings[2]).append(path).toString();
  }

  private static final String[] strings = {
          xorDecode(toXorChars("")),
          xorDecode(toXorChars("")),
          xorDecode(toXorChars("")),
          xorDecode(toXorChars(""))
  };

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 't';
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
      result[i] ^= (0 == i % 5) ? '\20'
              : (1 == i % 5) ? ' '
              : (2 == i % 5) ? 'D'
              : (3 == i % 5) ? '\6'
              : 't';
    }
    return new String(result).intern();
  }

}
