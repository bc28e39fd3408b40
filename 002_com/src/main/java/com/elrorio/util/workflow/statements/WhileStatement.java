/*
 * Repeats a statement while a Boolean expression, evaluated against a Context, stays true. The
 * public static stopRequested counter is shared with CompoundStatement and ConditionalStatement
 * and changes how all three run.
 */
package com.elrorio.util.workflow.statements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.Statement;

public final class WhileStatement implements Statement {
    private Expression expression;

    private Statement statement;
    public static int stopRequested;

    public WhileStatement(Expression expression, Statement statement) {
        int flag = stopRequested;
        Assert.notNull(expression);
        this.expression = expression;
        Assert.notNull(statement);
        this.statement = statement;
        // If the counter was nonzero at construction, the shared Event.controlFlag is inverted.
        if (flag != 0) {
            Event.controlFlag = !Event.controlFlag;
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

    public void execute(Context context) {
        // The counter is read once before looping; when it is nonzero, the body runs at most once
        // per call, after a true condition.
        int flag = stopRequested;
        while (conditionIsTrue(context)) {
            statement.execute(context);
            if(flag != 0) break;
        }
    }

    private boolean conditionIsTrue(Context context) {
        return (Boolean) expression.compute(context);
    }
}
