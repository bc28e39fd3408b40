package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Command;
import com.elrorio.inet.scp.protocol.messages.ReadDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFileCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFilesCommand;
import com.elrorio.inet.scp.protocol.messages.WriteDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.WriteFileCommand;
import com.elrorio.util.PathUtils;

import java.io.IOException;

import static com.elrorio.inet.scp.protocol.marshaling.CommandOption.PRESERVE_FILE_ATTRIBUTES;
import static com.elrorio.inet.scp.protocol.marshaling.CommandOption.READ;
import static com.elrorio.inet.scp.protocol.marshaling.CommandOption.RECURSIVE;
import static com.elrorio.inet.scp.protocol.marshaling.CommandOption.TARGET_DIRECTORY;
import static com.elrorio.inet.scp.protocol.marshaling.CommandOption.WRITE;

/**
 * Responsible for transforming query objects to / from query command lines.
 */
public class CommandFormat {

    private static final String[] messages;

    private CommandFormat() {
    }

    /**
     * Parses a SCP command line into a model {@code Command} object.
     *
     * @param str the SCP command line to be parsed
     *
     * @return the resulting command
     * @throws IOException
     */

    public static Command parse(String str) throws IOException {
        final boolean lem = CodecBase.legacyEofMode;

        CommandLine parsed = CommandLineFormat.parse(str);
        boolean preserveFileAttributes = parsed.contains(PRESERVE_FILE_ATTRIBUTES);

        if (!lem && parsed.contains(READ)) // SCP send / scp download / sink mode (remote to local)
        {
            if (PathUtils.hasWildcards(parsed.path)) {
                return new ReadFilesCommand(parsed.path, preserveFileAttributes);
            }
            return parsed.contains(RECURSIVE) ? new ReadDirectoryCommand(parsed.path, preserveFileAttributes) : new ReadFileCommand(parsed.path, preserveFileAttributes);
        } else if (lem || parsed.contains(WRITE)) // SCP receive / scp upload / source mode (local to remote)
        {
            boolean directory = lem ? parsed.contains(READ) : parsed.contains(RECURSIVE) || parsed.contains(TARGET_DIRECTORY);
            return directory ? new WriteDirectoryCommand(parsed.path, preserveFileAttributes) : new WriteFileCommand(parsed.path, preserveFileAttributes);
        } else {
            throw new IOException(messages[0] + parsed);
        }
    }

    /**
     * Formats a SCP command line.
     *
     * @param command the SCP query to be formatted
     *
     * @return the resulting SCP command line
     * @throws IOException
     */
    public static String format(Command command) throws IOException {
        CommandLine cl = toCommandLine(command);
        return CommandLineFormat.format(cl, true);
    }

    private static CommandLine toCommandLine(Command command) throws IOException {
        final boolean lem = CodecBase.legacyEofMode;

        /* SCP send / scp download / sink mode (remote to local) */
        if (!lem && command instanceof ReadFileCommand) {
            ReadFileCommand cmd = (ReadFileCommand) command;
            return new CommandLine(cmd.path, READ, cmd.preserveAttributes ? PRESERVE_FILE_ATTRIBUTES : null);
        }
        if (!lem && command instanceof ReadFilesCommand) // it is possible to read files using a read command!
        {
            ReadFilesCommand cmd = (ReadFilesCommand) command;
            return new CommandLine(cmd.path, READ, cmd.preserveAttributes ? PRESERVE_FILE_ATTRIBUTES : null);
        }
        if (!lem && command instanceof ReadDirectoryCommand) {
            ReadDirectoryCommand cmd = (ReadDirectoryCommand) command;
            return new CommandLine(cmd.path, READ, RECURSIVE, cmd.preserveAttributes ? PRESERVE_FILE_ATTRIBUTES : null);
        }
        /* SCP receive / scp upload / source mode (local to remote) */
        if (!lem && command instanceof WriteFileCommand) {
            WriteFileCommand cmd = (WriteFileCommand) command;
            return new CommandLine(cmd.path, WRITE, cmd.preserveAttributes ? PRESERVE_FILE_ATTRIBUTES : null);
        }
        if (lem ? command instanceof ReadFileCommand : command instanceof WriteDirectoryCommand) {
            WriteDirectoryCommand cmd = (WriteDirectoryCommand) command;
            return new CommandLine(cmd.path, WRITE, RECURSIVE, cmd.preserveAttributes ? PRESERVE_FILE_ATTRIBUTES : null);
        }
        throw new IOException(messages[1] + command);
    }

    static {
        (messages = new String[2])[0] = "".intern();
        CommandFormat.messages[1] = "".intern();
    }

}
