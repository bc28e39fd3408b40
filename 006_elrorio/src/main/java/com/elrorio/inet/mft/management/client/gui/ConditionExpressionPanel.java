/*
 * Edits a single condition in a workflow expression: a property of a target class, a comparison
 * operator and a constant value. Three radio buttons choose between an AND connector, an OR
 * connector and no connector. Only the no-connector choice enables the three editors; choosing AND
 * or OR disables them. setTargetClass loads the selectable properties, setExpression fills the
 * editors from an existing node, and getExpression builds a BinaryExpression from the current
 * selection. Several methods read the shared counter EditorFlags.sequence, and the constructor
 * raises it when Event.flag is set; its value changes how far their loops and branches run.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.VariableExpression;

import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanEqualsOperator;
import com.elrorio.util.workflow.operators.BooleanNotEqualOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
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

class ConditionExpressionPanel extends ContextPanel implements ActionListener {

  /**
   * Property types offered in the selector, in this order: five primitives plus one class loaded
   * by name. That class is loaded on first use and cached in cachedClass.
   */
  private static final Class[] readablePropertyTypes = new Class[] {
          boolean.class, byte.class, short.class, int.class, long.class,
          ConditionExpressionPanel.cachedClass == null
                  ? (ConditionExpressionPanel.cachedClass = loadClass(decodeString(toKeyChars(""))))
                  : ConditionExpressionPanel.cachedClass

  };

  /**
   * These operator tables are static, so every panel shares the same operator instances. They are
   * exposed through the static getters at the end of the class.
   */
  private static final BinaryOperator[] booleanOperators = new BinaryOperator[] {
          new BooleanEqualsOperator(),
          new BooleanNotEqualOperator()
  };

  private static final BinaryOperator[] numberOperators = new BinaryOperator[] {
          new NumberGreaterOperator(),
          new NumberLessOperator(),
          new NumberEqualsOperator(),
          new NumberNotEqualOperator()
  };

  private static final BinaryOperator[] stringOperators = new BinaryOperator[] {
          new StringContainsOperator(), // Contains
          new StringNotContainOperator(), // Not Contains
          new StringMatchesOperator(), // Matches
          new StringNotMatchOperator(), // Not Matches
          new StringEqualsOperator(), // Equals
          new StringNotEqualOperator() // Not Equals
  };

  /**
   * Returned by getExpression when no property is selected, so an empty condition evaluates to
   * true.
   */
  private static final ConstantExpression trueExpression = new ConstantExpression(Boolean.TRUE);

  private final ObjectPropertyPanel propertySelector;
  private final OperatorPanel operatorSelector;
  private final ConstantValueEditor valueSelector;

  private final JRadioButton andButton;
  private final JRadioButton orButton;
  private final JRadioButton noConnectorButton;

  private Class targetClass;

  public ConditionExpressionPanel(EventContext context) {
    super(context, new BorderLayout());

    propertySelector = new ObjectPropertyPanel(this);

    operatorSelector = new OperatorPanel(this);
    // The operator and value editors start hidden. No visibility change is made for them in this
    // class.
    operatorSelector.setVisible(false);

    valueSelector = new ConstantValueEditor();
    valueSelector.setVisible(false);

    andButton = new JRadioButton(new BooleanAndOperator().toString());
    andButton.addActionListener(this);
    orButton = new JRadioButton(new BooleanOrOperator().toString());
    orButton.addActionListener(this);
    // The no-connector button has no text. Its position in the row beside the three editors is
    // what marks it as the "single condition" choice.
    noConnectorButton = new JRadioButton();
    noConnectorButton.addActionListener(this);

    ButtonGroup connectorGroup = new ButtonGroup();
    connectorGroup.add(andButton);
    connectorGroup.add(orButton);
    connectorGroup.add(noConnectorButton);

    JPanel contentPanel = UITools.createVerticalPanel();
    contentPanel.add(UITools.createHorizontalPanel(new JComponent[] { andButton }, true));
    contentPanel.add(UITools.createHorizontalPanel(new JComponent[] { orButton }, true));
    JPanel conditionsPanel = UITools.createHorizontalPanel(
            new JComponent[] {
                    noConnectorButton, propertySelector, operatorSelector, valueSelector
            }, 0, true);
    contentPanel.add(conditionsPanel);

    JPanel scrollPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    scrollPanel.add(contentPanel);

    JScrollPane scrollPane = new JScrollPane(scrollPanel);
    // labels[0] is passed as the BorderLayout constraint for the scroll pane.
    add(scrollPane, labels[0]);

    if (Event.flag) {
        // Bumping this static counter affects every later setExpression, refreshState,
        // getProperties and findProperty call, in all panels, because each of them reads it into
        // flag.
        EditorFlags.sequence++;
    }
  }

  public void setTargetClass(Class targetClass) {
    Assert.notNull(targetClass);
    // The check uses identity, so setting the same class again keeps the current selections.
    // Nothing is reloaded in that case.
    if (this.targetClass == targetClass) {
        return;
    }

    this.targetClass = targetClass;

    ObjectProperty[] properties = getProperties(targetClass);
    propertySelector.setProperties(properties);
    boolean enable = properties.length != 0;

    // Disable buttons when no properties available.
    andButton.setEnabled(enable);
    orButton.setEnabled(enable);
    noConnectorButton.setEnabled(enable);

    // Any new target class resets the panel to AND with the editors disabled. Earlier property,
    // operator and value choices stay in the editors but are greyed out.
    andButton.setSelected(true);
    setEnabled(false);

    revalidate();
    repaint();
  }

  public Expression getExpression() {
    ObjectProperty selectedProperty = propertySelector.getSelectedProperty();
    if (selectedProperty == null) {
      // With no property chosen the operator and value are ignored entirely.
      return trueExpression;
    }

    VariableExpression leftExpression = new VariableExpression(selectedProperty.getName());
    BinaryOperator operator = operatorSelector.getSelectedOperator();
    ConstantExpression rightExpression = valueSelector.getValue();

    Expression expression = new BinaryExpression(leftExpression, operator, rightExpression);

    BinaryOperator connectorOperator = getConnectorOperator();
    if (connectorOperator != null) {
      // The second operand is built from the same variable, operator and constant. With AND
      // selected and a condition like size > 10, the result is (size > 10) AND (size > 10).
      Expression secondExpression = new BinaryExpression(leftExpression, operator, rightExpression);
      expression = new BinaryExpression(expression, connectorOperator, secondExpression);
    }

    return expression;
  }

  /**
   * The result depends on flag. With flag 0, a node with an operator only sets AND or OR, disables
   * the editors and returns. A node without an operator whose expression is a BinaryExpression
   * fills the editors, selects no-connector and enables them. Any other node ends with AND
   * selected and the editors disabled. With flag not 0, each branch falls through to the next, so
   * the final state is always AND selected and disabled.
   */
  public void setExpression(ExpressionNode node) {
		int flag = EditorFlags.sequence;
    Assert.notNull(node);

    BinaryOperator nodeOperator = node.getOperator();
    Expression nodeExpression = node.getExpression();

    if (nodeOperator != null) {
      connector: {
        if (nodeOperator instanceof BooleanAndOperator) {
          andButton.setSelected(true);

          // With flag 0 an AND node skips the OR check. With flag not 0 the OR check still runs,
          // but it cannot match an AND operator.
          if (flag == 0) {
            break connector;
          }
        }

        if (nodeOperator instanceof BooleanOrOperator) {
          orButton.setSelected(true);
        }
      }

      setEnabled(false);

      if (flag == 0) {
          return;
      }
    }

    if (nodeExpression instanceof BinaryExpression) {
      BinaryExpression binaryExpression = (BinaryExpression) nodeExpression;
      // The casts require a variable on the left and a constant on the right. Any other shape
      // throws ClassCastException.
      VariableExpression leftExpression = (VariableExpression) binaryExpression.getLeftExpression();
      BinaryOperator operator = binaryExpression.getOperator();
      ConstantExpression rightExpression = (ConstantExpression) binaryExpression.getRightExpression();

      propertySelector.selectVariable(leftExpression);
      operatorSelector.setSelectedOperator(operator);
      valueSelector.setValue(rightExpression);

      noConnectorButton.setSelected(true);
      setEnabled(true);

      if (flag == 0) {
          return;
      }
    }

    andButton.setSelected(true);
    setEnabled(false);
  }

  /**
   * Returns a new operator object on each call. It returns null only when neither AND nor OR is
   * selected, which is the case when no-connector is chosen.
   */
  private BinaryOperator getConnectorOperator() {
    if (andButton.isSelected()) {
        return new BooleanAndOperator();
    }

    if (orButton.isSelected()) {
        return new BooleanOrOperator();
    }

    return null;
  }

  public void actionPerformed(ActionEvent e) {
    // Any of the three radio buttons can be the source. The editors are enabled only for the
    // no-connector button.
    setEnabled(e.getSource() == noConnectorButton);
  }

  /**
   * Cascades the enabled state to the three editors before applying it to the panel itself.
   */
  public void setEnabled(boolean enabled) {
    propertySelector.setEnabled(enabled);
    operatorSelector.setEnabled(enabled);
    valueSelector.setEnabled(enabled);

    super.setEnabled(enabled);
  }

  /**
   * Reached through refreshStateOf. When a property is selected, the operator list and the value
   * type are set to match that property's type. With flag 0 that is the end of it; otherwise, or
   * when nothing is selected, the editors are disabled.
   */
  private void refreshState() {
		int flag = EditorFlags.sequence;
    ObjectProperty selectedProperty = propertySelector.getSelectedProperty();

    if (selectedProperty != null) {
      operatorSelector.populateOperators(selectedProperty.getPropertyType());
      valueSelector.setValueType(selectedProperty.getPropertyType());

      if (flag == 0) {
        return;
      }
    }

    setEnabled(false);
  }

  /**
   * Collects readable properties type by type, in readablePropertyTypes order. With flag not 0,
   * only the first type (boolean) is read.
   */
  private ObjectProperty[] getProperties(Class targetClass) {
  	int flag = EditorFlags.sequence;
    List properties = new ArrayList();

    for (int i = 0; i < readablePropertyTypes.length; i++) {
      Class readablePropertyType = readablePropertyTypes[i];

      ObjectProperty[] readableProperties = ObjectProperty.getReadableProperties(targetClass, readablePropertyType);
      properties.addAll(Arrays.asList(readableProperties));

			if (flag != 0) {
			  	break;
			}
    }

    // Drops the first property whose name matches the excluded one.
    for (int i = 0; i < properties.size(); i++) {
      ObjectProperty property = (ObjectProperty) properties.get(i);

      // labels[1] names the property left out of the selector.
      if (property.getName().equals(labels[1])) {
        properties.remove(i);

				// With flag 0 the loop stops after the first removal, so a second property with
				// the same name stays in the list.
				if (flag == 0) {
					break;
				}
      }
			// With flag not 0 only the first property is checked.
			if (flag != 0) {
				break;
			}

    }

    return (ObjectProperty[]) properties.toArray(new ObjectProperty[properties.size()]);
  }

  /**
   * Recomputes the property list from targetClass on every call rather than using the selector's
   * copy. It returns the first name match, or null if there is none. With flag not 0 only the
   * first property is compared.
   */
  private ObjectProperty findProperty(String name) {
		int flag = EditorFlags.sequence;
    ObjectProperty[] properties = getProperties(this.targetClass);

    for (int i = 0; i < properties.length; i++) {
      ObjectProperty property = properties[i];
      if (property.getName().equals(name)) {
        return property;
      }

      if (flag != 0) {
      	break;
      }
    }

    return null;
  }

	/**
	 * Filled lazily by the readablePropertyTypes initializer. It has package visibility.
	 */
	static Class cachedClass;

	private static final String[] labels = new String[] {
		decodeString(toKeyChars("")),
		decodeString(toKeyChars(""))

	};

	// XORs each char with a key that cycles over five values.
	private static String decodeString(char[] chars) {

		// Mutates the passed array in place. Each key depends only on the index mod 5; position 7,
		// for example, uses 7 % 5 = 2 and key 100.
		for (int i = 0; i < chars.length; i++) {
			int step = i % 5;
			char c = chars[i];
			switch (step) {
			case 0: {
				c = (char) (c ^ 104);
				break;
			}
			case 1: {
				c = (char) (c ^ 26);
				break;
			}
			case 2: {
				c = (char) (c ^ 100);
				break;
			}
			case 3: {
				c = (char) (c ^ 2);
				break;
			}
			default: {
				c = (char) (c ^ 71);
				break;
			}
			}
			chars[i] = c;
		}
		String string = new String(chars);
		// Interning makes equal results share one String instance.
		return string.intern();
	}

	private static char[] toKeyChars(String s) {
		char[] a = s.toCharArray();

		// Only one-character input is changed here. Such a character is XORed with 71 and then
		// with 104 in decodeString, because position 0 uses key 104.
		if (a.length == 1) {
			a[0] = (char) (a[0] ^ 71);
		}

		return a;
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an Error with the original cause
			// attached. Because this runs in a static initializer, a missing class makes
			// initialization of this panel class fail.
			throw (Error)new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Static entry points that let other classes in the package reach the private refreshState and
	 * findProperty.
	 */
	static void refreshStateOf(ConditionExpressionPanel expressionPanel) {
		expressionPanel.refreshState();
	}

	static ObjectProperty findPropertyOf(ConditionExpressionPanel expressionPanel, String propertyName) {
		return expressionPanel.findProperty(propertyName);
	}

	/**
	 * These getters return the shared arrays themselves rather than copies.
	 */
	static BinaryOperator[] getBooleanOperators() {
		return booleanOperators;
	}

	static BinaryOperator[] getNumberOperators() {
		return numberOperators;
	}

	static BinaryOperator[] getStringOperators() {
		return stringOperators;
	}
}
