/*
 * Edits the settings of an LDAP authentication service: host, port, SSL, bind user DN and
 * password, base DN, search filter, hasher class name and an optional account template.
 * setDescriptor copies a descriptor into the fields and keeps it, while getDescriptor builds a new
 * descriptor from the current field values. isCorrect validates the fields and reports the first
 * problem in a notification. The constructor binds the panel in the event context under a class
 * loaded by name, and unregister removes that binding, so the two calls pair up over the panel's
 * lifetime. Template lists arrive through onTemplatesChanged and refill the template combo box.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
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
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel extends ContextPanel implements ServiceEditor, AccountTemplateHandler {
    
    /**
     * This is the standard LDAP port, used as the spinner's initial value.
     */
    private static final int LDAP_PORT = 389;
    
    private static final String[] resourceKeys = {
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
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    private static final String[] actionKeys = {
        decode(toChars("")),
        decode(toChars(""))
    };
    
    /**
     * Identifies which service's template events this panel reacts to; it is compared in
     * onTemplatesChanged.
     */
    private final String serviceId;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox useSslCheckBox;
    private final JLabel userDnLabel;
    private final JTextField userDnField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel baseDnLabel;
    private final JTextField baseDnField;
    private final JLabel filterLabel;
    private final JTextArea filterArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateComboBox;
    private final JButton testButton;
    private final JButton browseButton;

    /**
     * Holds the last descriptor passed to setDescriptor and is null until then. It is read only to
     * reselect its template when the template list changes.
     */
    private LDAPAuthenticationServiceDescriptor descriptor;

    public LdapAuthenticationPanel(EventContext context, String serviceId) {
        super(context);
        // serviceId must be non-null, since onTemplatesChanged calls equals on it.
        Assert.notNull(serviceId);
        this.serviceId = serviceId;
        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField();
        this.portLabel = new MarkedLabel();
        // The port range is 1 to 65535, starting at 389.
        this.portSpinner = new PortSpinner(1L, 65535L, LDAP_PORT);
        this.useSslCheckBox = new JCheckBox();
        this.userDnLabel = new MarkedLabel();
        this.userDnField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmPasswordLabel = new JLabel();
        this.confirmPasswordField = new JPasswordField();
        this.hasherLabel = new JLabel();
        this.hasherField = new JTextField();
        this.baseDnLabel = new JLabel();
        this.baseDnField = new JTextField();
        this.filterLabel = new MarkedLabel();
        // The filter text area is 3 rows by 20 columns.
        this.filterArea = new JTextArea(3, 20);
        this.templateCheckBox = new JCheckBox();
        this.templateComboBox = new JComboBox();
        this.testButton = new JButton(new CreateServiceAction(this.context, this));
        // The field is a JButton, so BrowseTemplatesAction must be a JButton subtype for this
        // assignment to compile.
        this.browseButton = new BrowseTemplatesAction(this.context, actionKeys);
        applyLabels();
        buildLayout();
        // Loads the binding class by name on first use and caches it in a static field shared with
        // unregister, so both use the same Class object.
        this.context.bind(bindingClass == null ? (bindingClass = loadClass(resourceKeys[0])) : bindingClass, this);
    }
    
    public LdapAuthenticationPanel(EventContext context, String serviceId, LDAPAuthenticationServiceDescriptor descriptor) {
        this(context, serviceId);
        // Delegating to the two-argument constructor first means all components exist before
        // setDescriptor fills them.
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof LDAPAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // Builds a fresh descriptor on each call, and the confirm-password field is not part of
        // it. The template name is taken only when the checkbox is ticked, which then requires a
        // selected combo item. An empty hasher field gives an empty string, not null.
        return new LDAPAuthenticationServiceDescriptor(
                hostField.getText(), portSpinner.getIntValue(), userDnField.getText(), new String(
                        passwordField.getPassword()), baseDnField.getText(),
                filterArea.getText(), templateCheckBox.isSelected() ?
                        templateComboBox.getSelectedItem().toString() : null, hasherField.getText(), 
                        useSslCheckBox.isSelected());
    }

    public void setDescriptor(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException for any other descriptor type; accepts tells callers
        // whether it will succeed.
        this.descriptor = (LDAPAuthenticationServiceDescriptor)serviceDescriptor;
        hostField.setText(this.descriptor.getHost());
        portSpinner.setIntValue(this.descriptor.getPort());
        userDnField.setText(this.descriptor.getUserDN());
        passwordField.setText(this.descriptor.getPassword());
        // Both password fields get the same value, so an unchanged descriptor passes the match
        // check in isCorrect.
        confirmPasswordField.setText(this.descriptor.getPassword());
        String hasherClassName = this.descriptor.getHasherClassName();
        // A null hasher class name is shown as empty text.
        hasherField.setText(hasherClassName != null ? hasherClassName : "");        
        baseDnField.setText(this.descriptor.getBaseDN());
        filterArea.setText(this.descriptor.getFilter());
        // Selects the template only if the combo box already holds it; otherwise the checkbox is
        // cleared, and onTemplatesChanged tries again with the stored descriptor.
        selectTemplate(this.descriptor.getAccountTemplate());
        useSslCheckBox.setSelected(this.descriptor.getUseSsl());        
    }

    public void unregister() {
        // Unbinds with the same class and instance that the constructor bound.
        context.unbind(bindingClass == null ? (bindingClass = loadClass(resourceKeys[0])) : bindingClass, this);
    }

    public boolean isCorrect() {
        try {
            // Checks run in order: host, user DN, password match, filter. The first failure throws
            // and skips the rest. Base DN and hasher are not checked.
            UIAssert.notEmpty(hostField, new StringResource(
                    context, resourceKeys[3]).toString());
            UIAssert.notEmpty(userDnField, new StringResource(
                    context, resourceKeys[4]).toString());
            // Passwords may be empty as long as both fields match; Arrays.equals compares the char
            // arrays element by element.
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField, new StringResource(context, resourceKeys[7]).toString());
            UIAssert.notEmpty(filterArea, new StringResource(
                    context, resourceKeys[5]).toString());
            return true;
        } catch (VerificationException exception) {
            // Shows the failure message under the title key at index 6 and moves focus to the
            // component carried by the exception, for example hostField when the host is blank.
            new Notification(context, resourceKeys[6], exception.getMessage()).show();
            exception.getComponent().requestFocus();
            return false;
        }
    }

    public void onTemplatesChanged(AccountTemplatesEvent event) {
        // Events for other services are ignored; matching is by exact name equality.
        if (serviceId.equals(event.getName())) {
            // The new model's selection replaces the old one, so the stored descriptor's template
            // is reselected afterwards.
            templateComboBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
            if (descriptor != null) {
                selectTemplate(descriptor.getAccountTemplate());
            }
        }
    }
    
    public String toString() {
    	// Returns the key string itself, with no StringResource lookup.
    	return resourceKeys[25];
    }
    
    private void applyLabels() {
        hostLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[8]).toString());
        useSslCheckBox.setText(new StringResource(context, resourceKeys[16]).toString());
        userDnLabel.setText(new StringResource(context, resourceKeys[17]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[12]).toString());
        confirmPasswordLabel.setText(new StringResource(context, resourceKeys[15]).toString());
        hasherLabel.setText(new StringResource(context, resourceKeys[11]).toString());
        baseDnLabel.setText(new StringResource(context, resourceKeys[13]).toString());
        filterLabel.setText(new StringResource(context, resourceKeys[10]).toString());
        templateCheckBox.setText(new StringResource(context, resourceKeys[14]).toString());
    }

    private void buildLayout() {
        // Ties the template checkbox to the combo box; the controller instance is not kept in a
        // field.
        new EnablingController(templateCheckBox, templateComboBox);
        setLayout(new BorderLayout());
        // The key strings act as BorderLayout region names, and the field panel is wrapped in a
        // scroll pane.
        add(new JScrollPane(createFieldPanel()), resourceKeys[2]);
        add(createButtonPanel(), resourceKeys[1]);
    }

    private JPanel createFieldPanel() {
        // MigLayout takes layout, column and row constraints in that order, and the layout
        // constraints here are empty.
        JPanel fieldPanel = new JPanel(new MigLayout("", resourceKeys[24], resourceKeys[20]));
        // Components are added label first, then field, and the per-component constraint strings
        // decide where rows wrap, so reordering these adds changes the grid.
        fieldPanel.add(hostLabel);
        fieldPanel.add(hostField, resourceKeys[22]);
        fieldPanel.add(portLabel);
        fieldPanel.add(portSpinner, resourceKeys[21]);
        fieldPanel.add(userDnLabel);
        fieldPanel.add(userDnField, resourceKeys[22]);
        fieldPanel.add(passwordLabel);
        fieldPanel.add(passwordField, resourceKeys[22]);
        fieldPanel.add(confirmPasswordLabel);
        fieldPanel.add(confirmPasswordField, resourceKeys[22]);
        fieldPanel.add(baseDnLabel);
        fieldPanel.add(baseDnField, resourceKeys[22]);
        fieldPanel.add(filterLabel);
        // The filter area gets its own scroll pane, so long filters scroll inside the form.
        fieldPanel.add(new JScrollPane(filterArea), resourceKeys[19]);
        fieldPanel.add(hasherLabel);
        fieldPanel.add(hasherField, resourceKeys[22]);
        fieldPanel.add(useSslCheckBox, resourceKeys[23]);
        fieldPanel.add(templateCheckBox, resourceKeys[18]);
        fieldPanel.add(templateComboBox, resourceKeys[21]);
        return fieldPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{testButton, browseButton}, 2);
        // A 12-pixel empty top border separates the buttons from the field panel.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }
    
    private void selectTemplate(String template) {
        // Searches linearly by template name; the items must be AccountTemplate objects, since
        // each one is cast.
        for (int i = 0, s = templateComboBox.getItemCount(); i < s; i++) {
            AccountTemplate accountTemplate = (AccountTemplate)templateComboBox.getItemAt(i);
            // A null template never matches, because equals(null) is false, so the checkbox ends
            // up cleared; an empty combo box has the same result.
            if (accountTemplate.getName().equals(template)) {
                templateCheckBox.setSelected(true);
                templateComboBox.setSelectedIndex(i);
                return;
            }
        }
        // Reached only when no item matched; the checkbox is cleared, but the combo selection is
        // left as it was.
        templateCheckBox.setSelected(false);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows as NoClassDefFoundError with the original cause, so the cached binding
            // lookups need no checked-exception handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Single-character strings get an extra XOR before the main decoding.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // toCharArray returns a new array, so only that copy changes, and only when the text is
        // one character long.
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    // XORs every character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position modulo 5 picks the key; index 8 gives 8 % 5 = 3 and uses 51.
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance for the decoded text.
        return new String(chars).intern();
    }

    /**
     * Shared across instances and set on first use by either the constructor or unregister.
     */
    static Class bindingClass;

}
