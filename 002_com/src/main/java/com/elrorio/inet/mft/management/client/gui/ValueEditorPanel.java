/*
 * A panel that edits one value of a type chosen by setValueType. Boolean gets a true/false radio
 * pair, byte, short, int and long get an integer spinner, and one class loaded by name through
 * ClassRegistry gets a text field. Each setValueType call clears the panel, adds only the matching
 * editor and shows it. Any other type raises IllegalArgumentException. getValue reads the editor
 * that matches the current type, while setValue picks its editor by the value's runtime class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class ValueEditorPanel extends JPanel {

    /**
     * Both widths are column counts: 5 for the spinner and 15 for the text field.
     */
    private static final int spinnerColumns = 5;
    private static final int textColumns = 15;

    private final JRadioButton trueButton = new JRadioButton(Boolean.TRUE.toString());
    private final JRadioButton falseButton = new JRadioButton(Boolean.FALSE.toString());
    private final IntegerSpinner spinner;
    private final JTextField textField;

    private Class valueType;

    /**
     * Index 0 is the class name loaded for the text-field type, and index 1 is the message for an
     * unsupported type.
     */
    private static final String[] labels = new String[] {
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
    };

    public ValueEditorPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(trueButton);
        buttonGroup.add(falseButton);
        // The ButtonGroup keeps exactly one of the two buttons selected, with true as the default.
        trueButton.setSelected(true);

        // The range given is the full long range, so long values fit. This class applies no
        // narrower limit for byte, short or int.
        spinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        spinner.setIntValue(0);
        spinner.setColumns(spinnerColumns);

        textField = new JTextField(textColumns);
        // The panel stays hidden until setValueType adds an editor.
        setVisible(false);
    }

    public void setValueType(Class valueType) {
        Assert.notNull(valueType);
        this.valueType = valueType;
        // Clearing the children first means a type change never leaves the previous editor
        // showing.
        removeAll();
        if (this.valueType == boolean.class) {
            add(trueButton);
            add(falseButton);
            // After children change, revalidate and repaint are needed for the new layout to be
            // laid out and drawn.
            revalidate();
            repaint();
            setVisible(true);
        } else if (isIntegerType(this.valueType)) {
            add(spinner);
            revalidate();
            repaint();
            setVisible(true);
        } else if (this.valueType == (ClassRegistry.valueClass == null ? (ClassRegistry.valueClass = ClassRegistry.loadClass(labels[0])) : ClassRegistry.valueClass)) {
            add(textField);
            revalidate();
            repaint();
            setVisible(true);
        } else {
            throw new IllegalArgumentException(labels[1]);
        }
    }

    public Object getValue() {
        // If no type is set, or the type matches no branch, a new plain Object is returned rather
        // than null.
        Object value = new Object();
        if (valueType == boolean.class) {
            value = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        } else if (isIntegerType(valueType)) {
            value = spinner.getValue();
        } else if (valueType == (ClassRegistry.valueClass == null ? (ClassRegistry.valueClass = ClassRegistry.loadClass(labels[0])) : ClassRegistry.valueClass)) {
            value = textField.getText();
        }
        return value;
    }

    public void setValue(Object value) {
        // The editor is chosen by the value's class, not by valueType, so a Number updates the
        // spinner even while another editor is showing. value must not be null, because any value
        // that is neither Boolean nor Number is converted to text with toString.
        if (value instanceof Boolean) {
            if ((Boolean) value) {
                trueButton.setSelected(true);
            } else {
                falseButton.setSelected(true);
            }
        } else if (value instanceof Number) {
            spinner.setValue(value);
        } else {
            textField.setText(value.toString());
        }
    }

    /**
     * All three editors change together, including those not currently added, so the enabled state
     * carries over when setValueType swaps editors.
     */
    public void setEnabled(boolean enabled) {
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
        spinner.setEnabled(enabled);
        textField.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    private boolean isIntegerType(Class valueType) {
        // char, float and double are not counted as integer types here, so they go on to the
        // loaded-class check.
        return valueType == byte.class || valueType == short.class || valueType == int.class || valueType == long.class;
    }
    
    // Single-character strings get an extra XOR before the cyclic key is applied.
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character input takes this extra XOR before the cyclic pass.
            chars[0] = (char) (chars[0] ^ 'U');
        }
        return chars;
    }

    // XORs every character with a five-value cyclic key.
    private static String unscramble(char[] valueChars) {
        for (int i = 0, len = valueChars.length; i < len; i++) {
            int val;
            switch (i % 5) {
                case 0: val = '$'; break;
                case 1: val = '`'; break;
                case 2: val = 'H'; break;
                case 3: val = '['; break;
                default: val = 'U';
            }
            // Each character is XORed with the key value for i % 5. The array is changed in place
            // and then interned as a String.
            valueChars[i] = (char) (valueChars[i] ^ val);
        }
        return new String(valueChars).intern();
    }

}
