/*
 * Looks up the control command for a canonical form in a map, falling back to a shared no-op so a
 * lookup never returns null. Subclasses name the set and add their own commands through the
 * protected constructor and addCommand. Each command both acts on the terminal and can send its
 * own code.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.ControlCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * The control functions a terminal understands, by canonical form. Every set also knows the C0
 * controls that are not commands of their own: ESC starts an escape sequence, CR returns to the first
 * column, BS moves one column left; anything unknown is ignored.
 */
public class CommandSet {

    private static final char ESC = 27;
    private static final char CR = 13;
    private static final char BS = 8;
    private static final char DEL = 127;

    /**
     * One instance is shared by all sets; both of its methods do nothing.
     */
    private static final ControlCommand IGNORE = new ControlCommand() {
        public void execute(int[] parameters, Terminal terminal) {
        }

        public void send(int[] parameters, Terminal terminal) {
        }
    };

    private final String name;
    private final Map<String, ControlCommand> commands = new HashMap<String, ControlCommand>();

    protected CommandSet(String name) {
        this.name = name;
        // The key of each built-in command is its single character as a string, and its send
        // writes that same character through the terminal.
        addCommand(String.valueOf(ESC), new ControlCommand() {
            public void execute(int[] parameters, Terminal terminal) {
                terminal.newSequence();
            }

            public void send(int[] parameters, Terminal terminal) {
                terminal.send(ESC);
            }
        });
        addCommand(String.valueOf(CR), new ControlCommand() {
            public void execute(int[] parameters, Terminal terminal) {
                terminal.getScreen().getCursor().moveHome();
            }

            public void send(int[] parameters, Terminal terminal) {
                terminal.send(CR);
            }
        });
        addCommand(String.valueOf(BS), new ControlCommand() {
            public void execute(int[] parameters, Terminal terminal) {
                terminal.getScreen().getCursor().moveLeft(1);
            }

            public void send(int[] parameters, Terminal terminal) {
                terminal.send(BS);
            }
        });
    }

    public String getName() {
        return name;
    }

    /**
     * A later call with the same form replaces the earlier command, so a subclass can override
     * ESC, CR or BS.
     */
    public void addCommand(String canonicalForm, ControlCommand command) {
        commands.put(canonicalForm, command);
    }

    public ControlCommand getCommand(String canonicalForm) {
        ControlCommand command = commands.get(canonicalForm);
        return command != null ? command : IGNORE;
    }

    public boolean isControlChar(char c) {
        // Example: tab (9) and DEL (127) count as control characters; space (32) and 'A' (65) do
        // not.
        return c < 32 || c == DEL;
    }
}
