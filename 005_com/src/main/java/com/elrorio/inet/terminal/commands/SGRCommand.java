/*
 * Applies and emits select-graphic-rendition sequences. execute folds the numeric parameters into
 * the terminal's current cell attributes and installs one new attribute set. send writes the same
 * parameters back out as an ESC [ ... m string.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.CellAttributes;
import com.elrorio.inet.terminal.Terminal;

import java.awt.Color;

/**
 * SGR, select graphic rendition (ESC [ Ps ; ... m): 0 resets, 1 bold, 4 underscore, 5 blink,
 * 7 reverse, 30-37 foreground and 40-47 background colour; the attributes apply to the characters
 * written from then on.
 */
public class SGRCommand implements ControlCommand {

    private static final char ESC = 27;
    /**
     * Ordered so that a parameter's last digit indexes it: 31 and 41 both pick COLORS[1], red.
     */
    private static final Color[] COLORS = {Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE,
            Color.MAGENTA, Color.CYAN, Color.WHITE};
    private static final SGRCommand instance = new SGRCommand();

    public static SGRCommand getInstance() {
        return instance;
    }

    private SGRCommand() {
    }

    @Override
    public void execute(int[] parameters, Terminal terminal) {
        // Starts from the current attributes, so a parameter like 1 adds bold without clearing
        // colours already set.
        CellAttributes current = terminal.getCellAttributes();
        CellAttributes plain = CellAttributes.getInstance();
        boolean bold = current.isBold();
        boolean underscored = current.isUnderscored();
        boolean blinked = current.isBlinked();
        boolean reversed = current.isReversed();
        Color fg = current.getFgColor();
        Color bg = current.getBkColor();
        // No parameters at all, as in ESC [ m, count as a single 0 and reset everything.
        int[] values = parameters == null || parameters.length == 0 ? new int[]{0} : parameters;
        // Values are applied left to right, so later ones win. 1;0;31 sets bold, clears it again,
        // then leaves only a red foreground. Unknown values are ignored.
        for (int value : values) {
            if (value == 0) {
                bold = underscored = blinked = reversed = false;
                fg = plain.getFgColor();
                bg = plain.getBkColor();
            } else if (value == 1) {
                bold = true;
            } else if (value == 4) {
                underscored = true;
            } else if (value == 5) {
                blinked = true;
            } else if (value == 7) {
                reversed = true;
            } else if (value >= 30 && value <= 37) {
                fg = COLORS[value - 30];
            } else if (value >= 40 && value <= 47) {
                bg = COLORS[value - 40];
            }
        }
        // The attributes are replaced once, after all values are read, and not once per value.
        terminal.setCellAttributes(CellAttributes.getInstance(bold, underscored, blinked, reversed, fg, bg));
    }

    @Override
    public void send(int[] parameters, Terminal terminal) {
        StringBuilder sb = new StringBuilder().append(ESC).append('[');
        // Null parameters give ESC [ m, and parameters 1 and 31 give ESC [ 1;31m.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(parameters[i]);
        }
        terminal.send(sb.append('m').toString());
    }
}
