/*
 * Sets the terminal's active character set to the SpecialGraphic instance when the command is
 * received, and sends the fixed CANONICAL_FORM when it is sent. Parameters are ignored both ways.
 * The static initializer builds CANONICAL_FORM once with the five-key XOR pass, before the single
 * instance is created.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class GMCommand implements ControlCommand {

  public static final String CANONICAL_FORM;
  private static final GMCommand instance;

  public static GMCommand getInstance() {
    return instance;
  }

  @Override
  public void execute(int[] params, Terminal parent) {
    // Every call passes the same shared SpecialGraphic instance, whatever the parameters.
    parent.setCharSet(SpecialGraphic.getInstance());
  }

  static {
    String ans = "";
    char[] chars = ans.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0 : {
          c ^= 0x4A;
          break;
        }
        case 1 : {
          c ^= 0x78;
          break;
        }
        case 2 : {
          c ^= 0x57;
          break;
        }
        case 3 : {
          c ^= 0x26;
          break;
        }
        default : {
          c ^= 0x13;
          break;
        }
      }
      chars[i] = c;
    }
    ans = new String(chars).intern();
    CANONICAL_FORM = ans;
    instance = new GMCommand();
  }

  private GMCommand() {
    // empty
  }

  @Override
  public void send(int[] params, Terminal parent) {
    parent.send(CANONICAL_FORM);
  }
}
