/*
 * Builds a wizard step that edits one virtual file system entry: its virtual path, whether it maps
 * to a local directory or to a named remote resource, and a set of access-permission check boxes.
 * The constructor creates every control, joins the local and remote radio buttons so that only the
 * chosen source's inputs stay enabled, and lays the controls out in three regions of the inherited
 * body panel. setDescriptor copies an existing descriptor into the controls, isCorrect checks them
 * and reports the first problem, and createDescriptor builds a new local or remote descriptor from
 * the current control state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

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

/**
 * Uses the context and body members inherited from WizardStepPanel; body is the JPanel handed to
 * super, which layoutComponents fills.
 */
public final class VirtualFileDescriptorPanel extends WizardStepPanel {

    /**
     * Each key constant is computed once at class load by passing a literal through xorChars and
     * then decodeChars, so every key is an interned String. nameKey and titleKey are public, and
     * toString and getTitle resolve them through StringResource.
     */
    public static final String nameKey = decodeChars(xorChars(""));
    public static final String titleKey = decodeChars(xorChars(""));
    private static final String descriptionKey = decodeChars(xorChars(""));
    private static final String localLabelKey = decodeChars(xorChars(""));
    private static final String remoteLabelKey = decodeChars(xorChars(""));
    private static final String chooserTitleKey = decodeChars(xorChars(""));
    private static final String browseKey = decodeChars(xorChars(""));
    private static final String browseMnemonicKey = decodeChars(xorChars(""));
    private static final String downloadKey = decodeChars(xorChars(""));
    private static final String uploadKey = decodeChars(xorChars(""));
    private static final String deleteFileKey = decodeChars(xorChars(""));
    private static final String appendKey = decodeChars(xorChars(""));
    private static final String listFilesKey = decodeChars(xorChars(""));
    private static final String listDirsKey = decodeChars(xorChars(""));
    private static final String makeDirKey = decodeChars(xorChars(""));
    private static final String subdirsKey = decodeChars(xorChars(""));
    private static final String deleteDirKey = decodeChars(xorChars(""));
    private static final String securedKey = decodeChars(xorChars(""));
    private static final String deniedKey = decodeChars(xorChars(""));
    private static final String errorTitleKey = decodeChars(xorChars(""));
    private static final String pathErrorKey = decodeChars(xorChars(""));
    private static final String localPathErrorKey = decodeChars(xorChars(""));
    private static final String remoteErrorKey = decodeChars(xorChars(""));
    /**
     * descriptionLabel and pathField are built at declaration, so they already exist when the
     * constructor body reads pathField.
     */
    private final JLabel descriptionLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField();
    private final JRadioButton localRadio;
    private final JTextField localPathField;
    private final JButton browseButton;
    private final JButton applyButton;
    private final JRadioButton remoteRadio;
    private final JComboBox remoteDescriptorCombo;
    private final JCheckBox downloadCheck;
    private final JCheckBox uploadCheck;
    private final JCheckBox appendCheck;
    private final JCheckBox deleteFileCheck;
    private final JCheckBox listFilesCheck;
    private final JCheckBox listDirsCheck;
    private final JCheckBox makeDirCheck;
    private final JCheckBox subdirsCheck;
    private final JCheckBox deleteDirCheck;
    private final JCheckBox securedCheck;
    private final JCheckBox deniedCheck;
    private final JCheckBox resolveCheck;
    /**
     * These labels are passed unchanged to BrowseTemplatesAction, which becomes applyButton.
     */
    private static final String[] buttonLabels =
            {decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))};
    /**
     * Entries are used by index: 0 to 2 place the three sub-panels in body, 3 is the resolve check
     * box text, 4 is the row constraint of both MigLayout panels, 5 and 10 are their column
     * constraints, and 6 to 9 are per-component constraints.
     */
    private static final String[] layoutConstraints =
            {decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))};

    /**
     * remoteDescriptorList must not be null, because its length is read. The order of steps
     * matters: setupRadioGroup calls updateEnabledState, which uses localPathField, browseButton
     * and remoteDescriptorCombo, so those must be built first. setLabelTexts must also run before
     * layoutComponents.
     */
    public VirtualFileDescriptorPanel(EventContext eventContext, ResourceDescriptor[] remoteDescriptorList, boolean bookmarkList) {
        super(eventContext, new JPanel());
        // bookmarkList alone decides whether the virtual path can be edited; nothing else in this
        // class re-enables the field.
        pathField.setEnabled(bookmarkList);
        localRadio = new JRadioButton();
        localPathField = new JTextField(15);
        JFileChooser fileChooser = createFileChooser();
        // The mnemonic is the first character of the resolved resource string, so an empty
        // resource would throw StringIndexOutOfBoundsException here.
        browseButton = new JButton(new BrowseFileAction2(new StringResource(context, browseKey).toString(), new StringResource(context, browseMnemonicKey).toString().charAt(0), fileChooser,
                localPathField));
        applyButton = new BrowseTemplatesAction(eventContext, buttonLabels);
        remoteRadio = new JRadioButton();
        // With an empty list, the remote radio stays disabled for good, because updateEnabledState
        // never changes it, so local remains the only selectable source.
        remoteRadio.setEnabled(remoteDescriptorList.length > 0);
        remoteDescriptorCombo = new JComboBox(remoteDescriptorList);
        remoteDescriptorCombo.setEnabled(remoteDescriptorList.length > 0);
        setupRadioGroup();
        // Every permission box and the resolve box start checked, except securedCheck and
        // deniedCheck, which start cleared.
        makeDirCheck = new JCheckBox("", true);
        downloadCheck = new JCheckBox("", true);
        securedCheck = new JCheckBox("");
        deleteDirCheck = new JCheckBox("", true);
        uploadCheck = new JCheckBox("", true);
        deniedCheck = new JCheckBox("");
        listFilesCheck = new JCheckBox("", true);
        appendCheck = new JCheckBox("", true);
        listDirsCheck = new JCheckBox("", true);
        deleteFileCheck = new JCheckBox("", true);
        subdirsCheck = new JCheckBox("", true);
        resolveCheck = new JCheckBox("", true);
        setLabelTexts();
        layoutComponents();
    }

    public String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    /**
     * Expects isCorrect to have passed, since normalizePath may throw on bad input. When the
     * normalized path equals the root, the root suffix is appended, so entering the root itself
     * yields root plus suffix. The same rule is reversed for display in setDescriptor.
     */
    public VirtualFileDescriptor createDescriptor() {
        String virtualPath = VfsFactory.normalizePath(VfsFactory.getRoot(), pathField.getText());
        if (virtualPath.equals(VfsFactory.getRoot())) {
            virtualPath = virtualPath + VfsFactory.getRootSuffix();
        }
        AccessPermissions ap = new AccessPermissions();
        ap.setFileDownloadingAllowed(downloadCheck.isSelected());
        ap.setFileUploadingAllowed(uploadCheck.isSelected());
        ap.setFileAppendingAllowed(appendCheck.isSelected());
        ap.setDirectoryMakingAllowed(makeDirCheck.isSelected());
        ap.setDirectoryDeletionAllowed(deleteDirCheck.isSelected());
        ap.setFileDeletionAllowed(deleteFileCheck.isSelected());
        ap.setFileListingAllowed(listFilesCheck.isSelected());
        ap.setDirectoriesListingAllowed(listDirsCheck.isSelected());
        ap.setSubdirectoriesBrowsingAllowed(subdirsCheck.isSelected());
        // Local is built only when the local radio is selected; every other case takes the remote
        // branch. resolveCheck affects only the local descriptor.
        if (localRadio.isSelected()) {
            String realPath = localPathField.getText();
            VirtualFileDescriptor descriptor = new VirtualLocalFileDescriptor(virtualPath, ap, realPath, resolveCheck.isSelected());
            descriptor.setSecured(securedCheck.isSelected());
            descriptor.setDenied(deniedCheck.isSelected());
            return descriptor;
        } else {
            // The combo must have a selection here; isCorrect checks this when the remote radio is
            // chosen.
            ResourceDescriptor resourceDescriptor = (ResourceDescriptor) remoteDescriptorCombo.getSelectedItem();
            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            // Only the resource's name is stored, not the object, which is why setDescriptor has
            // to look the entry up again by name.
            descriptor.setName(resourceDescriptor.getName());
            descriptor.setPath(virtualPath);
            descriptor.setAccessPermissions(ap);
            descriptor.setSecured(securedCheck.isSelected());
            descriptor.setDenied(deniedCheck.isSelected());
            return descriptor;
        }
    }

    /**
     * Mirrors createDescriptor: any descriptor that is not a VirtualLocalFileDescriptor is cast to
     * VirtualRemoteFileDescriptor.
     */
    public void setDescriptor(VirtualFileDescriptor virtualFileDescriptor) {
        String path = virtualFileDescriptor.getPath();
        pathField.setText(path.equals(VfsFactory.getRoot()) ? path + VfsFactory.getRootSuffix() : path);
        if (virtualFileDescriptor instanceof VirtualLocalFileDescriptor) {
            VirtualLocalFileDescriptor localDescriptor = (VirtualLocalFileDescriptor) virtualFileDescriptor;
            localPathField.setText(localDescriptor.getRealPath());
            // AbstractButton.setSelected fires no ActionEvent, so the radio listener never runs
            // for this call, and updateEnabledState has to be called directly.
            localRadio.setSelected(true);
            updateEnabledState();
        } else {
            VirtualRemoteFileDescriptor remoteDescriptor = (VirtualRemoteFileDescriptor) virtualFileDescriptor;
            ResourceDescriptor currentRemoteDescriptor = findRemoteDescriptor(remoteDescriptor.getName());
            // If the stored name matches no combo entry, the radio buttons and combo keep their
            // previous state, but the path and permissions below are still copied.
            if (currentRemoteDescriptor != null) {
                remoteDescriptorCombo.setSelectedItem(currentRemoteDescriptor);
                remoteRadio.setSelected(true);
                updateEnabledState();
            }
        }
        // Permissions and the secured and denied flags are copied for both kinds of descriptor.
        AccessPermissions ap = virtualFileDescriptor.getAccessPermissions();
        downloadCheck.setSelected(ap.isFileDownloadingAllowed());
        uploadCheck.setSelected(ap.isFileUploadingAllowed());
        appendCheck.setSelected(ap.isFileAppendingAllowed());
        makeDirCheck.setSelected(ap.isDirectoryMakingAllowed());
        deleteDirCheck.setSelected(ap.isDirectoryDeletionAllowed());
        deleteFileCheck.setSelected(ap.isFileDeletionAllowed());
        listFilesCheck.setSelected(ap.isFileListingAllowed());
        listDirsCheck.setSelected(ap.isDirectoriesListingAllowed());
        subdirsCheck.setSelected(ap.isSubdirectoriesBrowsingAllowed());
        securedCheck.setSelected(virtualFileDescriptor.isSecured());
        deniedCheck.setSelected(virtualFileDescriptor.isDenied());
    }

    /**
     * Checks run in order and the first failure stops them. Any exception from normalizePath
     * becomes a VerificationException on pathField, so callers see one error key for both an empty
     * path and a malformed one. When neither radio is selected, no source is checked.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(pathField, pathErrorKey);
            try {
                VfsFactory.normalizePath(VfsFactory.getRoot(), pathField.getText());
            } catch (Exception e) {
                throw new VerificationException(pathField, pathErrorKey);
            }
            if (localRadio.isSelected()) {
                UIAssert.notEmpty(localPathField, localPathErrorKey);
            } else {
                if (remoteRadio.isSelected()) {
                    UIAssert.isTrue(remoteDescriptorCombo.getSelectedIndex() != -1, remoteDescriptorCombo, remoteErrorKey);
                }
            }
            return true;
        } catch (VerificationException e) {
            // The exception carries both the message and the offending component, so the user sees
            // the error and focus moves to the field that caused it.
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Also serves as the registry key in setLabelTexts, so the name resource must resolve before
     * that call.
     */
    public String toString() {
        return new StringResource(context, nameKey).toString();
    }

    /**
     * Linear scan by name equality; the first match wins, and null means no entry has that name.
     */
    private ResourceDescriptor findRemoteDescriptor(String name) {
        for (int i = 0, resourceDescriptorCount = remoteDescriptorCombo.getItemCount(); i < resourceDescriptorCount; i++) {
            ResourceDescriptor resourceDescriptor = (ResourceDescriptor) remoteDescriptorCombo.getItemAt(i);
            if (resourceDescriptor.getName().equals(name)) {
                return resourceDescriptor;
            }
        }

        return null;
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        // Directories only, because the chosen path becomes the real path behind a local virtual
        // directory.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    /**
     * The ButtonGroup makes the two radios mutually exclusive, and both share one listener. Local
     * is selected at the start and the enabled state is synced right away, since setSelected does
     * not notify the listener.
     */
    private void setupRadioGroup() {
        ButtonGroup group = new ButtonGroup();
        group.add(localRadio);
        group.add(remoteRadio);
        ActionListener l = createRadioListener();
        localRadio.addActionListener(l);
        remoteRadio.addActionListener(l);
        localRadio.setSelected(true);
        updateEnabledState();
    }

    private ActionListener createRadioListener() {
        return new RadioSelectionListener(this);
    }

    /**
     * When neither radio is selected, nothing changes. Only the local path, browse button and
     * combo are toggled; the remote radio's enabled state from the constructor is left alone.
     */
    private void updateEnabledState() {
        if (localRadio.isSelected()) {
            localPathField.setEnabled(true);
            browseButton.setEnabled(true);
            remoteDescriptorCombo.setEnabled(false);
        } else {
            if (remoteRadio.isSelected()) {
                localPathField.setEnabled(false);
                browseButton.setEnabled(false);
                remoteDescriptorCombo.setEnabled(true);
            }
        }
    }

    /**
     * Uses toString and getTitle, so context must already be set; the pair is registered with
     * TitleRegistry at the end.
     */
    private void setLabelTexts() {
        descriptionLabel.setText(new StringResource(context, descriptionKey).toString());
        localRadio.setText(new StringResource(context, localLabelKey).toString());
        remoteRadio.setText(new StringResource(context, remoteLabelKey).toString());
        makeDirCheck.setText(new StringResource(context, makeDirKey).toString());
        downloadCheck.setText(new StringResource(context, downloadKey).toString());
        securedCheck.setText(new StringResource(context, securedKey).toString());
        deleteDirCheck.setText(new StringResource(context, deleteDirKey).toString());
        uploadCheck.setText(new StringResource(context, uploadKey).toString());
        deniedCheck.setText(new StringResource(context, deniedKey).toString());
        listFilesCheck.setText(new StringResource(context, listFilesKey).toString());
        appendCheck.setText(new StringResource(context, appendKey).toString());
        listDirsCheck.setText(new StringResource(context, listDirsKey).toString());
        deleteFileCheck.setText(new StringResource(context, deleteFileKey).toString());
        subdirsCheck.setText(new StringResource(context, subdirsKey).toString());
        // Unlike the other boxes, this text comes from the layoutConstraints array rather than
        // from a StringResource lookup.
        resolveCheck.setText(layoutConstraints[3]);
        TitleRegistry.register(toString(), getTitle());
    }

    private void layoutComponents() {
        // The three sub-panels go into BorderLayout regions named by layoutConstraints entries 1,
        // 2 and 0.
        body.setLayout(new BorderLayout());
        body.add(createLocalPanel(), layoutConstraints[1]);
        body.add(createPermissionsPanel(), layoutConstraints[2]);
        body.add(createButtonPanel(), layoutConstraints[0]);
    }

    private JPanel createLocalPanel() {
        // MigLayout takes layout, column and row constraints in that order. The add calls below
        // set the cell order, with per-component constraints after pathField, the local path
        // field, browse button, combo and resolve box.
        JPanel panel = new JPanel(new MigLayout("", layoutConstraints[10], layoutConstraints[4]));
        panel.add(descriptionLabel);
        panel.add(pathField, layoutConstraints[9]);
        panel.add(localRadio);
        panel.add(localPathField, layoutConstraints[8]);
        panel.add(browseButton, layoutConstraints[6]);
        panel.add(remoteRadio);
        panel.add(remoteDescriptorCombo, layoutConstraints[6]);
        panel.add(resolveCheck, layoutConstraints[7]);
        return panel;
    }

    private JPanel createPermissionsPanel() {
        JPanel panel = new JPanel(new MigLayout("", layoutConstraints[5], layoutConstraints[4]));
        // The add order sets the grid order. layoutConstraints[6] follows every third box here,
        // the same constraint used after the browse button and the combo.
        panel.add(makeDirCheck);
        panel.add(downloadCheck);
        panel.add(securedCheck, layoutConstraints[6]);
        panel.add(deleteDirCheck);
        panel.add(uploadCheck);
        panel.add(deniedCheck, layoutConstraints[6]);
        panel.add(listFilesCheck);
        panel.add(appendCheck, layoutConstraints[6]);
        panel.add(listDirsCheck);
        panel.add(deleteFileCheck, layoutConstraints[6]);
        panel.add(subdirsCheck);
        panel.setBorder(BorderFactory.createEtchedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // applyButton is the only button; the 12-pixel top empty border separates it from the
        // panels above.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{applyButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Static package-level hook that lets other code in this package re-run updateEnabledState on
     * a given panel.
     */
    static void refreshState(VirtualFileDescriptorPanel virtualfiledescriptorpanel) {
        virtualfiledescriptorpanel.updateEnabledState();
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] xorChars(String string) {
        // String.toCharArray returns a fresh array, so the in-place XOR below and in decodeChars
        // cannot change the literal; longer inputs are returned unchanged.
        char[] chars;
        chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7a);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by its index modulo 5, so the keys
     * repeat every five characters. For example, index 7 gives 7 % 5 = 2 and key 75, and index 10
     * wraps back to key 10.
     */
    private static String decodeChars(char[] chars) {
        int i;
        int length;
        char c;
        int key;
        i = 0;
        length = chars.length;
        for (; length > i; i++) {
            c = chars[i];
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        // Interning lets equal constants share one String instance.
        return new String(chars).intern();
    }
}
