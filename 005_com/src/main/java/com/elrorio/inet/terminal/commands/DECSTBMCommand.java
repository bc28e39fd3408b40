/*
 * Sets the screen's top and bottom scrolling margins when received, and encodes the same command
 * when sent, through one shared instance. execute reads up to two 1-based row parameters and
 * passes them to Screen.setMargins; a zero or missing value becomes row 1 or the screen's last
 * row. send writes sequencePrefix, the parameters joined by ';' and a final 'r', or the fixed
 * CANONICAL_FORM when there are no parameters. The static initializer builds both strings once,
 * before the instance is created.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class DECSTBMCommand implements ControlCommand {

  public static final String CANONICAL_FORM;
  private static final DECSTBMCommand instance;

  private static final String sequencePrefix;

  public static DECSTBMCommand getInstance() {
    return instance;
  }

  @Override
  public void execute(int[] params, Terminal parent) {
    boolean skip = false;
    Screen screen = parent.getScreen();
    // With skip false, null or empty parameters reset the margins to the full screen and return,
    // so params is never indexed when empty.
    if (!boolVal_1_or_0(skip)) {
      if ((params == null) || (params.length == 0)) {
        // restore to default
        screen.setMargins(1, screen.getMaxRow());
        if (!boolVal_1_or_0(skip)) {
          return;
        }
      }
    }

    int startRow = 1;
    // A zero first parameter keeps the default start row 1.
    if (!boolVal_1_or_0(skip) ? params[0] != 0 : boolVal_1_or_0(skip)) {
      // if we get 1-based row to start margin with 
      startRow = params[0];
    }

    int endRow = screen.getMaxRow();
    int paramscount = params.length;

    if (!boolVal_1_or_0(skip)) {
      if (paramscount <= 1) {
        // if we have only one parameter - use it to set start row,
        // maxrow is the end row
        screen.setMargins(startRow, endRow);
        return;
      }
      // Zero falls back to the last row, so [3, 0] on a 24-row screen sets margins 3 to 24;
      // parameters after the second are ignored.
      paramscount = params[1] != 0 ? params[1] : screen.getMaxRow();
    }
    endRow = paramscount;

    screen.setMargins(startRow, endRow);
  }

  static {
    // Each pass XORs every char with one of five constants chosen by index mod 5; the first pass
    // gives sequencePrefix, then m becomes 0 and the second gives CANONICAL_FORM.
    String ans = "";
    int m = -1;
    String prefix = null;
    while (true) {
      char[] chars = ans.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        char c = chars[i];
        switch (i % 5) {
          case 0 : {
            c ^= 0x54;
            break;
          }
          case 1 : {
            c ^= 0x38;
            break;
          }
          case 2 : {
            c ^= 0x16;
            break;
          }
          case 3 : {
            c ^= 0x42;
            break;
          }
          default : {
            c ^= 0x62;
            break;
          }
        }
        chars[i] = c;
      }
      ans = new String(chars).intern();
      switch (m) {
        case 0 : {
          break;
        }
        case -1 : {
          prefix = ans;
          ans = "";
          m = 0;
          continue;
        }
      }
      break;
    }
    sequencePrefix = prefix;
    CANONICAL_FORM = ans;
    instance = new DECSTBMCommand();
  }

  private DECSTBMCommand() {
    // empty
  }

  /**
   * Returns its argument unchanged; callers here pass false, so each test takes its false branch.
   */
  private static boolean boolVal_1_or_0(boolean p) {
    return p;
  }

  @Override
  public void send(int[] params, Terminal parent) {
    boolean skip = false;
    if (!boolVal_1_or_0(skip) ? ((params != null) && (params.length != 0)) : boolVal_1_or_0(skip)) {
      StringBuffer buf = new StringBuffer(sequencePrefix);

      for (int i = 0; i < params.length; i++) {
        buf.append(params[i]);
        if (!boolVal_1_or_0(skip)) {
          if (!boolVal_1_or_0(skip)) {
            /* if this is not the last */
            if (!(i < params.length - 1)) {
              // The last parameter gets no ';' and i++ just ends the loop, so [3, 20] becomes
              // sequencePrefix + "3;20r".
              i++;
              continue;
            }
            buf.append(';');
          }
          continue;
        }
        break;
      }

      buf.append('r');
      parent.send(buf.toString());
    } else {
      parent.send(CANONICAL_FORM);
    }
  }
}
