/*
 * Swing form for editing an email service configuration: the constructor labels the controls, lays
 * them out and links their enabling, then loads an EmailServiceConfiguration into them.
 * getConfiguration builds a fresh configuration back from the current control values. Field
 * initializers run before the constructor body, so the key alias boxes are already filled from
 * KeyStoreSettings when layoutFields checks whether they are empty. verify checks input only while
 * the service check box is ticked. Captions, layout constraints and resource keys come from the
 * static strings table, built once at class load by toXorChars and decryptString.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.client.gui.KeyStoreSettings;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class EmailServicePanel extends ContextPanel {

    /**
     * The order matters, because setConfiguration relies on layoutFields having disabled any key
     * check box whose alias box is empty. Throwable is declared because the key box field
     * initializers call KeyStoreSettings.load, which can throw.
     */
    public EmailServicePanel(EventContext context, EmailServiceConfiguration configuration) throws Throwable {
        super(context);
        setLabels();
        layoutFields();
        setConfiguration(configuration);
    }

    /**
     * Builds a new object on each call instead of changing the loaded one. A key alias is passed
     * only when its check box is ticked; otherwise the empty string is passed, so an unticked key
     * reads the same as no key. The password char array becomes a String here.
     */
    public EmailServiceConfiguration getConfiguration() {
        return new EmailServiceConfiguration(
                hostField.getText(),
                portSpinner.getIntValue(),
                (String)connectionTypeBox.getSelectedItem(),
                usernameField.getText(),
                new String(passwordField.getPassword()),
                (encryptionKeyCheckBox.isSelected()) ? (String)encryptionKeyBox.getSelectedItem() : "",
                (signingKeyCheckBox.isSelected()) ? (String)signingKeyBox.getSelectedItem() : "",
                senderField.getText(),
                debugField.getText(),
                adHocCheckBox.isSelected(),
                enabledCheckBox.isSelected());
    }

    /**
     * Returns true without any check while the service is disabled. When it is enabled, a blank
     * host makes UIAssert throw. The message is then shown in a notification, focus moves to the
     * failing component, and false tells the caller that the input was rejected.
     */
    public boolean verify() {
        try {
            if (enabledCheckBox.isSelected()) {
                UIAssert.notEmpty(hostField, strings[1]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[0], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, strings[20]).toString();
    }

    /**
     * Lists certificate aliases first, then key aliases, both read from a freshly loaded
     * KeyStoreSettings.
     */
    private JComboBox createEncryptionKeyBox() throws Throwable {
        KeyStoreSettings settings = KeyStoreSettings.load(context);
        // The aliases are copied into a LinkedList because the list from Arrays.asList has a fixed
        // size, and addAll on it would throw UnsupportedOperationException.
        List list = new LinkedList(Arrays.asList(settings.getKeyStore().getCertificateAliases()));
        list.addAll(Arrays.asList(settings.getKeyStore().getKeyAliases()));
        return new JComboBox(list.toArray());
    }

    /**
     * Unlike the encryption box, this box lists only key aliases and no certificate aliases.
     */
    private JComboBox createSigningKeyBox() throws Throwable {
        KeyStoreSettings settings = KeyStoreSettings.load(context);
        return new JComboBox(settings.getKeyStore().getKeyAliases());
    }

    /**
     * Chooser used by the debug browse button; FILES_ONLY stops a directory from being picked.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[19]).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        return chooser;
    }

    /**
     * Each caption is resolved through StringResource in the panel's context, using a key taken
     * from strings by index.
     */
    private void setLabels() {
        enabledCheckBox.setText(new StringResource(context, strings[9]).toString());
        hostLabel.setText(new StringResource(context, strings[7]).toString());
        portLabel.setText(new StringResource(context, strings[10]).toString());
        connectionTypeLabel.setText(new StringResource(context, strings[2]).toString());
        usernameLabel.setText(new StringResource(context, strings[5]).toString());
        passwordLabel.setText(new StringResource(context, strings[12]).toString());
        encryptionKeyCheckBox.setText(new StringResource(context, strings[6]).toString());
        signingKeyCheckBox.setText(new StringResource(context, strings[4]).toString());
        senderLabel.setText(new StringResource(context, strings[3]).toString());
        debugLabel.setText(new StringResource(context, strings[8]).toString());
        adHocCheckBox.setText(new StringResource(context, strings[11]).toString());
    }

    /**
     * An alias box with no entries leaves its check box disabled, so no key can be ticked when the
     * key store has none of that kind. This must run before setConfiguration, which tests
     * isEnabled.
     */
    private void layoutFields() {
        if (encryptionKeyBox.getModel().getSize() == 0) {
            encryptionKeyCheckBox.setEnabled(false);
        }
        if (signingKeyBox.getModel().getSize() == 0) {
            signingKeyCheckBox.setEnabled(false);
        }
        // The service check box governs every input, including both key check boxes and the browse
        // button, while each key check box governs only its own alias box.
        new EnablingController(encryptionKeyCheckBox, encryptionKeyBox);
        new EnablingController(signingKeyCheckBox, signingKeyBox);
        new EnablingController(enabledCheckBox, new JComponent[] {
                hostField,
                portSpinner,
                connectionTypeBox,
                usernameField,
                passwordField,
                encryptionKeyCheckBox,
                signingKeyCheckBox,
                senderField,
                debugField,
                debugBrowseButton,
                adHocCheckBox
        });
        // Column, row and per-component constraints all come from strings; labels and inputs are
        // added in pairs, so each label is placed just before its input.
        setLayout(new MigLayout("", strings[17], strings[15]));
        add(enabledCheckBox, strings[16]);
        add(hostLabel);
        add(hostField, strings[18]);
        add(portLabel);
        add(portSpinner, strings[13]);
        add(connectionTypeLabel);
        add(connectionTypeBox, strings[13]);
        add(usernameLabel);
        add(usernameField, strings[18]);
        add(passwordLabel);
        add(passwordField, strings[18]);
        add(encryptionKeyCheckBox);
        add(encryptionKeyBox, strings[13]);
        add(signingKeyCheckBox);
        add(signingKeyBox, strings[13]);
        add(senderLabel);
        add(senderField, strings[18]);
        add(debugLabel);
        add(debugField, strings[14]);
        add(debugBrowseButton, strings[13]);
        add(adHocCheckBox, strings[13]);
    }

    private void setConfiguration(EmailServiceConfiguration configuration) {
        hostField.setText(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        connectionTypeBox.setSelectedItem(configuration.getConnectionType());
        usernameField.setText(configuration.getUsername());
        passwordField.setText(configuration.getPassword());
        String encryptionKeyAlias = configuration.getEncryptionKeyAlias();
        // Skipped when layoutFields disabled the check box, so a stored alias is ignored if the
        // key store offers no alias of that kind. Because the combo box is not editable, an alias
        // that is missing from the list leaves its selection unchanged. The check box is ticked
        // only for a valid alias string and otherwise keeps its unticked default.
        if (encryptionKeyCheckBox.isEnabled()) {
            encryptionKeyBox.setSelectedItem(encryptionKeyAlias);
            if (StringTools.isValidString(encryptionKeyAlias)) {
                encryptionKeyCheckBox.setSelected(true);
            }
        }
        String signingKeyAlias = configuration.getSigningKeyAlias();
        if (signingKeyCheckBox.isEnabled()) {
            signingKeyBox.setSelectedItem(signingKeyAlias);
            if (StringTools.isValidString(signingKeyAlias)) {
                signingKeyCheckBox.setSelected(true);
            }
        }
        senderField.setText(configuration.getSender());
        debugField.setText(configuration.getDebugFile());
        adHocCheckBox.setSelected(configuration.isEnableAdHocTransfer());
        enabledCheckBox.setSelected(configuration.isEnabled());
    }

    /**
     * Instance fields are initialized in declaration order after super(context) returns and before
     * the constructor body, so setLabels and layoutFields see every control already built.
     */
    private final JCheckBox enabledCheckBox = new JCheckBox();
    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField(30);
    private final JLabel portLabel = new JLabel();
    /**
     * Port values are bounded by 1 and 65535.
     */
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, 25);
    private final JLabel connectionTypeLabel = new JLabel();
    /**
     * Choices come from the static connectionTypes table, and getConfiguration casts the selection
     * back to String.
     */
    private final JComboBox connectionTypeBox = new JComboBox(connectionTypes);
    private final JLabel usernameLabel = new JLabel();
    private final JTextField usernameField = new JTextField(30);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(30);
    private final JCheckBox encryptionKeyCheckBox = new JCheckBox();
    private final JComboBox encryptionKeyBox = createEncryptionKeyBox();
    private final JCheckBox signingKeyCheckBox = new JCheckBox();
    private final JComboBox signingKeyBox = createSigningKeyBox();
    private final JLabel senderLabel = new JLabel();
    private final JTextField senderField = new JTextField(30);
    private final JLabel debugLabel = new JLabel();
    private final JTextField debugField = new JTextField(30);
    /**
     * The action gets the chooser and debugField. Its mnemonic is the first character of a
     * resource string, so an empty resource would throw StringIndexOutOfBoundsException while the
     * panel is being built.
     */
    private final JButton debugBrowseButton = new JButton(new BrowseFileAction2(
            new StringResource(context, strings[22]).toString(),
            new StringResource(context, strings[21]).toString().charAt(0),
            createFileChooser(),
            debugField));
    private final JCheckBox adHocCheckBox = new JCheckBox();
    /**
     * Built once when the class is initialized, with each entry passed through toXorChars and then
     * decryptString.
     */
    private static final String[] connectionTypes = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")) };

    /**
     * Entries are looked up by position. For example, strings[18] is the constraint for the host,
     * username, password and sender fields, and strings[13] is the constraint for the port,
     * connection type, key boxes, browse button and ad hoc check box. Reordering the entries
     * breaks these lookups.
     */
    private static final String[] strings = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")) };

    /**
     * A one-character input is XORed with the single key given here; input of any other length
     * comes back unchanged as a new char array.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48; // XOR key if it's just 1 character
        }
        return chars;
    }

    /**
     * XORs each char in place with a five-entry key chosen by position modulo 5; for example,
     * position 7 uses entry 7 % 5 = 2. A one-character input is therefore XORed twice, first in
     * toXorChars and then with entry 0. The interned result lets equal entries share one String
     * instance.
     */
    private static String decryptString(char[] chars) {
        char[] string = chars;
        int ptr = 0;
        for(int len = string.length; ptr < len; ptr++) {
          string[ptr] ^= (char) new int[] {
                          12,
                          52,
                          95,
                          90,
                          72}[ptr%5];
        }
        return new String(string).intern();
      }
}
