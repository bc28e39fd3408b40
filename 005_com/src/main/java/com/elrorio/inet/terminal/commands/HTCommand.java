/*
 * Moves the cursor to the next tab stop on a horizontal tab, and sends one HT character when
 * encoding. execute steps the cursor right one column at a time until atTabStop reports the last
 * column or a cell flagged as a tab stop.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class HTCommand implements ControlCommand {

  public static final String CANONICAL_FORM = "\011";              // HT
  private static final HTCommand instance = new HTCommand();

  public static HTCommand getInstance() {
    return instance;
  }

  private HTCommand() {
  }

  @Override
  public void execute(int[] dontCare, Terminal parent) {
    boolean skip = false;
    Screen screen = parent.getScreen();
    Screen.Cursor cursor = screen.getCursor();
    // This step comes before any check, so a cursor already on a tab stop moves on to the next
    // one.
    cursor.moveRight(1);
    while (true) {
      // From column 3 with a stop at 9, the loop ends at 9; with no stops set, it ends at the last
      // column.
      if (atTabStop(cursor, screen.getMaxCol()) || (boolVal_1_or_0(skip))) {
        break;
      }
      cursor.moveRight(1);
    }
  }

  @Override
  public void send(int[] dontCare, Terminal parent) {
    parent.send(CANONICAL_FORM);
  }

  /**
   * True at the last column or on a cell flagged as a tab stop; the column test comes first, so
   * the last column's cell flag is never read.
   */
  private boolean atTabStop(Screen.Cursor cursor, int maxWidth) {
    boolean skip = false;
    boolean flag;
    {
      boolean c1 = cursor.column() == maxWidth;
      if (!boolVal_1_or_0(skip)) {
        if (!c1) {
          int bit = cursor.getCell().isTabstop() ? 1 : 0;
          if (!boolVal_1_or_0(skip)) {
            flag = bit != 0;
          } else {
            flag = c1;
          }
        } else {
          flag = true;
        }
      } else {
        flag = c1;
      }
    }
    return flag;
  }

  private static boolean boolVal_1_or_0(boolean p) {
    return p;
  }

}
