/*
 * A wizard step that lists ActionContext rows in a single-selection table with five actions,
 * grouped as two buttons on one side and three on the other. The constructor builds the table, the
 * actions and the header text from string resources. setContexts and getContexts pass arrays
 * straight to and from the table model. setTarget hands the UpAction and the EditRowAction the
 * readable properties of a bean class, which readableProperties gathers for each type in
 * primitiveTypes. isCorrect always returns true.
 */
package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.resources.StringResource;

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

final class FlaggedDataHandler extends WizardStepPanel {

    private final ActionContextTableModel contextModel = new ActionContextTableModel(this.context);
    private final MoveUpAction accessRequest;
    private final MoveDownAction editAction;
    private final UpAction upAction;
    private final EditRowAction downAction;
    private final ConfirmDeleteAction removeAction;
    private final String name;
    private final String description;

    /**
     * The property types that readableProperties searches, in this order: five primitives, then
     * one class loaded by name. This order fixes the order of the returned properties.
     */
    private static final Class[] primitiveTypes = {
            boolean.class, byte.class, short.class, int.class, long.class,
            classForName(xorDecode(toXorChars("")))
    };
    /**
     * A width of Integer.MAX_VALUE lets the viewport take all the width the layout offers, while
     * the height asks for 180 pixels.
     */
    private static final Dimension tableSize = new Dimension(Integer.MAX_VALUE, 180);
    public static final String descriptionKey = xorDecode(toXorChars(""));
    public static final String nameKey = xorDecode(toXorChars(""));
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public FlaggedDataHandler(EventContext context) {
        super(context, new JPanel(new BorderLayout(0, 12)));
        JTable table = new JTable(contextModel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Cells whose column class equals the class named in strings[0] are drawn by
        // DefaultNamedPanel; other column types keep JTable's default renderers.
        table.setDefaultRenderer(classForName(strings[0]), new DefaultNamedPanel());
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(tableSize);
        accessRequest = new MoveUpAction(this.context, table, true);
        editAction = new MoveDownAction(this.context, table, true);
        upAction = new UpAction(this.context, table);
        downAction = new EditRowAction(this.context, table);
        // The EditRowAction and ConfirmDeleteAction start disabled. SelectionEnabler2 is attached
        // to the selection model, and getDownAction and getRemoveAction expose both actions to
        // package code.
        downAction.setEnabled(false);
        removeAction = new ConfirmDeleteAction(this.context, table);
        removeAction.setEnabled(false);
        table.getSelectionModel().addListSelectionListener(new SelectionEnabler2(this, table));
        contentPanel.add(new JScrollPane(table), strings[1]);
        contentPanel.add(createButtonPanel(), strings[2]);
        // Name and description are resolved once and cached; toString and getDescription return
        // these values, and formPanel shows them as its header.
        name = new StringResource(this.context, nameKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        formPanel.setHeader(name, description);
    }

    /**
     * The panel named direction holds UpAction, EditRowAction and ConfirmDeleteAction. The one
     * named management holds MoveUpAction and MoveDownAction and is placed first.
     */
    private JPanel createButtonPanel() {
        JPanel direction = UITools.createButtonsPanel(
                new JButton[] {new JButton(upAction), new JButton(downAction), new JButton(removeAction) }, 2);
        JPanel management = UITools.createButtonsPanel(
                new JButton[] { new JButton(accessRequest), new JButton(editAction) }, 0);
        return UITools.createHorizontalPanel(new JComponent[] { management, direction }, 17, false);
    }

    public ActionContext[] getContexts() {
        return contextModel.getContexts();
    }

    /**
     * Rejects null through Assert before the model is touched.
     */
    public void setContexts(ActionContext[] contexts) {
        Assert.notNull(contexts);
        contextModel.setContexts(contexts);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Gathers the properties once and passes the same array to both actions, so they work from one
     * list.
     */
    public void setTarget(Class beanClass) {
        ObjectProperty[] primitives = readableProperties(beanClass);
        upAction.setTarget(beanClass, primitives);
        downAction.configure(beanClass, primitives);
    }

    /**
     * Appends the readable properties of beanClass for each entry of primitiveTypes, keeping that
     * order; boolean properties, for instance, come before int ones. When EditorFlags.sequence is
     * nonzero, the loop stops after the first type. If nothing matches, the result is a
     * zero-length array.
     */
    public ObjectProperty[] readableProperties(Class beanClass) {
    	int i = EditorFlags.sequence;
        List<ObjectProperty> properties = new ArrayList<ObjectProperty>();
        int c = 0;
        while (c < primitiveTypes.length) {
            properties.addAll(Arrays.asList(ObjectProperty.getReadableProperties(beanClass, primitiveTypes[c])));
            c++;
            if (i != 0)
            	break;
        }
        return properties.toArray(new ObjectProperty[properties.size()]);
    }

    /**
     * Always true, so this step accepts any table contents.
     */
    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return name;
    }

    /**
     * Turns a missing class into a NoClassDefFoundError with the original exception as its cause,
     * so static initializers need no checked-exception handling.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x) {
            throw (Error) new NoClassDefFoundError().initCause(x);
        }
    }

    static EditRowAction getDownAction(FlaggedDataHandler handler) {
        return handler.downAction;
    }

    static ConfirmDeleteAction getRemoveAction(FlaggedDataHandler handler) {
        return handler.removeAction;
    }

    /**
     * One-char strings get 25 here and 2 in xorDecode, a net XOR of 27. Longer strings pass
     * through unchanged in a new array.
     */
    private static char[] toXorChars(String s) {
        char[] decode = s.toCharArray();
        // Strings shorter than two chars get their first char xored
        if ((decode.length == 1))
            decode[0] ^= 25;

        return decode;
    }

    /**
     * Keys by position modulo 5 are 2, 115, 25, 13, 25, so indexes 2 and 4 of each group of five
     * share key 25. The array is changed in place, then turned into an interned String.
     */
    private static String xorDecode(char[] s) {
        char[] decode = s;
        for (int n = decode.length, i = 0; n > i; i++) {
            switch (i % 5) {
                case 0:
                    decode[i] ^= 2;
                    break;
                case 1:
                    decode[i] ^= 115;
                    break;
                case 2:
                    decode[i] ^= 25;
                    break;
                case 3:
                    decode[i] ^= 13;
                    break;
                default:
                    decode[i] ^= 25;
                    break;
            }
        }
        return new String(decode).intern();
    }
}
