/*
 * Builds a scrolling panel of input fields, one for each readable property of a template class
 * whose type appears in a fixed type list, and evaluates a boolean expression against the values
 * entered. The constructor reads the properties type by type, wraps each one in a PropertyField
 * owned by this panel, and adds every field to a grid panel. evaluate copies each field's current
 * name and value into a new Context as a Variable, hands that context to the expression and
 * returns the result as a boolean.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.workflow.Variable;

import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.workflow.Context;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Expression;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;

class ConditionPanel extends ContextPanel {

    /**
     * Types whose readable properties become fields; readProperties takes all matches for the
     * first type, then the second, and so on, so this order also sets the order of fields on
     * screen.
     */
    private final static Class       propertyTypes[];
    private final Expression         expression;
    private final PropertyField      properties[];
    // Last property type, resolved by name on first use.
    static Class                     loadedPropertyType;
    private final static String      scrollPaneConstraint = decode(prepare(""));

    static {
        // The last entry is resolved through loadClass; if that lookup fails, NoClassDefFoundError
        // is thrown and class initialization fails.
        propertyTypes = new Class[]{Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE,
                loadedPropertyType == null ? (loadedPropertyType = loadClass(decode(prepare("")))) : loadedPropertyType,};
    }

    public ConditionPanel(EventContext context, Class templateClass, Expression expression) {
        super(new BorderLayout(), context);
        Assert.notNull(templateClass);
        Assert.notNull(expression);
        this.expression = expression;
        // Properties are read and wrapped before the loop below, which adds the fields to the grid
        // in the same order as the array.
        properties = wrapProperties(readProperties(templateClass));
        GridBagPanel panel = new GridBagPanel();
        for (int i = 0; i < properties.length; i++) {
            properties[i].addTo(panel);
        }
        panel.setBorder(UITools.createRecommendedBorder());
        JScrollPane scrollPane = new JScrollPane(panel);
        add(scrollPane, scrollPaneConstraint);
    }

    public boolean evaluate() {
        // The cast requires the expression to yield a Boolean; any other type throws
        // ClassCastException, and a null result throws NullPointerException when it is unboxed.
        return (Boolean) expression.compute(buildContext());
    }

    private Context buildContext() {
        // A new Context is built on every call, so each evaluation sees the fields' current
        // contents and nothing from earlier calls.
        Context conditionContext = new Context();
        for (int i = 0; i < properties.length; i++) {
            PropertyField entry = properties[i];
            conditionContext.addVariable(new Variable(entry.getName(), entry.getValue()));
        }
        return conditionContext;
    }

    private PropertyField[] wrapProperties(ObjectProperty[] objectProperties) {
        List result = new ArrayList();
        for (int i = 0; i < objectProperties.length; i++) {
            ObjectProperty property = objectProperties[i];
            result.add(new PropertyField(this, property));
        }
        return (PropertyField[]) result.toArray(new PropertyField[result.size()]);
    }

    private static ObjectProperty[] readProperties(Class templateClass) {
        List result = new ArrayList();
        for (int i = 0; i < propertyTypes.length; i++) {
            // Results for all types are concatenated without removing duplicates, so a property
            // matched by two types would be listed twice.
            result.addAll(Arrays.asList(ObjectProperty.getReadableProperties(templateClass, propertyTypes[i])));
        }
        return (ObjectProperty[]) result.toArray(new ObjectProperty[result.size()]);
    }

    static Class loadClass(String className) {
        try {
            // Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError
            // that keeps the original as its cause, so static initializers can call this.
            return Class.forName(className);
        } catch (ClassNotFoundException exc) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
        }
    }

    // Strings are stored masked and decoded when the class is loaded.
    private static char[] prepare(String s) {
        // A one-character input has its character XORed with the same value decode uses at every
        // fifth position; empty and longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed in place with one of five keys chosen by its index mod 5; index
        // 5 wraps back to the first key, index 6 to the second.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the shared canonical String, so equal decoded values are the same
        // object.
        return new String(chars).intern();
    }

}
