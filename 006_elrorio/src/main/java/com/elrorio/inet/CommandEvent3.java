/*
 * Command that carries a non-null name and parameter string. getParametersString returns the
 * parameters behind a fixed prefix built once at class load, and accept hands the event to a
 * CommandEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent3 extends Command {
  private final String name;
  private final String parameters;

  /**
   * Built by toXorChars and then fromXorChars in the static block, and shared by every instance.
   */
  private static final String parametersPrefix;

  static {
    parametersPrefix = fromXorChars(toXorChars(""));
  }

  /**
   * Both strings go through Assert.notNull before being stored.
   */
  public CommandEvent3(Session session, String name, String parameters) {
    super(session);
    
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(parameters);
    this.parameters = parameters;
  }
  
  public String getParameters() {
    return parameters;
  }
  
  public String getName() {
    return name;
  }
  
  public String getParametersString() {
    return new StringBuffer().append(parametersPrefix).append(parameters).toString();
  }

  
  /**
   * The handler must be a CommandEventHandler; any other EventHandler fails the cast with
   * ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((CommandEventHandler)handler).handle(this);
  }

  private static char[] toXorChars(String value) {
    char[] bytes = value.toCharArray();
    if(bytes.length == 1) {
      bytes[0] = (char)(bytes[0] ^ 38);
    }
    return bytes;
  }

  /**
   * XORs each character with a constant picked by index modulo 5 and interns the result;
   * toXorChars alters only one-character input.
   */
  private static String fromXorChars(char[] chars) {
    int length = chars.length;
    for(int i = 0; i < length; ++i) {
      switch (i % 5) {
        case 0: {
          chars[i] = (char)(chars[i] ^ 27);
          break;
        }
        case 1: {
          chars[i] = (char)(chars[i] ^ 76);
          break;
        }
        case 2: {
          chars[i] = (char)(chars[i] ^ 102);
          break;
        }
        case 3: {
          chars[i] = (char)(chars[i] ^ 34);
          break;
        }
        default: {
          chars[i] = (char)(chars[i] ^ 38);
        }
      }
    }
    return new String(chars).intern();
  }
}
