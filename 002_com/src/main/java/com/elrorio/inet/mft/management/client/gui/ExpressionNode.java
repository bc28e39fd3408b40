/*
 * Views an Expression as a binary tree of nodes that can be split into an operator and two child
 * nodes and reassembled later. setExpression decides for each node whether to split it or keep it
 * whole. It recurses through the constructor for the children, so one call on the root builds the
 * whole tree. A node is either a leaf holding expression, or an inner node holding operator, left
 * and right; toExpression and toString choose their branch by whether expression is null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;

class ExpressionNode {
    private BinaryOperator operator;
    private Expression expression;
    private ExpressionNode left;
    private ExpressionNode right;

    public ExpressionNode(Expression root) {
        this.setExpression(root);
    }

    public BinaryOperator getOperator() {
        return this.operator;
    }

    public Expression getExpression() {
        return this.expression;
    }

    public ExpressionNode getLeft() {
        return this.left;
    }

    public ExpressionNode getRight() {
        return this.right;
    }

    /**
     * A leaf returns its stored expression unchanged. An inner node builds a new BinaryExpression
     * from its children's results, recursing down to the leaves.
     */
    public Expression toExpression() {
        if (this.expression != null) {
            return this.expression;
        }
        return new BinaryExpression(this.left.toExpression(), this.operator, this.right.toExpression());
    }

    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        // A split is considered only when each operand is itself binary or a constant true. The
        // children survive only when FeatureFlags.enabled is false, because the method returns
        // here. Otherwise it falls through, and the node is reset to a leaf holding the whole
        // expression.
        if (this.isBooleanTree(expression)) {
            BinaryExpression binaryExpression = (BinaryExpression)expression;
            this.operator = binaryExpression.getOperator();
            this.expression = null;
            this.left = new ExpressionNode(binaryExpression.getLeftExpression());
            this.right = new ExpressionNode(binaryExpression.getRightExpression());
            if (!FeatureFlags.enabled) {
                return;
            }
        }
        // Leaf state: operator and children are cleared so that toExpression and toString take the
        // expression branch.
        this.operator = null;
        this.expression = expression;
        this.left = null;
        this.right = null;
    }

    public String toString() {
        return this.expression != null ? this.expression.toString() : this.operator.toString();
    }

    private boolean isBooleanTree(Expression root) {
        if (this.isBinary(root)) {
            BinaryExpression expression = (BinaryExpression)root;
            Expression left = expression.getLeftExpression();
            Expression right = expression.getRightExpression();
            // For example, (a AND b) OR true qualifies, while x OR (a AND b) does not, because x
            // is neither binary nor a true constant.
            return (this.isBinary(left) || this.isBooleanConstant(left)) && (this.isBinary(right) || this.isBooleanConstant(right));
        }
        return false;
    }

    private boolean isBinary(Expression expression) {
        return expression instanceof BinaryExpression;
    }

    private boolean isBooleanConstant(Expression expression) {
        if (!(expression instanceof ConstantExpression)) {
            return false;
        }
        ConstantExpression constantExpression = (ConstantExpression)expression;
        if (!(constantExpression.getValue() instanceof Boolean)) {
            return false;
        }
        // Returns the Boolean value itself, so a false constant is rejected just like a
        // non-constant.
        return (Boolean)constantExpression.getValue();
    }
}
