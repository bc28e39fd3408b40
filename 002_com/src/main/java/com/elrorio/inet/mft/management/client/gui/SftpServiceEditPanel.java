/*
 * Builds a Swing form for editing an SFTP service's host, port, authentication type and key alias,
 * and converts between that form and an SftpServiceDescriptor. A caller checks isSupported, may
 * fill the fields with populate, validates with isCorrect and then reads the values back through
 * createDescriptor. The host choices come from the manager's network interfaces and are gathered
 * while the field initializers run; the key alias choices are supplied by the caller. Label texts
 * and layout constraints all come from the labelTexts table, which the two static helpers at the
 * end build when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * SFTP service edit panel.
 */
final class SftpServiceEditPanel extends ContextPanel implements ServiceEditor {

    /**
     * Initial spinner value; the spinner itself keeps the port within 1 to 65535, so isCorrect
     * does not need to check it.
     */
    private static final int DEFAULT_PORT = 22;
    private final JLabel hostLabel = new MarkedLabel();
    /**
     * Instance field initializers run once super(ctx) has returned, which is why getLocalAddresses
     * can already read context here; the constructor then makes this combo editable so a host that
     * is not in the list can be typed in.
     */
    private final JComboBox hostCombo = new JComboBox(getLocalAddresses());
    private final JLabel portLabel;
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
    private final JLabel authTypeLabel;
    private final JComboBox authTypeCombo = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasCombo;
    
    /**
     * A positional table read only by index: 0 is the display name, 1 the BorderLayout constraint
     * for the scroll pane, 7 and 4 the MigLayout column and row constraints, 5 and 6 per-component
     * constraints, 3 an extra host entry, 2 the fallback host entry, 8 and 9 the validation
     * message and title, and 10 to 13 resource keys for the four labels.
     */
    private final static String[] labelTexts = {
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };
    
    public SftpServiceEditPanel(EventContext ctx, String[] keyAliases) {
      super(ctx);
        hostCombo.setEditable(true);
        portLabel = new MarkedLabel();
        authTypeLabel = new JLabel();
        keyAliasLabel = new JLabel();
        keyAliasCombo = new JComboBox(keyAliases);
        // With no aliases the combo has no selection, so it is disabled rather than left offering
        // an empty choice.
        if (keyAliases.length == 0) {
            keyAliasCombo.setEnabled(false);
        }
        // Both steps run after every component field exists, because initLayout places the labels
        // that initLabels has just filled.
        initLabels();
        initLayout();
    }

    /**
     * Delegating to the two-argument constructor first guarantees that all combos exist before
     * populate selects values in them.
     */
    public SftpServiceEditPanel(EventContext ctx, String[] keyAliases, SftpServiceDescriptor descriptor) {
        this(ctx, keyAliases);
        populate(descriptor);        
    }
    
    public boolean isSupported(ServiceDescriptor descriptor) {
        return descriptor instanceof SftpServiceDescriptor;
    }

    public ServiceDescriptor createDescriptor() {
        return new SftpServiceDescriptor(
            hostCombo.getSelectedItem().toString(),
            portSpinner.getIntValue(),
            authTypeCombo.getSelectedItem().toString(),
            keyAliasCombo.getSelectedItem().toString()
        );
    }

    /**
     * The cast throws ClassCastException for any other descriptor type, so callers are expected to
     * check isSupported first. The authentication and key alias combos are not editable, so Swing
     * ignores a value missing from their lists and keeps the previous selection; the editable host
     * combo accepts any value.
     */
    public void populate(ServiceDescriptor sd) {
        SftpServiceDescriptor descriptor = (SftpServiceDescriptor)sd;
        hostCombo.setSelectedItem(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        authTypeCombo.setSelectedItem(descriptor.getAuthenticationType());
        String keyAlias = descriptor.getKeyAlias();
        // When StringTools rejects the alias, the combo keeps whatever it already shows, which for
        // a new panel is the first alias.
        if (StringTools.isValidString(keyAlias)) {
            keyAliasCombo.setSelectedItem(keyAlias);
        }        
    }

    public void onActivate() {
    }
       
    /**
     * Only the host is checked: after trimming it must not be empty, so a host of three spaces
     * fails. On failure the message is shown, focus moves to the component carried by the
     * exception, and false tells the caller to stay on the form.
     */
    public boolean isCorrect() {
        try {
            UIAssert.isTrue(
                hostCombo.getSelectedItem().toString().trim().length() != 0,
                hostCombo,
                labelTexts[8]
            );
            return true;
        } catch (VerificationException e) {
            new Notification(context, labelTexts[9], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }
        
    /**
     * The display name is the raw table entry, not resolved through StringResource as the label
     * texts are.
     */
    public String toString() { return labelTexts[0];}
    
    private void initLabels() {
        hostLabel.setText(new StringResource(context, labelTexts[13]).toString());
        portLabel.setText(new StringResource(context, labelTexts[11]).toString());
        authTypeLabel.setText(new StringResource(context, labelTexts[10]).toString());
        keyAliasLabel.setText(new StringResource(context, labelTexts[12]).toString());        
    }
    
    private void initLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFormPanel()), labelTexts[1]);
    }
    
    private JPanel createFormPanel() {
        // The three constraint strings set the layout, column and row rules; the components below
        // are added in label-then-field pairs, so their order decides which label sits next to
        // which field.
        JPanel result = new JPanel(new MigLayout("", labelTexts[7], labelTexts[4]));
        result.add(hostLabel);
        result.add(hostCombo, labelTexts[5]);
        result.add(portLabel);
        result.add(portSpinner, labelTexts[6]);
        result.add(authTypeLabel);
        result.add(authTypeCombo, labelTexts[6]);
        result.add(keyAliasLabel);
        result.add(keyAliasCombo);
        return result;
    }
    
    /**
     * A TreeSet sorts the entries and drops duplicates, so an address reported by two interfaces
     * appears once and the extra entry labelTexts[3] lands wherever the sort puts it. Any
     * Throwable, including a failed configuration lookup, yields a one-entry list holding
     * labelTexts[2] instead.
     */
    public String[] getLocalAddresses() {
        try {
            NetworkInterfaceInfo[] interfaces = ManagerConfigurationSet.getInstance(context).getNetworkInterfaces();
            Set result = new TreeSet();
            result.add(labelTexts[3]);
            for (int i = 0; i < interfaces.length; i++) {
                String[] addresses = interfaces[i].getAddresses();
                result.addAll(Arrays.asList(addresses));
            }
            return (String[])result.toArray(new String[result.size()]);
        } catch (Throwable e) {
            return new String[] {
                labelTexts[2]
            };
        }        
    }

    /**
     * Only a one-character string is changed here, by XOR with 0x5; xorToString then applies 0x3B
     * at index 0, so such a character ends up XORed with 0x3E in total. Longer strings pass
     * through untouched.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5;
        }
        return chars;
    }

    // Decodes the string constants with a repeating five-value XOR key
    private static String xorToString(char[] chars) {
        // The key depends on the index modulo 5: index 0 uses 0x3B and index 6 uses 0x20. The
        // array is changed in place, and intern makes equal results share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x3B; break;
                case 1: key = 0x20; break;
                case 2: key = 0x1D; break;
                case 3: key = 0x23; break;
                default: key = 0x5; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
