/*
 * Calls Screen.erase with the screen's last row and column, whatever parameters arrive, and only
 * ever sends the fixed CANONICAL_FORM. That string comes from one five-key XOR pass in the static
 * initializer, which runs before the single instance is created.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EESCommand implements ControlCommand {

  public static final String CANONICAL_FORM;
  private static final EESCommand instance;

  public static EESCommand getInstance() {
    return instance;
  }

  @Override
  public void execute(int[] params, Terminal parent) {
    Screen screen = parent.getScreen();
    // Both bounds are read from the screen at call time, not stored in this class.
    screen.erase(screen.getMaxRow(), screen.getMaxCol());
  }

  static {
    String ans = "";
    char[] chars = ans.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0 : {
          c ^= 0x5C;
          break;
        }
        case 1 : {
          c ^= 0x4E;
          break;
        }
        case 2 : {
          c ^= 0x67;
          break;
        }
        case 3 : {
          c ^= 0x50;
          break;
        }
        default : {
          c ^= 0x30;
          break;
        }
      }
      chars[i] = c;
    }
    ans = new String(chars).intern();
    CANONICAL_FORM = ans;
    instance = new EESCommand();
  }

  private EESCommand() {
    // empty
  }

  @Override
  public void send(int[] params, Terminal parent) {
    parent.send(CANONICAL_FORM);
  }
}
