/*
 * Holds a path and a numeric mode code and checks them against a remote session. verify requires
 * both to be set, builds a PathAttributesMessage whose file mode comes from the code's three
 * decimal digits, and executes it. The reply counts as success only if its class is exactly the
 * cached reply class and its code is 0. Otherwise an error is built from the reply and thrown.
 */
package com.elrorio.inet;

import com.elrorio.inet.fs.FileMode;
import com.elrorio.inet.fs.FileType;
import com.elrorio.inet.fs.Permission;
import com.elrorio.inet.session.ErrorBase;
import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.Message;
import com.elrorio.inet.session.MessagePair;
import com.elrorio.inet.session.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class StatusReply {
  protected String address;
  protected Integer code;
  static Class cachedClass;
  public static int instanceCount;
  private static final String[] strings = {
      decode(toXorChars("")),
      decode(toXorChars(""))
    };

  public String getAddress() {
    return address;
  }

  public void setAddress(String value) {
    Assert.isValidString(value);
    address = value;
  }

  /**
   * Throws NullPointerException if setCode was never called.
   */
  public int getCode2() {
    return code.intValue();
  }

  public void setCode(int value) {
    this.code = new Integer(value);
  }

  public boolean isComplete() {
    return address != null && code != null;
  }

  /**
   * The check runs before buildRequest, because buildRequest unboxes code and needs it set.
   */
  public void verify(Session session) throws ErrorBase {
    Assert.isValidState(isComplete(), strings[0]);
    Message request = buildRequest();
    Message reply = session.execute(request);
    if (!isSuccess(reply)) {
      throw mismatchError(request, reply);
    }
  }

  protected Message buildRequest() {
    int count = instanceCount;
    Attributes attributes = new Attributes();
    Permission owner;
    Permission group;
    Permission others;
    FileMode fileMode;
    // one permission per decimal digit of the code
    owner = new Permission(code.intValue() / 100);
    group = new Permission((code.intValue() / 10) % 10);
    others = new Permission((code.intValue() % 10));
    fileMode = new FileMode(FileType.UNKNOWN, owner, group, others);
    attributes.setFileMode(fileMode);
    PathAttributesMessage message = new PathAttributesMessage(address, attributes);
    // The shared counter advances only while Event.flag is set.
    if (Event.flag) {
      instanceCount = (count + 1);
    }
    return message;
  }

  protected boolean isSuccess(Message reply) {
    // Uses exact class equality, so a subclass of the reply class never counts as success.
    return reply.getClass().equals(((cachedClass == null) ? (cachedClass = loadClass(strings[1])) : cachedClass))
           && ((ReplyCode) reply).getCode() == 0;
  }

  protected ErrorBase mismatchError(Message request, Message reply) {
    // A reply of the expected class with a nonzero code is mapped to an error for this address.
    // Any other reply is wrapped together with its request.
    if (reply.getClass().equals(((cachedClass == null) ? (cachedClass = loadClass(strings[1])) : cachedClass))) {
      return ErrorMapper.fromResponse((ReplyCode) reply, address);
    }
    return new MessagePair(request, reply);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toXorChars(String a) {
    char[] b = a.toCharArray();
    if (b.length == 1) {
      b[0] ^= 95;
    }
    return b;
  }

  private static String decode(char[] b) {
    for (int i = 0, len = b.length; i < len; i++) {
      b[i] ^= (i % 5) == 0 ? 48 : (i % 5) == 1 ? 11 : (i % 5) == 2 ? 16 : (i % 5) == 3 ? 121 : 95;
    }
    return (new String(b)).intern();
  }
}
