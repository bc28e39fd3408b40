/*
 * Named collection of commands that can be looked up by alias or listed all at once.
 */
package com.elrorio.ftcl;

public interface CommandRegistry {
    String getName();

    Command findCommand(String alias);

    Command[] getCommands();

    void setName(String name);
}
