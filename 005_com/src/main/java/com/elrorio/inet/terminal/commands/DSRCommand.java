/*
 * Answers device status requests and encodes outgoing ones. execute passes every parameter in
 * order to handleParameter, which replies to 5 with the fixed strings[0] and to 6 with a cursor
 * position report from CPRCommand; other values get no reply. The static initializer fills
 * CANONICAL_FORM, strings[0] and strings[1] in that order, before the single instance is created.
 * send builds strings[1], the parameters joined by ';' and a closing 'n', or sends CANONICAL_FORM
 * when there are none.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class DSRCommand implements ControlCommand {

  public static final String CANONICAL_FORM;
  private static final DSRCommand instance;

  private static final String strings[];

  public static DSRCommand getInstance() {
    return instance;
  }

  @Override
  public void execute(int[] params, Terminal parent) {
    boolean skip = false;
    // With skip false this only requires params to be non-null; null and empty arrays produce no
    // reply at all.
    if (!boolVal_1_or_0(skip) ? params != null : !boolVal_1_or_0(skip)) {
      int i = 0;
      if (!boolVal_1_or_0(skip)) {
        if (params.length <= 0) {
          return;
        }
        i = 0;
      }
      int index = i;
      // Each parameter gets its own reply in order, so [5, 6] sends strings[0] and then a cursor
      // position report.
      while (true) {
        if (!(index < params.length)) {
          break;
        }
        handleParameter(params[index], parent);
        index++;
        if (!!boolVal_1_or_0(skip)) {
          break;
        }
      }
    }
  }

  static {
    // Three runs of the five-key XOR pass; m moves 1, -1, 0 to route the results into
    // CANONICAL_FORM, strings[0] and strings[1].
    String[] decoded = new String[2];
    int index = 0;
    String canonical = null;
    String ans = "";
    int m = 1;
    while (true) {
      char[] chars = ans.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        char c = chars[i];
        switch (i % 5) {
          case 0 : {
            c ^= 0x58;
            break;
          }
          case 1 : {
            c ^= 0x48;
            break;
          }
          case 2 : {
            c ^= 0x42;
            break;
          }
          case 3 : {
            c ^= 0x7B;
            break;
          }
          default : {
            c ^= 0x6D;
            break;
          }
        }
        chars[i] = c;
      }
      ans = new String(chars).intern();
      switch (m) {
        case 0 : {
          decoded[index] = ans;
          break;
        }
        case 1 : {
          canonical = ans;
          ans = "";
          m = -1;
          continue;
        }
        default : {
          decoded[index] = ans;
          index = 1;
          ans = "";
          m = 0;
          continue;
        }
      }
      break;
    }
    CANONICAL_FORM = canonical;
    strings = decoded;
    instance = new DSRCommand();
  }

  private DSRCommand() {
    // empty
  }

  private static boolean boolVal_1_or_0(boolean p) {
    return p;
  }

  @Override
  public void send(int[] params, Terminal parent) {
    boolean skip = false;
    // Non-empty parameters such as [5, 6] are sent as strings[1] + "5;6n"; otherwise
    // CANONICAL_FORM is sent.
    if (!boolVal_1_or_0(skip) ? ((params != null) && (params.length != 0)) : boolVal_1_or_0(skip)) {
      StringBuffer buf = new StringBuffer(strings[1]);

      for (int i = 0; i < params.length; i++) {
        buf.append(params[i]);
        if (!boolVal_1_or_0(skip)) {
          if (!boolVal_1_or_0(skip)) {
            /* if this is not the last */
            if (!(i < params.length - 1)) {
              i++;
              continue;
            }
            buf.append(';');
          }
          continue;
        }
        break;
      }

      buf.append('n');
      parent.send(buf.toString());
    } else {
      parent.send(CANONICAL_FORM);
    }
  }

  private void handleParameter(int param, Terminal parent) {
    boolean skip = false;
    // Values other than 5 and 6 match no case and send nothing.
    switch (param) {
      case 5 : {
        parent.send(strings[0]);
        // skip is false, so this break is always taken and code 5 never also sends a cursor
        // report.
        if (!boolVal_1_or_0(skip)) {
          break;
        }
      }
      case 6 : {
        /* cursor position report */
        CPRCommand.getInstance().send(null, parent);
        break;
      }
    }
  }
}
