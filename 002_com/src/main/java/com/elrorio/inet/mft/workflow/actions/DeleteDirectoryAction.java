/*
 * Deletes either a directory with its contents or only its contents through FileCopier. The
 * deletion can be limited to files older than a configured age. execute sets up the copier's age
 * filter first, picks the deletion call from the delete property, then stores a message naming the
 * directory's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.FileCopier;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

public class DeleteDirectoryAction extends AbstractAction {

  private static final String DESCRIPTION = decode(toChars(""));
  private static final String DIRECTORY_AND_CONTENTS = decode(toChars(""));
  private static final String CONTENTS = decode(toChars(""));

  private static final String[] STRINGS = {
      decode(toChars("")),
      decode(toChars(""))};

  /**
   * Editor metadata in order: the directory, the two-way choice between deleting the directory and
   * contents or only the contents, an integer field built with 0, 0, 65535, 1, and the shared log
   * descriptor.
   */
  private static final PropertyDescriptor[] DESCRIPTORS = {
      new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
      new PropertyDescriptor(decode(toChars("")), true, new ChoiceField(new String[] {DIRECTORY_AND_CONTENTS, CONTENTS})),
      new PropertyDescriptor(decode(toChars("")), false, new IntegerField(0, 0, 65535, 1)),
      LOG_ACTION_DESCRIPTOR};

  private String delete;
  private String directory;
  /**
   * A value of zero or below leaves age filtering off. The setter accepts any int.
   */
  private int deleteFilesOlderThan;

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public String getDelete() {
    return delete;
  }

  public void setDelete(String delete) {
    this.delete = delete;
  }

  public String getDirectory() {
    return directory;
  }

  public void setDirectory(String directory) {
    Assert.isValidString(directory);
    this.directory = directory;
  }

  public int getDeleteFilesOlderThan() {
    return deleteFilesOlderThan;
  }

  public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
    this.deleteFilesOlderThan = deleteFilesOlderThan;
  }

  @Override
  protected void execute() throws Exception {
    File directory = new File(this.directory);
    FileCopier copier = new FileCopier();
    // Both setters run before any deletion call. For example, 30 turns filtering on with a maximum
    // age of 30, while 0 skips both setters.
    if (deleteFilesOlderThan > 0) {
      copier.setFilterByAge(true);
      copier.setMaxAge(deleteFilesOlderThan);
    }
    // equals is called on the field, so a null delete throws NullPointerException here. Any value
    // other than DIRECTORY_AND_CONTENTS deletes only the contents.
    if (delete.equals(DIRECTORY_AND_CONTENTS)) {
      copier.deleteDirectory(directory);
      if (AbstractRemoteAction.controlFlag) {
        copier.deleteContents(directory);
      }
    } else {
      copier.deleteContents(directory);
    }
    // STRINGS[1] goes before the absolute path and STRINGS[0] after it. The message is set only if
    // the deletion calls return normally.
    resultMessage = STRINGS[1] + directory.getAbsolutePath() + STRINGS[0];
  }

  // Masks a single-character constant before it is decoded.
  private static char[] toChars(String s) {
    // Only one-character literals are flipped with 0x2d before decode applies its index-0 key.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2d;
    }
    return chars;
  }

  // Decodes a masked string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Position modulo 5 chooses the key, so positions 0 and 4 both use 45 and position 6 uses
      // 95.
      switch (i % 5) {
        case 0:
          key = 45;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 120;
          break;
        case 3:
          key = 14;
          break;
        default:
          key = 45;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal constants share one instance.
    return new String(chars).intern();
  }

}
