/*
 * Node for "exec", holding its single command argument as written, quotes included; apply
 * dispatches to listener.executeCommand.
 */
package com.elrorio.ant;

/** Runs a local operating system command. */
public class ExecuteWorkflow extends SyntaxNode {
    private String command;

    public ExecuteWorkflow(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.executeCommand(this, data);
    }
}
