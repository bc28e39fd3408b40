/*
 * A panel that edits one value whose kind is set by setValueType. Boolean uses true and false
 * radio buttons, byte, short, int and long use an integer spinner, and the class named by
 * labels[1] uses a text field; any other type throws IllegalArgumentException. The panel starts
 * hidden and shows only the current type's editor once setValueType runs, so getValue means little
 * before that call. setValue picks its editor from the value's runtime class, and setEnabled
 * applies to all three editors and the panel.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class ValueEditorPanel
        extends JPanel {
    /**
     * Both buttons join one ButtonGroup in the constructor, so selecting one clears the other.
     */
    private final JRadioButton trueButton = new JRadioButton(Boolean.TRUE.toString());
    private final JRadioButton falseButton = new JRadioButton(Boolean.FALSE.toString());
    private final IntegerSpinner numberSpinner;
    private final JTextField textField;
    /**
     * Null until setValueType is called; getValue branches on it.
     */
    private Class valueType;
    private final static int SPINNER_COLUMNS = 5;
    private final static int TEXT_COLUMNS = 15;
    private final static String[] labels;

    static {
        labels = new String[]{decode(toChars("")), decode(toChars(""))};
    }

    public ValueEditorPanel() {
        // FlowLayout(0) left-aligns whichever editor is added.
        super(new FlowLayout(0));
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(trueButton);
        buttonGroup.add(falseButton);
        trueButton.setSelected(true);
        // The spinner spans the full long range, matching the widest type that isNumericType
        // accepts.
        numberSpinner = new IntegerSpinner(-9223372036854775808L, Long.MAX_VALUE);
        numberSpinner.setIntValue(0);
        numberSpinner.setColumns(SPINNER_COLUMNS);
        textField = new JTextField(TEXT_COLUMNS);
        // Stays hidden until setValueType adds an editor and makes it visible.
        setVisible(false);
    }

    public void setValueType(Class type) {
        int i = ControlFlags.flag;
        Assert.notNull(type);
        valueType = type;
        // removeAll drops the previous type's editor so only one shows; revalidate and repaint
        // then lay out and draw the new one.
        removeAll();
        if (valueType == Boolean.TYPE) {
            add(trueButton);
            add(falseButton);
            if (i == 0) {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }
        if (isNumericType(valueType)) {
            add(numberSpinner);
            if (i == 0) {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }
        // The text-case class is loaded by name on first use and cached in contextClass, so later
        // calls skip the lookup.
        if (valueType == (ValueEditorPanel.contextClass == null ? (ValueEditorPanel.contextClass = ValueEditorPanel.loadClass(labels[1])) : ValueEditorPanel.contextClass)) {
            add(textField);
            if (i == 0) {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }
        // Reached when the type is none of boolean, the four primitive integer types or the loaded
        // text class.
        throw new IllegalArgumentException(labels[0]);
    }

    public Object getValue() {
        int i = ControlFlags.flag;
        // This plain Object is returned when valueType matches no case, for example when
        // setValueType has not yet been called and valueType is null.
        Object value = new Object();
        if (valueType == Boolean.TYPE) {
            value = (trueButton.isSelected()) ? Boolean.TRUE : Boolean.FALSE;
            if (i == 0) {
                return value;
            }
        }
        if (isNumericType(valueType)) {
            // The spinner's own value is returned, so the Number subclass comes from
            // IntegerSpinner, not from valueType.
            value = numberSpinner.getValue();
            if (i == 0) {
                return value;
            }
        }
        if (valueType == (ValueEditorPanel.contextClass == null ? (ValueEditorPanel.contextClass = ValueEditorPanel.loadClass(labels[1])) : ValueEditorPanel.contextClass)) {
            value = textField.getText();
        }
        return value;
    }

    public void setValue(Object value) {
        int i = ControlFlags.flag;
        // The editor is chosen by the value's runtime class, not by valueType, so a Number set
        // while the boolean editor is shown only changes the hidden spinner.
        if (value instanceof Boolean) {
            if (((Boolean) value).booleanValue()) {
                trueButton.setSelected(true);
                if (i != 0) {
                    falseButton.setSelected(true);
                }
            } else {
                falseButton.setSelected(true);
            }
            if (i == 0) {
                return;
            }
        }
        if (value instanceof Number) {
            numberSpinner.setValue(value);
            if (i == 0) {
                return;
            }
        }
        // Strings and any other objects reach the text field through toString; a null value throws
        // NullPointerException here.
        textField.setText(value.toString());
    }

    public void setEnabled(boolean enabled) {
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
        numberSpinner.setEnabled(enabled);
        textField.setEnabled(enabled);
        // The panel is enabled or disabled together with its editors, so isEnabled matches their
        // state.
        super.setEnabled(enabled);
    }

    private boolean isNumericType(Class type) {
        // Only primitive classes match, so wrapper classes such as Integer.class are not treated
        // as numeric.
        return (type == Byte.TYPE) || (type == Short.TYPE) || (type == Integer.TYPE) || (type == Long.TYPE);
    }

    // Removes the XOR mask from a string constant.
    private static String decode(char[] chars) {
        int m = chars.length;
        int j = m;
        char[] buffer = chars;
        // Each character is XORed with a key chosen by its index modulo 5; the same array holds
        // the result.
        for (int i = 0; i < j; i++) {
            chars = buffer;
            int k = i;
            int n = chars[k];
            switch (i % 5) {
                case 0:
                    m = 104;
                    break;
                case 1:
                    m = 126;
                    break;
                case 2:
                    m = 24;
                    break;
                case 3:
                    m = 105;
                    break;
                default:
                    m = 27;
            }
            chars[k] = ((char) (n ^ m));
        }
        return new String(buffer).intern();
    }

    /**
     * One-character inputs get an extra XOR with 0x1B; others are returned unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x1B));
        }
        return chars;
    }

    static Class contextClass;

    /**
     * A ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError with the original
     * exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
