/*
 * Expression node that applies a binary operator to the values of two child expressions, so nested
 * BinaryExpressions form a condition tree computed from the leaves up. The no-argument constructor
 * fills all three parts with Null objects that the setters can replace.
 */
package com.elrorio.util.workflow;

/** Two expressions joined by an operator: the operator applied to both computed values. */
public class BinaryExpression implements Expression {

    private Expression leftExpression;
    private BinaryOperator operator;
    private Expression rightExpression;

    public BinaryExpression() {
        this(new NullExpression(), new NullOperator(), new NullExpression());
    }

    public BinaryExpression(Expression leftExpression, BinaryOperator operator, Expression rightExpression) {
        this.leftExpression = leftExpression;
        this.operator = operator;
        this.rightExpression = rightExpression;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(Expression leftExpression) {
        this.leftExpression = leftExpression;
    }

    public BinaryOperator getOperator() {
        return operator;
    }

    public void setOperator(BinaryOperator operator) {
        this.operator = operator;
    }

    public Expression getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(Expression rightExpression) {
        this.rightExpression = rightExpression;
    }

    public Object compute(Context context) {
        // Both sides are always computed, left first, before the operator sees them; there is no
        // short-circuit.
        return operator.apply(leftExpression.compute(context), rightExpression.compute(context));
    }

    public String toString() {
        // Fully parenthesized: a VariableExpression "size", an operator printing ">" and a
        // ConstantExpression 10 give "(size > 10)".
        return "(" + leftExpression + " " + operator + " " + rightExpression + ")";
    }
}
