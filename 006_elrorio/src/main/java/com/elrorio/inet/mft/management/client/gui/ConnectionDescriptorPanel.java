/*
 * Form for editing a WebDavResourceDescriptor: name, host, port, path, domain, username, password,
 * SSL and credentials check boxes, and an optional log directory picked with a directories-only
 * file chooser. The constructor builds every component, then sets label texts, wires the check-box
 * controllers and lays the fields out in a scrollable MigLayout panel above a one-button row
 * holding TestWebDavConnectionAction. setResource copies a descriptor into the fields, and
 * getResource builds a new descriptor from the current field values. isCorrect checks the required
 * fields and, on the first failure, shows a Notification and focuses the offending component.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.util.event.Event;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class ConnectionDescriptorPanel extends ContextPanel implements DescriptorEditor {
    /**
     * Initial value of the port spinner; the user can change it anywhere in 1..65535.
     */
    private static final int DEFAULT_PORT = 80;

    /**
     * The name, host and username labels are MarkedLabels; these are the same fields isCorrect
     * requires, username only while the credentials box is unchecked.
     */
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox sslCheckBox;
    /**
     * While this box is checked, getResource passes null for both username and password, and
     * isCorrect skips the username check.
     */
    private final JCheckBox credentialsCheckBox;
    private final JButton actionButton;

    /**
     * While this box is unchecked, getResource passes null as the log directory and isCorrect does
     * not require logDirField.
     */
    private final JCheckBox logCheckBox;
    private final JTextField logDirField;
    private final JButton logBrowseButton;
    /**
     * Entries are read by index across the class as StringResource keys, notification arguments
     * and layout constraints, so their order must not change.
     */
    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    /**
     * descriptorSelected only controls whether the name field is editable; the descriptor
     * constructor passes false, so an existing entry's name cannot be edited.
     */
    public ConnectionDescriptorPanel(EventContext context, boolean descriptorSelected) {
        super(context);

        nameLabel = new MarkedLabel();
        nameField = new JTextField(20);
        nameField.setEditable(descriptorSelected);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        // The port range is 1 to 65535 and starts at DEFAULT_PORT (80).
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        pathLabel = new JLabel();
        pathField = new JTextField(20);
        domainLabel = new JLabel();
        domainField = new JTextField(20);
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        sslCheckBox = new JCheckBox();
        sslCheckBox.setSelected(false);
        credentialsCheckBox = new JCheckBox();
        credentialsCheckBox.setSelected(false);
        actionButton = new JButton(new TestWebDavConnectionAction(this.context, this));

        logCheckBox = new JCheckBox();
        logDirField = new JTextField(10);
        // The browse button takes its text from strings[9] and a mnemonic from the first char of
        // strings[8]'s resolved text; an empty resolved text would make charAt(0) throw
        // StringIndexOutOfBoundsException.
        logBrowseButton = new JButton(new BrowseFileAction2(
                new StringResource(this.context, strings[9]).toString(),
                new StringResource(this.context, strings[8]).toString().charAt(0),
                createFileChooser(),
                logDirField));

        // These three steps run after every final component field has been assigned, because each
        // of them uses those components.
        setLabels();
        addListeners();
        layoutComponents();
    }

    public ConnectionDescriptorPanel(EventContext context, WebDavResourceDescriptor descriptor) {
        this(context, false);
        // The fields are filled after construction, so the name field is already non-editable when
        // it receives the descriptor's name.
        setResource(descriptor);
    }

    public boolean containsResource(ResourceDescriptor descriptor) {
        // Acts as the type test for setResource's cast; a null descriptor yields false.
        return descriptor instanceof WebDavResourceDescriptor;
    }

    public ResourceDescriptor getResource() {
        // The password char[] is copied into a new String. Example: with credentials checked and
        // logging unchecked, the descriptor receives null username, null password and null log
        // directory, while the domain is passed as typed.
        return new WebDavResourceDescriptor(nameField.getText(), hostField.getText(),
                portSpinner.getIntValue(), getTrimmedPath(), domainField.getText(),
                (credentialsCheckBox.isSelected() ? null : usernameField.getText()),
                (credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword())),
                sslCheckBox.isSelected(), credentialsCheckBox.isSelected(),
                (logCheckBox.isSelected() ? logDirField.getText() : null));
    }

    public void setResource(ResourceDescriptor descriptor) {
        // Any descriptor that is not a WebDavResourceDescriptor throws ClassCastException here, so
        // callers can use containsResource to check first.
        WebDavResourceDescriptor wds = (WebDavResourceDescriptor) descriptor;
        nameField.setText(wds.getName());
        hostField.setText(wds.getHost());
        portSpinner.setIntValue(wds.getPort());
        pathField.setText(wds.getPath());
        domainField.setText(wds.getDomain());
        // Without credentials, the username and password are loaded and their fields enabled. With
        // credentials, only the box is checked, and both fields keep whatever text they already
        // held.
        if (!wds.getUsingCredentials()) {
            usernameField.setText(wds.getUsername());
            passwordField.setText(wds.getPassword());
            credentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (Event.debugFlag) {
                credentialsCheckBox.setSelected(true);
            }
        } else {
            credentialsCheckBox.setSelected(true);
        }
        sslCheckBox.setSelected(wds.getUseSsl());

        String logDir = wds.getLogDirectory();
        // The log box is checked only for a string StringTools.isValidString accepts, but the
        // field receives the value either way.
        logCheckBox.setSelected(StringTools.isValidString(logDir));
        logDirField.setText(logDir);

        // Asks Swing to lay the panel out again after the field contents change.
        revalidate();
    }

    /**
     * Checks run in order name, host, optional username, optional log directory; the first empty
     * one throws, so only one problem is reported per call.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, strings[2]);
            UIAssert.notEmpty(hostField, strings[5]);
            if (!credentialsCheckBox.isSelected()) {
                UIAssert.notEmpty(usernameField, strings[1]);
            }
            if (logCheckBox.isSelected()) {
                UIAssert.notEmpty(logDirField, strings[3]);
            }
            return true;
        } catch (VerificationException e) {
            // The failing component carried by the exception gets focus, so the user lands on the
            // field to fix.
            new Notification(context, strings[4], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // Returns a fixed entry from the strings table, whatever the field contents are.
        return strings[0];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle((new StringResource(context, strings[27])).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void setLabels() {
        nameLabel.setText((new StringResource(context, strings[18])).toString());
        hostLabel.setText((new StringResource(context, strings[12])).toString());
        portLabel.setText((new StringResource(context, strings[10])).toString());
        pathLabel.setText((new StringResource(context, strings[13])).toString());
        domainLabel.setText((new StringResource(context, strings[16])).toString());
        usernameLabel.setText((new StringResource(context, strings[17])).toString());
        passwordLabel.setText((new StringResource(context, strings[19])).toString());
        sslCheckBox.setText((new StringResource(context, strings[15])).toString());
        credentialsCheckBox.setText((new StringResource(context, strings[14])).toString());
        logCheckBox.setText((new StringResource(context, strings[11])).toString());
    }

    private void addListeners() {
        // The DisablingController is registered as a change listener on the credentials box, with
        // the username and password fields as its targets.
        credentialsCheckBox.addChangeListener(new DisablingController(credentialsCheckBox, new JComponent[]{usernameField, passwordField}));
        // The EnablingController is not kept in any field, so any link it makes between
        // logCheckBox and the log controls must be set up by its own constructor.
        new EnablingController(logCheckBox, logDirField, logBrowseButton);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // strings[6] and strings[7] are the BorderLayout position constraints for the scrollable
        // fields panel and the button row.
        add(new JScrollPane(createFieldsPanel()), strings[6]);
        add(createButtonsPanel(), strings[7]);
    }

    private JPanel createFieldsPanel() {
        // MigLayout takes layout, column and row constraints in that order; here the layout
        // constraints are empty and the column and row constraints come from the strings table.
        JPanel panel = new JPanel(new MigLayout("", strings[21], strings[24]));
        // Components are added as label/field pairs, and the field's constraint string (mostly
        // strings[26]) controls placement.
        panel.add(nameLabel);
        panel.add(nameField, strings[26]);
        panel.add(hostLabel);
        panel.add(hostField, strings[26]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[20]);
        panel.add(pathLabel);
        panel.add(pathField, strings[26]);
        panel.add(domainLabel);
        panel.add(domainField, strings[26]);
        panel.add(usernameLabel);
        panel.add(usernameField, strings[26]);
        panel.add(passwordLabel);
        panel.add(passwordField, strings[26]);
        panel.add(logCheckBox);
        panel.add(logDirField, strings[25]);
        panel.add(logBrowseButton, strings[20]);
        panel.add(sslCheckBox, strings[22]);
        panel.add(credentialsCheckBox, strings[23]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        // The button row holds only the connection-test button; the 12 px empty top border
        // separates it from the fields above.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{actionButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private String getTrimmedPath() {
        boolean ba = Event.debugFlag;
        String str = pathField.getText();
        while (str.startsWith("")) {
            str = str.substring(1, str.length());
            if (ba) {
                break;
            }
        }
        return str;
    }

    /**
     * Only an input of exactly one char is changed, by XOR with 0x1f; other lengths come back as a
     * fresh, unchanged char array.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1f;
        }
        return cs;
    }

    // Restores an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] cs) {
        int length = cs.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 31;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning returns the pooled instance, so equal constants share one String object.
        return new String(cs).intern();
    }

}
