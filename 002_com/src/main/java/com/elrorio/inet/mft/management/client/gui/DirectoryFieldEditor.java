package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * DirectoryFieldEditor is the editor used for editing a DirectoryField.
 */
public final class DirectoryFieldEditor extends PropertyPanel {
  private static final String fileChooserTitle;
  private static final String browseButtonTextKey = decodeStrings(toXorChars(""));
  private static final String browseMnemonicKey;
  private static final int textColumns = 20;

  private final JTextField pathField = new JTextField(textColumns);

  static {
    fileChooserTitle = decodeStrings(toXorChars(""));
    browseMnemonicKey = decodeStrings(toXorChars(""));
  }

  /**
   * Creates the editor.
   *
   * @param context the EventContext of the application.
   * @param property The PropertyDescriptor which contains the field name and
   * field descriptor for the editor.
   */
  public DirectoryFieldEditor(EventContext context,
    PropertyDescriptor property) {
    super(context, property);
    reset();
    JFileChooser dirChooser = new JFileChooser();
    dirChooser.setDialogTitle(new StringResource(this.eventContext, fileChooserTitle).toString());
    dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    JButton browseButton = new JButton(new BrowseFileAction2(new
      StringResource(this.eventContext, browseButtonTextKey).toString(),
      new StringResource(this.eventContext, browseMnemonicKey).toString().charAt(0),
      dirChooser, this.pathField));
    addLabel(labelComponent);
    add(this.pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).
      setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
    add(browseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).
      setAnchor(GridBagConstraints.WEST));
  }

  /**
   * This method returns the value in the DirectoryFieldEditor, and hence,
   * the new value of the property being edited.
   *
   * @return The new property value.
   */
  public String getValue() {
    return this.pathField.getText();
  }

  /**
   * This method sets the new property value to be edited.
   *
   * @param newValue The new value for the property being edited.
   */
  public void setValue(String newValue) {
    this.pathField.setText(newValue);
  }

  /**
   * This method reloads the field from the default value of the property's
   * DirectoryField, discarding any values set by the user.
   */
  public void reset() {
    DirectoryField fieldType = (DirectoryField)this.property.getFieldType();
    this.pathField.setText(fieldType.getDefaultValue());
  }

  // First step of decoding a string constant.
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  // Second step of decoding a string constant: XOR with a repeating five-value key.
  private static String decodeStrings(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 86;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 119;
          break;
        case 3:
          key = 110;
          break;
        default:
          key = 76;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }

}
