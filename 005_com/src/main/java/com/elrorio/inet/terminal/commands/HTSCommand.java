/*
 * Marks the cell under the cursor as a tab stop, the flag HTCommand stops on, and sends the fixed
 * CANONICAL_FORM when encoding. Parameters are ignored. The static initializer builds the string
 * once with the five-key XOR pass, before the single instance exists.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class HTSCommand implements ControlCommand {

  public static final String CANONICAL_FORM;
  private static final HTSCommand instance;

  public static HTSCommand getInstance() {
    return instance;
  }

  @Override
  public void execute(int[] params, Terminal parent) {
    // Only the current cell's flag changes; the cursor stays where it is.
    parent.getScreen().getCursor().getCell().setTabstop(true);
  }

  static {
    String ans = "";
    char[] chars = ans.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0 : {
          c ^= 0x6C;
          break;
        }
        case 1 : {
          c ^= 0x34;
          break;
        }
        case 2 : {
          c ^= 0x6D;
          break;
        }
        case 3 : {
          c ^= 0x22;
          break;
        }
        default : {
          c ^= 0x4A;
          break;
        }
      }
      chars[i] = c;
    }
    ans = new String(chars).intern();
    CANONICAL_FORM = ans;
    instance = new HTSCommand();
  }

  private HTSCommand() {
    // empty
  }

  @Override
  public void send(int[] params, Terminal parent) {
    parent.send(CANONICAL_FORM);
  }
}
