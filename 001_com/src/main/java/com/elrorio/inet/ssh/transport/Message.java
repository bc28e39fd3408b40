/*
 * Base type for transport messages: it holds a numeric message type and an id that defaults to 0.
 * The writeTo overloads send only the type, either through SshByte to a raw stream or as a byte
 * through an SshWriter. The readFrom overloads build a message by reflection. They call a static
 * method on the given class, using a method name and parameter type resolved once during class
 * initialization, and report any failure as a TransportException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public abstract class Message {

  /**
   * Built once at class load. The parameter type is resolved through classForName and stored in
   * cachedClass while this array is built.
   */
  private static final String readMethodName = decodeString(xorChars(""));
  private static final Class[] readParamTypes = new Class[]{
    Message.cachedClass == null ? (Message.cachedClass = classForName(decodeString(xorChars(""))))
      : Message.cachedClass
  };

  public static int counter = 0;

  protected final int type;
  protected long id = 0;

  protected Message(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void writeTo(OutputStream out)
    throws IOException {

    ArgChecks.notNull(out);
    SshByte.writeIntTo(type, out);
  }

  public void writeTo(SshWriter out)
    throws IOException {

    ArgChecks.notNull(out);
    out.writeByte(type);
  }

  public static Message readFrom(InputStream in,
                                 Class messageClass)
    throws TransportException {
    try {
      // The receiver is null because the looked-up method is static. If it throws an Exception,
      // that exception is unwrapped; any other Throwable leaves the InvocationTargetException
      // itself to be wrapped.
      return (Message) messageClass.getMethod(readMethodName, readParamTypes).
        invoke(null, new Object[]{in});

    } catch (InvocationTargetException e) {
      Throwable target = e.getTargetException();
      throw new TransportException(target instanceof Exception
        ? (Exception) target : e);

    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  public static Message readFrom(SshReader in,
                                 Class messageClass)
    throws TransportException {
    try {
      // This overload uses the same parameter types as the InputStream one, so the target method's
      // declared parameter must accept the SshReader. Otherwise the reflective call fails and its
      // exception is wrapped in a TransportException.
      return (Message) messageClass.getMethod(readMethodName, readParamTypes).
        invoke(null, new Object[]{in});
    } catch (InvocationTargetException e) {
      Throwable target = e.getTargetException();
      throw new TransportException(target instanceof Exception
        ? (Exception) target : e);
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  /**
   * Declared without an initializer, so the value stored while readParamTypes is initialized is
   * not reset when static initialization reaches this line.
   */
  static Class cachedClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Rethrown as an Error, which a static field initializer can propagate without a
      // checked-exception declaration.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private static char[] xorChars(String source) {
    char[] result = source.toCharArray();

    // Only a one-character string is changed, by XOR with 0x78; any other length is returned as
    // its plain character array.
    if (result.length == 1)
      result[0] ^= 0x78;

    return result;
  }

  // XORs each character with a key cycling over five values
  private static String decodeString(char[] sourceChars) {
    // Works in place on the passed array. The mask is chosen by index modulo 5; for example, index
    // 7 gives 7 % 5 = 2, so mask 119 is used. The result is interned.
    char[] result = sourceChars;
    for (int i = 0, n = result.length; i < n; i++) {
      int xorMask;
      switch (i % 5) {
        case 0:
          xorMask = 68;
          break;
        case 1:
          xorMask = 29;
          break;
        case 2:
          xorMask = 119;
          break;
        case 3:
          xorMask = 20;
          break;
        default:
          xorMask = 120;
          break;
      }

      result[i] ^= xorMask;
    }

    return new String(result).intern();
  }
}
