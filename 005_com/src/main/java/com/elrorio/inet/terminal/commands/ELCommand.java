/*
 * Erases parts of the cursor's line when an erase-in-line command is received, and encodes that
 * command for sending. execute treats a null or empty parameter list as type 0 and otherwise calls
 * eraseLine once per parameter, in order. eraseLine reads the cursor column and screen width, then
 * clears from the cursor to the end for type 0, from column 1 to the cursor for type 1 and the
 * full width for type 2; other types do nothing. send writes sequencePrefix, the parameters joined
 * by ';' and a final 'K', or CANONICAL_FORM when there are none.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class ELCommand implements ControlCommand {

  public static final String CANONICAL_FORM;
  private static final ELCommand instance;

  private static final String sequencePrefix;

  public static ELCommand getInstance() {
    return instance;
  }

  @Override
  public void execute(int[] params, Terminal parent) {
    boolean skip = false;
    int paramsLength;
    if (!boolVal_1_or_0(skip)) {
      // Null counts as length 0, so null and empty take the same default path.
      paramsLength = params != null ? params.length : 0;
      if (!boolVal_1_or_0(skip)) {
        // With parameters present, paramsLength becomes loop start index 0; with none, one type-0
        // erase runs and the method returns before params is indexed.
        if (paramsLength != 0) {
          paramsLength = 0;
        } else {
          eraseLine(0, parent);
          if (!boolVal_1_or_0(skip)) {
            return;
          }
          paramsLength = 0;
        }
      }
      int i = paramsLength;
      // Parameters are applied in order, so [0, 1] clears from the cursor to the end and then from
      // column 1 to the cursor.
      while (true) {
        if (!(i < params.length)) {
          break;
        }
        eraseLine(params[i], parent);
        i++;
        if (!!boolVal_1_or_0(skip)) {
          break;
        }
      }
    }
  }

  static {
    // The first XOR pass result becomes sequencePrefix; m then switches to 0, and the second pass
    // gives CANONICAL_FORM.
    String ans = "";
    int m = -1;
    String prefix = null;
    while (true) {
      char[] chars = ans.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        char c = chars[i];
        switch (i % 5) {
          case 0 : {
            c ^= 0x6C;
            break;
          }
          case 1 : {
            c ^= 0x6D;
            break;
          }
          case 2 : {
            c ^= 0x40;
            break;
          }
          case 3 : {
            c ^= 0x6D;
            break;
          }
          default : {
            c ^= 0x71;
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
    instance = new ELCommand();
  }

  private ELCommand() {
    // empty
  }

  private static boolean boolVal_1_or_0(boolean p) {
    return p;
  }

  @Override
  public void send(int[] params, Terminal parent) {
    boolean skip = false;
    // Only non-null, non-empty parameters are encoded; anything else sends CANONICAL_FORM.
    if (!boolVal_1_or_0(skip) ? ((params != null) && (params.length != 0)) : boolVal_1_or_0(skip)) {
      StringBuffer buf = new StringBuffer(sequencePrefix);

      // <Pn>;<Pn>

      for (int i = 0; i < params.length; i++) {
        buf.append(params[i]);
        if (!boolVal_1_or_0(skip)) {
          if (!boolVal_1_or_0(skip)) {
            /* if this is not the last */
            if (!(i < params.length - 1)) {
              // No ';' follows the last parameter and i++ only ends the loop, so [1] yields
              // sequencePrefix + "1K".
              i++;
              continue;
            }
            buf.append(';');
          }
          continue;
        }
        break;
      }

      buf.append('K');
      parent.send(buf.toString());
    } else {
      parent.send(CANONICAL_FORM);
    }
  }

  private void eraseLine(int type, Terminal parent) {
    boolean skip = false;
    Screen screen = parent.getScreen();
    Screen.Cursor cursor = screen.getCursor();
    // Column and width are read once before the switch, so every case works from the same cursor
    // position.
    int currentCol = cursor.column();
    int maxCol = screen.getMaxCol();

    // With the cursor at column 10 of 80, type 0 clears 10 to 80, type 1 clears 1 to 10 and type 2
    // clears 1 to 80; both partial ranges include the cursor column.
    switch (type) {
      case 0 : {
        /* erase everything from the current cursor position */
        screen.eraseLine(currentCol, maxCol);
        if (!boolVal_1_or_0(skip)) {
          break;
        }
      }
      case 1 : {
        /* erase everything to the current cursor position */
        screen.eraseLine(1, currentCol);
        if (!boolVal_1_or_0(skip)) {
          break;
        }
      }
      case 2 : {
        /* erase everything */
        screen.eraseLine(1, maxCol);
      }
    }
  }
}
