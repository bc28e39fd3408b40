/*
 * Copies a directory to a destination directory, either the directory itself with its contents or
 * only its contents, by handing the work to FileCopier. The copy property selects the mode and is
 * compared in execute. A result message naming the source's absolute path goes into the inherited
 * resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.FileCopier;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CopyDirectoryAction extends AbstractAction {

  private static final String CONTENTS = decode(toChars(""));
  private static final String DESCRIPTION = decode(toChars(""));
  private static final String DIRECTORY_AND_CONTENTS = decode(toChars(""));

  private static final String[] STRINGS = {
      decode(toChars("")),
      decode(toChars(""))};

  private static final PropertyDescriptor[] DESCRIPTORS = {
      new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
      new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
      new PropertyDescriptor(decode(toChars("")), true, new ChoiceField(new String[] {DIRECTORY_AND_CONTENTS, CONTENTS})),
      LOG_ACTION_DESCRIPTOR};

  /**
   * The chosen copy mode. Its setter does no validation, so null or any unlisted value behaves the
   * same as CONTENTS.
   */
  private String copy;
  private String destinationDirectory;
  private String directory;

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public String getCopy() {
    return copy;
  }

  public void setCopy(String copy) {
    this.copy = copy;
  }

  public String getDestinationDirectory() {
    return destinationDirectory;
  }

  public void setDestinationDirectory(String destinationDirectory) {
    Assert.isValidString(destinationDirectory);
    this.destinationDirectory = destinationDirectory;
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
    File file = new File(directory);
    File destinationDirectory = new File(this.destinationDirectory);
    FileCopier copier = new FileCopier();
    // The third argument is true only when copy equals DIRECTORY_AND_CONTENTS. Because equals is
    // called on the constant, a null copy yields false instead of throwing.
    copier.copyDirectory(file, destinationDirectory, DIRECTORY_AND_CONTENTS.equals(copy));
    // STRINGS[1] goes before the absolute source path and STRINGS[0] after it. The message is set
    // only if copyDirectory returns without throwing.
    resultMessage = STRINGS[1] + file.getAbsolutePath() + STRINGS[0];
  }

  // Masks a single-character constant before it is decoded.
  private static char[] toChars(String s) {
    // Only a one-character literal is flipped here, with 4. decode then also applies its index-0
    // key to that character.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 4;
    }
    return chars;
  }

  // Decodes a masked string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Position modulo 5 picks the key, so position 6 uses the second key, 107. XOR with the same
      // key twice gives back the original character.
      switch (i % 5) {
        case 0:
          key = 2;
          break;
        case 1:
          key = 107;
          break;
        case 2:
          key = 115;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 4;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal constants share one instance.
    return new String(chars).intern();
  }

}
