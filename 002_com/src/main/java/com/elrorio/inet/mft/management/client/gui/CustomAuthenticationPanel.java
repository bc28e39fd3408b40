/*
 * Provides a Swing editor for a custom-authentication service. It has a text field for an
 * authentication class name, a check box that is tied to a combo box of account templates, and a
 * create button. setDescriptor fills the fields from a descriptor, and createDescriptor builds a
 * new descriptor from them, with a template name only when the box is ticked. The constructor
 * binds the panel to the event context, and unbindFromContext undoes that under the same cached
 * class key. onTemplatesLoaded refills the combo for this panel's service id, and isCorrect gates
 * on a non-empty class name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.resources.StringResource;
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

public class CustomAuthenticationPanel extends ContextPanel implements ServiceEditor, AccountTemplateHandler {

    /**
     * Compared with each template event's name so that the panel only takes templates for its own
     * service; the constructor rejects null.
     */
    private final String serviceId;
    private final JLabel nameLabel;
    private final JTextField classNameField;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateComboBox;
    private final JButton actionButton;
    /**
     * Null until setDescriptor runs; kept so that the template choice can be applied again when a
     * template list arrives after the descriptor.
     */
    private CustomAuthenticationServiceDescriptor descriptor;
    /**
     * Shared by all instances: resolved from strings[0] on the first bind or unbind and then
     * reused, so binding and unbinding use the same Class object as the key.
     */
    static Class panelClass;
    // Encoded string table.
    private static final String[] strings = {decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

    /**
     * Components, labels and layout are all built before the bind call, so the panel is complete
     * by the time the context holds it.
     */
    public CustomAuthenticationPanel(EventContext context, String serviceId) {
        super(context);
        Assert.notNull(serviceId);
        this.serviceId = serviceId;
        nameLabel = new MarkedLabel();
        classNameField = new JTextField();
        templateCheckBox = new JCheckBox();
        templateComboBox = new JComboBox();
        actionButton = new JButton(new CreateServiceAction(this.context, this));
        setLabels();
        layoutComponents();
        this.context.bind(panelClass == null ? (panelClass = classForName(strings[0])) : panelClass, this); }

    /**
     * The descriptor must be a CustomAuthenticationServiceDescriptor, because setDescriptor casts
     * it.
     */
    public CustomAuthenticationPanel(EventContext context, String serviceId, CustomAuthenticationServiceDescriptor descriptor) {
        this(context, serviceId);
        setDescriptor(descriptor); }


    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof CustomAuthenticationServiceDescriptor; }

    /**
     * When the check box is cleared, the template argument is null; otherwise the selected combo
     * item's toString supplies the name.
     */
    public ServiceDescriptor createDescriptor() {
        return new CustomAuthenticationServiceDescriptor(classNameField.getText(),
                templateCheckBox.isSelected() ? templateComboBox.getSelectedItem().toString() : null); }

    /**
     * Casts without a check, so any other descriptor type throws ClassCastException; accepts tells
     * callers which type fits. If no templates are loaded yet, selectTemplate finds no match and
     * clears the check box, and onTemplatesLoaded applies the choice later.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = (CustomAuthenticationServiceDescriptor)descriptor;
        classNameField.setText(this.descriptor.getAuthenticationClassName());
        selectTemplate(this.descriptor.getAccountTemplate()); }

    public void unbindFromContext() {
        context.unbind(panelClass == null ? (panelClass = classForName(strings[0])) : panelClass, this); }

    /**
     * Returns true when the class-name field passes the not-empty check. Otherwise it shows a
     * notification with the verification message, moves focus to the component named in the
     * exception, and returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(classNameField, new StringResource(
                    context,
                    strings[6]
                ).toString());
            return true; }
        catch (VerificationException e) {
            new Notification(
                    context,
                    strings[7],
                    e.getMessage()).show();
            e.getComponent().requestFocus();
            return false; }}


    /**
     * Events for other service ids are ignored. The new model replaces any earlier list, and the
     * stored descriptor's template is selected again in it.
     */
    public void onTemplatesLoaded(AccountTemplatesEvent event) {
        if (!serviceId.equals(event.getName())) {
            return; }
        templateComboBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate()); }}


    public String toString() {
        return strings[3];
    }

    /**
     * Label texts are looked up as resources through the context rather than used directly.
     */
    private void setLabels() {
        nameLabel.setText(new StringResource(context, strings[1]).toString());
        templateCheckBox.setText(new StringResource(context, strings[2]).toString()); }

    private void layoutComponents() {
        // The controller is created for its effect on the two components and is not stored.
        new EnablingController(templateCheckBox, templateComboBox);
        setLayout(new BorderLayout());
        // The fields sit in a scroll pane so they stay reachable in a small panel; entries 4 and 5
        // serve as BorderLayout constraints.
        add(new JScrollPane(createFieldsPanel()), strings[4]);
        add(createButtonsPanel(), strings[5]); }

    private JPanel createFieldsPanel() {
        // MigLayout takes layout, column and row constraints in that order; the layout constraints
        // are empty, and entries 11 and 10 give columns and rows.
        JPanel panel = new JPanel(new MigLayout(
                "",
                strings[11],
                strings[10]
        ));
        panel.add(nameLabel);
        panel.add(classNameField, strings[9]);
        panel.add(templateCheckBox, strings[12]);
        panel.add(templateComboBox, strings[8]);
        return panel; }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] { actionButton }, 0x2);
        // Twelve pixels of empty space above the buttons separate them from the fields.
        panel.setBorder(BorderFactory.createEmptyBorder(0xc, 0, 0, 0));
        return panel; }

    /**
     * Looks for a combo item whose name equals templateName. On a match it ticks the box, selects
     * that index and returns; if the loop ends without one, the box is cleared. Items are cast to
     * AccountTemplate, so the model must hold only those, and a null templateName never matches.
     */
    private void selectTemplate(String templateName) {
        boolean flag = CreateServiceAction.confirmed;
        for (int i = 0, count = templateComboBox.getItemCount(); i < count; i++) {
            AccountTemplate template = (AccountTemplate)templateComboBox.getItemAt(i);
            if (template.getName().equals(templateName)) {
                templateCheckBox.setSelected(true);
                templateComboBox.setSelectedIndex(i);
                return; }
            if (flag) {
                break; }}
        templateCheckBox.setSelected(false); }

    /**
     * A ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError; sneakyThrow then
     * rethrows the error unchanged.
     */
    static Class classForName(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only a one-character array gets this extra XOR; longer arrays pass through unchanged, and
     * the same array is then changed in place by decodeString.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    // XORs each character with a five-element repeating key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
