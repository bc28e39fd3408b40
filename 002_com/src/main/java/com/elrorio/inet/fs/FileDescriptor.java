package com.elrorio.inet.fs;

import com.elrorio.util.Assert;

/**
 * Describes a file or directory entry.
 */
public class FileDescriptor {

  /**
   * Location of the entry.
   */
  protected final Location location;

  /**
   * Kind of entry this is.
   */
  protected final EntryKind kind;

  /**
   * Access mode.
   */
  protected final AccessMode mode;

  /**
   * Name of file/directory.
   */
  protected final String name;

  //--------------------------------------------------------------------------

  /**
   * Creates new instance of file descriptor with the given arguments.
   *
   * @param location location of the entry
   * @param kind     kind of entry
   * @param mode     access mode
   * @param name     file/directory name
   */
  public FileDescriptor(Location location, EntryKind kind, AccessMode mode, String name) {
    Assert.notNull(location);
    Assert.notNull(kind);
    Assert.notNull(mode);
    Assert.notNull(name);
    this.location = location;
    this.kind = kind;
    this.mode = mode;
    this.name = name;
  }

  //--------------------------------------------------------------------------

  /**
   * @return non-{@code null} location
   */
  public Location getLocation() {
    return location;
  }

  /**
   * @return non-{@code null} kind of entry
   */
  public EntryKind getKind() {
    return kind;
  }

  /**
   * @return non-{@code null} mode of access
   */
  public AccessMode getMode() {
    return mode;
  }

  /**
   * @return non-{@code null} name of entry
   */
  public String getName() {
    return name;
  }

  public static boolean enabled;

}
