/*
 * Reads one frame at a time with BytesCodec2.readFrame. The first byte of each frame is an
 * UnsignedByte type id, and the rest goes to Message.read together with the class registered for
 * that id. Ids 1 and 2 are registered by the constructor, and callers may add or remove ids. Once
 * close sets the closed flag, register, unregister, hasType and read throw IllegalStateException.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads length-prefixed Message objects from an input stream.
 */
public final class MessageReader {

  private final InputStream input;
  /**
   * Keys are fresh UnsignedByte instances. Matching them in read therefore depends on UnsignedByte
   * comparing by value.
   */
  private final Map types = Collections.synchronizedMap(new HashMap());
  private volatile boolean closed = false;



  public MessageReader(InputStream input) {
    Assert.notNull(input);

    this.input = input;

    // The first construction loads the two default classes into static fields, and later
    // constructions reuse them.
    register(1, firstTypeClass == null ? (firstTypeClass = loadClass(strings[1])) : firstTypeClass);
    register(2, secondTypeClass == null ? (secondTypeClass = loadClass(strings[2])) : secondTypeClass);
  }

  public MessageReader(InputStream input, Map types) {
    this(input);
    Assert.notNull(types);
    // putAll runs after the defaults are registered, so an entry in the given map with key 1 or 2
    // replaces a default. Its keys must be UnsignedByte values for read to find them.
    this.types.putAll(types);
  }

  public void register(int id, Class type) {
    Assert.notNull(type);
    checkOpen();

    types.put(new UnsignedByte(id), type);
  }

  public void unregister(int id) {
    checkOpen();

    types.remove(new UnsignedByte(id));
  }

  public boolean hasType(int id) {
    checkOpen();

    return types.containsKey(new UnsignedByte(id));
  }

  /**
   * Calling close again has no effect. The flag is set before the stream is closed, so an
   * IOException from the stream is swallowed and the reader still counts as closed. close is not
   * synchronized and can run while another thread is inside read.
   */
  public void close() {
    if (isClosed())
      return;

    closed = true;

    try {
      input.close();
    } catch (IOException ignore) {
    }
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * All failures, including a closed reader, reach the caller as ErrorBase with the original
   * message. If the failure is already an ErrorBase, its inner exception becomes the cause instead
   * of the wrapper.
   */
  public synchronized Message read() throws ErrorBase {

    checkOpen();

    try {
      byte[] data = BytesCodec2.readFrame(input);

      ByteArrayInputStream in = new ByteArrayInputStream(data);
      UnsignedByte id = UnsignedByte.read(in);

      // For an id with no registered class, types.get returns null, and that null is what
      // Message.read receives.
      return Message.read(in, (Class) types.get(id));
    } catch (Exception e) {
      throw new  ErrorBase(e.getMessage(), e instanceof ErrorBase ? ((ErrorBase) e).getException() : e);
    }
  }

  private void checkOpen() {
    if (isClosed())
      throw new IllegalStateException(strings[0]);
  }

  private static final String[] strings =  {
    decode(decodeChars("")),decode(decodeChars("")),decode(decodeChars(""))
  };
  static Class firstTypeClass;
  static Class secondTypeClass;

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original as its
   * cause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * A single character is XORed with 0x15, and other lengths are left as they are.
   */
  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    if(c.length==1)c[0]^=0x15;
    return c;
  }

  /**
   * The keys 0x76, 0x53, 0x0c, 0x74 and 0x15 repeat every five positions. The result is interned.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x76);
          break;
        case 1:
          c[i]=(char)(c[i]^0x53);
          break;
        case 2:
          c[i]=(char)(c[i]^0xc);
          break;
        case 3:
          c[i]=(char)(c[i]^0x74);
          break;
        default:
          c[i]=(char)(c[i]^0x15);
      }
    }
    return new String(c).intern();
  }
}
