/*
 * Drives a Terminal directly. Cursor moves go through CUPCommand, text goes through dataReceived
 * as if it came from telnet, and other control functions go through their command singletons. Rows
 * and columns are 1-based, as in CUP. at moves the cursor as a side effect, so each check also
 * sets where the next command acts.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.terminal.commands.CUPCommand;
import com.elrorio.inet.terminal.commands.DECSTBMCommand;
import com.elrorio.inet.terminal.commands.ELCommand;
import com.elrorio.inet.terminal.commands.LFCommand;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** VT100 control functions carried out on the screen of a terminal that is not connected. */
public class TerminalTest {

    private final Terminal terminal = new Terminal("vt100", "127.0.0.1", 23, 24, 80, 0);

    private char at(int row, int column) {
        // Reading a cell means moving the cursor there first, and callers rely on this when a
        // command follows.
        CUPCommand.getInstance().execute(new int[]{row, column}, terminal);
        return terminal.getScreen().getCursor().getCell().getValue();
    }

    private void write(int row, int column, String text) {
        CUPCommand.getInstance().execute(new int[]{row, column}, terminal);
        terminal.dataReceived(new TelnetDataReceivedEvent(this, text));
    }

    @Test
    public void textGoesToTheCursorAndEraseToCursorKeepsTheRest() {
        write(3, 4, "AB");
        // After A is written at column 4 and B at column 5, the cursor sits at 6, one past the
        // last character.
        assertEquals(6, terminal.getScreen().getCursor().column());
        assertEquals('A', at(3, 4));
        // EL with 1 erases from the line start through the cursor, which at() left on column 4, so
        // A goes and B at column 5 stays; erased cells read as 0.
        ELCommand.getInstance().execute(new int[]{1}, terminal);
        assertEquals(0, at(3, 4));
        assertEquals('B', at(3, 5));
    }

    @Test
    public void lineFeedAtTheBottomMarginScrollsOnlyTheRegion() {
        write(1, 1, "X");
        write(4, 1, "Y");
        // DECSTBM makes rows 2 to 4 the scrolling region; on a VT100 it also homes the cursor,
        // hence the CUP back to row 4, the bottom margin.
        DECSTBMCommand.getInstance().execute(new int[]{2, 4}, terminal);
        CUPCommand.getInstance().execute(new int[]{4, 1}, terminal);
        // A line feed on the bottom margin scrolls rows 2 to 4 up by one: Y moves from row 4 to
        // row 3 and row 4 becomes blank. The cursor stays on row 4, and X on row 1, outside the
        // region, is untouched.
        LFCommand.getInstance().execute(null, terminal);
        assertEquals(4, terminal.getScreen().getCursor().row());
        assertEquals('X', at(1, 1));
        assertEquals('Y', at(3, 1));
        assertEquals(0, at(4, 1));
    }
}
