package com.elrorio.util.workflow;

/** The statement that does nothing. */
public final class NullStatement implements Statement {

    public void execute(Context context) {
    }

    public String toString() {
        // Empty text: a null statement prints as nothing.
        return "";
    }
}
