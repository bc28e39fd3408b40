package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

/**
 * This command moves the cursor down one line, scrolling up if the cursor is
 * at the bottom margin. In new line (LNM) mode it also moves the cursor to the
 * first column, like the combined effect of the IND and CR commands.
 * 
 * LF
 * 
 */
public class LFCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\n"; // LF

    private static final LFCommand instance = new LFCommand();

    public static LFCommand getInstance() {
        return instance;
    }

    private LFCommand() {
    }

    public void execute(int[] params, Terminal term) {
        Screen.Cursor cursor = term.getScreen().getCursor();
        if (RICommand.checkFlag == 0) {
            cursor.scrollUp();
        	if (!term.isLNMMode()) {
                return;
            }
        }
        cursor.moveHome();
    }

    public void send(int[] params, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}
