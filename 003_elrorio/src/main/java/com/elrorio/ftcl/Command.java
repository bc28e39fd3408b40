/*
 * Contract for a named command that carries help text and runs with an array of argument strings.
 */
package com.elrorio.ftcl;

public interface Command {
   
    public String getName();

    public String getDescription();

    public String getUsage();

    public void execute(String[] arguments);
}
