/*
 * Converts between the text of a protocol command line and the typed read or write Command
 * objects, in both directions. Parsing hands the raw text to CommandLineFormat and picks one of
 * five Command classes from the options it finds and from whether the path holds a wildcard.
 * Formatting goes the other way: it builds a CommandLine from the command's type, path and
 * preserve flag, then lets CommandLineFormat render it. Both directions read the shared
 * CodecBase.skipChecks flag, and error messages start with prefixes built once by decode.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Command;
import com.elrorio.inet.scp.protocol.messages.ReadDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFileCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFilesCommand;
import com.elrorio.inet.scp.protocol.messages.WriteDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.WriteFileCommand;
import com.elrorio.util.WildcardPattern;

import java.io.IOException;

/**
 * Formats the commands.
 */
public class CommandFormat
{
    /**
     * Every member is static, so the class is never instantiated.
     */
    private CommandFormat()
    {
    }

    /**
     * Parses {@link String} and create corresponding {@link Command} instance.
     *
     * @param commandLine the line to parse.
     *
     * @return the command.
     *
     * @throws IOException on error.
     */
    public static Command parse(String commandLine)
            throws IOException
    {
        // The flag is read once into a local, so one call sees a single value even if the shared
        // field changes during parsing.
        boolean bSkipChecks = CodecBase.skipChecks;

        CommandLine command = CommandLineFormat.parse(commandLine);
        boolean isPreserve = command.contains(CommandOption.PRESERVE_FILE_ATTRIBUTES);

        boolean hasOption = command.contains(CommandOption.READ);
        if (!bSkipChecks)
        {
            if (hasOption)
            {
                // The wildcard test comes before the RECURSIVE test, so a path with a wildcard
                // gives ReadFilesCommand even when RECURSIVE is also set.
                boolean glob = WildcardPattern.hasWildcard(command.path);
                if (!bSkipChecks)
                {
                    if (glob)
                    {
                        return new ReadFilesCommand(command.path, isPreserve);
                    }
                    glob = command.contains(CommandOption.RECURSIVE);
                }
                // For example, READ plus RECURSIVE on a path without a wildcard gives
                // ReadDirectoryCommand, while READ alone gives ReadFileCommand.
                return glob ? new ReadDirectoryCommand(command.path, isPreserve) : new ReadFileCommand(command.path, isPreserve);
            }
            hasOption = command.contains(CommandOption.WRITE);
        }
        if (!bSkipChecks)
        {
            // A line with neither READ nor WRITE ends here, and the exception message is the first
            // decoded prefix followed by the parsed command line.
            if (!hasOption)
            {
                throw new IOException(decodedStrings[0] + command);
            }
            hasOption = command.contains(CommandOption.RECURSIVE);
        }
        // On the write side, RECURSIVE or TARGET_DIRECTORY each select WriteDirectoryCommand, so
        // WRITE plus TARGET_DIRECTORY alone still yields a directory write; WRITE with neither
        // option yields WriteFileCommand.
        if (bSkipChecks || !hasOption)
        {
            if (!bSkipChecks)
            {
                hasOption = command.contains(CommandOption.TARGET_DIRECTORY);
            }
            if (!hasOption)
            {
                return new WriteFileCommand(command.path, isPreserve);
            }
        }
        return new WriteDirectoryCommand(command.path, isPreserve);
    }

    /**
     * Formats {@link Command} into {@link String} representation.
     *
     * @param command the command.
     *
     * @return the formatted line.
     *
     * @throws IOException on error.
     */
    public static String format(Command command)
            throws IOException
    {
        CommandLine commandLine = toCommandLine(command);
        return CommandLineFormat.format(commandLine, true);
    }

    /**
     * Converts {@link Command} instance to {@link CommandLine}.
     */
    private static CommandLine toCommandLine(Command command)
            throws IOException
    {
        boolean bSkipChecks = CodecBase.skipChecks;

        // The instanceof tests run in a fixed order, and the first match builds and returns its
        // line, so later tests are reached only for unmatched types.
        boolean isType = command instanceof ReadFileCommand;
        if (!bSkipChecks)
        {
            if (isType)
            {
                ReadFileCommand readFileCommand = (ReadFileCommand) command;
                // When attributes are not preserved, null is passed where the preserve option
                // would go.
                return new CommandLine(readFileCommand.path, CommandOption.READ, readFileCommand.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null);
            }
            isType = command instanceof ReadFilesCommand;
        }
        if (!bSkipChecks)
        {
            if (isType)
            {
                ReadFilesCommand readFilesCommand = (ReadFilesCommand) command;
                // READ is written without RECURSIVE here, so parse can turn this line back into
                // ReadFilesCommand only if the path holds a wildcard.
                return new CommandLine(readFilesCommand.path, CommandOption.READ, readFilesCommand.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null);
            }
            isType = command instanceof ReadDirectoryCommand;
        }
        if (!bSkipChecks)
        {
            if (isType)
            {
                ReadDirectoryCommand directoryCommand = (ReadDirectoryCommand) command;
                return new CommandLine(directoryCommand.path, CommandOption.READ, CommandOption.RECURSIVE, directoryCommand.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null);
            }
            isType = command instanceof WriteFileCommand;
        }
        if (!bSkipChecks)
        {
            if (isType)
            {
                WriteFileCommand cmd = (WriteFileCommand) command;
                return new CommandLine(
                        cmd.path, CommandOption.WRITE, cmd.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null);
            }
            isType = command instanceof WriteDirectoryCommand;
        }
        // A Command of any type not tested above is rejected, with the second decoded prefix
        // before the command's string form.
        if (!isType)
        {
            throw new IOException(decodedStrings[1] + command);
        }
        WriteDirectoryCommand directoryCommand = (WriteDirectoryCommand) command;
        return new CommandLine(
                directoryCommand.path, CommandOption.WRITE, CommandOption.RECURSIVE, directoryCommand.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null);
    }

    /**
     * Both message prefixes are built once, when the class is initialised.
     */
    private static final String[] decodedStrings = {
        decode(""), decode("")
    };

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String encoded)
    {
        // Each char is XORed with one of five keys chosen by its index mod 5, so the keys repeat
        // every five chars; applying the same step twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance of the resulting text.
        return new String(chars).intern();
    }
}
