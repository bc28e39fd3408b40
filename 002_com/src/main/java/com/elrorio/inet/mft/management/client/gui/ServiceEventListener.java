package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * ServiceEventListener listens for ServiceEvents and AuthEvents and supplies a
 * DbAccessAuthenticationPanel where one is needed.
 */
public class ServiceEventListener implements ServiceEventListener2, ClassEventListener {
  private final EventContext context;

  static Class serviceEventClass;
  static Class authEventClass;
  static Class connectionEventClass;
  private static final String[] stringTable = {decodeStrings(toXorChars("")),
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars(""))};

  /**
   * Creates the listener and binds it to its events in the given context.
   *
   * @param context the EventContext of the application.
   */
  public ServiceEventListener(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    this.context.bind(serviceEventClass == null ?
      (serviceEventClass = loadClass(stringTable[1])) : serviceEventClass, this);
    this.context.bind(authEventClass == null ?
      (authEventClass = loadClass(stringTable[2])) : authEventClass, this);
  }

  /**
   * When the event carries a DBAccessAuthenticationServiceDescriptor, a
   * DbAccessAuthenticationPanel for it is set on the event.
   *
   * @param event the service event.
   */
  public void onServiceRegistered(ServiceEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();

    if (descriptor instanceof DBAccessAuthenticationServiceDescriptor) {
      event.setPanel(new DbAccessAuthenticationPanel(this.context, event.getOwner(),
        (DBAccessAuthenticationServiceDescriptor)descriptor));
    }
  }

  /**
   * When the class carried by the event matches, a new
   * DbAccessAuthenticationPanel is set on the event.
   *
   * @param event the authentication event.
   */
  public void onConnectionEvent(AuthEvent event) {
    Class clazz = event.getType();

    if ( (connectionEventClass == null ?
      (connectionEventClass = loadClass(stringTable[0])) : connectionEventClass).equals(clazz)) {
      event.setPanel(new DbAccessAuthenticationPanel(this.context, event.getOwner()));
    }
  }

  static Class loadClass(String className) {
    try {
      try {
        return Class.forName(className);
      }
      catch (ClassNotFoundException classNotFoundException) {
        throw new NoClassDefFoundError().initCause(classNotFoundException);
      }
    }
    catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  // First step of decoding a string constant.
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x17;
    }
    return chars;
  }

  // Second step of decoding a string constant: XOR with a repeating five-value key.
  private static String decodeStrings(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 74;
          break;
        case 1:
          key = 52;
          break;
        case 2:
          key = 37;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 23;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  // Throws any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable t)
    throws T {
    throw (T)t;
  }

}
