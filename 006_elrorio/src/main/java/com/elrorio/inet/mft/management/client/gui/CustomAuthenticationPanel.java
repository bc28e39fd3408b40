/*
 * Editor for a custom authentication service. The user enters an authentication class name and may
 * tick a check box to pick an account template, and getDescriptor builds a new
 * CustomAuthenticationServiceDescriptor from those fields. The constructor binds the panel in the
 * event context for the class named by strings[2], so handleAccountTemplates receives template
 * lists, and clear unbinds it again. setDescriptor fills the fields and remembers the descriptor,
 * so a template list that arrives later can reselect its template. isCorrect checks that the class
 * name field is not empty.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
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

/**
 * This editor provides functionality to edit custom authentication service descriptors.
 */
class CustomAuthenticationPanel extends ContextPanel implements ServiceEditor, AccountTemplateListener {

    // only template events carrying this name are applied
    private final String key;
    /**
     * MarkedLabel that captions the class name field.
     */
    private final JLabel label;
    private final JTextField classNameField;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton actionButton;
    /**
     * The last descriptor given to setDescriptor, null until then, kept so a later template list
     * can reselect its template.
     */
    private CustomAuthenticationServiceDescriptor descriptor;

    public CustomAuthenticationPanel(EventContext context, String key) {
        super(context);
        // key must not be null because handleAccountTemplates calls key.equals on it.
        Assert.notNull(key);
        this.key = key;
        label = new MarkedLabel();
        classNameField = new JTextField();
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        // The save action is given this panel as its editor.
        actionButton = new JButton(new SaveServiceAction(this.context, this));
        initLabels();
        layoutComponents();
        // Binding comes after every component exists, because handleAccountTemplates uses
        // templateCombo. The class is loaded by name only once and cached in the static
        // bindingClass.
        this.context.bind(bindingClass == null ? (bindingClass = loadClass(strings[2])) : bindingClass, this);
    }

    public CustomAuthenticationPanel(EventContext context, String key, CustomAuthenticationServiceDescriptor descriptor) {
        this(context, key);
        // setDescriptor runs after this(context, key) has built the fields it fills.
        setDescriptor(descriptor);
    }

    /**
     * Lets a caller choose this editor only for descriptors that pass the cast in setDescriptor.
     */
    public boolean supports(ServiceDescriptor descriptor) {
        return descriptor instanceof CustomAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // With the check box cleared the template name is null. With it ticked, the selected
        // item's toString becomes the name, and a null selection makes toString throw.
        String templateName = templateCheckBox.isSelected() ? templateCombo.getSelectedItem().toString() : null;
        // Builds a new descriptor on each call; the descriptor stored by setDescriptor is not
        // changed.
        return new CustomAuthenticationServiceDescriptor(classNameField.getText(), templateName);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // A descriptor of any other type throws ClassCastException here.
        this.descriptor = (CustomAuthenticationServiceDescriptor) descriptor;
        classNameField.setText(this.descriptor.getAuthenticationClassName());
        // If the combo does not hold that template yet, the check box is cleared;
        // handleAccountTemplates selects it once the list arrives.
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void clear() {
        // Unbinds with the same class that was used to bind, so the context stops delivering
        // template events to this panel.
        context.unbind(bindingClass == null ? (bindingClass = loadClass(strings[2])) : bindingClass, this);
    }

    public boolean isCorrect() {
        try {
            // Throws VerificationException when the field is empty; the message comes from the
            // StringResource built from strings[11].
            UIAssert.notEmpty(classNameField, new StringResource(context, strings[11]).toString());
            return true;
        } catch (VerificationException exception) {
            new Notification(context, strings[12], exception.getMessage()).show();
            // The failing component gets focus so the user can correct it, and false is returned.
            exception.getComponent().requestFocus();
            return false;
        }
    }

    public void handleAccountTemplates(AccountTemplatesEvent event) {
        // Events for any other name are ignored, so several panels with different keys can share
        // one context.
        if (!key.equals(event.getName())) {
            return;
        }
        // A new model replaces the previous selection, so the stored descriptor's template is
        // selected again below.
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        // With no descriptor set yet, the check box keeps its current state and the combo keeps
        // the new model's selection.
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        return strings[5];
    }

    private void initLabels() {
        label.setText(new StringResource(context, strings[0]).toString());
        templateCheckBox.setText(new StringResource(context, strings[1]).toString());
    }

    private void layoutComponents() {
        // the combo box follows the enabled state of the check box
        new EnablingController(templateCheckBox, templateCombo);
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), strings[4]);
        add(createButtonPanel(), strings[3]);
    }

    private JPanel createFieldsPanel() {
        // Column and row constraints come from strings[6] and strings[7]; each component below is
        // added with its own constraint.
        JPanel panel = new JPanel(new MigLayout("", strings[6], strings[7]));
        panel.add(label);
        panel.add(classNameField, strings[8]);
        panel.add(templateCheckBox, strings[10]);
        panel.add(templateCombo, strings[9]);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] { actionButton }, 2);
        // A 12-pixel top margin separates the button row from the fields.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private void selectTemplate(String templateName) {
        // Read once per call; when it is non-zero the loop stops after the first item has been
        // checked.
        int flag = ControlFlags.flag;
        int N = templateCombo.getItemCount();
        for (int i = 0; i < N; ++i) {
            // Each item must be an AccountTemplate or the cast fails; a null templateName never
            // equals a name, so it ends in the cleared check box below.
            if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(templateName)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
            if (flag != 0) {
                break;
            }
        }
        // Reached when nothing matched, including when the combo is empty, so the combo's
        // selection is left as it was.
        templateCheckBox.setSelected(false);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    static Class bindingClass;

    private static final String strings[];

    static {
        strings = new String[] { decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")) };
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
