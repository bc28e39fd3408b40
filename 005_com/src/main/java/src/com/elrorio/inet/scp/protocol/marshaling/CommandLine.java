package com.elrorio.inet.scp.protocol.marshaling;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO that represents the structure of a query command line.
 *
 */
public class CommandLine {

    private static final String[] messages;

    public final String path;
    public final List<CommandOption> options;

    /**
     * Returns a list of the {@link com.elrorio.inet.scp.protocol.marshaling.CommandOption} objects
     * specified on the {@code options} array.
     *
     * @param options the array of objects to be listed
     *
     * @return the list representation {@code options} array
     */
    public static List<CommandOption> asList(CommandOption... options) {
        final boolean lem = CodecBase.legacyEofMode;

        List<CommandOption> list = new ArrayList<CommandOption>(options.length);
        for (CommandOption o : options) {
            if (!lem && o != null) {
                list.add(o);
            }
            if (lem) break;
        }
        return list;
    }

    /**
     * Creates a query command line text holder.
     *
     * @param path the path part of the query command line
     * @param options the options part of the query command line
     */
    public CommandLine(String path, List<CommandOption> options) {
        this.path = path;
        this.options = options;
    }

    /**
     * Creates a query command line text holder.
     *
     * @param path the path part of the query command line
     * @param options the array with the options part of the query command line
     */
    public CommandLine(String path, CommandOption... options) {
        this(path, asList(options));
    }

    /**
     * Checks if the options list contains a certain option.
     *
     * @param option the option to be checked
     *
     * @return true if the command line has at least one occurrence
     * of the specified option, false otherwise
     */
    public boolean contains(CommandOption option) {
        return options.contains(option);
    }

    /**
     * Returns a human readable string of this object.
     *
     * @return the string representation of this object
     */
    @Override
    public String toString() {
        return messages[1] + path + '\'' + messages[0] + options + '}';
    }

    static {
        messages = new String[2];
        CommandLine.messages[0] = "".intern();
        CommandLine.messages[1] = "".intern();
    }

}
