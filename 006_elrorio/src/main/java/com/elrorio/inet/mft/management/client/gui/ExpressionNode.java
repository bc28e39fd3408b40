/*
 * Turns a workflow Expression into a tree of nodes, splitting a BinaryExpression into operator
 * plus left and right child nodes when both sides are binary expressions or true constants, and
 * keeping anything else as a leaf. toExpression rebuilds an Expression from the tree, and toString
 * shows a leaf's expression or an inner node's operator.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;

class ExpressionNode {
    /**
     * An inner node has operator, left and right set and expression null; a leaf has only
     * expression set. setExpression keeps these two states exclusive.
     */
    private BinaryOperator operator;
    private Expression expression;
    private ExpressionNode left;
    private ExpressionNode right;

    public ExpressionNode(Expression expression) {
        setExpression(expression);
    }

    public BinaryOperator getOperator() {
        return operator;
    }

    public Expression getExpression() {
        return expression;
    }

    public ExpressionNode getLeft() {
        return left;
    }

    public ExpressionNode getRight() {
        return right;
    }

    /**
     * Recursively rebuilds inner nodes into new BinaryExpression objects; leaves return their
     * stored expression as is.
     */
    public Expression toExpression() {
        if (expression != null) {
            return expression;
        } else {
            return new BinaryExpression(left.toExpression(), operator, right.toExpression());
        }
    }

    public void setExpression(Expression expression) {
        Assert.notNull(expression);

        // The split recurses through the child constructors, each applying the same test to its
        // own subexpression.
        if (isBinaryTree(expression)) {
            /* safe cast*/ @SuppressWarnings("CastToConcreteClass")
            BinaryExpression binExp = (BinaryExpression) expression;
            operator = binExp.getOperator();
            this.expression = null;
            left = new ExpressionNode(binExp.getLeftExpression());
            right = new ExpressionNode(binExp.getRightExpression());
        } else {
            operator = null;
            this.expression = expression;
            left = null;
            right = null;
        }
    }

    public String toString() {
        if (expression != null) {
            return expression.toString();
        } else {
            return operator.toString();
        }
    }

    /**
     * Example: (a AND b) OR true splits at OR, since the left side is binary and the right is a
     * true constant; a OR b with two non-constant operands does not split and becomes one leaf.
     */
    private boolean isBinaryTree(Expression expression) {
        if (isBinaryExpression(expression)) {
            BinaryExpression binaryExpression = (BinaryExpression) expression;
            Expression leftExpression = binaryExpression.getLeftExpression();
            Expression rightExpression = binaryExpression.getRightExpression();
            return (isBinaryExpression(leftExpression) || isBooleanConstant(leftExpression))
              && (isBinaryExpression(rightExpression) || isBooleanConstant(rightExpression));
        }
        return false;
    }

    private boolean isBinaryExpression(Expression expression) {
        return expression instanceof BinaryExpression;
    }

    /**
     * Counts only a ConstantExpression whose value is a Boolean equal to true; a false constant
     * returns false here.
     */
    private boolean isBooleanConstant(Expression expression) {
        if (!(expression instanceof ConstantExpression)) {
            return false;
        }
        ConstantExpression constantExpression = (ConstantExpression) expression;
        if (!(constantExpression.getValue() instanceof Boolean)) {
            return false;
        }
        return (Boolean) constantExpression.getValue();
    }
}
