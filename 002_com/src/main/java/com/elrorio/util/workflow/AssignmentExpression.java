package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

/**
 * A <i>Assignment</i> expression is evaluated by retrieving the value of an
 * {@link Expression expression} and then assigning this value to a
 * {@link Variable variable}.
 * 
 */
public final class AssignmentExpression implements Expression {

    private Variable variable;
    private Expression expression;

    /**
     * Creates a new AssignmentExpression object.
     * 
     * @param variable the variable.
     * @param expression the expression.
     */
    public AssignmentExpression(Variable variable, Expression expression) {
        setVariable(variable);
        setExpression(expression);
    }

    /**
     * Creates a new AssignmentExpression object.
     */
    public AssignmentExpression() {
        this(new Variable(), new NullExpression());
    }

    /**
     * Returns the variable.
     * 
     * @return the variable.
     */
    public Variable getVariable() {
        return variable;
    }

    /**
     * Sets the variable.
     * 
     * @param variable new variable.
     */
    public void setVariable(Variable variable) {
        Assert.notNull(variable);
        this.variable = variable;
    }

    /**
     * Returns the expression.
     * 
     * @return the expression.
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the expression.
     * 
     * @param expression new expression.
     */
    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    public Object compute(Context context) {

        Object value = expression.compute(context);
        variable.setValue(value);
        return variable.getValue();
    }

    public String toString() {
        int count = Variable.counter;
        String s = new StringBuffer(200)
          .append('(')
          .append(variable.getName())
          .append(decodedText)
          .append(expression)
          .append(')')
          .toString();
        if (Event.flag) {
            count++;
            Variable.counter = count;
        }
        return s;
    }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = '\n';
        break;
      case 1:  c = 'W';
        break;
      case 2:  c = 'V';
        break;
      case 3:  c = 28;
        break;
      default: c = 'c';
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= 'c';
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
