/*
 * Panel that shows one row for each readable property of a given class whose type is in the
 * allowed list. evaluate reads every row's label and current value into a fresh workflow Context
 * and computes the expression against it. The rows are fixed at construction, so their order is
 * set once and never changes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.Variable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;

class ExpressionPanel extends ContextPanel {

  static Class contextClass;

  /**
   * The allowed property types are the primitives boolean, byte, short, int and long, plus one
   * class loaded by name and cached in contextClass.
   */
  private static final Class[] allowedTypes = {
      Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, contextClass != null ? contextClass : (contextClass = loadClass(decodeString(xorChars("")))),
  };

  private final Expression expression;
  /**
   * Rows in the order properties were found: all properties of the first allowed type, then the
   * second, and so on.
   */
  private final PropertyRow[] propertyFields;

  /**
   * Both arguments are asserted non-null. Each row adds itself to the grid panel, which is then
   * wrapped in a scroll pane.
   */
  public ExpressionPanel(EventContext context, Class objectType, Expression expression) {
    super(context, new BorderLayout());
    Assert.notNull(objectType);
    Assert.notNull(expression);
    this.expression = expression;
    this.propertyFields = toFields(readableProperties(objectType));
    GridBagPanel fieldsPanel = new GridBagPanel();
    for (int i = 0; i < propertyFields.length; i++) {
      propertyFields[i].addTo(fieldsPanel);
    }

    fieldsPanel.setBorder(UITools.createRecommendedBorder());
    add(new JScrollPane(fieldsPanel), encodedLabel);
  }

  /**
   * A new Context is built on every call, so it always reflects the values currently shown. The
   * result is cast to Boolean and unboxed, so the expression has to yield a Boolean.
   */
  public boolean evaluate() {
    return ((Boolean) expression.compute(buildContext())).booleanValue();
  }

  private Context buildContext() {
    Context context = new Context();
    for (int i = 0; i < propertyFields.length; i++) {
      PropertyRow field = propertyFields[i];
      // Each row's label text becomes the variable name, so the expression refers to properties by
      // the text shown beside them.
      context.addVariable(new Variable(field.getLabelText(), field.getValue()));
    }

    return context;
  }

  private PropertyRow[] toFields(ObjectProperty properties[]) {
    List fields = new ArrayList();
    for (int i = 0; i < properties.length; i++) {
      ObjectProperty property = properties[i];
      fields.add(new PropertyRow(this, property));
    }

    return (PropertyRow[]) (PropertyRow[]) fields.toArray(new PropertyRow[fields.size()]);
  }

  /**
   * Queries the class once for each allowed type and appends the results in that order.
   */
  private static ObjectProperty[] readableProperties(Class objectType) {
    List props = new ArrayList();
    for (int i = 0; i < allowedTypes.length; i++) {
      props.addAll(Arrays.asList(ObjectProperty.getReadableProperties(objectType, allowedTypes[i])));
    }

    return (ObjectProperty[]) (ObjectProperty[]) props.toArray(new ObjectProperty[props.size()]);
  }

  private static final String encodedLabel;

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
   * as its cause.
   */
  static Class loadClass(String s) {
    Class cls;
    try {
        cls = Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
        throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
    }
    return cls;
  }

  // First step of the string decoding: single-character strings get an extra XOR
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x43;
    }
    return chars;
  }

  // Second step of the string decoding: XOR with a repeating five-value key
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 102;
          break;
        case 1:
          key = 19;
          break;
        case 2:
          key = 58;
          break;
        case 3:
          key = 58;
          break;
        default:
          key = 67;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static { encodedLabel = decodeString(xorChars(""));
  }
}
