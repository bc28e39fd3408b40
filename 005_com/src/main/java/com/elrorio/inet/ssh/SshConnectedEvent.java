/*
 * An event that carries the host and port of a new SSH connection and hands itself to a listener's
 * connected method by double dispatch. Its toString joins both values with labels taken from a
 * two-entry string table that a static block fills when the class loads.
 */
package com.elrorio.inet.ssh;

public class SshConnectedEvent extends SshEvent {

  private String host;
  private int port;

  public SshConnectedEvent(Ssh ssh, String host, int port) {
    super(ssh);

    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  /**
   * Double dispatch, so the sender calls accept without needing to know the event type.
   */
  @Override
  public void accept(SshListener listener) {
    listener.connected(this);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    String[] values = strings;
    // Entry 1 comes before the host and entry 0 sits between the host and the port.
    return builder.append(values[1]).append(this.host).append(values[0]).append(this.port).toString();
  }
  
  private static final String[] strings;
  // Decodes the class's string table.
  static
  {
    // Two entries, one for each label in toString.
    String[] decoded = new String[2];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Length of the first part; the next part's length is the char that follows it.
    char partLength = '\b';
    int pos = -1;
    outer:
    while (true)
    {
      pos++;
      char[] chars = data.substring(pos, Math.min(pos + partLength, data.length())).toCharArray();
      int charCount = chars.length;
      // The key is fixed at 110 for every part; only the mask changes, with the char's position
      // modulo 7.
      int key = 110;
      int index = 0;
      while (true)
      {
        if (charCount <= index)
        {
          String value = new String(chars).intern();
          decoded[count++] = value;
          // Moves past the part just decoded; when data remains, that char becomes the next length
          // and the loop-head pos++ steps over it.
          if ((pos += partLength) < dataLength) {
            partLength = data.charAt(pos);
            break;
          }
          strings = decoded;
          break outer;
        }
        int mask;
        switch (index % 7) {
          case 0:
            mask = 28;
            break;
          case 1:
            mask = 61;
            break;
          case 2:
            mask = 76;
            break;
          case 3:
            mask = 83;
            break;
          case 4:
            mask = 36;
            break;
          case 5:
            mask = 120;
            break;
          default:
            mask = 48;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
    }
  }
}
