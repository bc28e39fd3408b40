/*
 * Erases parts of the screen when an erase-display command is received, and encodes that command
 * for sending. execute treats a null or empty parameter list as type 0 and otherwise runs
 * eraseDisplay once per parameter, in order. eraseDisplay maps type 0 to Screen.erase with the
 * last row and column, type 1 to Screen.erase(1, 1) and type 2 to the argument-less Screen.erase;
 * other types do nothing. send writes sequencePrefix, the parameters joined by ';' and a final
 * 'J', or CANONICAL_FORM when there are no parameters.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EDCommand implements ControlCommand {

  public static final String CANONICAL_FORM;
  private static final EDCommand instance;

  private static final String sequencePrefix;

  public static EDCommand getInstance() {
    return instance;
  }

  @Override
  public void execute(int[] params, Terminal parent) {
    boolean skip = false;
    int paramsLength;
    if (!boolVal_1_or_0(skip)) {
      // A null array counts as length 0, so the check below treats null and empty the same way.
      paramsLength = params != null ? params.length : 0;
      if (!boolVal_1_or_0(skip)) {
        // With parameters present, paramsLength is reused as loop start index 0; with none, one
        // type-0 erase runs and the method returns before params is read.
        if (paramsLength != 0) {
          paramsLength = 0;
        } else {
          eraseDisplay(0, parent);
          if (!boolVal_1_or_0(skip)) {
            return;
          }
          paramsLength = 0;
        }
      }
      int i = paramsLength;
      // Parameters are applied in order, so [1, 2] erases with (1, 1) and then erases everything.
      while (true) {
        if (!(i < params.length)) {
          break;
        }
        eraseDisplay(params[i], parent);
        i++;
        if (!!boolVal_1_or_0(skip)) {
          break;
        }
      }
    }
  }

  static {
    // Two XOR passes with five index-keyed constants: the first result becomes sequencePrefix, the
    // second CANONICAL_FORM.
    String ans = "";
    int m = -1;
    String prefix = null;
    while (true) {
      char[] chars = ans.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        char c = chars[i];
        switch (i % 5) {
          case 0 : {
            c ^= 0x6D;
            break;
          }
          case 1 : {
            c ^= 0x63;
            break;
          }
          case 2 : {
            c ^= 0x2C;
            break;
          }
          case 3 : {
            c ^= 0x77;
            break;
          }
          default : {
            c ^= 0x12;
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
    instance = new EDCommand();
  }

  private EDCommand() {
    // empty
  }

  private static boolean boolVal_1_or_0(boolean p) {
    return p;
  }

  @Override
  public void send(int[] params, Terminal parent) {
    boolean skip = false;
    // Null or empty parameters send CANONICAL_FORM instead of a built sequence.
    if (!boolVal_1_or_0(skip) ? ((params != null) && (params.length != 0)) : boolVal_1_or_0(skip)) {
      StringBuffer buf = new StringBuffer(sequencePrefix);

      // <Pn>;<Pn>

      for (int i = 0; i < params.length; i++) {
        buf.append(params[i]);
        if (!boolVal_1_or_0(skip)) {
          if (!boolVal_1_or_0(skip)) {
            /* if this is not the last */
            if (!(i < params.length - 1)) {
              // The last parameter gets no ';' and i++ only ends the loop, so [0, 2] becomes
              // sequencePrefix + "0;2J".
              i++;
              continue;
            }
            buf.append(';');
          }
          continue;
        }
        break;
      }

      buf.append('J');
      parent.send(buf.toString());
    } else {
      parent.send(CANONICAL_FORM);
    }
  }

  private void eraseDisplay(int type, Terminal parent) {
    boolean skip = false;
    Screen screen = parent.getScreen();
    // skip is false, so every case breaks: exactly one erase runs for each known type, and unknown
    // types erase nothing.
    switch (type) {
      case 0 : {
        /* erase everything from the current cursor position */
        screen.erase(screen.getMaxRow(), screen.getMaxCol());
        if (!boolVal_1_or_0(skip)) {
          break;
        }
      }
      case 1 : {
        /* erase everything to the current cursor position */
        screen.erase(1, 1);
        if (!boolVal_1_or_0(skip)) {
          break;
        }
      }
      case 2 : {
        /* erase everything */
        screen.erase();
        if (!boolVal_1_or_0(skip)) {
          break;
        }
      }
    }
  }
}
