/*
 * Builds a wizard step that edits one virtual file descriptor: a virtual path, a choice between a
 * local directory and a named remote resource, nine access-permission checkboxes, and secured and
 * denied flags. createDescriptor reads the widgets into a new VirtualLocalFileDescriptor or
 * VirtualRemoteFileDescriptor, setDescriptor copies an existing descriptor back into them, and
 * isCorrect checks the inputs before a descriptor is built. The local/remote radio pair shares a
 * ButtonGroup, and updateEnabledState enables the real-path field and browse button for the local
 * side and the resource combo for the remote side. Visible texts come from StringResource lookups
 * against the step's event context.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.vfs.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public final class DescriptorPanel
  extends WizardStepPanel
{
  private final JLabel pathLabel = new MarkedLabel();
  private final JTextField pathField = new JTextField();
  private final JRadioButton localRadio = new JRadioButton();
  private final JTextField realPathField = new JTextField(15);
  /**
   * Field initializers run after the super call and before the constructor body, so this.context
   * is already set here; one chooser is built and reused for every browse, realPathField is handed
   * to the action, and the mnemonic is the first character of its resource string, so that string
   * needs at least one character.
   */
  private final JButton browseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, BROWSE_TEXT_KEY).toString(), new StringResource(this.context, BROWSE_MNEMONIC_KEY).toString().charAt(0), createFileChooser(), realPathField));
  private final JButton serviceButton = new ServiceButton(this.context, BUTTON_KEYS);
  private final JRadioButton remoteRadio = new JRadioButton();
  private final JComboBox resourceCombo;
  private final JCheckBox downloadBox;
  private final JCheckBox uploadBox;
  private final JCheckBox appendBox;
  private final JCheckBox fileDeletionBox;
  private final JCheckBox fileListingBox;
  private final JCheckBox directoryListingBox;
  private final JCheckBox directoryMakingBox;
  private final JCheckBox subdirectoryBrowsingBox;
  private final JCheckBox directoryDeletionBox;
  private final JCheckBox securedBox;
  private final JCheckBox deniedBox;
  /**
   * Read only when a local descriptor is built; setDescriptor never restores it.
   */
  private final JCheckBox localOptionBox;
  /**
   * Resource keys are produced once at class load by passing each stored literal through
   * toXorChars and then decodeString; only the title and description keys are public.
   */
  public static final String TITLE_KEY = decodeString(toXorChars(""));
  public static final String DESCRIPTION_KEY = decodeString(toXorChars(""));
  private static final String PATH_LABEL_KEY = decodeString(toXorChars(""));
  private static final String LOCAL_OPTION_KEY = decodeString(toXorChars(""));
  private static final String REMOTE_OPTION_KEY = decodeString(toXorChars(""));
  private static final String CHOOSER_TITLE_KEY = decodeString(toXorChars(""));
  private static final String BROWSE_TEXT_KEY = decodeString(toXorChars(""));
  private static final String BROWSE_MNEMONIC_KEY = decodeString(toXorChars(""));
  private static final String DOWNLOAD_KEY = decodeString(toXorChars(""));
  private static final String UPLOAD_KEY = decodeString(toXorChars(""));
  private static final String FILE_DELETION_KEY = decodeString(toXorChars(""));
  private static final String APPEND_KEY = decodeString(toXorChars(""));
  private static final String FILE_LISTING_KEY = decodeString(toXorChars(""));
  private static final String DIRECTORY_LISTING_KEY = decodeString(toXorChars(""));
  private static final String DIRECTORY_MAKING_KEY = decodeString(toXorChars(""));
  private static final String SUBDIRECTORY_BROWSING_KEY = decodeString(toXorChars(""));
  private static final String DIRECTORY_DELETION_KEY = decodeString(toXorChars(""));
  private static final String SECURED_KEY = decodeString(toXorChars(""));
  private static final String DENIED_KEY = decodeString(toXorChars(""));
  private static final String ERROR_TITLE_KEY = decodeString(toXorChars(""));
  private static final String PATH_ERROR_KEY = decodeString(toXorChars(""));
  private static final String REAL_PATH_ERROR_KEY = decodeString(toXorChars(""));
  private static final String RESOURCE_ERROR_KEY = decodeString(toXorChars(""));
  /**
   * Labels for the service button, passed as a whole array to ServiceButton.
   */
  private static final String[] BUTTON_KEYS = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
  /**
   * Read by index in setLabelTexts and the layout methods, so reordering entries changes which
   * text or layout constraint each component gets.
   */
  private static final String[] UI_STRINGS = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
  
  public DescriptorPanel(EventContext context, ResourceDescriptor[] descriptors, boolean pathEditable)
  {
    super(context, new JPanel());
    // The control flag is read once and used after the widgets are built.
    int flag = ControlFlags.flag;
    
    // When pathEditable is false the virtual path can still be set through setDescriptor but not
    // typed by the user.
    this.pathField.setEnabled(pathEditable);
    this.resourceCombo = new JComboBox(descriptors);
    // All nine permission boxes and the local option start checked, so a fresh descriptor grants
    // every permission; secured and denied start cleared.
    this.downloadBox = new JCheckBox("", true);
    this.uploadBox = new JCheckBox("", true);
    this.appendBox = new JCheckBox("", true);
    this.fileDeletionBox = new JCheckBox("", true);
    this.fileListingBox = new JCheckBox("", true);
    this.directoryListingBox = new JCheckBox("", true);
    this.directoryMakingBox = new JCheckBox("", true);
    this.subdirectoryBrowsingBox = new JCheckBox("", true);
    this.directoryDeletionBox = new JCheckBox("", true);
    this.securedBox = new JCheckBox("");
    this.deniedBox = new JCheckBox("");
    this.localOptionBox = new JCheckBox("", true);
    // With an empty descriptors array the remote side cannot be chosen.
    this.remoteRadio.setEnabled(descriptors.length > 0);
    this.resourceCombo.setEnabled(descriptors.length > 0);
    // setupRadioGroup selects the local radio and runs updateEnabledState, which disables the
    // combo again even when descriptors were supplied.
    setupRadioGroup();
    setLabelTexts();
    layoutPanels();
    if (flag != 0) {
      Event.controlFlag = !Event.controlFlag;
    }
  }
  
  public String getDescription()
  {
    return new StringResource(this.context, DESCRIPTION_KEY).toString();
  }
  
  public VirtualFileDescriptor createDescriptor()
  {
    // Normalizes the typed path against the empty root; isCorrect runs the same call and rejects
    // text that throws, so it should pass before this method is called.
    String path = PathUtils.resolve(PathUtils.emptyPath(), this.pathField.getText());
    // If the text resolves to the bare empty path, a separator is appended so the root is stored
    // in separator form, and setDescriptor shows it in the same form.
    if (path.equals(PathUtils.emptyPath())) {
      path = path + PathUtils.separator();
    }
    AccessPermissions permissions = new AccessPermissions();
    permissions.setFileDownloadingAllowed(this.downloadBox.isSelected());
    permissions.setFileUploadingAllowed(this.uploadBox.isSelected());
    permissions.setFileAppendingAllowed(this.appendBox.isSelected());
    permissions.setDirectoryMakingAllowed(this.directoryMakingBox.isSelected());
    permissions.setDirectoryDeletionAllowed(this.directoryDeletionBox.isSelected());
    permissions.setFileDeletionAllowed(this.fileDeletionBox.isSelected());
    permissions.setFileListingAllowed(this.fileListingBox.isSelected());
    permissions.setDirectoriesListingAllowed(this.directoryListingBox.isSelected());
    permissions.setSubdirectoriesBrowsingAllowed(this.subdirectoryBrowsingBox.isSelected());
    // The radio choice picks the descriptor kind; the local option box affects only the local
    // kind.
    if (this.localRadio.isSelected())
    {
      String realPath = this.realPathField.getText();
      VirtualFileDescriptor localDescriptor = new VirtualLocalFileDescriptor(path, permissions, realPath, this.localOptionBox.isSelected());
      localDescriptor.setSecured(this.securedBox.isSelected());
      localDescriptor.setDenied(this.deniedBox.isSelected());
      return localDescriptor;
    }
    // For the remote kind this is null when nothing is selected, which isCorrect rejects through
    // the index -1 check.
    ResourceDescriptor selectedResource = (ResourceDescriptor)this.resourceCombo.getSelectedItem();
    VirtualRemoteFileDescriptor remoteDescriptor = new VirtualRemoteFileDescriptor();
    // Only the resource's name is stored, and setDescriptor later finds the combo entry again by
    // that name.
    remoteDescriptor.setName(selectedResource.getName());
    remoteDescriptor.setPath(path);
    remoteDescriptor.setAccessPermissions(permissions);
    remoteDescriptor.setSecured(this.securedBox.isSelected());
    remoteDescriptor.setDenied(this.deniedBox.isSelected());
    return remoteDescriptor;
  }
  
  public void setDescriptor(VirtualFileDescriptor descriptor)
  {
    String path = descriptor.getPath();
    // Mirrors createDescriptor: a bare empty path is shown with a separator appended.
    this.pathField.setText(path.equals(PathUtils.emptyPath()) ? path + PathUtils.separator() : path);
    Object value;
    // The labelled block lets the local branch skip the remote lookup when the control flag is
    // zero.
    descriptorKind:
    {
      if ((descriptor instanceof VirtualLocalFileDescriptor))
      {
        value = (VirtualLocalFileDescriptor)descriptor;
        this.realPathField.setText(((VirtualLocalFileDescriptor)value).getRealPath());
        this.localRadio.setSelected(true);
        updateEnabledState();
        if (ControlFlags.flag == 0) {
          break descriptorKind;
        }
      }
      // If no combo entry has this name, the radio and combo keep their current state while the
      // permissions below are still copied.
      value = findRemoteItem(((VirtualRemoteFileDescriptor)descriptor).getName());
      if (value != null)
      {
        this.resourceCombo.setSelectedItem(value);
        this.remoteRadio.setSelected(true);
        updateEnabledState();
      }
    }
    // Permissions and flags are copied for every descriptor kind, regardless of which branch ran
    // above.
    value = descriptor.getAccessPermissions();
    this.downloadBox.setSelected(((AccessPermissions)value).isFileDownloadingAllowed());
    this.uploadBox.setSelected(((AccessPermissions)value).isFileUploadingAllowed());
    this.appendBox.setSelected(((AccessPermissions)value).isFileAppendingAllowed());
    this.directoryMakingBox.setSelected(((AccessPermissions)value).isDirectoryMakingAllowed());
    this.directoryDeletionBox.setSelected(((AccessPermissions)value).isDirectoryDeletionAllowed());
    this.fileDeletionBox.setSelected(((AccessPermissions)value).isFileDeletionAllowed());
    this.fileListingBox.setSelected(((AccessPermissions)value).isFileListingAllowed());
    this.directoryListingBox.setSelected(((AccessPermissions)value).isDirectoriesListingAllowed());
    this.subdirectoryBrowsingBox.setSelected(((AccessPermissions)value).isSubdirectoriesBrowsingAllowed());
    this.securedBox.setSelected(descriptor.isSecured());
    this.deniedBox.setSelected(descriptor.isDenied());
  }
  
  /**
   * Returns true only when every check passes; on the first failed check it shows a notification
   * with the message and moves focus to the failing component.
   */
  public boolean isCorrect()
  {
    try
    {
      // Checks run in order: non-empty path, resolvable path, then the field for the selected
      // side.
      UIAssert.notEmpty(this.pathField, PATH_ERROR_KEY);
      try
      {
        // The resolved value is discarded; the call is made only to see whether it throws.
        PathUtils.resolve(PathUtils.emptyPath(), this.pathField.getText());
      }
      catch (Exception exception)
      {
        // Any failure while resolving is reported as the same path error as an empty field.
        throw new VerificationException(this.pathField, PATH_ERROR_KEY);
      }
      if (this.localRadio.isSelected())
      {
        // With the local side chosen and the control flag zero, a non-empty real path ends the
        // checks.
        UIAssert.notEmpty(this.realPathField, REAL_PATH_ERROR_KEY);
        if (ControlFlags.flag == 0) {
          return true;
        }
      }
      if (this.remoteRadio.isSelected())
      {
        // Only the presence of a selection is checked, not whether the resource still exists.
        UIAssert.isTrue(this.resourceCombo.getSelectedIndex() != -1, this.resourceCombo, RESOURCE_ERROR_KEY);
      }
    }
    catch (VerificationException exception)
    {
      new Notification(this.context, ERROR_TITLE_KEY, exception.getMessage()).show();
      // The exception carries the component that failed, so focus lands on the field the user has
      // to fix.
      exception.getComponent().requestFocus();
      return false;
    }
    return true;
  }
  
  public String toString()
  {
    return new StringResource(this.context, TITLE_KEY).toString();
  }
  
  /**
   * Scans the combo in order and returns the first item whose name equals the given name, or null
   * when none matches or the combo is empty.
   */
  private ResourceDescriptor findRemoteItem(String name)
  {
    int flag = ControlFlags.flag;
    int index = 0;
    int count = this.resourceCombo.getItemCount();
    while (index < count)
    {
      ResourceDescriptor item = (ResourceDescriptor)this.resourceCombo.getItemAt(index);
      if (item.getName().equals(name)) {
        return item;
      }
      index++;
      if (flag != 0) {
        break;
      }
    }
    return null;
  }
  
  private JFileChooser createFileChooser()
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(new StringResource(this.context, CHOOSER_TITLE_KEY).toString());
    // Mode 1 is JFileChooser.DIRECTORIES_ONLY, so the browse dialog picks a directory for the real
    // path.
    chooser.setFileSelectionMode(1);
    return chooser;
  }
  
  private void setupRadioGroup()
  {
    // The group makes the two radios exclusive, which updateEnabledState relies on when it tests
    // them one after another.
    ButtonGroup group = new ButtonGroup();
    group.add(this.localRadio);
    group.add(this.remoteRadio);
    // One listener instance serves both radios and is given this panel.
    ActionListener listener = createRadioListener();
    this.localRadio.addActionListener(listener);
    this.remoteRadio.addActionListener(listener);
    // Local is the default side, and updateEnabledState is called at once so the fields match it
    // before any click.
    this.localRadio.setSelected(true);
    updateEnabledState();
  }
  
  private ActionListener createRadioListener()
  {
    return new PanelActionListener(this);
  }
  
  /**
   * Local selected enables the real-path field and browse button and disables the combo; remote
   * selected does the reverse.
   */
  private void updateEnabledState()
  {
    if (this.localRadio.isSelected())
    {
      this.realPathField.setEnabled(true);
      this.browseButton.setEnabled(true);
      this.resourceCombo.setEnabled(false);
      if (ControlFlags.flag == 0) {
        return;
      }
    }
    if (this.remoteRadio.isSelected())
    {
      this.realPathField.setEnabled(false);
      this.browseButton.setEnabled(false);
      this.resourceCombo.setEnabled(true);
    }
  }
  
  private void setLabelTexts()
  {
    this.pathLabel.setText(new StringResource(this.context, PATH_LABEL_KEY).toString());
    this.localRadio.setText(new StringResource(this.context, LOCAL_OPTION_KEY).toString());
    this.remoteRadio.setText(new StringResource(this.context, REMOTE_OPTION_KEY).toString());
    this.directoryMakingBox.setText(new StringResource(this.context, DIRECTORY_MAKING_KEY).toString());
    this.downloadBox.setText(new StringResource(this.context, DOWNLOAD_KEY).toString());
    this.securedBox.setText(new StringResource(this.context, SECURED_KEY).toString());
    this.directoryDeletionBox.setText(new StringResource(this.context, DIRECTORY_DELETION_KEY).toString());
    this.uploadBox.setText(new StringResource(this.context, UPLOAD_KEY).toString());
    this.deniedBox.setText(new StringResource(this.context, DENIED_KEY).toString());
    this.fileListingBox.setText(new StringResource(this.context, FILE_LISTING_KEY).toString());
    this.appendBox.setText(new StringResource(this.context, APPEND_KEY).toString());
    this.directoryListingBox.setText(new StringResource(this.context, DIRECTORY_LISTING_KEY).toString());
    this.fileDeletionBox.setText(new StringResource(this.context, FILE_DELETION_KEY).toString());
    this.subdirectoryBrowsingBox.setText(new StringResource(this.context, SUBDIRECTORY_BROWSING_KEY).toString());
    // The local option label comes from UI_STRINGS instead of a StringResource lookup.
    this.localOptionBox.setText(UI_STRINGS[3]);
    // The header uses the same title and description that toString and getDescription return.
    formPanel.setHeader(toString(), getDescription());
  }
  
  private void layoutPanels()
  {
    // The three sub-panels are placed in BorderLayout regions named by UI_STRINGS entries.
    this.contentPanel.setLayout(new BorderLayout());
    this.contentPanel.add(createLocalPanel(), UI_STRINGS[6]);
    this.contentPanel.add(createPermissionsPanel(), UI_STRINGS[4]);
    this.contentPanel.add(createButtonPanel(), UI_STRINGS[5]);
  }
  
  private JPanel createLocalPanel()
  {
    // Column and row constraints come from UI_STRINGS; the add order together with each
    // component's constraint sets where it lands in the grid.
    JPanel panel = new JPanel(new MigLayout("", UI_STRINGS[9], UI_STRINGS[0]));
    panel.add(this.pathLabel);
    panel.add(this.pathField, UI_STRINGS[7]);
    panel.add(this.localRadio);
    panel.add(this.realPathField, UI_STRINGS[10]);
    panel.add(this.browseButton, UI_STRINGS[1]);
    panel.add(this.remoteRadio);
    panel.add(this.resourceCombo, UI_STRINGS[1]);
    panel.add(this.localOptionBox, UI_STRINGS[8]);
    return panel;
  }
  
  private JPanel createPermissionsPanel()
  {
    // Checkboxes are placed in the order of the add calls, so moving a call moves the box in the
    // grid.
    JPanel panel = new JPanel(new MigLayout("", UI_STRINGS[2], UI_STRINGS[0]));
    panel.add(this.directoryMakingBox);
    panel.add(this.downloadBox);
    panel.add(this.securedBox, UI_STRINGS[1]);
    panel.add(this.directoryDeletionBox);
    panel.add(this.uploadBox);
    panel.add(this.deniedBox, UI_STRINGS[1]);
    panel.add(this.fileListingBox);
    panel.add(this.appendBox, UI_STRINGS[1]);
    panel.add(this.directoryListingBox);
    panel.add(this.fileDeletionBox, UI_STRINGS[1]);
    panel.add(this.subdirectoryBrowsingBox);
    panel.setBorder(BorderFactory.createEtchedBorder());
    return panel;
  }
  
  private JPanel createButtonPanel()
  {
    JPanel panel = UITools.createButtonsPanel(new JButton[] { this.serviceButton }, 2);
    // Leaves a 12-pixel gap above the button row.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return panel;
  }
  
  /**
   * Package-private static hook that lets code elsewhere in the package rerun the enable/disable
   * logic on a given panel.
   */
  static void refreshState(DescriptorPanel panel)
  {
    panel.updateEnabledState();
  }
  
  /**
   * Only a one-character input is changed, by XOR with 0x4C; any other length is returned as its
   * plain char array.
   */
  private static char[] toXorChars(String text)
  {
    char[] chars = text.toCharArray();
    // For a one-character input this XOR comes first, and decodeString then applies its position-0
    // value 113 to the same character.
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x4C));
    }
    return chars;
  }
  
  // Decodes a stored string with a repeating five-value XOR key
  private static String decodeString(char[] chars)
  {
    // Works in place on the given array; the value for each position is chosen by index % 5, so
    // index 7 gives 7 % 5 = 2 and uses 27.
    int length = chars.length;
    for (int index = 0; index < length; index++)
    {
      int key;
      switch (index % 5)
      {
      case 0:
        key = 113;
        break;
      case 1:
        key = 115;
        break;
      case 2:
        key = 27;
        break;
      case 3:
        key = 97;
        break;
      default:
        key = 76;
        break;
      }
      chars[index] = ((char)(chars[index] ^ key));
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }
}
