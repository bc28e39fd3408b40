/*
 * Node for "password name prompt": the name comes first and the prompt text second, both kept as
 * written with any quotes; apply dispatches to listener.promptPassword.
 */
package com.elrorio.ant;

/** Asks the user for a setting without echoing the input. */
public class PromptPasswordWorkflow extends SyntaxNode {
    private String name;
    private String prompt;

    public PromptPasswordWorkflow(String name, String prompt) {
        this.name = name;
        this.prompt = prompt;
    }

    public String getName() {
        return name;
    }

    public String getPrompt() {
        return prompt;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.promptPassword(this, data);
    }
}
