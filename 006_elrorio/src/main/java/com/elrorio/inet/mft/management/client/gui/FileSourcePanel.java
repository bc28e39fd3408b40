/*
 * Wizard step that collects a group name, a virtual path and one source for it: either a local
 * directory or a remote resource picked from the given descriptors. Two radio buttons in a
 * ButtonGroup decide which source inputs are enabled through updateEnabledState, which outside
 * code reaches via the static updateEnabledStateOf. isCorrect validates the inputs and reports the
 * first problem. createGroup then builds a Group holding a single VirtualFileDescriptor, local or
 * remote according to the selected radio button. Visible texts are resolved through
 * StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.util.event.Event;

import com.elrorio.inet.vfs.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FileSourcePanel extends WizardStepPanel {

    private final JLabel nameLabel;

    private final JTextField nameField;

    private final JLabel pathLabel;

    private final JTextField pathField;

    private final JRadioButton localRadio;

    /**
     * Holds the local directory, typed by hand or set through the browse button, which is given
     * this field.
     */
    private final JTextField localPathField;

    private final JButton browseButton;

    private final JRadioButton remoteRadio;

    /**
     * Lists the ResourceDescriptors passed to the constructor, one of which names the remote
     * source.
     */
    private final JComboBox remoteCombo;
    /**
     * Initial text of the path field.
     */
    private static final String defaultPath = decodeString(toXorChars(""));
    /**
     * Text constants built once at class load. Indexes 0 to 4 and 11 to 14 are resolved as labels
     * and titles, 5 to 10 are MigLayout constraints, and 15 to 18 are validation messages and the
     * notification title.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public FileSourcePanel(EventContext context, ResourceDescriptor[] descriptors) {
        // Every component must exist before initRadioButtons, which sets their enabled state;
        // labels are applied before the components are laid out.
        super(context, new JPanel());
        nameLabel = new MarkedLabel();
        nameField = new JTextField(20);
        pathLabel = new MarkedLabel();
        pathField = new JTextField(20);
        pathField.setText(defaultPath);
        localRadio = new JRadioButton();
        localPathField = new JTextField(20);
        // The chooser accepts directories only.
        JFileChooser chooser = createFileChooser();
        // The mnemonic is the first character of the resolved strings[14], so that resource must
        // resolve to at least one character.
        browseButton = new JButton(
                new BrowseFileAction2(new StringResource(this.context, strings[13]).toString(),
                        new StringResource(this.context, strings[14]).toString().charAt(0), chooser, localPathField));
        remoteRadio = new JRadioButton();
        // With an empty descriptor array, both remote controls start disabled and the user can
        // only pick the local source.
        remoteRadio.setEnabled(descriptors.length > 0);
        remoteCombo = new JComboBox(descriptors);
        remoteCombo.setEnabled(descriptors.length > 0);
        initRadioButtons();
        applyLabels();
        layoutComponents();
    }

    public String getTitle() {
        return new StringResource(context, strings[11]).toString();
    }

    /**
     * Meant to be called after isCorrect returns true; the name field text is used exactly as
     * entered.
     */
    public Group createGroup() {
        return new Group(nameField.getText(), new VirtualFileDescriptor[] {createDescriptor()});
    }

    /**
     * Checks run in this order: name not empty, path not empty, path resolvable against an empty
     * base path, and, for a local source, local directory not empty. The first failure shows a
     * notification and moves focus to the offending field. For example, an empty name with a valid
     * path shows only the name message and returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, strings[16]);
            UIAssert.notEmpty(pathField, strings[18]);
            try {
                // Any exception from PathUtils.resolve is turned into the same verification
                // message as an empty path.
                PathUtils.resolve(PathUtils.emptyPath(), pathField.getText());
            } catch (Exception e) {
                throw new VerificationException(pathField, strings[18]);
            }
            if (localRadio.isSelected()) UIAssert.notEmpty(localPathField, strings[15]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[17], e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    /**
     * Also used as the form header text in applyLabels.
     */
    public String toString() {
        return new StringResource(context, strings[12]).toString();
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[0]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void initRadioButtons() {
        ButtonGroup group = new ButtonGroup();
        group.add(localRadio);
        group.add(remoteRadio);
        ActionListener listener = createRadioListener();
        localRadio.addActionListener(listener);
        remoteRadio.addActionListener(listener);
        // setSelected does not fire action listeners, so updateEnabledState is called directly to
        // set the initial enabled state.
        localRadio.setSelected(true);
        updateEnabledState(localRadio);
    }

    private ActionListener createRadioListener() {
        return new RadioButtonListener(this);
    }

    /**
     * For the local button, the local field and browse button follow its selection and the combo
     * gets the opposite. The remote button mirrors this with the roles swapped.
     */
    private void updateEnabledState(JRadioButton button) {
        boolean selected = button.isSelected();
        if (button == localRadio) {
            localPathField.setEnabled(selected);
            browseButton.setEnabled(selected);
            remoteCombo.setEnabled(!selected);
            if(!Event.active) return;
        }
        if (button == remoteRadio) {
            localPathField.setEnabled(!selected);
            browseButton.setEnabled(!selected);
            remoteCombo.setEnabled(selected);
        }
    }

    private void applyLabels() {
        nameLabel.setText(new StringResource(context, strings[4]).toString());
        pathLabel.setText(new StringResource(context, strings[3]).toString());
        localRadio.setText(new StringResource(context, strings[1]).toString());
        remoteRadio.setText(new StringResource(context, strings[2]).toString());
        // The header receives toString() and getTitle(), both resolved from resources.
        formPanel.setHeader(toString(), getTitle());
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints, in that order; the layout string is
        // empty, and the column and row constraints come from strings[6] and strings[8].
        contentPanel.setLayout(new MigLayout("",
                strings[6],
                strings[8]));
        contentPanel.add(nameLabel);
        contentPanel.add(nameField, strings[5]);
        contentPanel.add(pathLabel);
        contentPanel.add(pathField, strings[7]);
        contentPanel.add(localRadio);
        contentPanel.add(localPathField, strings[9]);
        // The browse button and the remote combo share the same component constraint, strings[10].
        contentPanel.add(browseButton, strings[10]);
        contentPanel.add(remoteRadio);
        contentPanel.add(remoteCombo, strings[10]);
    }

    private VirtualFileDescriptor createDescriptor() {
        // A local source takes the virtual path, fresh AccessPermissions and the local directory.
        // A remote one takes its name from the selected descriptor; a JComboBox built from a
        // non-empty array preselects its first item.
        if (localRadio.isSelected())
            return new VirtualLocalFileDescriptor(pathField.getText(),
                    new AccessPermissions(), localPathField.getText(), true);
        else {
            ResourceDescriptor descriptor = (ResourceDescriptor) remoteCombo.getSelectedItem();
            VirtualRemoteFileDescriptor remoteDescriptor = new VirtualRemoteFileDescriptor();
            remoteDescriptor.setName(descriptor.getName());
            remoteDescriptor.setPath(pathField.getText());
            remoteDescriptor.setAccessPermissions(new AccessPermissions());
            return remoteDescriptor;
        }
    }

    /**
     * Lets code outside the class, given a panel, run its private updateEnabledState.
     */
    static void updateEnabledStateOf(FileSourcePanel panel, JRadioButton button) {
        panel.updateEnabledState(button);
    }

    // XOR-decodes the obfuscated string constants
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        // Only a one-character input is changed here, by XOR with 118.
        if (c.length == 1) c[0] ^= 118;
        return c;
    }

    /**
     * Keys cycle by index modulo 5 through 36, 9, 46, 123 and 118; the result is interned.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 36;
                    break;
                case 1:
                    b = 9;
                    break;
                case 2:
                    b = 46;
                    break;
                case 3:
                    b = 123;
                    break;
                default:
                    b = 118;
            }
            c[i] = (char) (c[i] ^ b);
        }
        return new String(c).intern();
    }

}
