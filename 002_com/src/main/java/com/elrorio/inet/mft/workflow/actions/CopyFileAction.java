/*
 * Copies one file into a destination directory through FileCopier.copyFile, then records a result
 * message naming the source's absolute path. Both paths go through Assert.isValidString when set,
 * and execute uses them as given.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.FileCopier;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class CopyFileAction extends AbstractAction {

  private static final String DESCRIPTION = decode(toChars(""));

  private static final String[] STRINGS = {
      decode(toChars("")),
      decode(toChars(""))};

  /**
   * Editor metadata in order: the source file, the destination directory, then the shared log
   * descriptor.
   */
  private static final PropertyDescriptor[] DESCRIPTORS = {
      new PropertyDescriptor(decode(toChars("")), true, new FileField()),
      new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
      LOG_ACTION_DESCRIPTOR};

  private String file;
  private String destinationDirectory;

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    Assert.isValidString(file);

    this.file = file;
  }

  public String getDestinationDirectory() {
    return destinationDirectory;
  }

  public void setDestinationDirectory(String destinationDirectory) {
    Assert.isValidString(destinationDirectory);

    this.destinationDirectory = destinationDirectory;
  }

  @Override
  protected void execute() throws Exception {

    // this.file is needed because the new local of the same name shadows the field from here on.
    File file = new File(this.file);
    File destinationDirectory = new File(this.destinationDirectory);

    FileCopier copier = new FileCopier();
    // An exception from the copy propagates out of execute, so resultMessage is assigned only
    // after copyFile returns.
    copier.copyFile(file, destinationDirectory);
    resultMessage = STRINGS[0] + file.getAbsolutePath() + STRINGS[1];
  }

  // Masks a single-character constant before it is decoded.
  private static char[] toChars(String s) {
    // Only one-character literals are flipped here. decode then applies its index-0 key, 26, to
    // that character as well.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x45;
    }
    return chars;
  }

  // Decodes a masked string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles by position modulo 5, so positions 2 and 7 both use 46.
      switch (i % 5) {
        case 0:
          key = 26;
          break;
        case 1:
          key = 123;
          break;
        case 2:
          key = 46;
          break;
        case 3:
          key = 74;
          break;
        default:
          key = 69;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning gives equal constants a single shared instance.
    return new String(chars).intern();
  }

}
