/*
 * Panel holding a combo box of BinaryOperator choices whose list depends on a value type.
 * setOperatorType fills the combo model with the boolean, integer or string operators that
 * ExpressionBuilderPanel supplies, then shows the panel, which stays hidden until that call. The
 * selected operator is read and set directly on the combo, and an OperatorSelectionListener
 * registered at construction is given this panel. The string type is a class loaded by name on
 * first use and cached in a static field on ExpressionBuilderPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.workflow.BinaryOperator;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class OperatorSelector extends JPanel {

    private final JComboBox operatorCombo;
    private final ExpressionBuilderPanel operatorProvider;
    /**
     * messages[0] is the text of the exception for unsupported types, and messages[1] is the class
     * name loaded as the string type.
     */
    private static final String[] messages = { decode(xorChars("")), decode(xorChars("")) };

    public OperatorSelector(ExpressionBuilderPanel operatorProvider) {
        super(new FlowLayout(FlowLayout.LEFT));
        operatorCombo = new JComboBox();
        this.operatorProvider = operatorProvider;
        operatorCombo.addItemListener(new OperatorSelectionListener(this));
        add(operatorCombo);
        // Stays hidden until setOperatorType has installed an operator list.
        setVisible(false);
    }

    public void setOperatorType(Class operatorType) {
        boolean check = FeatureFlags.enabled;
        Assert.notNull(operatorType);
        BinaryOperator[] operators;
        // While the flag is off, the first matching test breaks out of this labelled block, and a
        // type that matches none of the tests reaches the throw.
        chooseOperators: {
            if (operatorType == boolean.class) {
                operators = ExpressionBuilderPanel.getBooleanOperators();
                if (!check) {
                    break chooseOperators;
                }
            }
            // byte, short, int and long share the number operators; char, float and double match
            // none of the tests.
            if (isIntegerType(operatorType)) {
                operators = ExpressionBuilderPanel.getNumberOperators();
                if (!check) {
                    break chooseOperators;
                }
            }
            // The class is loaded on the first call and stored in
            // ExpressionBuilderPanel.stringClass, so later calls compare against the cached Class.
            if (operatorType == (ExpressionBuilderPanel.stringClass == null ? (ExpressionBuilderPanel.stringClass = ExpressionBuilderPanel.loadClass(messages[1])) : ExpressionBuilderPanel.stringClass)) {
                operators = ExpressionBuilderPanel.getStringOperators();
                if (!check) {
                    break chooseOperators;
                }
            }
            throw new IllegalArgumentException(messages[0]);
        }
        // A fresh model replaces any earlier list, so a second call with another type swaps the
        // choices.
        operatorCombo.setModel(new DefaultComboBoxModel(operators));
        setVisible(true);
    }

    public BinaryOperator getSelectedOperator() {
        return (BinaryOperator)operatorCombo.getSelectedItem();
    }

    public void setSelectedOperator(BinaryOperator operator) {
        operatorCombo.setSelectedItem(operator);
    }

    private boolean isIntegerType(Class operatorType) {
        return operatorType == byte.class ||
               operatorType == short.class ||
               operatorType == int.class ||
               operatorType == long.class;
    }

    public void setEnabled(boolean enabled) {
        operatorCombo.setEnabled(enabled);
        // The combo is switched explicitly, because enabling or disabling a Swing panel does not
        // change its children.
        super.setEnabled(enabled);
    }

    /**
     * Static accessor that lets other classes in the package reach the private provider.
     */
    static ExpressionBuilderPanel getOperatorProvider(OperatorSelector selector) {
        return selector.operatorProvider;
    }

    // First step of decoding an XOR-obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a single-character array is changed here.
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // XORs each character with a five-byte rotating key.
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The array is rewritten in place, with index i using the value chosen by i % 5.
            chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0 ? 0x3b : i % 5 == 1 ? 0x4f : i % 5 == 2 ? 0x76 : i % 5 == 3 ? 0x58 : 0x5c));
        }
        return new String(chars).intern();
    }
}
