package com.elrorio.util;

import java.io.File;

/**
 * Describes a file entry.
 */
public final class FileInfo
{

  /**
   * Entry represents a directory (container of other files).
   */
  public static final char DIRECTORY = 'd';

  /**
   * Entry represents a regular file.
   */
  public static final char REGULAR = '-';

  private static final int DIRECTORY_LINKS = 3;
  private static final int FILE_LINKS = 1;

  private String name;
  private char type;
  private int inode;
  private long length;
  private String user;
  private String group;
  private long modificationTime;
  private boolean readable;
  private boolean writable;
  private boolean canUpdatePermissions;
  private static final String lengthMessagePrefix = decodeString(decodeChars(""));

  /**
   * Creates a file info with no information about its properties.
   */
  public FileInfo()
  {
  }

  /**
   * Creates a file info.
   *
   * @param file the file to create the info from
   */
  public FileInfo(final File file)
  {
    setName(file.getName());
    setType(file.isDirectory() ? DIRECTORY : REGULAR);
    setInode(file.isDirectory() ? DIRECTORY_LINKS : FILE_LINKS);
    setLength(file.length());
    setUser("");
    setGroup("");
    setModificationTime(file.lastModified());
    setReadable(file.canRead());
    setWritable(file.canWrite());
    setCanUpdatePermissions(true);
  }

  /**
   * Retrieves the name of this entry.
   *
   * @return a <code>String</code> value holding the name of this entry
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the name of this entry.
   *
   * @param name the name of this entry
   */
  public void setName(final String name)
  {
    Assert.notNull(name);
    this.name = name;
  }

  /**
   * Retrieves the type of this entry.
   *
   * @return a <code>char</code> object holding the type of this file.
   */
  public char getType()
  {
    return type;
  }

  /**
   * Sets the type of this entry.
   *
   * @param type the type of this entry
   */
  public void setType(final char type)
  {
    this.type = type;
  }

  /**
   * Retrieves the inode associated with this entry.
   *
   * @return an <code>int</code> value holding the inode of this entry.
   */
  public int getInode()
  {
    return inode;
  }

  /**
   * Sets the inode of this entry.
   *
   * @param inode the inode of this entry
   */
  public void setInode(final int inode)
  {
    this.inode = inode;
  }

  /**
   * Retrieves the length in bytes of this entry.
   *
   * @return an <code>long</code> value holding the length of this entry
   */
  public long getLength()
  {
    return length;
  }

  /**
   * Sets the length in bytes of this entry.
   *
   * @param length the length in bytes of this entry
   */
  public void setLength(final long length)
  {
    Assert.greaterOrEqual(length, 0L, lengthMessagePrefix + length);
    this.length = length;
  }

  /**
   * Retrieves the user associated with this entry.
   *
   * @return a <code>String</code> value with the user
   */
  public String getUser()
  {
    return user;
  }

  /**
   * Sets the user name associated with this entry.
   *
   * @param user a <code>String</code> value holding the user name
   */
  public void setUser(final String user)
  {
    Assert.notNull(user);
    this.user = user;
  }

  /**
   * Retrieves the group associated with this entry.
   *
   * @return the group associated to this entry
   */
  public String getGroup()
  {
    return group;
  }

  /**
   * Sets the group name associated with this entry.
   *
   * @param group the group name of this entry
   */
  public void setGroup(final String group)
  {
    Assert.notNull(group);
    this.group = group;
  }

  /**
   * Retrieves the last modification time of this entry.
   *
   * @return the last modification time of this entry in timestamp format
   */
  public long getModificationTime()
  {
    return modificationTime;
  }

  /**
   * Sets the last modification time of this entry.
   *
   * @param modificationTime the last modification time of this entry in timestamp format
   */
  public void setModificationTime(final long modificationTime)
  {
    this.modificationTime = modificationTime;
  }

  /**
   * Returns <code>true</code> if the entry represented by this file can be read from.
   *
   * @return whether the file can be read from
   */
  public boolean isReadable()
  {
    return readable;
  }

  /**
   * Sets the readable privilege.
   *
   * @param readable whether this entry is readable from
   */
  public void setReadable(final boolean readable)
  {
    this.readable = readable;
  }

  /**
   * Returns <code>true</code> if this entry can be written into.
   *
   * @return whether this entry can be written into
   */
  public boolean isWritable()
  {
    return writable;
  }

  /**
   * Set whether this entry can be written into.
   *
   * @param writable <code>true</code> if this file can be written into
   */
  public void setWritable(final boolean writable)
  {
    this.writable = writable;
  }

  /**
   * Returns <code>true</code> if the permissions of this entry can be updated.
   *
   * @return whether the permissions of this entry can be updated
   */
  public boolean canUpdatePermissions()
  {
    return canUpdatePermissions;
  }

  /**
   * Set whether the permissions of this entry can be updated.
   *
   * @param canUpdate <code>true</code> if the permissions of this entry can be updated
   */
  public void setCanUpdatePermissions(final boolean canUpdate)
  {
    this.canUpdatePermissions = canUpdate;
  }

  /**
   * Return the Unix permissions of this File.
   *
   * @return the unix permissions of this file
   */
  public UnixFilePermissions getPermissions()
  {
    int mode = getType() == DIRECTORY ? 040000 : 0100000;
    return new UnixFilePermissions(mode, readable, writable, false, readable, writable, false, readable, writable, false);
  }

  /** @inheritDoc */
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if ((obj == null) || !getClass().equals(obj.getClass()))
    {
      return false;
    }

    final FileInfo that = (FileInfo)obj;
    return name.equals(that.name);
  }

  /** @inheritDoc */
  @Override
  public int hashCode()
  {
    return name.hashCode();
  }

  private static char[] decodeChars(final String s)
  {
    final char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 41;
    }
    return chars;
  }

  private static String decodeString(final char[] chars)
  {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++)
    {
      int mask;
      char c = chars[i];
      switch (i % 5)
      {
        case 0:
          mask = 19;
          break;
        case 1:
          mask = 113;
          break;
        case 2:
          mask = 121;
          break;
        case 3:
          mask = 84;
          break;
        default:
          mask = 41;
          break;
      }
      chars[i] = (char)(c ^ mask);
    }

    return new String(chars) .intern();
  }

}
