/*
 * Base of the shell commands: it holds the shared FileTransfer and the name, usage and description
 * each subclass passes in. execute wraps the subclass's run so that errors become printed text.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.Command;

/**
 * A shell command run against a {@link FileTransfer}; a failure is printed, never thrown.
 */
public abstract class TransferCommand implements Command {

    protected final FileTransfer transfer;

    private final String name;

    private final String usage;

    private final String description;

    protected TransferCommand(FileTransfer transfer, String name, String usage, String description) {
        this.transfer = transfer;
        this.name = name;
        this.usage = usage;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usage;
    }

    /**
     * Any ArrayIndexOutOfBoundsException prints the usage line, even one thrown deep inside the
     * transfer. Every other exception prints only its message, which may be null.
     */
    public void execute(String[] arguments) {
        try {
            run(arguments);
        } catch (ArrayIndexOutOfBoundsException ex) {
            System.out.println("usage: " + usage);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Subclasses may index arguments without checking the count, because execute catches the
     * out-of-bounds error.
     */
    protected abstract void run(String[] arguments) throws Exception;
}
