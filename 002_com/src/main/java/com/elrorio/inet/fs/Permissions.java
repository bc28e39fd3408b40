package com.elrorio.inet.fs;

import com.elrorio.util.Assert;

public class Permissions {

  private static final int MASK = 0x07;

  private final FileType type;

  private final PermissionTriad owner;

  private final PermissionTriad group;

  private final PermissionTriad others;

  /**
   * Creates a new persmissions object.
   *
   * @param type   a regular file or directory
   * @param owner  permissions for the file/directory owner
   * @param group  permissions for the file/directory group
   * @param others permissions for all other users
   */
  public Permissions(FileType type, PermissionTriad owner, PermissionTriad group,
                     PermissionTriad others) {
    Assert.notNull(type);
    Assert.notNull(owner);
    Assert.notNull(group);
    Assert.notNull(others);

    this.type = type;
    this.owner = owner;
    this.group = group;
    this.others = others;
  }


  //--------------------------------------------------------------------------

  /**
   * Creates a new permissions object.
   *
   * @param mode UNIX mode
   */
  public Permissions(int mode) {
    this.type = FileType.fromMode(mode);
    this.owner = new PermissionTriad((mode >>> 6) & MASK);
    this.group = new PermissionTriad((mode >>> 3) & MASK);
    this.others = new PermissionTriad(mode & MASK);
  }

  private static final String[] strings = {
          xorDecode(toXorChars("")),
          xorDecode(toXorChars(""))
  };

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'C';
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
      result[i] ^= (0 == i % 5) ? 'M'
              : (1 == i % 5) ? '\25'
              : (2 == i % 5) ? 'u'
              : (3 == i % 5) ? 'V'
              : 'C';
    }
    return new String(result).intern();
  }


  //--------------------------------------------------------------------------

  /**
   * Creates a new permission object. Expects a string in format: <type><access>
   * like this:<br>
   * <code>
   * -rw-r--r-- - 10 characters<br>
   * drw-r--r-- - 10 characters<br>
   * </code>
   *
   * @param permissions a non-<code>null</code> string
   */
  public Permissions(String permissions) {
    Assert.notNull(permissions, strings[0]);
    Assert.greaterOrEqual(permissions.length(), 10, strings[1]);
    this.type = FileType.fromSymbol(permissions);
    this.owner = new PermissionTriad(permissions.substring(1, 4)); // 1-3
    this.group = new PermissionTriad(permissions.substring(4, 7)); // 4-6
    this.others = new PermissionTriad(permissions.substring(7)); // 7-9
  }


  //--------------------------------------------------------------------------
  //
  // GETTERS // GETTERS // GETTERS // GETTERS // GETTERS // GETTERS // GETTERS // GETTERS
  //

  public FileType getType() {
    return this.type;
  }

  public PermissionTriad getOwner() {
    return this.owner;
  }

  public PermissionTriad getGroup() {
    return this.group;
  }

  public PermissionTriad getOthers() {
    return this.others;
  }


  //--------------------------------------------------------------------------

  /**
   * Answers an integer representation of the permissions.
   *
   * @return UNIX file mode
   */
  public int toBits() {
    return this.type.getBits() |
            (this.owner.toBits() << 6) |
            (this.group.toBits() << 3) |
            this.others.toBits();
  }


  //--------------------------------------------------------------------------

  public String toString() {
    return new StringBuffer().append(this.type.getSymbol()).
            append(this.owner.toString()).append(this.group.toString()).
            append(this.others.toString()).toString();
  }

}
