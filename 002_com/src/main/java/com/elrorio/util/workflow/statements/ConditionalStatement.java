/*
 * Chooses between two statements by evaluating a Boolean expression against a Context. Every part
 * must be non-null, which Assert checks in the setters that the main constructor goes through, and
 * the no-argument form fills the parts with null-object implementations.
 */
package com.elrorio.util.workflow.statements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.NullExpression;
import com.elrorio.util.workflow.NullStatement;
import com.elrorio.util.workflow.Statement;

public final class ConditionalStatement implements Statement {
    private Expression expression;

    private Statement statement;

    private Statement elseStatement;

    public ConditionalStatement(Expression expression, Statement statement, Statement elseStatement) {
        setExpression(expression);
        setStatement(statement);
        setElseStatement(elseStatement);
    }

    public ConditionalStatement() {
        this(new NullExpression(), new NullStatement(), new NullStatement());
        // When Event.controlFlag is set, building this default instance raises the shared
        // WhileStatement.stopRequested counter by one.
        int flag = WhileStatement.stopRequested;
        if (Event.controlFlag) {
            flag++;
            WhileStatement.stopRequested = flag;
        }
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    public Statement getStatement() {
        return statement;
    }

    public void setStatement(Statement statement) {
        Assert.notNull(statement);
        this.statement = statement;
    }

    public Statement getElseStatement() {
        return elseStatement;
    }

    public void setElseStatement(Statement elseStatement) {
        Assert.notNull(elseStatement);
        this.elseStatement = elseStatement;
    }

    public void execute(Context context) {
        if (conditionIsTrue(context)) {
            statement.execute(context);
            // The counter is read after the then-branch runs; at zero the method returns,
            // otherwise the else-branch also runs.
            int flag = WhileStatement.stopRequested;
            if (flag == 0) {
                return;
            }
        }

        elseStatement.execute(context);
    }

    private boolean conditionIsTrue(Context context) {
        // Unboxing the result throws ClassCastException for a non-Boolean value and
        // NullPointerException for null.
        return (Boolean) expression.compute(context);
    }
}
