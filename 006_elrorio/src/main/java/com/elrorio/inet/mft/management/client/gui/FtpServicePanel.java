/*
 * Edits an FTP service's host, port, type and key alias in a MigLayout form, and converts between
 * that form and FtpServiceDescriptor. The first constructor builds and lays out the controls, and
 * the second also loads an existing descriptor through setDescriptor. getDescriptor creates a new
 * descriptor from the current field values. isCorrect checks only that the host is not empty; on
 * failure it shows a notification and focuses the field. When no key aliases are given, the type
 * combo holds a single fixed entry and both combos are disabled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FtpServicePanel extends ContextPanel implements ServiceEditor {

    /**
     * Starting value of the port spinner, which accepts values from 1 to 65535.
     */
    private static final int DEFAULT_PORT = 21;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel typeLabel;
    private final JComboBox typeCombo;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasCombo;

    /**
     * keyAliases must not be null, because its length decides how the type and alias combos are
     * set up.
     */
    public FtpServicePanel(EventContext eventContext, String[] keyAliases) {
        super(eventContext);
        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField();
        this.portLabel = new MarkedLabel();
        this.portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        this.typeLabel = new JLabel();
        // With at least one alias the supported types are offered. Otherwise the combo holds one
        // fixed entry and is disabled just below.
        this.typeCombo = new JComboBox(keyAliases.length > 0 ? FtpServiceDescriptor.SUPPORTED_TYPES : new String[] { strings[4] });
        if (keyAliases.length == 0) {
            typeCombo.setEnabled(false);
        }
        this.keyAliasLabel = new JLabel();
        this.keyAliasCombo = new JComboBox(keyAliases);
        if (keyAliases.length == 0) {
            keyAliasCombo.setEnabled(false);
        }
        setLabels();
        buildLayout();
    }

    public FtpServicePanel(EventContext eventContext, String[] keyAliases, FtpServiceDescriptor ftpServiceDescriptor) {
        this(eventContext, keyAliases);
        setDescriptor(ftpServiceDescriptor);
    }

    /**
     * instanceof is false for null, so a null descriptor is reported as unsupported.
     */
    public boolean supports(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof FtpServiceDescriptor;
    }

    /**
     * Reads the fields at call time and does not validate them; call isCorrect first.
     */
    public ServiceDescriptor getDescriptor() {
        return new FtpServiceDescriptor(
            hostField.getText(),
            portSpinner.getIntValue(),
            typeCombo.getSelectedItem().toString(),
            keyAliasCombo.getSelectedItem().toString());
    }

    /**
     * The cast assumes supports returned true. A non-editable JComboBox ignores setSelectedItem
     * for a value not in its list, so an unknown type keeps the current selection.
     */
    public void setDescriptor(ServiceDescriptor serviceDescriptor) {
        FtpServiceDescriptor descriptor = (FtpServiceDescriptor) serviceDescriptor;
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        typeCombo.setSelectedItem(descriptor.getType());
        // With no stored alias, the combo keeps its current selection.
        if (descriptor.getKeyAlias() != null) {
            keyAliasCombo.setSelectedItem(descriptor.getKeyAlias());
        }
    }

    public void clear() {

    }

    /**
     * UIAssert throws VerificationException for an empty host. The exception names the failing
     * component, which receives focus after the notification, and the method returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(hostField, strings[1]);
            return true;
        } catch (VerificationException e) {
            Notification error = new Notification(this.context, strings[0], e.getMessage());
            error.show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[9];
    }

    private void setLabels() {
        // Each label text is resolved from a resource key through the event context.
        hostLabel.setText(new StringResource(this.context, strings[5]).toString());
        portLabel.setText(new StringResource(this.context, strings[7]).toString());
        typeLabel.setText(new StringResource(this.context, strings[6]).toString());
        keyAliasLabel.setText(new StringResource(this.context, strings[8]).toString());
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // The form sits in a scroll pane so it stays usable in small windows, with an empty button
        // bar below it.
        add(new JScrollPane(createFormPanel()), strings[3]);
        add(createButtonBar(), strings[2]);
    }

    private JPanel createFormPanel() {
        // Labels and controls are added in pairs, and the constraint strings decide how each row
        // and column is laid out.
        JPanel panel = new JPanel(new MigLayout("", strings[12], strings[11]));
        panel.add(hostLabel);
        panel.add(hostField, strings[13]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[10]);
        panel.add(typeLabel);
        panel.add(typeCombo, strings[10]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasCombo);
        return panel;
    }

    private JPanel createButtonBar() {
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    // Strings are stored XOR-masked and decoded on class initialization.
    private static char[] scramble(String value) {
        // Only a one-character input gets this extra XOR with 83 before unscramble.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 83;
        }
        return chars;
    }

    private static String unscramble(final char[] value) {
        // XORs each character in place with a five-entry key that cycles with index mod 5. For
        // example, index 6 gives 6 % 5 = 1, so the key is 81.
        for (int i = 0, length = value.length; i < length; i++) {
            value[i] ^= (i % 5 == 0 ? 28 : (i % 5 == 1 ? 81 : (i % 5 == 2 ? 61 : (i % 5 == 3 ? 91 : 83))));
        }
        return new String(value).intern();
    }

    private static final String[] strings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };
}
