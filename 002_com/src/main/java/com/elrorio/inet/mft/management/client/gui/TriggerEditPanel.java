/*
 * Provides the wizard step where a trigger's name, event class, description and allow-error flag
 * are entered. The event class choices come from the ClassRegistry's eventing registry, sorted by
 * class name, and the step body is a StandardPanel handed to the superclass and filled in
 * initLayout. populate copies an existing Trigger into the fields, the getters read them back, and
 * isCorrect holds the wizard on this step until a name is entered. Resource keys are static
 * strings created at class load, one by its field initializer and the rest in the static block.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClassRegistry;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Trigger edit panel.
 */
final class TriggerEditPanel extends WizardStepPanel {

    public static final String title;
    public static final String helpText;
    private static final String nameLabelKey;
    private static final String eventClassLabelKey;
    private static final String descriptionLabelKey;
    /**
     * Static initializers run in textual order, so this key is assigned before the static block
     * runs.
     */
    private static final String allowErrorLabelKey = xorToString(toXorChars(""));
    private static final String errorTitleKey;
    private static final String nameRequiredMessageKey;
    private static final int TEXT_FIELD_COLUMNS = 30;
    private static final int TEXT_AREA_ROWS = 5;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(TEXT_FIELD_COLUMNS);
    private final JLabel eventClassLabel = new JLabel();
    /**
     * Runs after super(ctx, ...) has returned, which lets createEventClassCombo use context.
     */
    private final JComboBox eventClassCombo = createEventClassCombo();
    private final JLabel descriptionLabel = new JLabel();
    private final JTextArea descriptionArea = new JTextArea(TEXT_AREA_ROWS, TEXT_FIELD_COLUMNS);
    private final JCheckBox allowErrorCheckBox = new JCheckBox();
    static Class cachedClass;

    public TriggerEditPanel(EventContext ctx) {
        // The StandardPanel passed here becomes the body that initLayout fills with the form rows.
        super(ctx, new StandardPanel());
        initLabels();
        initLayout();
    }

    /**
     * The event class combo is not editable, so a class missing from the registry list leaves the
     * previous selection in place.
     */
    public void populate(Trigger trigger) {
        nameField.setText(trigger.getName());
        eventClassCombo.setSelectedItem(trigger.getEventClass());
        descriptionArea.setText(trigger.getDescription());
        allowErrorCheckBox.setSelected(trigger.getAllowErrorEvent());
    }

    public String getTriggerName() {
        return nameField.getText();
    }

    /**
     * The cast passes a null selection through, so the result is null when nothing is selected.
     */
    public Class getEventClass() {
        return (Class)eventClassCombo.getSelectedItem();
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public boolean isAllowErrorEvent(){
        return allowErrorCheckBox.isSelected();
    }

    public String getHelpText() {
        return new StringResource(context, helpText).toString();
    }

    /**
     * Returning false keeps the wizard from stepping back from this step.
     */
    public boolean allowsPrevious() {
        return false;
    }

    /**
     * Only the name is checked; on failure the message is shown, focus moves to the offending
     * field, and false keeps the wizard on this step.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, nameRequiredMessageKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, title).toString();
    }

    /**
     * Sorts the array returned by the registry in place before handing it to the combo, and
     * renders entries with NamedResourcePanel.
     */
    private JComboBox createEventClassCombo() {
        ClassRegistry registry = new ClassRegistry(context);
        Class[] classes = registry.getEventingRegistry().getEventClasses();
        Arrays.sort(classes, new ClassNameComparator());
        JComboBox result = new JComboBox(classes);
        result.setRenderer(new NamedResourcePanel());
        return result;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, nameLabelKey).toString());
        eventClassLabel.setText(new StringResource(context, eventClassLabelKey).toString());
        descriptionLabel.setText(new StringResource(context, descriptionLabelKey).toString());
        allowErrorCheckBox.setText(new StringResource(context, allowErrorLabelKey).toString());
        // Pushes the resolved title and help text into the step header.
        header.update(toString(),getHelpText());
    }

    private void initLayout() {
        // The listener watches the event class combo and is given this panel; the checkbox starts
        // checked for a new trigger, and populate later overwrites that default.
        eventClassCombo.addItemListener(new CheckBoxEnabler(this, null));
        allowErrorCheckBox.setSelected(true);
        StandardPanel fieldsPanel = (StandardPanel)this.body;
        fieldsPanel.addTextField(nameLabel, nameField);
        fieldsPanel.addComboBox(eventClassLabel, eventClassCombo);
        fieldsPanel.addTextArea(descriptionLabel, descriptionArea);
        fieldsPanel.addCheckBox(allowErrorCheckBox);
        // Called once, after every row has been added.
        fieldsPanel.finish();
    }

    static {
        eventClassLabelKey = xorToString(toXorChars(""));
        errorTitleKey = xorToString(toXorChars(""));
        title = xorToString(toXorChars(""));
        helpText = xorToString(toXorChars(""));
        nameRequiredMessageKey = xorToString(toXorChars(""));
        nameLabelKey = xorToString(toXorChars(""));
        descriptionLabelKey = xorToString(toXorChars(""));
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps it
     * as the cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static accessors that let code in the same package reach these two private components of a
     * given panel.
     */
    static JComboBox getEventClassCombo(TriggerEditPanel panel) {
        return panel.eventClassCombo;
    }

    static JCheckBox getAllowErrorCheckBox(TriggerEditPanel panel) {
        return panel.allowErrorCheckBox;
    }

    /**
     * Only a one-character string is changed here, by XOR with 0x4F; with the index-0 key 0x3F in
     * xorToString, such a character ends up XORed with 0x70.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4F;
        }
        return chars;
    }

    // Decodes the string constants with a repeating five-value XOR key
    private static String xorToString(char[] chars) {
        // The key depends on the index modulo 5, so index 7 uses 0x36. The array is changed in
        // place and the interned result is returned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x3F; break;
                case 1: key = 0x7; break;
                case 2: key = 0x36; break;
                case 3: key = 0x63; break;
                default: key = 0x4F; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
