/*
 * Wizard step that edits a trigger's name, event class, description and whether error events are
 * allowed. The event class choices come from dispatching a ClientConfigEvent and sorting the
 * returned handler classes. setTrigger loads an existing trigger into the controls, and the
 * getters read them back. isCorrect requires a non-empty name; otherwise it shows a notification
 * and focuses the offending component.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfigEvent;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class TriggerEditorPanel extends WizardStepPanel {
    public static final String nameKey = unmask(toMaskedChars(""));
    public static final String titleKey = unmask(toMaskedChars(""));
    private static final String nameLabelKey = unmask(toMaskedChars(""));
    private static final String eventClassLabelKey = unmask(toMaskedChars(""));
    private static final String descriptionLabelKey = unmask(toMaskedChars(""));
    private static final String errorEventLabelKey = unmask(toMaskedChars(""));
    private static final String errorTitleKey = unmask(toMaskedChars(""));
    private static final String nameRequiredKey = unmask(toMaskedChars(""));
    private static final int fieldColumns = 30;
    private static final int areaRows = 5;
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(30);
    private final JLabel eventClassLabel = new JLabel();
    /**
     * Built during field initialization, which runs after the super call, so this.context is
     * already set when the ClientConfigEvent is dispatched.
     */
    private final JComboBox eventClassBox = createEventClassBox();
    private final JLabel descriptionLabel = new JLabel();
    private final JTextArea descriptionArea = new JTextArea(5, 30);
    private final JCheckBox errorEventCheckBox = new JCheckBox();
    static Class cachedClass;

    public TriggerEditorPanel(EventContext context) {
        super(context, new StandardPanel());
        addLabels();
        buildPanel();
    }

    /**
     * For this non-editable combo box, a class that is not among the items leaves the current
     * selection unchanged.
     */
    public void setTrigger(Trigger trigger) {
        this.nameField.setText(trigger.getName());
        this.eventClassBox.setSelectedItem(trigger.getEventClass());
        this.descriptionArea.setText(trigger.getDescription());
        this.errorEventCheckBox.setSelected(trigger.getAllowErrorEvent());
    }

    public String getTriggerName() {
        return this.nameField.getText();
    }

    /**
     * The cast holds because the items come from a Class array; the result is null only when that
     * array is empty.
     */
    public Class getEventClass() {
        return (Class) this.eventClassBox.getSelectedItem();
    }

    public String getDescription() {
        return this.descriptionArea.getText();
    }

    public boolean isErrorEventAllowed() {
        return this.errorEventCheckBox.isSelected();
    }

    public String getTitle() {
        return new StringResource(this.context, titleKey).toString();
    }

    @Override
    public boolean allowsPrevious() {
        return false;
    }

    @Override
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(this.nameField, nameRequiredKey);
            return true;
        } catch (VerificationException e) {
            new Notification(this.context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(this.context, nameKey).toString();
    }

    private JComboBox createEventClassBox() {
        Class[] handlerClasses = new ClientConfigEvent(this.context).dispatch().getHandlerClasses();
        // Sorts in place with ClassComparator before the array is handed to the combo box, so
        // items appear in that comparator's order.
        Arrays.sort(handlerClasses, new ClassComparator());
        JComboBox jComboBox = new JComboBox(handlerClasses);
        jComboBox.setRenderer(new DefaultServicePanel());
        return jComboBox;
    }

    private void addLabels() {
        this.nameLabel.setText(new StringResource(this.context, nameLabelKey).toString());
        this.eventClassLabel.setText(new StringResource(this.context, eventClassLabelKey).toString());
        this.descriptionLabel.setText(new StringResource(this.context, descriptionLabelKey).toString());
        this.errorEventCheckBox.setText(new StringResource(this.context, errorEventLabelKey).toString());
        // The header pairs the text from toString, which resolves nameKey, with the title.
        formPanel.setHeader(toString(), getTitle());
    }

    private void buildPanel() {
        this.eventClassBox.addItemListener(new ComboSelectionListener(this, null));
        // New triggers start with error events allowed; setTrigger overrides this with the
        // trigger's own value.
        this.errorEventCheckBox.setSelected(true);
        StandardPanel standardPanel = (StandardPanel) this.contentPanel;
        standardPanel.addTextField(this.nameLabel, this.nameField);
        standardPanel.addComboBox(this.eventClassLabel, this.eventClassBox);
        standardPanel.addTextArea(this.descriptionLabel, this.descriptionArea);
        standardPanel.addCheckBox(this.errorEventCheckBox);
        standardPanel.finish();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause.
     * initCause returns Throwable, so the outer catch passes it through rethrow to escape without
     * a throws clause.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Static accessors give other classes in the package the combo box and the check box.
     */
    static JComboBox getEventClassBox(TriggerEditorPanel triggerEditorPanel) {
        return triggerEditorPanel.eventClassBox;
    }

    static JCheckBox getErrorEventCheckBox(TriggerEditorPanel triggerEditorPanel) {
        return triggerEditorPanel.errorEventCheckBox;
    }

    /**
     * Only one-character input gets the extra XOR with the fifth key.
     */
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'O');
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String unmask(char[] chars) {
        char key;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 'q';
                    break;
                case 1:
                    key = 'Z';
                    break;
                case 2:
                    key = 'l';
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 'O';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * T is inferred as an unchecked type at the call site, so any Throwable passes out unchecked;
     * the declared RuntimeException is never actually returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
