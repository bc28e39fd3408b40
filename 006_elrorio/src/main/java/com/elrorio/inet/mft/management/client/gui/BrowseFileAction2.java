/*
 * Swing action that lets the user pick a file with a shared JFileChooser and writes the chosen
 * absolute path into a text field. It remembers the last chosen file so the next browse starts
 * there. The mnemonic is stored under a key built by the two character helpers at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class BrowseFileAction2 extends AbstractAction {
  private final JFileChooser fileChooser;
  private final JTextField pathField;
  private File selectedFile;
  public static int browseCount;
  /**
   * Key under which the constructor stores the mnemonic, widened from char to an Integer value of
   * this action.
   */
  private static final String keyName = xorDecode(toXorChars(""));

  public BrowseFileAction2(String name, char mnemonic, JFileChooser fileChooser, JTextField pathField) {
    super(name);
    putValue(keyName, new Integer(mnemonic));
    Assert.notNull(fileChooser);
    Assert.notNull(pathField);
    this.fileChooser = fileChooser;
    this.pathField = pathField;
    this.selectedFile = null;
  }

  public void actionPerformed(ActionEvent event) {
    // The chooser reopens at the previous pick only while that file still exists; on the first
    // click, or after the file is deleted, it keeps its own current directory.
    if ((selectedFile != null) && (selectedFile.exists())) {
      fileChooser.setCurrentDirectory(selectedFile);
    }
    // 0 is JFileChooser.APPROVE_OPTION; cancel or error leaves both the field and the remembered
    // file unchanged.
    if (fileChooser.showOpenDialog(null) == 0) {
      selectedFile = fileChooser.getSelectedFile();
      pathField.setText(selectedFile.getAbsolutePath());
    }
  }

  /**
   * Only a one-character array gets the extra XOR with 47; other lengths pass through unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 47;
    }
    return chars;
  }

  /**
   * XORs in place with keys 3, 113, 124, 37, 47, picked by index mod 5, and interns the result.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    char[] result = chars;
    for (int i = 0; (length = length) > i; i++) {
      char[] target = result;
      int index = i;
      char ch = target[index];
      int key;
      switch (i % 5) {
        case 0:
          key = 3;
          break;
        case 1:
          key = 113;
          break;
        case 2:
          key = 124;
          break;
        case 3:
          key = 37;
          break;
        default:
          key = 47;
          break;
      }
      target[index] = (char) (ch ^ key);
    }
    return new String(result).intern();
  }
}
