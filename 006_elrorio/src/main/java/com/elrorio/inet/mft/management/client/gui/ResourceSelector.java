/*
 * Form panel for creating or editing an SftpResourceDescriptor: name, host, port, timeout,
 * username and password or a using-credentials flag, optional key, optional time to live and
 * optional log directory. getResource builds a descriptor from the current widget state, turning
 * the minute spinners into milliseconds, and setResource loads a descriptor back into the widgets.
 * isCorrect checks the required text fields, shows a notification and focuses the first field that
 * fails. Checkboxes control which fields are enabled through EnablingController and
 * DisablingController. Label texts and layout constraints are taken from STRINGS by index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class ResourceSelector extends ContextPanel implements DescriptorEditor {

    /**
     * Initial value of the port spinner before any descriptor is loaded.
     */
    private static final int DEFAULT_PORT = 22;
    /**
     * Converts the minute spinners to the descriptor's milliseconds, and back; 5 minutes becomes
     * 300000.
     */
    private static final long MILLIS_PER_MINUTE = 60000L;
    /**
     * MarkedLabel is used for name, host and username, the fields that isCorrect can require.
     */
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyComboBox;
    private final JCheckBox credentialsCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton connectButton;
    private final JCheckBox logCheckBox;
    private final JTextField logDirectoryField;
    private final JButton browseButton;
    private final JCheckBox ttlCheckBox;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlUnitLabel;
    /**
     * Every use picks an entry by position, so the order here matters. 0 and 1 are BorderLayout
     * positions, 3 to 8 are MigLayout constraints, 21 to 25 go to UIAssert and Notification, 26 is
     * returned by toString, and the rest are StringResource keys.
     */
    private static final String[] STRINGS = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public ResourceSelector(EventContext context, String[] options, boolean editable) {
        super(context);
        final boolean previousDebugFlag = ActionHandlerBase.debugFlag;
        // editable affects only the name field; the other fields stay editable either way.
        nameField.setEditable(editable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        keyCheckBox = new JCheckBox();
        keyComboBox = new JComboBox(options);
        // With no key options, both key controls start disabled. setResource checks
        // keyCheckBox.isEnabled(), so it then never selects a key.
        if (options.length == 0) {
            keyCheckBox.setEnabled(false);
            keyComboBox.setEnabled(false);
        }
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        credentialsCheckBox = new JCheckBox();
        credentialsCheckBox.setSelected(false);
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        timeoutUnitLabel = new JLabel();
        // The connect action receives this panel as well as the context.
        connectButton = new JButton(new SftpConnectAction(this.context, this));
        logCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The mnemonic is the first character of the resolved STRINGS[28] text, so that text must
        // not be empty, or charAt(0) throws.
        browseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, STRINGS[27]).toString(),
                                              new StringResource(this.context, STRINGS[28]).toString().charAt(0),
                                              createDirectoryChooser(),
                                              logDirectoryField));
        ttlCheckBox = new JCheckBox();
        ttlSpinner = new IntegerSpinner(1L, 120L, 1L);
        ttlUnitLabel = new JLabel();

        // Ties the TTL spinner's enabled state to the TTL checkbox.
        new EnablingController(ttlCheckBox, ttlSpinner);

        // Runs only after every final field is assigned, because the three methods use those
        // components.
        initLabels();
        initListeners();
        layoutPanel();
        if (Event.debugMode) {
            ActionHandlerBase.debugFlag = !previousDebugFlag;
        }
    }

    /**
     * Name is not editable here, so an existing resource keeps its name while other fields are
     * edited.
     */
    public ResourceSelector(EventContext context, String[] options, SftpResourceDescriptor descriptor) {
        this(context, options, false);
        setResource(descriptor);
    }

    /**
     * Accepts any SftpResourceDescriptor instance, subclasses included.
     */
    public boolean containsResource(ResourceDescriptor descriptor) {
        return (descriptor instanceof SftpResourceDescriptor);
    }

    public ResourceDescriptor getResource() {
        // With the credentials box checked, username and password are sent as null. The key is
        // sent only when its box is checked, and the timeout as minutes × 60000. TTL is null when
        // unchecked, otherwise a Long; 2 minutes becomes 120000.
        return new SftpResourceDescriptor(nameField.getText(), hostField.getText(), portSpinner.getIntValue(),
                                          (credentialsCheckBox.isSelected() ? null : usernameField.getText()),
                                          (credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword())),
                                          credentialsCheckBox.isSelected(),
                                          (timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE),
                                          (keyCheckBox.isSelected() ? keyComboBox.getSelectedItem().toString() : null),
                                          (logCheckBox.isSelected() ? logDirectoryField.getText() : null),
                                          (ttlCheckBox.isSelected() ? new Long(ttlSpinner.getLongValue() * MILLIS_PER_MINUTE) : null));
    }

    public void setResource(ResourceDescriptor descriptor) {
        // Any other descriptor type throws ClassCastException here, so callers should check
        // containsResource first.
        SftpResourceDescriptor sftpResourceDescriptor = (SftpResourceDescriptor) descriptor;
        nameField.setText(sftpResourceDescriptor.getName());
        hostField.setText(sftpResourceDescriptor.getHost());
        portSpinner.setIntValue(sftpResourceDescriptor.getPort());
        // When the descriptor uses credentials, the username and password fields keep whatever
        // text they already had.
        if (!sftpResourceDescriptor.getUsingCredentials()) {
            usernameField.setText(sftpResourceDescriptor.getUsername());
            passwordField.setText(sftpResourceDescriptor.getPassword());
            credentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (ActionHandlerBase.debugFlag)
                credentialsCheckBox.setSelected(true);
        }
        else {
            credentialsCheckBox.setSelected(true);
        }

        // Integer division drops partial minutes: 90000 ms shows as 1.
        timeoutSpinner.setLongValue(sftpResourceDescriptor.getTimeout() / MILLIS_PER_MINUTE);
        // If the key is missing or the key controls are disabled, keyCheckBox keeps its previous
        // selection.
        if (keyCheckBox.isEnabled() && StringTools.isValidString(sftpResourceDescriptor.getKey())) {
            keyCheckBox.setSelected(true);
            keyComboBox.setSelectedItem(sftpResourceDescriptor.getKey());
        }

        String logDirectory = sftpResourceDescriptor.getLogDirectory();
        // The checkbox follows whether the directory is a valid string, but the field text is set
        // either way.
        logCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
        ttlCheckBox.setSelected(sftpResourceDescriptor.getTimeToLive() != null);
        // A null TTL leaves the checkbox off and resets the spinner to 1 minute.
        ttlSpinner.setLongValue((sftpResourceDescriptor.getTimeToLive() != null ?
                sftpResourceDescriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1));
        revalidate();
    }

    /**
     * Checks run in order (name, host, then username only without credentials, then log directory
     * only when logging is on), and the first failure stops the rest. Port and timeout are not
     * checked here.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, STRINGS[22]);
            UIAssert.notEmpty(hostField, STRINGS[21]);
            if (!credentialsCheckBox.isSelected())
                UIAssert.notEmpty(usernameField, STRINGS[23]);
            if (logCheckBox.isSelected())
                UIAssert.notEmpty(logDirectoryField, STRINGS[24]);
        }
        catch (VerificationException e) {
            Notification notification = new Notification(this.context, STRINGS[25], e.getMessage());
            notification.show();
            // Moves focus to the component carried by the exception, which is the field that
            // failed.
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        // Returns the STRINGS entry itself, not a StringResource lookup as the labels use.
        return STRINGS[26];
    }

    private JFileChooser createDirectoryChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, STRINGS[2]).toString());
        // The value 1 is JFileChooser.DIRECTORIES_ONLY, so only directories can be chosen.
        fileChooser.setFileSelectionMode(1);
        return fileChooser;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(this.context, STRINGS[19]).toString());
        hostLabel.setText(new StringResource(this.context, STRINGS[15]).toString());
        portLabel.setText(new StringResource(this.context, STRINGS[13]).toString());
        usernameLabel.setText(new StringResource(this.context, STRINGS[9]).toString());
        passwordLabel.setText(new StringResource(this.context, STRINGS[16]).toString());
        timeoutLabel.setText(new StringResource(this.context, STRINGS[12]).toString());
        timeoutUnitLabel.setText(new StringResource(this.context, STRINGS[18]).toString());
        credentialsCheckBox.setText(new StringResource(this.context, STRINGS[10]).toString());
        keyCheckBox.setText(new StringResource(this.context, STRINGS[17]).toString());
        logCheckBox.setText(new StringResource(this.context, STRINGS[11]).toString());
        ttlCheckBox.setText(new StringResource(this.context, STRINGS[14]).toString());
        ttlUnitLabel.setText(new StringResource(this.context, STRINGS[20]).toString());
    }

    private void initListeners() {
        // keyComboBox is controlled both here and by keyCheckBox, so two controllers change its
        // enabled state.
        credentialsCheckBox.addChangeListener(new DisablingController(credentialsCheckBox,
                new JComponent[]{usernameField, passwordField, keyComboBox}));
        new EnablingController(keyCheckBox, keyComboBox);
        new EnablingController(logCheckBox, logDirectoryField, browseButton);
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        // The form sits in a JScrollPane so it can scroll when the panel is smaller than the form.
        add(new JScrollPane(createFormPanel()), STRINGS[0]);
        add(createButtonPanel(), STRINGS[1]);
    }

    private JPanel createFormPanel() {
        // MigLayout takes layout, column and row constraints in that order; only the column and
        // row constraints are given.
        JPanel panel = new JPanel(new MigLayout("", STRINGS[6], STRINGS[3]));
        panel.add(nameLabel);
        // Each label is added first, then its component with a constraint from STRINGS.
        panel.add(nameField, STRINGS[8]);
        panel.add(this.hostLabel);
        panel.add(this.hostField, STRINGS[8]);
        panel.add(this.portLabel);
        panel.add(this.portSpinner, STRINGS[5]);
        panel.add(this.timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[]{this.timeoutSpinner, this.timeoutUnitLabel}), STRINGS[4]);
        panel.add(this.usernameLabel);
        panel.add(this.usernameField, STRINGS[8]);
        panel.add(this.passwordLabel);
        panel.add(this.passwordField, STRINGS[8]);
        panel.add(this.keyCheckBox);
        panel.add(this.keyComboBox, STRINGS[5]);
        panel.add(this.ttlCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{this.ttlSpinner, this.ttlUnitLabel}), STRINGS[4]);
        panel.add(this.logCheckBox);
        panel.add(this.logDirectoryField, STRINGS[7]);
        panel.add(this.browseButton, STRINGS[4]);
        // Added last and without a constraint.
        panel.add(this.credentialsCheckBox);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{this.connectButton}, 2);
        // Adds 12 pixels of space above the connect button only.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    // First decoding step for the encoded string constants.
    private static char[] decodeChars(String str) {
        // Only a one-character string gets this extra XOR, with 0x1A; longer strings are returned
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1A;
        }
        return chars;
    }

    // Second decoding step: XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        // Index i uses the key at i % 5, so index 8 uses 27, like index 3. A one-character string
        // gets a net XOR of 0x1A ^ 124, which is 102.
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 124;
                }
                break;
                case 1: {
                    chars[i] ^= 84;
                }
                break;
                case 2: {
                    chars[i] ^= 66;
                }
                break;
                case 3: {
                    chars[i] ^= 27;
                }
                break;
                default: {
                    chars[i] ^= 26;
                }
            }
        }
        String str = new String(chars);
        return str.intern();
    }

}
