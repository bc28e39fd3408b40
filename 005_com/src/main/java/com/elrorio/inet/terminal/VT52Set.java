/*
 * Builds one shared table that maps VT52 input sequences to terminal commands. Line feed and tab
 * are keyed by their own canonical forms. Every other entry is ESC followed by one letter or by
 * '<'.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.ANSICommand;
import com.elrorio.inet.terminal.commands.CUBCommand;
import com.elrorio.inet.terminal.commands.CUDCommand;
import com.elrorio.inet.terminal.commands.CUFCommand;
import com.elrorio.inet.terminal.commands.CUHCommand;
import com.elrorio.inet.terminal.commands.CUUCommand;
import com.elrorio.inet.terminal.commands.EELCommand;
import com.elrorio.inet.terminal.commands.EESCommand;
import com.elrorio.inet.terminal.commands.HTCommand;
import com.elrorio.inet.terminal.commands.LFCommand;
import com.elrorio.inet.terminal.commands.RICommand;

/** The VT52 compatibility mode: two-character escape sequences (ESC and one letter). */
public class VT52Set extends CommandSet {

    private static final char ESC = 27;
    /**
     * Created when the class loads, so the table is filled once, before getInstance can hand it
     * out.
     */
    private static final VT52Set instance = new VT52Set();

    public static synchronized VT52Set getInstance() {
        return instance;
    }

    private VT52Set() {
        super("");
        addCommand(LFCommand.CANONICAL_FORM, LFCommand.getInstance());
        addCommand(HTCommand.CANONICAL_FORM, HTCommand.getInstance());
        // Each key is the two-character string from sequence. For example, 'A' gives the
        // characters 27 and 65, which is the key bound to CUUCommand.
        addCommand(sequence('A'), CUUCommand.getInstance());
        addCommand(sequence('B'), CUDCommand.getInstance());
        addCommand(sequence('C'), CUFCommand.getInstance());
        addCommand(sequence('D'), CUBCommand.getInstance());
        addCommand(sequence('H'), CUHCommand.getInstance());
        addCommand(sequence('I'), RICommand.getInstance());
        addCommand(sequence('J'), EESCommand.getInstance());
        addCommand(sequence('K'), EELCommand.getInstance());
        addCommand(sequence('<'), ANSICommand.getInstance());
    }

    private static String sequence(char c) {
        return new String(new char[]{ESC, c});
    }
}
