/*
 * Ensures a directory exists at the configured path, creating missing parent directories as
 * needed. It throws an IOException when creation fails or when the path names a regular file. On
 * success it records a message built around the absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class CreateDirectoryAction extends AbstractAction {

  private static final String DESCRIPTION = decode(toChars(""));

  /**
   * STRINGS[2] starts every failure message, while STRINGS[1] and STRINGS[0] go before and after
   * the path in the success message.
   */
  private static final String[] STRINGS = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))};

  private static final PropertyDescriptor[] DESCRIPTORS = {
      new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
      LOG_ACTION_DESCRIPTOR};

  private String directory;

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public String getDirectory() {
    return directory;
  }

  public void setDirectory(String directory) {
    Assert.isValidString(directory);
    this.directory = directory;
  }

  @Override
  protected void execute() throws Exception {
    File directory = new File(this.directory);
    // exists is true for regular files as well, which is why the else branch must separately
    // reject a path that is a file.
    if (!directory.exists()) {
      // mkdirs returns false on failure. It also returns false if the directory appeared between
      // the exists check and this call, and that case throws too.
      if (!directory.mkdirs()) {
        throw new IOException(STRINGS[2] + directory.getAbsolutePath());
      }
      if (AbstractRemoteAction.controlFlag && directory.isFile()) {
        throw new IOException(STRINGS[2] + directory.getAbsolutePath());
      }
    } else {
      // An existing directory is accepted as it is. An existing file is rejected with the same
      // message as a failed creation.
      if (directory.isFile()) {
        throw new IOException(STRINGS[2] + directory.getAbsolutePath());
      }
    }
    resultMessage = STRINGS[1] + directory.getAbsolutePath() +
                    STRINGS[0];
  }

  // Masks a single-character constant before it is decoded.
  private static char[] toChars(String s) {
    // Only one-character literals are flipped, using 0x19, before decode applies its index-0 key.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x19;
    }
    return chars;
  }

  // Decodes a masked string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Position modulo 5 selects the key, so position 5 reuses the first key, 12.
      switch (i % 5) {
        case 0:
          key = 12;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 115;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 25;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
