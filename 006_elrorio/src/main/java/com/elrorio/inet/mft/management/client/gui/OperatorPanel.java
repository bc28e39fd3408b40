/*
 * A panel holding one combo box of BinaryOperator choices for a ConditionExpressionPanel. It
 * starts hidden, and populateOperators fills the box and shows it when the value type is boolean,
 * an integral primitive, or the class loaded from a decoded name. Each of these types takes its
 * operator list from ConditionExpressionPanel. Any other type makes populateOperators throw
 * IllegalArgumentException. The loaded class is cached in a static field of
 * ConditionExpressionPanel, which the panel shares with that class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.workflow.BinaryOperator;

import com.elrorio.util.Assert;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class OperatorPanel extends JPanel {

    private final JComboBox operatorBox;
    private final ConditionExpressionPanel owner;
    /**
     * Decoded once at class load. Index 1 names the class that gets the string operators, and
     * index 0 is the exception message.
     */
    private static final String[] encodedStrings = {
        decodeString(requireCharArray("")),
        decodeString(requireCharArray("")),
    };

    public OperatorPanel(ConditionExpressionPanel owner) {
        super(new FlowLayout(FlowLayout.LEFT));
        operatorBox = new JComboBox();
        this.owner = owner;
        add(operatorBox);
        // The panel stays hidden until populateOperators installs a model.
        setVisible(false);
    }

    // The offered operators depend on the type of the compared value
    public void populateOperators(Class clazz) {
        BinaryOperator[] operators;
        // Each branch returns only when this value is zero. With any other value the checks fall
        // through, and the method ends in the IllegalArgumentException.
        int mode = EditorFlags.sequence;
        Assert.notNull(clazz);
        // Only the primitive boolean matches. The Boolean wrapper does not.
        if (clazz == boolean.class) {
            operators = ConditionExpressionPanel.getBooleanOperators();
            if (mode == 0) {
                operatorBox.setModel(new DefaultComboBoxModel(operators));
                setVisible(true);
                return;
            }
        }
        if (isIntegral(clazz)) {
            operators = ConditionExpressionPanel.getNumberOperators();
            if (mode == 0) {
                operatorBox.setModel(new DefaultComboBoxModel(operators));
                setVisible(true);
                return;
            }
        }
        // The class is resolved by name on first use and stored in ConditionExpressionPanel's
        // static field for later calls.
        if (clazz == (ConditionExpressionPanel.cachedClass == null ?
                ConditionExpressionPanel.cachedClass = ConditionExpressionPanel.loadClass(encodedStrings[1]) :
                ConditionExpressionPanel.cachedClass)) {
            operators = ConditionExpressionPanel.getStringOperators();
            if (mode == 0) {
                operatorBox.setModel(new DefaultComboBoxModel(operators));
                setVisible(true);
                return;
            }
        }
        // A type that matches no branch, or a run where the mode check fails, reaches this throw.
        throw new IllegalArgumentException(encodedStrings[0]);
    }

    public BinaryOperator getSelectedOperator() {
        return (BinaryOperator) operatorBox.getSelectedItem();
    }

    public void setSelectedOperator(BinaryOperator operator) {
        operatorBox.setSelectedItem(operator);
    }

    /**
     * Only byte, short, int and long count. char, float, double and the wrapper classes reach the
     * exception unless they equal the loaded class.
     */
    private boolean isIntegral(Class clazz) {
        return clazz == byte.class || clazz == short.class || clazz == int.class || clazz == long.class;
    }

    /**
     * The combo box is disabled along with the panel, because disabling a JPanel does not disable
     * its child components.
     */
    public void setEnabled(boolean enable) {
        operatorBox.setEnabled(enable);
        super.setEnabled(enable);
    }

    private static char[] requireCharArray(String key) {
        char[] value = key.toCharArray();
        // Only a one-character input is XORed. Other lengths pass through.
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 116);
        }
        return value;
    }

    private static String decodeString(char[] data) {
        int length;
        // Each character is XORed in place with one of five keys picked by its index modulo 5.
        if ((length = data.length) > 0) for (int i = 0; i < length; i++) {
            char[] input = data;
            int idx = i;
            int mask;
            switch (i%5) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 12;
                    break;
                default:
                    mask = 116;
                    break;
            }
            input[idx] = (char) (input[idx] ^ mask);
        }

        return new String(data).intern();
    }    
}
