/*
 * A singleton command that turns terminal modes off. execute does nothing for a null or empty
 * argument list and otherwise applies resetMode to each value. send emits CANONICAL_FORM when
 * there are no arguments. Otherwise it emits introducer, then the values joined by semicolons,
 * then 'l'.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.VT52Set;

public class RMCommand implements ControlCommand {

    private static final RMCommand instance = new RMCommand();

    public static RMCommand getInstance() {
        return instance;
    }

    private RMCommand() {
    }

    public static final String CANONICAL_FORM = decode("");

    // Restores an XOR-masked string.
    private static String decode(String encoded) {
        // Character i is XORed with key[i % 5], cycling the key every five characters.
        int[] key = {87, 121, 20, 85, 20};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        // Unlike the erase commands, there is no default mode when no arguments are given.
        if (args == null || args.length <= 0)
            return;
        for (int i = 0; i < args.length; i++) {
            resetMode(args[i], terminal);
        }
    }

    /**
     * Static fields initialize in textual order, so this is set after instance and CANONICAL_FORM
     * but before any send call can read it.
     */
    private static final String introducer = decode("");

    public void send(int[] args, Terminal terminal) {
        if (args == null || args.length == 0)
            terminal.send(CANONICAL_FORM);
        else {
            // Example: args {7, 20} yields introducer + "7;20l".
            StringBuffer sb = new StringBuffer(introducer);
            for (int i = 0; i < args.length; i++) {
                sb.append(args[i]);
                if (i < args.length - 1)
                    sb.append(';');
            }
            sb.append('l');
            terminal.send(sb.toString());
        }
    }

    private void resetMode(int mode, Terminal terminal) {
        // Code 2 replaces the terminal's command set with VT52Set; 20, 7 and 6 clear the LNM,
        // auto-wrap and screen origin flags; other codes are ignored.
        switch (mode) {
            case 2:
                terminal.setCommandSet(VT52Set.getInstance());
                break;
            case 20:
                terminal.setLNMMode(false);
                break;
            case 7:
                terminal.setAutoWrapMode(false);
                break;
            case 6:
                terminal.getScreen().setOriginMode(false);
                break;
        }
    }
}
