/*
 * Swing editor for the host, domain and template descriptor: two text fields, a check box that
 * goes with a combo of account templates, and an add button driven by CreateServiceAction. The
 * constructor builds every component, sets labels from a Resources bundle named after the runtime
 * class, lays them out and binds the panel to its event context under a class loaded by name, so
 * template lists reach onTemplatesChanged; unregister undoes that binding. isCorrect checks the
 * required fields, createDescriptor turns the fields into a new descriptor, and loadDescriptor
 * copies a descriptor back into them. The stored template is reselected both on load and whenever
 * a new template list arrives, as either can come first.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.AccountTemplateHandler;
import com.elrorio.inet.mft.management.client.gui.CreateServiceAction;
import com.elrorio.inet.mft.management.client.gui.ServiceEditor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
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

public class NtlmServiceDescriptorPanel
        extends ContextPanel
        implements ServiceEditor, AccountTemplateHandler {

    /**
     * Bundle name is the runtime class name plus STRINGS[13]; every label and message is looked up
     * here by a STRINGS key.
     */
    private final Resources resources;
    /**
     * Used only to ignore template events meant for other services.
     */
    private final String serviceName;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton addButton;
    /**
     * Null until loadDescriptor or the three-argument constructor sets it; onTemplatesChanged
     * reads it to reselect the template in a fresh list.
     */
    private NtlmServiceDescriptor descriptor;
    /**
     * Binding key class, loaded on the first bind or unbind and then reused by every instance
     * because the field is static.
     */
    static Class cachedClass;
    private static final String[] STRINGS = {decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars(""))};

    public NtlmServiceDescriptorPanel(EventContext context, String serviceName) {
        super(context);
        // getClass() is used, so a subclass would look up a bundle named after itself.
        this.resources = new Resources(new StringBuffer(getClass().getName()).append(STRINGS[13]).toString());
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField();
        this.domainLabel = new MarkedLabel();
        this.domainField = new JTextField();
        this.templateCheckBox = new JCheckBox();
        this.templateCombo = new JComboBox();
        this.addButton = new JButton(new CreateServiceAction(this.context, this));
        // Components must exist before labels and layout are applied; binding comes last so no
        // event arrives before the combo exists.
        setLabels();
        initLayout();
        bindContext();
        if (NtlmServiceDescriptor.flowFlag) {
            Event.flowToggle = !Event.flowToggle;
        }
    }

    /**
     * Stores the descriptor without writing host or domain into the fields; its template is
     * selected when onTemplatesChanged next delivers a matching list.
     */
    public NtlmServiceDescriptorPanel(EventContext context, String serviceName, NtlmServiceDescriptor descriptor) {
        this(context, serviceName);
        this.descriptor = descriptor;
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof NtlmServiceDescriptor;
    }

    /**
     * Expects a selected combo item whenever the template check box is checked, since toString is
     * called on it; an unchecked box yields a null template.
     */
    public ServiceDescriptor createDescriptor() {
        return new NtlmServiceDescriptor(
                hostField.getText(),
                domainField.getText(),
                templateCheckBox.isSelected() ? templateCombo.getSelectedItem().toString() : null);
    }

    public void loadDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type; accepts reports
        // beforehand whether it will succeed.
        this.descriptor = (NtlmServiceDescriptor) descriptor;
        hostField.setText(this.descriptor.getHost());
        domainField.setText(this.descriptor.getWindowsDomain());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void unregister() {
        unbindContext();
    }

    /**
     * UIAssert.notEmpty throws on the first empty field, so host is checked before domain and only
     * one error is shown, titled with the STRINGS[7] resource.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(hostField, resources.getString(STRINGS[6]));
            UIAssert.notEmpty(domainField, resources.getString(STRINGS[5]));
            return true;
        } catch (VerificationException e) {
            e.showError(resources.getString(STRINGS[7]));
            return false;
        }
    }

    public void onTemplatesChanged(AccountTemplatesEvent event) {
        // Events for other services are dropped before the combo is touched.
        if (!serviceName.equals(event.getName())) {
            return;
        }
        // The whole model is replaced; the items must be AccountTemplate objects because
        // selectTemplate casts them.
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        return resources.getString(STRINGS[1]);
    }

    private void bindContext() {
        context.bind(cachedClass == null ? (cachedClass = loadClass(STRINGS[0])) : cachedClass, this);
    }

    private void unbindContext() {
        context.unbind(cachedClass == null ? (cachedClass = loadClass(STRINGS[0])) : cachedClass, this);
    }

    protected void setLabels() {
        hostLabel.setText(resources.getString(STRINGS[2]));
        domainLabel.setText(resources.getString(STRINGS[4]));
        templateCheckBox.setText(resources.getString(STRINGS[3]));
    }

    private void initLayout() {
        new EnablingController(templateCheckBox, templateCombo);
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), STRINGS[15]);
        add(createButtonPanel(), STRINGS[14]);
    }

    private JPanel createFieldsPanel() {
        // MigLayout takes layout, column and row constraints in that order; the layout constraints
        // are empty.
        JPanel fieldsPanel = new JPanel(new MigLayout("", STRINGS[12], STRINGS[10]));
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, STRINGS[11]);
        fieldsPanel.add(domainLabel);
        fieldsPanel.add(domainField, STRINGS[11]);
        fieldsPanel.add(templateCheckBox, STRINGS[8]);
        fieldsPanel.add(templateCombo, STRINGS[9]);
        return fieldsPanel;
    }

    private JPanel createButtonPanel() {
        // The panel holds just the add button.
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{addButton}, 2);
        // A 12-pixel top gap separates the button row from the fields above it in the
        // BorderLayout.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Scans the combo and compares each AccountTemplate name with the given name. With items A and
     * B and name B, index 0 fails, index 1 matches, so the box is checked and index 1 selected. A
     * null name, an empty combo or no match leaves the box unchecked; when flowFlag is true only
     * index 0 is compared.
     */
    private void selectTemplate(String name) {
        boolean flag = NtlmServiceDescriptor.flowFlag;
        int i = 0;
        int size = templateCombo.getItemCount();
        while (i < size) {
            if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(name)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
            i++;
            if (flag) break;
        }
        templateCheckBox.setSelected(false);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original as
     * its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the obfuscated string constants.
    private static String decrypt(char[] toChars) {
        // Same in-place XOR as in NtlmServiceDescriptor, with keys 91, 117, 95, 41, 39 by index
        // mod 5; index 6 gives 6 % 5 = 1, key 117.
        char[] chars = toChars;
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }


    /**
     * Only a one-char string gets this extra XOR with 0x27 before decrypt.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

}
