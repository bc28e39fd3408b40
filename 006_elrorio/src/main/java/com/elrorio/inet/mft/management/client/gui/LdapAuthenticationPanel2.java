/*
 * Edits one LDAP authentication service: host, port, SSL, user DN pattern, an optional account
 * template and whether empty passwords are allowed. setDescriptor copies a descriptor into the
 * widgets, getDescriptor builds a fresh descriptor from them, and isCorrect checks the required
 * text fields before a save. Construction sets labels, lays out the widgets and binds the panel to
 * the event context under a class resolved by name; clear() removes that binding. Account-template
 * events for this service replace the combo entries and reselect the template of the last
 * descriptor set.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel2 extends ContextPanel implements ServiceEditor, AccountTemplateListener {

    /**
     * Port shown by the spinner until a descriptor supplies one.
     */
    private static final int defaultPort = 389;
    /**
     * Assigned in the static block, which runs after the strings table above is built, because
     * static initialisers run in textual order.
     */
    private static final String[] buttonLabels;
    private final String serviceName;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox useSslCheckBox;
    private final JLabel userDnLabel;
    private final JTextField userDnField;
    private final JCheckBox accountTemplateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JCheckBox emptyPasswordCheckBox;
    private final JButton primaryButton;
    private final JButton secondaryButton;
    /**
     * Last descriptor passed to setDescriptor, kept so a later template list can reselect its
     * account template; null until then.
     */
    private LDAPAccessAuthenticationServiceDescriptor descriptor;
    // resolved by name on first use
    static Class boundClass;
    private static final String[] strings = {
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))
    };

    static {
        buttonLabels = new String[]{decode(toChars("")), decode(toChars(""))};
    }

    // constructors

    // default

    public LdapAuthenticationPanel2(EventContext context, String serviceName) {
        super(context);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new MarkedLabel();
        // Accepts ports 1 to 65535 and starts at 389.
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);
        useSslCheckBox = new JCheckBox();

        userDnLabel = new MarkedLabel();
        this.userDnField = new JTextField();
        this.accountTemplateCheckBox = new JCheckBox();
        this.accountTemplateCombo = new JComboBox();
        this.emptyPasswordCheckBox = new JCheckBox();

        // The save action receives this panel as the editor it works with.
        primaryButton = new JButton(new SaveServiceAction(this.context, this));
        secondaryButton = new ServiceButton(this.context, buttonLabels);

        // Label texts are looked up as string resources through the context.
        updateLabels();
        layoutComponents();
        // Binding happens only after every widget exists, so a handler reached through the binding
        // never sees an unset field.
        this.context.bind(boundClass == null ? (boundClass = lookupClass(strings[2])) : boundClass, this);
    }

    // specific

    public LdapAuthenticationPanel2(final EventContext context,
                                    final String serviceName,
                                    final LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this(context, serviceName);
        // setDescriptor needs the widgets built, so it runs after the delegated constructor.
        setDescriptor(descriptor);
    }

    // public

    public boolean supports(ServiceDescriptor descriptor) {
        // Check this before calling setDescriptor, which casts without checking.
        return descriptor instanceof LDAPAccessAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The template name is included only while its checkbox is ticked; otherwise the
        // descriptor gets null.
        return new LDAPAccessAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                userDnField.getText(),
                accountTemplateCheckBox.isSelected()
                        ? accountTemplateCombo.getSelectedItem().toString()
                        : null,
                useSslCheckBox.isSelected(),
                emptyPasswordCheckBox.isSelected()
        );
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // Any other descriptor type throws ClassCastException here, and a null descriptor fails
        // with NullPointerException on the next line.
        this.descriptor = (LDAPAccessAuthenticationServiceDescriptor) descriptor;
        hostField.setText(this.descriptor.getHost());
        portSpinner.setIntValue(this.descriptor.getPort());
        userDnField.setText(this.descriptor.getUserDNPattern());
        // Matches only against the combo's current entries; if none match, the checkbox is
        // cleared, and handleAccountTemplates reselects once entries arrive.
        selectAccountTemplate(this.descriptor.getAccountTemplate());
        useSslCheckBox.setSelected(this.descriptor.getUseSsl());
        emptyPasswordCheckBox.setSelected(this.descriptor.getEmptyPasswordAllowed());
    }

    public void clear() {
        // Resolves the class the same lazy way as the constructor, so the unbind matches the
        // earlier bind.
        context.unbind(boundClass == null ? (boundClass = lookupClass(strings[2])) : boundClass, this);
    }

    public boolean isCorrect() {
        try {
            // Host is checked before the user DN, so when both are empty only the host message is
            // shown.
            UIAssert.notEmpty(hostField, new StringResource(context, strings[5]).toString());
            UIAssert.notEmpty(userDnField, new StringResource(context, strings[3]).toString());
            return true;
        } catch (VerificationException e) {
            // The failing field gets focus so the user can correct it; the method reports false
            // instead of throwing.
            new Notification(context, strings[4], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void handleAccountTemplates(AccountTemplatesEvent event) {
        // Template lists for any other service name are ignored.
        if (!serviceName.equals(event.getName())) {
            return;
        }
        // A new model loses the previous selection, so the stored descriptor's template is
        // selected again below.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        // Returns a fixed entry from the string table, not the current settings.
        return strings[6];
    }

    // private

    private void updateLabels() {
        hostLabel.setText(new StringResource(context, strings[12]).toString());
        portLabel.setText(new StringResource(context, strings[11]).toString());
        useSslCheckBox.setText(new StringResource(context, strings[8]).toString());
        userDnLabel.setText(new StringResource(context, strings[9]).toString());
        accountTemplateCheckBox.setText(new StringResource(context, strings[10]).toString());
        emptyPasswordCheckBox.setText(new StringResource(context, strings[7]).toString());
    }

    private void layoutComponents() {
        // Ties the template combo to its checkbox.
        new EnablingController(accountTemplateCheckBox, accountTemplateCombo);
        setLayout(new BorderLayout());
        // Both BorderLayout constraints come from the string table; the fields panel is wrapped in
        // a scroll pane.
        add(new JScrollPane(createFieldsPanel()), strings[1]);
        add(createButtonsPanel(), strings[0]);
    }

    private JPanel createFieldsPanel() {
        // Layout constraints are empty; column and row constraints come from the string table.
        JPanel fieldsPanel = new JPanel(new MigLayout("",
                                                      strings[16],
                                                      strings[17]));
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, strings[18]);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, strings[15]);
        fieldsPanel.add(userDnLabel);
        fieldsPanel.add(userDnField, strings[18]);
        fieldsPanel.add(useSslCheckBox, strings[13]);
        fieldsPanel.add(emptyPasswordCheckBox, strings[13]);
        fieldsPanel.add(accountTemplateCheckBox, strings[14]);
        fieldsPanel.add(accountTemplateCombo, strings[15]);
        return fieldsPanel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{primaryButton, secondaryButton}, 2);
        // A 12-pixel empty top border separates the buttons from the fields.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private void selectAccountTemplate(String name) {
        // Linear search by template name; every item must be an AccountTemplate or the cast
        // throws.
        for (int i = 0, n = accountTemplateCombo.getItemCount(); i < n; i++) {
            if (((AccountTemplate) accountTemplateCombo.getItemAt(i)).getName().equals(name)) {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
        }
        // Reached when nothing matches, including a null name or an empty combo, so the template
        // option is switched off.
        accountTemplateCheckBox.setSelected(false);
    }

    static Class lookupClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error with the original exception kept as its cause, so callers
            // handle no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // strings are kept XOR-encoded and decoded when the class loads
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character inputs get this extra XOR before the positional keys in decode.
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Key chosen by position modulo five; for example, index 5 gives 0 and key 109.
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
