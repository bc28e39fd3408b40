/*
 * Wizard step that edits a list of ActionContext rows in a single-selection table backed by
 * ActionContextTableModel, with buttons to add, edit, delete and move rows. setBeanClass collects
 * the readable properties of a bean class for the supported value types and hands the same array
 * to the add and edit actions. The step's title and caption come from string resources and are
 * shown in the header, and isCorrect never holds the wizard back. Class objects needed by name are
 * loaded lazily into static fields and kept for later use.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class PropertyEditorPanel2 extends WizardStepPanel {

    /**
     * Both start null and are filled the first time their named class is needed.
     */
    static Class stringClass;
    static Class objectClass;
    /**
     * Set in the static block: the boolean and integer primitive types, followed by the lazily
     * loaded string class.
     */
    private static final Class[] propertyTypes;
    public static final String titleKey;
    public static final String captionKey;
    private static final Dimension viewportSize;
    private final ActionContextTableModel model;
    private final MoveUpAction2 insertAction;
    private final MoveDownAction removeAction;
    private final AddObjectRowAction newAction;
    private final EditAction editAction;
    private final ConfirmDeleteAction deleteAction;
    private final String title;
    private final String caption;
    /**
     * messages[0] and messages[2] are the layout constraints for the button panel and the table;
     * messages[1] names the class used as the renderer key.
     */
    private static final String[] messages;

    public PropertyEditorPanel2(EventContext context) {
        // BorderLayout with no horizontal gap and a vertical gap of 12 pixels between regions.
        super(context, new JPanel(new BorderLayout(0, 12)));
        // this.context is used rather than the parameter, so the model and the actions get the
        // context that the superclass stored.
        model = new ActionContextTableModel(this.context);
        JTable table = new JTable(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Cells whose column class is the lazily loaded class are drawn by TitledPanelDefault.
        table.setDefaultRenderer(objectClass != null ? objectClass : (objectClass = loadClass(messages[1])), new TitledPanelDefault());
        // Fixed column order keeps the view columns in the same order as the model's.
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(viewportSize);
        insertAction = new MoveUpAction2(this.context, table, true);
        removeAction = new MoveDownAction(this.context, table, true);
        newAction = new AddObjectRowAction(this.context, table);
        editAction = new EditAction(this.context, table);
        // Edit and delete start disabled. The listener added below receives this panel and the
        // table, and the static accessors further down expose both actions.
        editAction.setEnabled(false);
        deleteAction = new ConfirmDeleteAction(this.context, table);
        deleteAction.setEnabled(false);
        table.getSelectionModel().addListSelectionListener(new SelectionListener(this, table));
        body.add(new JScrollPane(table), messages[2]);
        body.add(createButtonPanel(), messages[0]);
        // Both strings are resolved once here and then reused by getCaption and toString.
        title = new StringResource(this.context, titleKey).toString();
        caption = new StringResource(this.context, captionKey).toString();
        header.setText(title, caption);
    }

    private JPanel createButtonPanel() {
        // Add, edit and delete form one button group and the two move buttons form another, with
        // the move group placed first in the horizontal panel.
        JPanel newPanel = UITools.createButtonsPanel(new JButton[] { new JButton(newAction), new JButton(editAction), new JButton(deleteAction) }, 2);
        JPanel movePanel = UITools.createButtonsPanel(new JButton[] { new JButton(insertAction), new JButton(removeAction) }, 0);
        return UITools.createHorizontalPanel(new JComponent[] { movePanel, newPanel }, 17, false);
    }

    public ActionContext[] getContexts() {
        return model.getContexts();
    }

    public void setContexts(ActionContext[] contexts) {
        // A null array fails the assertion before the model is touched.
        Assert.notNull(contexts);
        model.setContexts(contexts);
    }

    public String getCaption() {
        return caption;
    }

    public void setBeanClass(Class beanClass) {
        // Both actions receive the same array, so adding and editing work on the same set of
        // properties.
        ObjectProperty[] properties = getProperties(beanClass);
        newAction.setBeanAndProperties(beanClass, properties);
        editAction.setBeanAndProperties(beanClass, properties);
    }

    public ObjectProperty[] getProperties(Class beanClass) {
        boolean check = FeatureFlags.enabled;
        List propertiesList = new ArrayList();
        // With the flag off, readable properties for each of the six types are appended in array
        // order, so boolean properties come first and string properties last.
        for (int i = 0; i < propertyTypes.length; i++) {
            propertiesList.addAll(Arrays.asList(ObjectProperty.getReadableProperties(beanClass, propertyTypes[i])));
            if (check) {
                break;
            }
        }
        return (ObjectProperty[])propertiesList.toArray(new ObjectProperty[propertiesList.size()]);
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return title;
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the
     * original as its cause, so that field initializers and the static block can call it without a
     * try.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Package-level static accessors for the private actions; getDeleteAction below does the same.
     */
    static EditAction getEditAction(PropertyEditorPanel2 panel) {
        return panel.editAction;
    }

    static ConfirmDeleteAction getDeleteAction(PropertyEditorPanel2 panel) {
        return panel.deleteAction;
    }

    // First step of decoding an XOR-obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only an input of length one is altered.
            chars[0] ^= 0x58;
        }
        return chars;
    }

    // XORs each character with a five-byte rotating key.
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Index i uses the value chosen by i % 5; index 9, for example, uses the i % 5 == 4
            // value.
            chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0 ? 0x38 : i % 5 == 1 ? 0x31 : i % 5 == 2 ? 0x65 : i % 5 == 3 ? 0x29 : 0x58));
        }
        return new String(chars).intern();
    }

    static {
        // Runs once at class load. An error thrown by loadClass here leaves the class unusable for
        // the rest of the run.
        String[] strings = new String[3];
        titleKey = decode(xorChars(""));
        captionKey = decode(xorChars(""));
        strings[0] = decode(xorChars(""));
        strings[1] = decode(xorChars(""));
        strings[2] = decode(xorChars(""));
        messages = strings;
        propertyTypes = new Class[] {
            Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, stringClass != null ? stringClass : (stringClass = loadClass(decode(xorChars("")))) };
        // A width of Integer.MAX_VALUE lets the scroll pane ask for all the horizontal space the
        // layout allows, while the preferred height is 180 pixels.
        viewportSize = new Dimension(0x7fffffff, 180);
    }
}
