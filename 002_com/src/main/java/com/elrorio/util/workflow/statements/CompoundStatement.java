/*
 * Runs a fixed sequence of statements in array order against one shared Context, keeping its own
 * copy of the array.
 */
package com.elrorio.util.workflow.statements;

import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Statement;

public final class CompoundStatement implements Statement {
    private Statement[] statements;

    public CompoundStatement(Statement[] statements) throws CloneNotSupportedException {
        setStatements(statements);
    }

    public CompoundStatement() throws CloneNotSupportedException {
        this(new Statement[0]);
    }

    public Statement[] getStatements() throws CloneNotSupportedException {
        return statements.clone();
    }

    public void setStatements(Statement[] statements) throws CloneNotSupportedException {
        // The clone is shallow: the array is copied but the statements are shared; a null array
        // throws NullPointerException.
        this.statements = statements.clone();
    }

    public void execute(Context context) {
        // The shared WhileStatement.stopRequested counter is read once before the loop; when it is
        // nonzero, only the first statement runs.
        int flag = WhileStatement.stopRequested;
        for (int i = 0; i < statements.length; i++) {
            statements[i].execute(context);
            if(flag != 0) break;
        }
    }
}
