/*
 * Edits the settings of an LDAP access authentication service: host, port, SSL flag, user DN
 * pattern, an optional account template and whether empty passwords are allowed. setDescriptor
 * copies a descriptor into the widgets and keeps a reference to it. getDescriptor builds a new
 * descriptor from the current widget values, and isCorrect checks the two required text fields.
 * The constructor binds the panel in the event context under the class held in panelClass, so
 * unbindContext must be called when the panel is discarded. onAccountTemplatesChanged refills the
 * template combo box and reselects the kept descriptor's template.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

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

class LDAPAccessAuthenticationServicePanel extends ContextPanel implements ServiceEditor, AccountTemplateHandler {

    /**
     * Port shown until a descriptor is set; the spinner accepts 1 to 65535.
     */
    private static final int DEFAULT_PORT = 389;

    /**
     * Identifies the service this panel edits; template events that carry any other name are
     * ignored.
     */
    private final String serviceId;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox useSslCheckBox;
    private final JLabel userDnPatternLabel;
    private final JTextField userDnPatternField;
    private final JCheckBox accountTemplateCheckBox;
    private final JComboBox accountTemplateComboBox;
    private final JCheckBox emptyPasswordCheckBox;

    private final JButton okButton;
    private final JButton cancelButton;
    
    /**
     * Last descriptor given to setDescriptor, kept so a later template-list refresh can reselect
     * its template; null until then.
     */
    private LDAPAccessAuthenticationServiceDescriptor descriptor;

    public LDAPAccessAuthenticationServicePanel(EventContext context, String serviceId) {
        super(context);
        Assert.notNull(serviceId);
        this.serviceId = serviceId;

        hostLabel = new MarkedLabel();
        hostField = new JTextField();

        portLabel = new MarkedLabel();
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);

        useSslCheckBox = new JCheckBox();

        userDnPatternLabel = new MarkedLabel();
        userDnPatternField = new JTextField();

        accountTemplateCheckBox = new JCheckBox();
        accountTemplateComboBox = new JComboBox<>();

        emptyPasswordCheckBox = new JCheckBox();

        // The buttons are created before layoutComponents runs, because the buttons panel adds
        // them.
        okButton = new JButton(new CreateServiceAction(this.context, this));
        cancelButton = new BrowseTemplatesAction(this.context, buttonNames);
        setLabelTexts();

        layoutComponents();
        // Binds using the class cached in panelClass, loading it on first use; unbindContext
        // resolves the same class, so bind and unbind use one key.
        this.context.bind(panelClass == null ? (panelClass = loadClass(encryptedStrings[10])) : panelClass, this);
    }

    /**
     * Same as the two-argument form, then fills the widgets from the given descriptor.
     */
    public LDAPAccessAuthenticationServicePanel(EventContext context, String serviceId, LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this(context, serviceId);
        setDescriptor(descriptor);
    }

    /**
     * Lets callers choose this editor only for LDAP access authentication descriptors, which the
     * cast in setDescriptor requires.
     */
    public boolean isSupported(ServiceDescriptor descriptor) {
        return descriptor instanceof LDAPAccessAuthenticationServiceDescriptor;
    }

    public String toString() {
        return encryptedStrings[0];
    }

    /**
     * The template name is passed only when its checkbox is ticked, otherwise null; toString is
     * called on the combo's selected item, so a ticked checkbox needs a selection.
     */
    public ServiceDescriptor getDescriptor() {
        return new LDAPAccessAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                userDnPatternField.getText(),
                accountTemplateCheckBox.isSelected() ? accountTemplateComboBox.getSelectedItem().toString() : null,
                useSslCheckBox.isSelected(),
                emptyPasswordCheckBox.isSelected()
        );
    }

    /**
     * Any other descriptor type fails this cast with ClassCastException.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = (LDAPAccessAuthenticationServiceDescriptor) descriptor;
        hostField.setText(this.descriptor.getHost());
        portSpinner.setIntValue(this.descriptor.getPort());

        userDnPatternField.setText(this.descriptor.getUserDNPattern());
        // Ticks the checkbox and selects the template only if the current combo model has one with
        // that name; with a null or unknown name the checkbox is cleared.
        selectAccountTemplate(this.descriptor.getAccountTemplate());

        useSslCheckBox.setSelected(this.descriptor.getUseSsl());

        emptyPasswordCheckBox.setSelected(this.descriptor.getEmptyPasswordAllowed());
    }

    public void unbindContext() {
        // Mirrors the bind done in the constructor and should be called once the panel is no
        // longer used.
        context.unbind(panelClass == null ? (panelClass = loadClass(encryptedStrings[10])) : panelClass, this);
    }

    /**
     * Checks that the host and user DN pattern fields are not empty, host first. On the first
     * failure it shows a notification with the failure message, moves focus to the failing
     * component and returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(hostField, new StringResource(context, encryptedStrings[7]).toString());
            UIAssert.notEmpty(userDnPatternField, new StringResource(context, encryptedStrings[9]).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, encryptedStrings[8], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Reacts only to template lists for this panel's serviceId. A new model drops the old
     * selection, so the kept descriptor's template is looked up again in the new list. Before any
     * setDescriptor call, the combo keeps DefaultComboBoxModel's default selection and the
     * checkbox keeps its state.
     */
    public void onAccountTemplatesChanged(AccountTemplatesEvent event) {
        if (!serviceId.equals(event.getName())) {
            return;
        }
        accountTemplateComboBox.setModel(new DefaultComboBoxModel<>(event.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    /**
     * Each caption is looked up in the context's string resources by a key from encryptedStrings.
     */
    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, encryptedStrings[15]).toString());
        portLabel.setText(new StringResource(context, encryptedStrings[12]).toString());

        useSslCheckBox.setText(new StringResource(context, encryptedStrings[14]).toString());

        userDnPatternLabel.setText(new StringResource(context, encryptedStrings[11]).toString());

        accountTemplateCheckBox.setText(new StringResource(context, encryptedStrings[13]).toString());

        emptyPasswordCheckBox.setText(new StringResource(context, encryptedStrings[16]).toString());
    }

    private void layoutComponents() {

        // Links the template checkbox to the template combo box.
        new EnablingController(accountTemplateCheckBox, accountTemplateComboBox);

        setLayout(new BorderLayout());
        // The fields panel sits in a scroll pane so the form can scroll when space is short; the
        // buttons panel goes in a second BorderLayout region.
        add(new JScrollPane(createFieldsPanel()), encryptedStrings[18]);
        add(createButtonsPanel(), encryptedStrings[17]);
    }

    private JPanel createFieldsPanel() {
        // The layout constraints come from encryptedStrings. Labels are added without constraints,
        // and each field or checkbox gets the constraint at its own index.
        JPanel panel = new JPanel(new MigLayout("", encryptedStrings[5], encryptedStrings[3]));

        panel.add(hostLabel);
        panel.add(hostField, encryptedStrings[2]);

        panel.add(portLabel);
        panel.add(portSpinner, encryptedStrings[1]);

        panel.add(userDnPatternLabel);
        panel.add(userDnPatternField, encryptedStrings[2]);

        panel.add(useSslCheckBox, encryptedStrings[6]);

        panel.add(emptyPasswordCheckBox, encryptedStrings[6]);

        panel.add(accountTemplateCheckBox, encryptedStrings[4]);
        panel.add(accountTemplateComboBox, encryptedStrings[1]);

        return panel;
    }

    private JPanel createButtonsPanel() {
        // Holds the OK and cancel buttons, with a 12-pixel empty top border that separates them
        // from the fields.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{okButton, cancelButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Matches on AccountTemplate name, so every combo item must be an AccountTemplate or the cast
     * fails.
     */
    private void selectAccountTemplate(String accountTemplate) {
    	boolean confirmed = CreateServiceAction.confirmed;
        int count = accountTemplateComboBox.getItemCount();
        for (int i = 0; i < count; i++) {
            if (((AccountTemplate) accountTemplateComboBox.getItemAt(i)).getName().equals(accountTemplate)) {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateComboBox.setSelectedIndex(i);
                return;
            }
            if (confirmed) {
                break;
            }
        }
        accountTemplateCheckBox.setSelected(false);
    }

    /**
     * Result of loadClass, shared by all instances and filled on the first constructor or
     * unbindContext call.
     */
    static Class panelClass;

    private static final String[] encryptedStrings = {
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars(""))};

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause, so callers don't have to catch a checked exception.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Keys passed to the action that builds cancelButton.
     */
    private static final String[] buttonNames = {
      decodeString(encodeChars("")), decodeString(encodeChars(""))};

    /**
     * Only a one-character input is changed, by XOR with 0x51; input of any other length comes
     * back unchanged.
     */
    private static char[] encodeChars(String plainString) {
        char[] chars = plainString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x51;
        return chars;
    }

    // XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int size = chars.length;
        for (int i = 0; i < size; i++) {
            int key = 0;
            char symbol = chars[i];
            // Index i uses key i % 5. For example, index 6 gives 1, so that character is XORed
            // with 0x21. The array is overwritten in place, and the interned result lets equal
            // strings share one instance.
            switch(i % 5) {
              case 0:
                key = 0x5e;
                break;
              case 1:
                key = 0x21;
                break;
              case 2:
                key = 0x11;
                break;
              case 3:
                key = 0x6;
                break;
              default:
                key = 0x51;
            }
            chars[i] = (char)(symbol ^ key);
        }
        return new String(chars).intern();
    }
}
