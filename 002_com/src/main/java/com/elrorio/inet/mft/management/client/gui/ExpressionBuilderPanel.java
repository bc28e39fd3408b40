/*
 * Swing panel for building a filter expression over the readable properties of a target class. The
 * choices are And, Or, or a custom comparison made from a property list, an operator selector and
 * a value editor. setTargetClass fills the property list, and setExpression sets the controls from
 * an ExpressionNode. getExpression turns the controls back into an Expression, giving a constant
 * true when no property is selected. The static notify and lookup methods forward to the private
 * refresh and lookup code, so a change of property refreshes both the operators and the value
 * editor, while a change of operator refreshes only the value editor. The operator arrays and the
 * EditorFactory are static, so every panel shares them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanEqualsOperator;
import com.elrorio.util.workflow.operators.BooleanNotEqualOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberContainsOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberMatchesOperator;
import com.elrorio.util.workflow.operators.NumberNotContainOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.NumberNotMatchOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

class ExpressionBuilderPanel extends ContextPanel implements ActionListener {

    /**
     * Starts out null, so the valueTypes initialiser below loads and caches the class named by its
     * decoded string.
     */
    static Class objectClass;

    /**
     * The property types that are offered, in order: the primitives first, then one class loaded
     * by name. findProperties keeps this order in its results.
     */
    private static final Class[] valueTypes = new Class[]{boolean.class, byte.class, short.class, int.class, long.class,
            objectClass == null ? (objectClass = loadClass(decode(toCharBuffer("")))) : objectClass};
    /**
     * Index 0 is the name of a property that findProperties drops, and index 1 is the BorderLayout
     * constraint for the scroll pane.
     */
    private static final String[] strings = {decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    /**
     * These arrays are returned as they are by the static getters, so any change through a getter
     * is seen by every panel.
     */
    private static final BinaryOperator[] booleanOperators = {
            new BooleanEqualsOperator(), new BooleanNotEqualOperator()};

    private static final BinaryOperator[] numberOperators = {new NumberGreaterOperator(), new NumberLessOperator(),
            new NumberEqualsOperator(), new NumberNotEqualOperator(), new NumberContainsOperator(),
            new NumberNotContainOperator(), new NumberMatchesOperator(), new NumberNotMatchOperator()};

    private static final BinaryOperator[] stringOperators = {new StringContainsOperator(),
            new StringNotContainOperator(), new StringMatchesOperator(), new StringNotMatchOperator(),
            new StringEqualsOperator(), new StringNotEqualOperator()};

    private static final ConstantExpression trueExpression = new ConstantExpression(Boolean.TRUE);

    /**
     * A single factory shared by every panel, reached through getValueSource.
     */
    private static final EditorFactory valueSource = new EditorFactory();

    private final PropertyListPanel propertyList;
    private final OperatorSelector operatorSelector;
    private final ValueEditor valueEditor;
    private final JRadioButton andButton;
    private final JRadioButton orButton;
    private final JRadioButton customButton;

    private Class currentClass;

    public ExpressionBuilderPanel(EventContext context) {
        // The operator selector and value editor start hidden. All three radio buttons share one
        // listener, this panel, whose actionPerformed enables the editors only for the custom
        // button.
        super(new BorderLayout(), context);
        this.propertyList = new PropertyListPanel(this);
        this.operatorSelector = new OperatorSelector(this);
        operatorSelector.setVisible(false);
        this.valueEditor = new ValueEditor();

        valueEditor.setVisible(false);

        this.andButton = new JRadioButton(new BooleanAndOperator().toString());
        andButton.addActionListener(this);
        this.orButton = new JRadioButton(new BooleanOrOperator().toString());
        orButton.addActionListener(this);
        this.customButton = new JRadioButton();
        customButton.addActionListener(this);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(andButton);
        buttonGroup.add(orButton);
        buttonGroup.add(customButton);

        JPanel panel = UITools.createVerticalPanel();
        panel.add(UITools.createHorizontalPanel(new JComponent[]{andButton}, true));
        panel.add(UITools.createHorizontalPanel(new JComponent[]{orButton}, true));
        panel.add(UITools.createHorizontalPanel(new JComponent[]{customButton, propertyList, operatorSelector,
                valueEditor}, FlowLayout.LEFT, true));

        JPanel panelWrapper = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelWrapper.add(panel);
        add(new JScrollPane(panelWrapper), strings[1]);
    }

    /**
     * Passing the same Class again is a no-op, so the current selections survive. A new class
     * rebuilds the list, enables the radio buttons only when at least one property was found, and
     * resets to And with the editors disabled.
     */
    public void setTargetClass(Class targetClass) {
        Assert.notNull(targetClass);
        if (currentClass == targetClass)
            return;
        this.currentClass = targetClass;
        ObjectProperty[] properties = findProperties(targetClass);

        propertyList.setProperties(properties);
        boolean enabled = properties.length != 0;

        andButton.setEnabled(enabled);
        orButton.setEnabled(enabled);
        customButton.setEnabled(enabled);

        andButton.setSelected(true);
        setEnabled(false);
        revalidate();
        repaint();

    }

    /**
     * With no selected property, the result is the shared constant-true expression. When the
     * custom button is selected, getConnector is null and the result is the single comparison:
     * property, operator, value. When And or Or is selected, the result is a BinaryExpression
     * whose operator is that connector.
     */
    public Expression getExpression() {
        ObjectProperty property = propertyList.getSelectedProperty();
        if (property == null) {
            return trueExpression;
        }
        VariableExpression varExpr = new VariableExpression(property.getName());
        BinaryOperator operator = operatorSelector.getSelectedOperator();
        ConstantExpression valueExpr = valueEditor.getValue();
        BinaryExpression expression = new BinaryExpression(varExpr, operator, valueExpr);
        BinaryOperator connector = getConnector();
        if (connector != null) {
            BinaryExpression expression2 = new BinaryExpression(varExpr, operator, valueExpr);
            expression = new BinaryExpression(expression, connector, expression2);
        }
        return expression;
    }

    /**
     * Three cases. A node with a connector selects the matching And or Or button and disables the
     * editors. A node holding a BinaryExpression needs a VariableExpression on the left and a
     * ConstantExpression on the right, or the casts throw, and it fills the editors and selects
     * custom. Any other expression falls back to And with the editors disabled.
     */
    public void setExpression(ExpressionNode node) {
        Assert.notNull(node);
        BinaryOperator connector = node.getOperator();
        Expression expression = node.getExpression();
        if (connector != null) {
            if (connector instanceof BooleanAndOperator) {
                andButton.setSelected(true);
            } else if (connector instanceof BooleanOrOperator) {
                orButton.setSelected(true);
            }
            setEnabled(false);
            return;
        }
        if (expression instanceof BinaryExpression) {
            BinaryExpression binaryExpression = (BinaryExpression) expression;
            VariableExpression varExpr = (VariableExpression) binaryExpression.getLeftExpression();
            BinaryOperator operator = binaryExpression.getOperator();
            ConstantExpression valueExpr = (ConstantExpression) binaryExpression.getRightExpression();

            propertyList.setSelectedProperty(varExpr);
            operatorSelector.setSelectedOperator(operator);
            valueEditor.setValue(valueExpr);
            customButton.setSelected(true);
            setEnabled(true);
            return;
        }
        andButton.setSelected(true);
        setEnabled(false);
    }

    /**
     * A new operator instance is made on each call. Null means the custom button is selected.
     */
    private BinaryOperator getConnector() {
        if (andButton.isSelected()) {
            return new BooleanAndOperator();
        }
        if (orButton.isSelected()) {
            return new BooleanOrOperator();
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        setEnabled(e.getSource() == customButton);
    }

    /**
     * Disabling a container does not disable its children in Swing, so the three editors are
     * switched one by one. The radio buttons are left as setTargetClass set them.
     */
    public void setEnabled(boolean enabled) {
        propertyList.setEnabled(enabled);
        operatorSelector.setEnabled(enabled);
        valueEditor.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Runs when the selected property changes. The operator list is set for the property's type
     * first, because the value editor is then chosen from that type together with the class of the
     * newly selected operator.
     */
    private void refreshOperators() {
        ObjectProperty property = propertyList.getSelectedProperty();
        if (property == null) {
            setEnabled(false);
        } else {
            operatorSelector.setOperatorType(property.getPropertyType());
            valueEditor.setValueType(property.getPropertyType(), operatorSelector.getSelectedOperator().getClass());
        }

    }

    /**
     * Runs when the operator changes. The operator list is kept and only the value editor is
     * rebuilt.
     */
    private void refreshValueOptions() {
        ObjectProperty property = propertyList.getSelectedProperty();
        if (property == null) {
            setEnabled(false);
        } else {
            valueEditor.setValueType(property.getPropertyType(), operatorSelector.getSelectedOperator().getClass());
        }

    }

    /**
     * Collects the readable properties for each type in valueTypes, in that order. It then removes
     * the first property whose name equals strings[0] and stops, so only one entry with that name
     * is dropped.
     */
    private ObjectProperty[] findProperties(Class targetClass) {
        List properties = new ArrayList();
        for (int i = 0; i < valueTypes.length; i++) {
            properties.addAll(Arrays.asList(ObjectProperty.getReadableProperties(targetClass, valueTypes[i])));
        }
        for (int i = 0; i < properties.size(); i++) {
            if (((ObjectProperty) properties.get(i)).getName().equals(strings[0])) {
                properties.remove(i);
                break;
            }
        }
        return (ObjectProperty[]) properties.toArray(new ObjectProperty[properties.size()]);
    }

    /**
     * Recomputes the list from the class last given to setTargetClass on every call, and returns
     * null when no property has that name.
     */
    private ObjectProperty findProperty(String name) {
        ObjectProperty[] properties = findProperties(currentClass);
        for (int i = 0; i < properties.length; i++) {
            ObjectProperty property = properties[i];
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the cause kept, so
     * the static initialiser can use it.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    static void notifyPropertyChanged(ExpressionBuilderPanel panel) {
        panel.refreshOperators();
    }

    static ObjectProperty lookupProperty(ExpressionBuilderPanel panel, String name) {
        return panel.findProperty(name);
    }

    static void notifyOperatorChanged(ExpressionBuilderPanel panel) {
        panel.refreshValueOptions();
    }

    static BinaryOperator[] getBooleanOperators() {
        return booleanOperators;
    }

    static BinaryOperator[] getNumberOperators() {
        return numberOperators;
    }

    static BinaryOperator[] getStringOperators() {
        return stringOperators;
    }

    static EditorFactory getValueSource() {
        return valueSource;
    }

    /**
     * A one-character array is XORed with 0x6b here and again with 0x19 in decode.
     */
    private static char[] toCharBuffer(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) ch[0] ^= 0x6b;
        return ch;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decode(char[] ch) {
        // The key cycles through five values by index: 0x19 at indices 0 and 5, and 0x6b at 4 and
        // 9.
        for (int i = 0, len = ch.length; i < len; ++i) {
            ch[i] ^= ((i % 5 == 0) ? 0x19 : (i % 5 == 1) ? 0x64 : (i % 5 == 2) ? 0x42 : (i % 5 == 3) ? 0x76 : 0x6b);
        }
        return new String(ch).intern();
    }
}
