package com.elrorio.util.workflow;

/** A workflow statement, executed against a context of variables. */
public interface Statement {

    /**
     * Returns nothing; any effect goes through the context, and NullStatement's leaves it
     * unchanged.
     */
    void execute(Context context);
}
