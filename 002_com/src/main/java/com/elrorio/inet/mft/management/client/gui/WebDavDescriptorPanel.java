/*
 * Form for creating, showing and validating WebDAV resource descriptors: name, host, port, path,
 * domain, credentials, SSL, anonymous access and an optional log directory. The constructor builds
 * the widgets, sets their captions from resourceKeys through StringResource and wires checkbox
 * controllers that toggle dependent fields. It then lays everything out with MigLayout inside a
 * scroll pane above a test-connection button. The second constructor makes the name read-only and
 * fills the form with loadDescriptor. createDescriptor does no validation of its own, so callers
 * check isCorrect first.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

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

final class WebDavDescriptorPanel extends ContextPanel implements ResourceDescriptorEditor {

    /**
     * Default WebDAV port.
     */
    private static final int DEFAULT_PORT = 80;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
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
    private final JCheckBox anonymousCheckBox;
    private final JButton okButton;
    private final JCheckBox logDirCheckBox;
    private final JTextField logDirField;
    private final JButton browseButton;

    /**
     * The array is built once at class load, and each index has a fixed role. Indices 0–8 are
     * layout constraints, 9–19 and 26–27 are captions and titles, 20–24 are validation and
     * notification keys, and 25 is the text returned by toString. Reordering the array therefore
     * breaks every lookup.
     */
    private static final String[] resourceKeys = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public WebDavDescriptorPanel(EventContext eventContext, boolean editable) {
        super(eventContext);
        nameField.setEditable(editable);

        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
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
        anonymousCheckBox = new JCheckBox();
        anonymousCheckBox.setSelected(false);
        okButton = new JButton(new TestConnectionAction(context, this));
        logDirCheckBox = new JCheckBox();
        logDirField = new JTextField(10);
        // The browse button's mnemonic is the first character of the looked-up text, so that text
        // must be non-empty or charAt(0) throws StringIndexOutOfBoundsException.
        browseButton = new JButton(new BrowseFileAction2(new StringResource(context, resourceKeys[27]).toString(),
                new StringResource(context, resourceKeys[26]).toString().charAt(0),
                createFileChooser(), logDirField));

        // These three run only after every final field is assigned, since each of them reads those
        // widgets.
        initLabels();
        initControllers();
        layoutComponents();
    }

    public WebDavDescriptorPanel(EventContext eventContext, WebDavResourceDescriptor descriptor) {
        // The name field is not editable here, because the delegated constructor receives
        // editable=false.
        this(eventContext, false);
        loadDescriptor(descriptor);
    }

    public boolean supports(ResourceDescriptor descriptor) {
        return descriptor instanceof WebDavResourceDescriptor;
    }

    public ResourceDescriptor createDescriptor() {
        // When anonymous is selected, username and password are passed as null whatever the fields
        // hold. The log directory is null unless its checkbox is selected, and the path goes
        // through getNormalizedPath first.
        return new WebDavResourceDescriptor(nameField.getText(), hostField.getText(), portSpinner.getIntValue(), getNormalizedPath(),
                domainField.getText(), anonymousCheckBox.isSelected() ? null : usernameField.getText(),
                anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()), sslCheckBox.isSelected(),
                anonymousCheckBox.isSelected(), logDirCheckBox.isSelected() ? logDirField.getText() : null);
    }

    public void loadDescriptor(ResourceDescriptor descriptor) {
        // Any other descriptor type throws ClassCastException; supports can be checked first.
        final WebDavResourceDescriptor d = (WebDavResourceDescriptor) descriptor;
        nameField.setText(d.getName());
        hostField.setText(d.getHost());
        portSpinner.setIntValue(d.getPort());
        pathField.setText(d.getPath());
        domainField.setText(d.getDomain());
        // In this branch the stored username and password are shown and both fields are enabled.
        // In the else branch only the anonymous box is ticked, and the credential fields keep
        // whatever they held.
        if (!d.getUsingCredentials()) {
            usernameField.setText(d.getUsername());
            passwordField.setText(d.getPassword());
            anonymousCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);

            if (EventContextHolder.counter != 0)
                anonymousCheckBox.setSelected(true);
        } else
            anonymousCheckBox.setSelected(true);

        sslCheckBox.setSelected(d.getUseSsl());

        final String logDir = d.getLogDirectory();
        // isValidString decides the checkbox state, while the field receives the raw value either
        // way.
        logDirCheckBox.setSelected(StringTools.isValidString(logDir));
        logDirField.setText(logDir);

        /* adjust gui, useful when component is visible */
        this.revalidate();
    }

    public boolean isCorrect() {
        try {
            // The checks run in order and stop at the first failure, which comes back as a
            // VerificationException carrying the message and the offending component.
            UIAssert.notEmpty(nameField, resourceKeys[24]);
            UIAssert.notEmpty(hostField, resourceKeys[20]);

            // The username is required only when anonymous access is off; this method never
            // requires a password.
            if (!anonymousCheckBox.isSelected()) {
                UIAssert.notEmpty(usernameField, resourceKeys[23]);
            }

            if (logDirCheckBox.isSelected())
                UIAssert.notEmpty(logDirField, resourceKeys[21]);

            return true;
        }

        catch (VerificationException e) {
            new Notification(context, resourceKeys[22], e.getMessage()).show();
            // Focus moves to the failing field so the user can correct it at once.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // Returns a resource key, not looked-up text, so whatever displays this panel shows the
        // key itself.
        return resourceKeys[25];
    }

    private JFileChooser createFileChooser() {
        final JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(new StringResource(context, resourceKeys[19]).toString());
        // Only directories can be chosen, because this chooser serves the log-directory field.
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return jfc;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, resourceKeys[12]).toString());
        hostLabel.setText(new StringResource(context, resourceKeys[14]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[15]).toString());
        pathLabel.setText(new StringResource(context, resourceKeys[18]).toString());
        domainLabel.setText(new StringResource(context, resourceKeys[16]).toString());
        usernameLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[11]).toString());
        sslCheckBox.setText(new StringResource(context, resourceKeys[10]).toString());
        anonymousCheckBox.setText(new StringResource(context, resourceKeys[13]).toString());
        logDirCheckBox.setText(new StringResource(context, resourceKeys[17]).toString());
    }

    private void initControllers() {
        // The anonymous box governs the two credential fields, and the log-directory box governs
        // its text field and browse button.
        new DisablingController(anonymousCheckBox, new JComponent[]{usernameField, passwordField});
        new EnablingController(logDirCheckBox, logDirField, browseButton);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The fields panel is wrapped in a scroll pane so the form stays reachable in a small
        // window. Both BorderLayout positions come from resourceKeys.
        add(new JScrollPane(createFieldsPanel()), resourceKeys[8]);
        add(createButtonsPanel(), resourceKeys[7]);
    }

    private JPanel createFieldsPanel() {
        // Each label is added just before its field, and the per-field constraints from
        // resourceKeys decide how rows wrap. The log-directory row holds three cells: checkbox,
        // text field and browse button.
        JPanel panel = new JPanel(new MigLayout("", resourceKeys[5], resourceKeys[6]));

        panel.add(nameLabel);
        panel.add(nameField, resourceKeys[2]);

        panel.add(hostLabel);
        panel.add(hostField, resourceKeys[2]);

        panel.add(portLabel);
        panel.add(portSpinner, resourceKeys[1]);

        panel.add(pathLabel);
        panel.add(pathField, resourceKeys[2]);

        panel.add(domainLabel);
        panel.add(domainField, resourceKeys[2]);

        panel.add(usernameLabel);
        panel.add(usernameField, resourceKeys[2]);

        panel.add(passwordLabel);
        panel.add(passwordField, resourceKeys[2]);

        panel.add(logDirCheckBox);
        panel.add(logDirField, resourceKeys[4]);
        panel.add(browseButton, resourceKeys[1]);

        panel.add(sslCheckBox, resourceKeys[0]);

        panel.add(anonymousCheckBox, resourceKeys[3]);

        return panel;
    }

    private JPanel createButtonsPanel() {
        final JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{okButton}, 2);
        // The 12-pixel top border separates the button row from the fields above.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Returns the path with its leading prefix characters stripped.
     *
     * @return normalized path
     */
    private String getNormalizedPath() {
        final int c = EventContextHolder.counter;
        String path = pathField.getText();
        // Each pass removes exactly one leading character through substring(1).
        while (path.startsWith((""))) {
            path = path.substring(1, path.length());
            if (c != 0)
                break;
        }
        return path;
    }

    private static char[] toXorChars(String str) {
        char[] encoded = str.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 0x12;
        }
        return encoded;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        // Each character is XORed with the key for its index mod 5; for example, index 8 gives 8 %
        // 5 = 3 and key 0x03. The array is changed in place and the result is interned.
        for (int i = 0, max = decoded.length; i < max; i++) {
            int decodingKey = 0;
            switch (i % 5) {
                case 0:
                    decodingKey = 0x66;
                    break;

                case 1:
                    decodingKey = 0x16;
                    break;

                case 2:
                    decodingKey = 0x34;
                    break;

                case 3:
                    decodingKey = 0x03;
                    break;

                default:
                    decodingKey = 0x12;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ decodingKey);
        }
        return new String(decoded).intern();
    }
}
