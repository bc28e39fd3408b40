/*
 * Swing panel that edits one constant value, with a control chosen by type. Primitive boolean gets
 * two grouped radio buttons, byte, short, int and long get an integer spinner, and one class,
 * loaded by name and cached in ConditionExpressionPanel.cachedClass, gets a text field.
 * setValueType fixes valueType and swaps in the matching control, and the panel stays hidden until
 * it is called. getValue wraps the current input in a ConstantExpression, and setValue loads such
 * a value back into a control.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.workflow.ConstantExpression;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class ConstantValueEditor extends JPanel {

  private static final int spinnerColumns = 5;
  private static final int textColumns = 15;

  private final JRadioButton trueButton = new JRadioButton(Boolean.TRUE.toString());
  private final JRadioButton falseButton = new JRadioButton(Boolean.FALSE.toString());
  private final IntegerSpinner numberSpinner;
  private final JTextField textField;

  private Class valueType;

  public ConstantValueEditor() {
    super(new FlowLayout(FlowLayout.LEFT));
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(trueButton);
    buttonGroup.add(falseButton);
    trueButton.setSelected(true);
    // The spinner covers the whole long range, so any integral value fits, and it starts at zero.
    numberSpinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
    numberSpinner.setIntValue(0);
    numberSpinner.setColumns(spinnerColumns);
    textField = new JTextField(textColumns);
    setVisible(false);
  }

  public void setValueType(Class type) {

    Assert.notNull(type);

    valueType = type;
    // Removes the previous control so only one is ever a child; revalidate and repaint below make
    // the swap show on screen.
    removeAll();

    if (valueType.equals(Boolean.TYPE)) {
      add(trueButton);
      add(falseButton);
      revalidate();
      repaint();
      setVisible(true);
      return;
    }

    if (isNumericType(valueType)) {
      add(numberSpinner);
      revalidate();
      repaint();
      setVisible(true);
      return;
    }

    // Loads the text type's class by name on first use and stores it in the shared cache, so later
    // calls reuse the same Class.
    if (valueType.equals(ConditionExpressionPanel.cachedClass != null ? ConditionExpressionPanel.cachedClass : (ConditionExpressionPanel.cachedClass = ConditionExpressionPanel.loadClass(labels[1])))) {
      add(textField);
      revalidate();
      repaint();
      setVisible(true);
      return;
    }

    // Any other type ends here, after removeAll has already emptied the panel and valueType has
    // been overwritten.
    throw new IllegalArgumentException(labels[0]);
  }

  public ConstantExpression getValue() {
    // This placeholder is what gets wrapped when valueType matches none of the three cases below,
    // including before setValueType runs.
    Object value = new Object();

    // Identity comparison works because primitive Class objects such as Boolean.TYPE exist once
    // per JVM.
    if (valueType == Boolean.TYPE) {
      value = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }

    if (isNumericType(valueType)) {
      value = numberSpinner.getValue();
    }

    if (valueType == (ConditionExpressionPanel.cachedClass != null ? ConditionExpressionPanel.cachedClass : (ConditionExpressionPanel.cachedClass = ConditionExpressionPanel.loadClass(labels[1])))) {
      value = textField.getText();
    }

    return new ConstantExpression(value);
  }

  /**
   * Picks the control by the value's runtime type, not by valueType, and does not change which
   * control is shown. Anything neither Boolean nor Number goes to the text field through toString,
   * so a null value throws NullPointerException.
   */
  public void setValue(ConstantExpression constant) {

    Object value = constant.getValue();

    if (value instanceof Boolean) {
      if ((Boolean) value) {
        trueButton.setSelected(true);
      } else {
        falseButton.setSelected(true);
      }

      return;
    }

    if (value instanceof Number) {
      numberSpinner.setValue(value);
      return;
    }

    textField.setText(value.toString());
  }

  /**
   * Passes the flag to all four controls, including those not currently shown, so a later
   * setValueType displays them in the same state.
   */
  public void setEnabled(boolean enabled) {
    trueButton.setEnabled(enabled);
    falseButton.setEnabled(enabled);
    numberSpinner.setEnabled(enabled);
    textField.setEnabled(enabled);
    super.setEnabled(enabled);
  }

  /**
   * Only integral primitives count; float, double and char go on to the text-class check.
   */
  private boolean isNumericType(Class type) {
    return type == Byte.TYPE || type == Short.TYPE || type == Integer.TYPE || type == Long.TYPE;
  }

  /**
   * Index 0 is the rejection message and index 1 is the class name for text values, both restored
   * once when the class loads.
   */
  private static final String[] labels = {
    xorToString(toXorChars("")), //$NON-NLS-1$ // 0
    xorToString(toXorChars("")) }; //$NON-NLS-1$ // 1

  /**
   * Applies an extra XOR with the fifth key only to one-character input; longer input passes
   * through unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= ':';
    }
    return chars;
  }

  /**
   * Restores each character by XOR with one of five keys picked by its index modulo 5, then
   * interns the result.
   */
  private static String xorToString(char[] chars) {
    char key;
    for (int i = 0; i < chars.length; ++i) {
      switch (i % 5) {
        case 0:
          key = '#';
          break;
        case 1:
          key = 'W';
          break;
        case 2:
          key = '\\';
          break;
        case 3:
          key = '{';
          break;
        default:
          key = ':';
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
