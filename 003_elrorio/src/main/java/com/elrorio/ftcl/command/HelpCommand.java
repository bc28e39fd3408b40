/*
 * Command "help" that prints every registered command with its description, or the usage and
 * description of one named command.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.Command;
import com.elrorio.ftcl.CommandRegistry;

public class HelpCommand extends TransferCommand {

    private CommandRegistry registry;

    public HelpCommand(FileTransfer transfer) {
        super(transfer, "help", "help [command]", "print local help information");
    }

    /**
     * FtclBase.addCommand calls this when the command is added; run uses the registry, so it must
     * be set before the first run.
     */
    public void setRegistry(CommandRegistry registry) {
        this.registry = registry;
    }

    protected void run(String[] arguments) throws Exception {
        if (arguments.length == 0) {
            Command[] commands = registry.getCommands();
            for (int i = 0; i < commands.length; i++) {
                System.out.println(commands[i].getName() + "\t" + commands[i].getDescription());
            }
            return;
        }
        // The lookup goes through the registry, so case does not matter: "help GET" finds "get".
        Command command = registry.findCommand(arguments[0]);
        System.out.println(command == null ? "?Invalid help command " + arguments[0]
                : command.getUsage() + "\t" + command.getDescription());
    }
}
