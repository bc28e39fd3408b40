package com.elrorio.ftcl;

import com.elrorio.ftcl.command.HelpCommand;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The command registry of an FTCL shell: holds the shell's commands by name and runs typed lines.
 */
public abstract class FtclBase implements CommandRegistry {

    /**
     * Keys are lower-cased names, so lookup ignores case. Insertion order is kept, so help lists
     * commands in the order they were added.
     */
    private final Map<String, Command> commands = new LinkedHashMap<String, Command>();

    /**
     * Returns name of the FTCL shell.
     *
     * @return name of the FTCL shell
     */
    public abstract String getShellName();

    public String getName() {
        return getShellName();
    }

    /**
     * A command whose lower-cased name is already present replaces the earlier one. A HelpCommand
     * receives this registry here, so it must be added through this method before it can list or
     * find commands.
     */
    protected void addCommand(Command command) {
        if (command instanceof HelpCommand) {
            ((HelpCommand) command).setRegistry(this);
        }
        commands.put(command.getName().toLowerCase(), command);
    }

    public Command findCommand(String alias) {
        return commands.get(alias.toLowerCase());
    }

    public Command[] getCommands() {
        return commands.values().toArray(new Command[commands.size()]);
    }

    /**
     * Runs one typed line: the first word names the command, the other words are its arguments.
     *
     * @param name the typed line
     */
    public void setName(String name) {
        List<String> words = split(name);
        // A blank or empty line gives no words and does nothing.
        if (words.isEmpty()) {
            return;
        }
        Command command = findCommand(words.get(0));
        if (command == null) {
            System.out.println("?Invalid command: " + words.get(0));
            return;
        }
        // The command word itself is dropped, so a line holding only the command passes an empty
        // array.
        command.execute(words.subList(1, words.size()).toArray(new String[words.size() - 1]));
    }

    // words are separated by blanks; a word in double quotes may hold blanks
    private static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = null;
        boolean quoted = false;
        // Quotes are dropped and only switch quoting on or off. A quote in mid-word joins the
        // pieces, so a"b c" becomes the single word ab c. An empty pair "" yields an empty word.
        // With an unclosed quote, the rest of the line becomes one word.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
