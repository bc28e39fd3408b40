/*
 * A singleton command that advances the cursor to the next tab stop on execute and sends a literal
 * tab character on send. Tab stops are the flags that HTSCommand sets on screen cells.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class HTCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\t";

    private static final HTCommand instance = new HTCommand();

    public static HTCommand getInstance() {
        return instance;
    }

    private HTCommand() {
    }

    public void execute(int[] args, Terminal terminal) {
        Screen screen = terminal.getScreen();
        Screen.Cursor cursor=screen.getCursor();
        // The first step happens before any check, so a cursor already on a tab stop moves on to
        // the next one rather than staying put.
        cursor.moveRight(1);
        while (!isTabStop(cursor,screen.getMaxCol())){
            cursor.moveRight(1);
        }
    }

    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    private boolean isTabStop(Screen.Cursor cursor,int maxColumn){
        // The maximum column counts as a stop, so the cursor stops at the right edge when no
        // flagged cell lies ahead.
        return cursor.column()==maxColumn||cursor.getCell().isTabstop();
    }

}
