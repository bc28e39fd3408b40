/*
 * Erases from the cursor column through the last column, whatever the parameters, and always sends
 * the fixed CANONICAL_FORM. The static initializer builds that string once with the five-key XOR
 * pass, before the single instance is created.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EELCommand implements ControlCommand {

  public static final String CANONICAL_FORM;
  private static final EELCommand instance;

  public static EELCommand getInstance() {
    return instance;
  }

  @Override
  public void execute(int[] params, Terminal parent) {
    Screen screen = parent.getScreen();
    // With the cursor at column 10 on an 80-column screen, this calls eraseLine(10, 80); both
    // bounds are read at call time.
    screen.eraseLine(screen.getCursor().column(), screen.getMaxCol());
  }

  static {
    String ans = "";
    char[] chars = ans.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0 : {
          c ^= 0x1F;
          break;
        }
        case 1 : {
          c ^= 0xC;
          break;
        }
        case 2 : {
          c ^= 0x14;
          break;
        }
        case 3 : {
          c ^= 0x10;
          break;
        }
        default : {
          c ^= 0x2A;
          break;
        }
      }
      chars[i] = c;
    }
    ans = new String(chars).intern();
    CANONICAL_FORM = ans;
    instance = new EELCommand();
  }

  private EELCommand() {
    // empty
  }

  @Override
  public void send(int[] params, Terminal parent) {
    parent.send(CANONICAL_FORM);
  }
}
