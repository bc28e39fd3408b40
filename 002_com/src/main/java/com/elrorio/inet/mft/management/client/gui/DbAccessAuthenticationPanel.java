/*
 * Swing editor panel for a database-access authentication service: a URL field, a check box that
 * turns on an account-template choice, and a button carrying a CreateServiceAction that holds this
 * panel. getDescriptor builds a new descriptor from the widgets. setDescriptor keeps the given
 * descriptor so that its template can be selected again when onAccountTemplatesChanged later
 * installs a template list for the matching service type. The constructor binds the panel in the
 * event context and unregister removes that binding, so each panel should see both calls.
 * isCorrect checks that the URL field is not empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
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

class DbAccessAuthenticationPanel extends ContextPanel implements ServiceEditor, AccountTemplateHandler {

    /**
     * Strings built once at class load. Index 2 is a class name for the context binding. Indices 0
     * and 1 are the BorderLayout constraints for the button panel and the scroll pane. 5 to 9 are
     * MigLayout constraints. 3, 4 and 11 are keys for StringResource, 10 is passed to
     * Notification, and 12 is what toString returns.
     */
    private static final String[] resources = {decode(toCharBuffer("")), decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")), decode(toCharBuffer("")),
            decode(toCharBuffer("")), decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    /**
     * Loaded on the first bind or unbind and then cached, so unregister unbinds with the same
     * Class object that the constructor bound.
     */
    static Class boundClass;

    private final String serviceType;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton actionButton;

    private DBAccessAuthenticationServiceDescriptor descriptor;

    /**
     * A null serviceType is rejected by Assert.notNull. Labels are set before layout, and the
     * context binding is the last step, after every component exists.
     */
    public DbAccessAuthenticationPanel(EventContext context, String serviceType) {
        super(context);
        Assert.notNull(serviceType);
        this.serviceType = serviceType;
        this.urlLabel = new MarkedLabel();
        this.urlField = new JTextField();
        this.templateCheckBox = new JCheckBox();
        this.templateCombo = new JComboBox();
        this.actionButton = new JButton(new CreateServiceAction(this.context, this));

        initLabels();
        layoutComponents();
        this.context.bind(boundClass == null ? (boundClass = loadClass(resources[2])) : boundClass, this);
    }

    /**
     * The template is selected only if the combo already holds it. Otherwise the check box stays
     * cleared until onAccountTemplatesChanged brings a list and selects it again.
     */
    public DbAccessAuthenticationPanel(EventContext context, String serviceType,
                                       DBAccessAuthenticationServiceDescriptor descriptor) {
        this(context, serviceType);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAccessAuthenticationServiceDescriptor;
    }

    /**
     * Each call returns a new descriptor. The template is the selected combo item's toString when
     * the check box is ticked and null otherwise, so an unticked box yields no template.
     */
    public ServiceDescriptor getDescriptor() {
        return new DBAccessAuthenticationServiceDescriptor(
                this.urlField.getText(),
                this.templateCheckBox.isSelected() ? this.templateCombo.getSelectedItem().toString() : null
        );
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast needs a DBAccessAuthenticationServiceDescriptor, which is the type accepts
        // tests for. Any other descriptor throws ClassCastException here.
        this.descriptor = (DBAccessAuthenticationServiceDescriptor) descriptor;
        this.urlField.setText(this.descriptor.getUrl());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void unregister() {
        this.context.unbind(boundClass == null ? (boundClass = loadClass(resources[2])) : boundClass, this);
    }

    /**
     * UIAssert.notEmpty throws VerificationException when the URL field is empty. The catch shows
     * the exception's message and moves focus to the component the exception names, then the
     * method returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(urlField, new StringResource(context, resources[11]).toString());
            return true;
        } catch (VerificationException ex) {
            new Notification(context, resources[10], ex.getMessage()).show();
            ex.getComponent().requestFocus();
        }
        return false;

    }

    /**
     * Events for other service types are ignored. The new model replaces the old one along with
     * its selection, so a stored descriptor's template is looked up again. With no descriptor, the
     * new model's own default selection stays.
     */
    public void onAccountTemplatesChanged(AccountTemplatesEvent event) {
        if (!serviceType.equals(event.getName())) {
            return;
        }
        this.templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
            return;
        }
    }

    public String toString() {
        return resources[12];
    }

    private void initLabels() {
        this.urlLabel.setText(new StringResource(context, resources[4]).toString());
        this.templateCheckBox.setText(new StringResource(context, resources[3]).toString());
    }

    private void layoutComponents() {
        // The controller is created before layout and is not kept in a field.
        new EnablingController(templateCheckBox, templateCombo);

        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldPanel()), resources[1]);
        add(createButtonPanel(), resources[0]);
    }

    private JPanel createFieldPanel() {
        JPanel panel = new JPanel(new MigLayout("", resources[7], resources[9]));

        panel.add(urlLabel);
        panel.add(urlField, resources[6]);
        panel.add(templateCheckBox, resources[8]);
        panel.add(templateCombo, resources[5]);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{actionButton}, 2);
        // The 12-pixel top margin separates the button row from the scrolling fields above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Linear scan comparing each item's AccountTemplate name. The first match ticks the check box
     * and selects that index: with items named a and b, the name b selects index 1. With no match,
     * including a null name since equals(null) is false, only the check box is cleared and the
     * combo selection is left as it was.
     */
    private void selectTemplate(String name) {
        for (int i = 0, size = templateCombo.getItemCount(); i < size; ++i) {
            if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(name)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
        }
        templateCheckBox.setSelected(false);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the cause attached,
     * so static initialisers and constructors can call it without declaring an exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character array is changed here. It is XORed with 0x74 now and again with 0x56 in
     * decode, which uses 0x56 for index 0.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x74;
        return chars;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decode(char[] xor) {
        // The key repeats every five characters: indices 0 and 5 use 0x56, and indices 4 and 9 use
        // 0x74. intern makes equal results share one String instance.
        for (int i = 0, length = xor.length; i < length; ++i) {
            xor[i] ^= ((i % 5 == 0) ? 0x56 : (i % 5 == 1) ? 0x28 : (i % 5 == 2) ? 0x6a : (i % 5 == 3) ? 0x03 : 0x74);
        }
        return new String(xor).intern();
    }

}
