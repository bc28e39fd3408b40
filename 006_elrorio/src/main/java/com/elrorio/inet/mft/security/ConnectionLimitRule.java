/*
 * Enforces a cap on concurrent connections across all clients. Connect and disconnect events raise
 * and lower one shared count. Each incoming control connection request is denied with a
 * ConfigEventHandler once that count is above maxConnections. The constructor checks the limit,
 * logs, and binds all three handlers to the component's context, so the instance receives events
 * as soon as it is built. Every read and write of the count happens in a synchronized method, so
 * callbacks from different threads share one consistent value.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConfigEventHandler;
import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class ConnectionLimitRule extends AbstractMftComponent implements UserConnectEvent.Handler, UserDisconnectEvent.Handler, ConnectionRequest.Handler {

  private final int maxConnections;

  private int activeConnections;

  public ConnectionLimitRule(MftDomain domain, int maxConnections) {
    super(domain);
    // A negative limit fails the assertion before any field is set or any handler is bound; zero
    // is accepted.
    Assert.greaterOrEqual(maxConnections, 0L, strings[3]);
    this.maxConnections = maxConnections;
    logger.log(Level.INFO, new StringBuffer().append(strings[4]).append(context).toString());
    // This runs after maxConnections is assigned, so any callback delivered once the handlers are
    // bound already sees the limit.
    bindEvents();
  }

  public synchronized int getMaxConnections() {
    return maxConnections;
  }

  public synchronized void onConnection(ConnectionRequest request) {
    // Only control requests are checked; all others pass untouched. The comparison is strict: with
    // maxConnections 2, a request is denied only when activeConnections is 3 or more.
    if (request.isControl() && activeConnections > maxConnections) {
      request.setDenied(new ConfigEventHandler());
    }
  }

  public synchronized void handle(UserConnectEvent event) {
    // The count has no bound of its own and goes back down only when a matching disconnect event
    // arrives.
    activeConnections++;
  }

  public synchronized void handle(UserDisconnectEvent event) {
    activeConnections--;
  }

  protected synchronized void bindEvents() {
    super.bindEvents();
    // Each event class is resolved by name once through loadClass and cached in a static field
    // shared by all instances. The names come from strings[0], strings[2] and strings[1].
    context.bind(userConnectEventClass == null ? (userConnectEventClass = loadClass(strings[0])) : userConnectEventClass, this);
    context.bind(userDisconnectEventClass == null ? (userDisconnectEventClass = loadClass(strings[2])) : userDisconnectEventClass, this);
    context.bind(ruleEventClass == null ? (ruleEventClass = loadClass(strings[1])) : ruleEventClass, this);
  }

  protected synchronized void unbindEvents() {
    // Detaches the same three handlers, then lets the superclass release its bindings last, the
    // reverse of bindEvents where the superclass runs first.
    context.unbind(userConnectEventClass == null ? (userConnectEventClass = loadClass(strings[0])) : userConnectEventClass, this);
    context.unbind(userDisconnectEventClass == null ? (userDisconnectEventClass = loadClass(strings[2])) : userDisconnectEventClass, this);
    context.unbind(ruleEventClass == null ? (ruleEventClass = loadClass(strings[1])) : ruleEventClass, this);
    super.unbindEvents();
  }

  /**
   * A missing class surfaces as an unchecked NoClassDefFoundError with the ClassNotFoundException
   * as its cause, so callers need no throws clause.
   */
  static Class loadClass(String className) {
    Class clazz = null;
    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
    return clazz;
  }
  static Class userConnectEventClass;
  static Class userDisconnectEventClass;
  static Class ruleEventClass;

  // First step of decoding an obfuscated string constant.
  private static char[] xorChars(String s) {
    char chars[] = s.toCharArray();
    // Only a one-character input is changed here; longer inputs pass to decodeString as they are.
    if (chars.length == 1)
      chars[0] ^= '\f';
    return chars;
  }

  // Second step: XORs each character with a key cycling over five values.
  private static String decodeString(char chars[]) {
    char buffer[];
    // The array passed in is rewritten in place, and the result is built from that same array;
    // interning makes equal results share one instance.
    int length = (buffer = chars).length;
    for (int index = 0; index < length; index++) {
      char ch = buffer[index];
      int keyIndex = index % 5;
      buffer[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 12 : 67 : 34 : 120 : 51));
    }

    return (new String(chars)).intern();
  }
  private static final String strings[];

  static {
    String encoded0 = "";
    String encoded1 = "";
    String encoded2 = "";
    String encoded3 = "";
    String encoded4 = "";
    // Runs once at class load, so every instance shares these strings, and the index order here is
    // the one the strings[n] uses above rely on.
    strings = (new String[]{
        decodeString(xorChars(encoded0)), decodeString(xorChars(encoded1)), decodeString(xorChars(encoded2)), decodeString(xorChars(encoded3)), decodeString(xorChars(encoded4))
    });
  }
}
