/*
 * Node for "prompt name prompt": the name comes first and the prompt text second, both kept as
 * written; apply dispatches to listener.promptInput.
 */
package com.elrorio.ant;

/** Asks the user for the value of a setting. */
public class PromptWorkflow extends SyntaxNode {
    private String name;
    private String prompt;

    public PromptWorkflow(String name, String prompt) {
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
        return listener.promptInput(this, data);
    }
}
