package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for message type 52, whose messages carry no body.
 */
public final class MessageSerializer3 implements ProtocolCodecType {
	
	private static final String[] strings = { decodeString( toKeyChars("") ),
											  decodeString( toKeyChars("") )
											 };
  static Class<?> boundClass;

  /**
   * Returns 52.
   */
  public int getTypeId() {
    return 52;
  }

  /**
   * Returns the single message class handled by this codec.
   */
  public Class[] getClasses() {
    Class<?> cls = boundClass == null ? (boundClass = loadClassByName(strings[0])) : boundClass;
    return new Class[] {
        cls
    };
  }

  /**
   * Writes nothing; only checks that the message is of the handled class.
   */ 
  public void write(Command msg, OutputStream out) throws IOException {
    Assert.areEqual(msg.getClass(), boundClass == null ? (boundClass = loadClassByName(strings[0])) : boundClass, strings[1]);
  }

  /**
   * Returns {@link ParameterizedCommand}.
   * @param s {@link Session}
   * @param in {@link InputStream}
   */
  public Command read(Session s, InputStream in) throws IOException {
    return new ParameterizedCommand(s);
  }
  
  static Class<?> loadClassByName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  private static char[] toKeyChars(String str) { 
    char[] c = str.toCharArray();
    if (c.length == 1) {
      // default xoring key
      c[0] ^= 0x74;
    }
    return c;
  }
  
  private static String decodeString(char[] c) {
    char[] out = c;
    for (int i = 0, length = out.length; i < length; i++) 
      switch (i % 5) {
      case 0:
        out[i] ^= 0x6d;
        break;

      case 1:
        out[i] ^= 0x2d;
        break;

      case 2:
        out[i] ^= 0x45;
        break;

      case 3:
        out[i] ^= 0x63;
        break;

      default:
        out[i] ^= 0x74;
        break;
      }

    return new String(out).intern();
  }
}
