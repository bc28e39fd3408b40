/*
 * Swing editor for an FTP service's host, port, type and key alias. The host combo is editable and
 * filled with a sorted set of addresses from the manager's network interfaces. The port spinner
 * accepts 1 to 65535 and starts at 21. When no key aliases are given, the type combo offers a
 * single fixed entry and both the type and alias combos are disabled. setDescriptor copies a
 * descriptor into the fields, getDescriptor builds a new FtpServiceDescriptor from the current
 * selections, and isCorrect checks the host and reports the first failure to the user.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class FtpServicePanel extends ContextPanel implements ServiceEditor {
    private static final int DEFAULT_PORT = 21;

    private final JLabel hostLabel = new MarkedLabel();
    /**
     * Field initializers run after the ContextPanel constructor, so the context is already set
     * when getHostAddresses reads it here.
     */
    private final JComboBox hostCombo = new JComboBox(getHostAddresses());

    private final JLabel portLabel = new MarkedLabel();
    /**
     * Port range is 1 to 65535, and the initial value is DEFAULT_PORT, 21.
     */
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);

    private final JLabel typeLabel = new JLabel();
    private final JComboBox typeCombo;

    private final JLabel keyAliasLabel = new JLabel();

    private final JComboBox keyAliasCombo;
    private String[] keyAliases;

    public FtpServicePanel(EventContext context, String[] keyaliases) {
        super(context);

        hostCombo.setEditable(true);
        // The type list depends only on whether any alias was given. An alias array of length 0
        // yields a one-entry combo built from the strings table.
        typeCombo = new JComboBox((keyaliases.length > 0) ? FtpServiceDescriptor.SUPPORTED_TYPES : new String[]{strings[12]});
        if (keyaliases.length == 0) {
            typeCombo.setEnabled(false);
        }

        // An empty alias array gives a combo with no items, which is then disabled.
        keyAliasCombo = new JComboBox(keyaliases);
        if (keyaliases.length == 0) {
            keyAliasCombo.setEnabled(false);
        }

        setLabels();
        layoutComponents();
    }

    public FtpServicePanel(EventContext context, String[] keyaliases, FtpServiceDescriptor ftpServiceDescriptor) {
        this(context, keyaliases);

        // Runs after the chained constructor has built and laid out every component, so the values
        // land in live fields.
        setDescriptor(ftpServiceDescriptor);
    }

    public boolean isSupported(ServiceDescriptor descriptor) {
        return descriptor instanceof FtpServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // Each call builds a new descriptor from the current UI values, reading the port through
        // getIntValue; nothing is cached between calls.
        return new FtpServiceDescriptor(
                hostCombo.getSelectedItem().toString(),
                portSpinner.getIntValue(),
                typeCombo.getSelectedItem().toString(),
                keyAliasCombo.getSelectedItem().toString());
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        FtpServiceDescriptor ftpServiceDescriptor;
        // The cast throws ClassCastException for other descriptor kinds; isSupported tells callers
        // which kinds fit.
        ftpServiceDescriptor = (FtpServiceDescriptor) descriptor;

        hostCombo.setSelectedItem(ftpServiceDescriptor.getHost());
        portSpinner.setIntValue(ftpServiceDescriptor.getPort());
        typeCombo.setSelectedItem(ftpServiceDescriptor.getType());

        // A null alias leaves the combo's current selection in place instead of clearing it.
        if (ftpServiceDescriptor.getKeyAlias() != null)
            keyAliasCombo.setSelectedItem(ftpServiceDescriptor.getKeyAlias());
    }

    public void reset() {
    }

    public boolean isCorrect() {
        try {
            // Trimming means a host made only of spaces counts as empty.
            String host = hostCombo.getSelectedItem().toString().trim();

            // UIAssert throws a VerificationException carrying this component and message when the
            // condition is false.
            UIAssert.isTrue(host.length() != 0, hostCombo, strings[9]);

            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[8], e.getMessage()).show();

            // Focus moves to the component named in the exception, which here is the host combo.
            e.getComponent().requestFocus();

            return false;
        }
    }

    public String toString() {
        return strings[13];
    }

    private void setLabels() {
        hostLabel.setText(new StringResource(context, strings[1]).toString());
        portLabel.setText(new StringResource(context, strings[0]).toString());
        typeLabel.setText(new StringResource(context, strings[3]).toString());
        keyAliasLabel.setText(new StringResource(context, strings[2]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());

        // The fields sit inside a scroll pane, and the button panel is added beside them. Both
        // positions are BorderLayout constraint strings from the table.
        add(new JScrollPane(createFieldsPanel()), strings[10]);
        add(createButtonPanel(), strings[11]);
    }

    private JPanel createFieldsPanel() {
        // MigLayout with empty layout constraints; column and row constraints come from the
        // strings table.
        JPanel panel = new JPanel(
                new MigLayout(
                        "",
                        strings[5],
                        strings[7]
                ));

        // Components are added as label and field pairs in order. Some fields carry extra
        // constraints from the strings table; the last pair takes none.
        panel.add(hostLabel);
        panel.add(hostCombo, strings[4]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[6]);
        panel.add(typeLabel);
        panel.add(typeCombo, strings[6]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasCombo);

        return panel;
    }

    private JPanel createButtonPanel() {
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    public String[] getHostAddresses() {
        NetworkInterfaceInfo[] interfaces;
        Set addresses;

        try {
            interfaces = ManagerConfigurationSet.getInstance(context).getNetworkInterfaces();
            // A TreeSet keeps the addresses sorted and drops duplicates reported by more than one
            // interface.
            addresses = new TreeSet();

            // A fixed entry is added first, so the list has at least one choice even when no
            // interface reports an address.
            addresses.add(strings[15]);
            for (int i = 0; i < interfaces.length; i++) {
                NetworkInterfaceInfo info = interfaces[i];
                addresses.addAll(Arrays.asList(info.getAddresses()));
            }

            return (String[]) addresses.toArray(new String[addresses.size()]);
        } catch (Throwable e) {
            // Any Throwable, such as a failure to read the configuration, falls back to a single
            // fixed entry rather than an empty combo.
            return new String[]{strings[14]};
        }
    }

    // Restores a string constant stored in scrambled form.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XOR-ed with 73 here and again with 0x5a in decode, a net mask
        // of 0x13.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 73);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            // Index % 5 picks one of five masks. For example, index 9 uses case 4, 0x49.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x5a;
                    break;
                case 1:
                    chars[i] ^= 0x4b;
                    break;
                case 2:
                    chars[i] ^= 0x60;
                    break;
                case 3:
                    chars[i] ^= 0x4a;
                    break;
                case 4:
                    chars[i] ^= 0x49;
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Sixteen entries, read by position 0 to 15 throughout the class, so reordering them changes
     * every label and constraint.
     */
    private static final String[] strings = new String[]{
    decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}
