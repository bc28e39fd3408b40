/*
 * Edits SFTP service settings: host, port, authentication type and key alias. Construction builds
 * the labels and a scrollable form. setDescriptor copies a descriptor into the widgets, and
 * getDescriptor builds a fresh SftpServiceDescriptor from their current values, so the panel keeps
 * no descriptor of its own. isCorrect checks the host field and, on failure, shows a notification
 * and focuses the offending field. All label keys, layout constraints and messages come from the
 * static texts table, looked up by position.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class SftpServicePanel extends ContextPanel implements ServiceEditor {

    /**
     * Standard SSH port, used as the spinner's starting value until a descriptor is loaded; the
     * spinner accepts 1 to 65535.
     */
    private static final int defaultPort = 22;

    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField();

    private final JLabel portLabel = new MarkedLabel();
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, defaultPort);

    private final JLabel typeLabel = new JLabel();
    private final JComboBox typeCombo = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);

    private final JLabel keyAliasLabel = new JLabel();
    private final JComboBox keyAliasCombo;

    public SftpServicePanel(EventContext context, String[] keyAliases) {
        super(context);
        int count = ControlFlags.flag;

        keyAliasCombo = new JComboBox(keyAliases);
        // An empty alias list leaves nothing to choose, so the combo is disabled rather than shown
        // empty and editable.
        if (keyAliases.length == 0) {
            keyAliasCombo.setEnabled(false);
        }

        // Both steps use context, which is only available after the super constructor has run.
        initLabels();
        initLayout();
        if (Event.flag) {
            count++;
            ControlFlags.flag = count;
        }
    }

    public SftpServicePanel(EventContext context, String[] keyAliases, SftpServiceDescriptor descriptor) {
        // The widgets are created and laid out by this(...) first, so setDescriptor has fields to
        // fill.
        this(context, keyAliases);
        setDescriptor(descriptor);
    }

    public boolean supports(ServiceDescriptor descriptor) {
        // Lets a caller pick this editor only for SFTP descriptors; any other type, or null, gives
        // false.
        return descriptor instanceof SftpServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // Builds a new descriptor from the widgets on every call.
        return new SftpServiceDescriptor(
                hostField.getText(), portSpinner.getIntValue(), typeCombo.getSelectedItem().toString(), keyAliasCombo.getSelectedItem().toString());
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for non-SFTP descriptors, so callers should check
        // supports first.
        final SftpServiceDescriptor sftp = (SftpServiceDescriptor)descriptor;

        hostField.setText(sftp.getHost());
        portSpinner.setIntValue(sftp.getPort());
        typeCombo.setSelectedItem(sftp.getAuthenticationType());

        final String keyAlias = sftp.getKeyAlias();
        // When the alias is rejected by this check, the combo keeps its current selection instead
        // of being cleared.
        if (StringTools.isValidString(keyAlias)) {
            keyAliasCombo.setSelectedItem(keyAlias);
        }
    }

    public void clear() {
    }

    public boolean isCorrect() {
        try {
            // Only the host is checked here; texts[5] supplies the message used when it is empty.
            UIAssert.notEmpty(hostField, texts[5]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, texts[4], e.getMessage()).show();
            // The exception carries the failing component, which receives focus so the user can
            // correct it directly.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return texts[7];
    }

    private void initLabels() {
        // Each label text is resolved through the context from a key in texts.
        hostLabel.setText(new StringResource(context, texts[11]).toString());
        portLabel.setText(new StringResource(context, texts[10]).toString());
        typeLabel.setText(new StringResource(context, texts[9]).toString());
        keyAliasLabel.setText(new StringResource(context, texts[8]).toString());
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        // texts[6] is the BorderLayout constraint for the scroll pane that wraps the form.
        add(new JScrollPane(buildFieldsPanel()), texts[6]);
    }

    private JPanel buildFieldsPanel() {
        // MigLayout takes layout, column and row constraints; the layout constraint is empty and
        // the other two come from texts.
        final JPanel panel = new JPanel(new MigLayout("", texts[2], texts[1]));

        panel.add(hostLabel);
        panel.add(hostField, texts[0]);
        panel.add(portLabel);
        panel.add(portSpinner, texts[3]);
        panel.add(typeLabel);
        panel.add(typeCombo, texts[3]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasCombo);

        return panel;
    }

    /**
     * Entries are used by index across the class, so reordering them changes which label key,
     * constraint or message each place receives.
     */
    private static final String[] texts = new String[]{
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

    private static char[] decodeChars(final String str) {
        final char[] c = str.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 100;
        }
        return c;
    }

    private static String decodeString(final char[] c) {
        for (int i = 0, k = c.length; i < k; i++) {
            c[i] ^= (char) ("Xy]hd".charAt(i % 5));
        }
        return new String(c).intern();
    }

}
