/*
 * Service editor panel for a file-store service, holding one directory text field with a browse
 * button. The button's action gets a chooser limited to directories and the same text field, so
 * the chosen path lands in the field. getDescriptor builds a FileStoreServiceDescriptor from
 * whatever text the field holds. isCorrect rejects an empty field with a notification. All
 * resource keys and layout constants come from the static block, which passes each literal through
 * toChars and then decode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class DirectoryServicePanel extends JPanel
  implements ServiceEditor
{

  private static final String labelKey;
  private static final String buttonKey;
  private static final String mnemonicKey;
  private static final String chooserTitleKey;
  private static final String errorTitleKey;
  private static final String emptyMessageKey;
  private static final String defaultDirectory;
  /**
   * Used to resolve every StringResource and to post notifications.
   */
  private final EventContext context;
  private final JLabel label;
  private final JTextField directoryField;
  private final JButton browseButton;
  /**
   * Index 0 and 1 serve as BorderLayout constraints for the button row and the scrolled field
   * panel. Index 2 is the text toString returns.
   */
  private static final String constants[];
  
  static
  {
    mnemonicKey = decode(toChars(""));
    errorTitleKey = decode(toChars(""));
    buttonKey = decode(toChars(""));
    defaultDirectory = decode(toChars(""));
    emptyMessageKey = decode(toChars(""));
    chooserTitleKey = decode(toChars(""));
    labelKey = decode(toChars(""));
    constants = (new String[]{
      decode(toChars("")), decode(toChars("")), decode(toChars("")) 
    });
  }
  
  public DirectoryServicePanel(EventContext context)
  {
    super();
    Assert.notNull(context);
    // The context must be set before the browse button is built, because createFileChooser reads
    // it.
    this.context = context;
    label = new MarkedLabel();
    // The field starts with the default directory, and a later setDescriptor call overwrites it.
    directoryField = new JTextField(defaultDirectory);
    // Only the first character of the mnemonic resource is used, so that resource must not resolve
    // to an empty string. The field is passed in so the action can write the chosen path into it.
    browseButton = new JButton(new BrowseFileAction2(new StringResource(
        this.context, buttonKey).toString(), new StringResource(this.context,
        mnemonicKey).toString().charAt(0), createFileChooser(),
        directoryField));
    initLabel();
    buildLayout();
  }
  
  public DirectoryServicePanel(EventContext context, FileStoreServiceDescriptor descriptor)
  {
    this(context);
    // The descriptor's directory replaces the default directory in the field.
    setDescriptor(descriptor);
  }
  
  public boolean supports(ServiceDescriptor descriptor)
  {
    return descriptor instanceof FileStoreServiceDescriptor;
  }
  
  public ServiceDescriptor getDescriptor()
  {
    return new FileStoreServiceDescriptor(directoryField.getText());
  }

  public void setDescriptor(ServiceDescriptor descriptor)
  {
    // The cast throws for any descriptor that is not a FileStoreServiceDescriptor, so callers
    // should check supports first.
    FileStoreServiceDescriptor fileStoreDescriptor = (FileStoreServiceDescriptor)descriptor;
    directoryField.setText(fileStoreDescriptor.getDirectory());
  }
  
  /**
   * The panel has nothing to reset here, so the field keeps its current text.
   */
  public void clear()
  {
  }
  
  /**
   * On failure the user sees a notification with the verification message, and focus moves to the
   * offending component before false is returned.
   */
  public boolean isCorrect()
  {
    try
    {
      UIAssert.notEmpty(directoryField, emptyMessageKey);
      return true;
    }
    catch (VerificationException e)
    {
      new Notification(context, errorTitleKey, e
          .getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  public String toString()
  {
    return constants[2];
  }
  
  private JFileChooser createFileChooser()
  {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(new StringResource(context, chooserTitleKey)
        .toString());
    // Mode 1 is JFileChooser.DIRECTORIES_ONLY, so only directories can be picked.
    fileChooser.setFileSelectionMode(1);
    return fileChooser;
  }

  private void initLabel()
  {
    label.setText(new StringResource(context, labelKey).toString());
  }

  private void buildLayout()
  {
    setLayout(new BorderLayout());
    add(new JScrollPane(buildFieldPanel()), constants[1]);
    add(buildButtonPanel(), constants[0]);
  }

  private JPanel buildFieldPanel()
  {
    StandardPanel panel = new StandardPanel();
    panel.addTextField(label, directoryField, browseButton);
    panel.finish();
    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  private JPanel buildButtonPanel()
  {
    // The button row is built with no buttons.
    JButton buttons[] = new JButton[0];
    return UITools.createButtonsPanel(buttons, 2);
  }

  /**
   * XORs each character in place with one of five key characters chosen by index modulo 5, then
   * interns the string.
   */
  private static String decode(char enc[])
  {
    for (int i = 0; i < enc.length; i++)
      enc[i] ^= i % 5 == 0 ? '{' : i % 5 == 1 ? '\001' : i % 5 == 2 ? '"' : i % 5 == 3 ? 'i' : '\t';

    return (new String(enc)).intern();
  }

  /**
   * Copies the string to a char array. A one-character string also has its character XORed with 9.
   */
  private static char[] toChars(String s)
  {
    char ret[] = s.toCharArray();
    if (ret.length == 1)
      ret[0] ^= 9;
    return ret;
  }
}
