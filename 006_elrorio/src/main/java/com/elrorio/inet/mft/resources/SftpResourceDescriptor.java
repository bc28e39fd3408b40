/*
 * Mutable holder for one SFTP connection's settings: name, host, port, credentials, timeout, key,
 * log directory and time to live. The full constructor routes every value through the setters, so
 * name and host checks, the 1 to 65535 port range and the non-negative timeout apply on
 * construction as well as on later changes. The copy constructor and copy() rebuild through that
 * same path. Equality and hash codes use only name, username, password and key, so two descriptors
 * differing only in host or port compare equal.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class SftpResourceDescriptor implements RemoteResourceDescriptor {

  private String name;
  private String host;
  private int port;
  private String username;
  private String password;
  private boolean usingCredentials;
  private long timeout;
  private String key;
  private String logDirectory;
  private Long timeToLive;
  /**
   * Process-wide flag shared by every descriptor and read or written by ResourceService and
   * SftpResourceFactory.
   */
  public static boolean enabled;

  public SftpResourceDescriptor(String name, String host, int port, String username, String password, boolean usingCredentials, long timeout, String key, String logDirectory,
                                Long timeToLive) {
    setName(name);
    setHost(host);
    setPort(port);
    setUsername(username);
    setPassword(password);
    setUsingCredentials(usingCredentials);
    setTimeout(timeout);
    setKey(key);
    setLogDirectory(logDirectory);
    setTimeToLive(timeToLive);
  }

  /**
   * Rebuilds through the full constructor, so the copy goes through the same setter checks; the
   * string fields are shared references.
   */
  public SftpResourceDescriptor(SftpResourceDescriptor descriptor) {
    this(descriptor.getName(), descriptor.getHost(), descriptor.getPort(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getUsingCredentials(), descriptor.getTimeout(),
      descriptor.getKey(), descriptor.getLogDirectory(), descriptor.getTimeToLive());
  }

  /**
   * Skips all setters, leaving strings null and numbers zero until they are set.
   */
  public SftpResourceDescriptor() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // The name is checked by Assert.isValidString before it is stored.
    com.elrorio.util.Assert.isValidString(name);
    this.name = name;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    com.elrorio.util.Assert.isValidString(host);
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    // Accepts the whole TCP port range: 1 and 65535 pass, 0 and 65536 fail.
    com.elrorio.util.Assert.inRangeInclusive(port, 1L, 65535L, strings[1]);
    this.port = port;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public boolean getUsingCredentials() {
    return usingCredentials;
  }

  public void setUsingCredentials(boolean usingCredentials) {
    this.usingCredentials = usingCredentials;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public long getTimeout() {
    return timeout;
  }

  public void setTimeout(long timeout) {
    // Zero is allowed, so the lower bound is inclusive.
    com.elrorio.util.Assert.greaterOrEqual(timeout, 0L, strings[0]);
    this.timeout = timeout;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getLogDirectory() {
    return logDirectory;
  }

  public void setLogDirectory(String logDirectory) {
    this.logDirectory = logDirectory;
  }

  public Long getTimeToLive() {
    return timeToLive;
  }

  public void setTimeToLive(Long timeToLive) {
    this.timeToLive = timeToLive;
  }

  /**
   * Returns a new descriptor built by the copy constructor.
   */
  public RemoteResourceDescriptor copy() {
    return new SftpResourceDescriptor(this);
  }

  /**
   * Null for a descriptor made with the no-arg constructor whose name was never set.
   */
  public String toString() {
    return name;
  }

  /**
   * Requires the exact same class, so a subclass instance never equals a plain descriptor.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SftpResourceDescriptor descriptor = (SftpResourceDescriptor) o;

    // Name and username are dereferenced directly, so both must be set on this descriptor;
    // password and key may be null on either side.
    if (!name.equals(descriptor.name)) {
      return false;
    }
    if (!username.equals(descriptor.username)) {
      return false;
    }
    if (password != null ? !password.equals(descriptor.password) : descriptor.password != null) {
      return false;
    }
    if (key != null ? !key.equals(descriptor.key) : descriptor.key != null) {
      return false;
    }

    return true;
  }

  /**
   * Uses the same four fields as equals, with null password or key adding 0, so equal descriptors
   * hash alike.
   */
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + username.hashCode();
    result = 31 * result + (password != null ? password.hashCode() : 0);
    result = 31 * result + (key != null ? key.hashCode() : 0);
    return result;
  }

  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
  };

  /**
   * Only a one-character input has its character XORed with 0x54 before decoding.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x54;
    return chars;
  }

  // Decodes the stored strings with a repeating five-value XOR key
  private static String decode(char[] decodeStringChars) {
    // Works in place on the given array and cycles the key by i % 5; intern returns the canonical
    // instance.
    char[] chars = decodeStringChars;
    for (int i = 0, k = chars.length; i < k; i++) {
      char c = chars[i];
      int xorValue;
      switch (i % 5) {
        case 0:
          xorValue = 48;
          break;
        case 1:
          xorValue = 40;
          break;
        case 2:
          xorValue = 78;
          break;
        case 3:
          xorValue = 50;
          break;
        default:
          xorValue = 84;
          break;
      }
      chars[i] = (char) (c ^ xorValue);
    }
    return new String(chars).intern();
  }


}
