/*
 * Counts login attempts per client IP and blocks an address once its RateLimitWindow reports the
 * limit exceeded. Each login event updates a window kept in failuresByIp under the IP string.
 * blockIp then drops that entry, adds an IPAccessRule through AddIPAccessRuleOperation and fires
 * an IPBlockedEvent. Periodic CurrentTimeEvents sweep the map to block addresses over the limit
 * and to drop expired windows. Both callbacks touch the map only while holding the instance lock,
 * and blockIp is called only from inside those locked sections.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class LoginFailureMonitor2 extends AbstractMftComponent implements UserLoginEvent.Handler, CurrentTimeHandler {

  private final int maxFailures;
  private final long windowMillis;
  private final Map failuresByIp;

  /**
   * Unlike the other rules, this one is built from an EventContext rather than an MftDomain. Both
   * limits must be non-negative, and their assertions share one message.
   */
  public LoginFailureMonitor2(EventContext eventContext, int maxFailures, long windowMillis) {
    super(eventContext);
    Assert.greaterOrEqual(maxFailures, 0L, strings[2]);
    this.maxFailures = maxFailures;
    Assert.greaterOrEqual(windowMillis, 0L, strings[2]);
    this.windowMillis = windowMillis;
    failuresByIp = new HashMap();
    logger.log(Level.INFO, new StringBuffer().append(strings[3]).append(context).toString());
    bindEvents();
  }

  public int getMaxFailures() {
    return maxFailures;
  }

  public long getWindowMillis() {
    return windowMillis;
  }

  public void handle(UserLoginEvent event) {
    // The client address is turned into the string map key before the lock is taken, keeping that
    // conversion out of the locked section.
    String s = InetTools.getIP(event.getClientIP());
    synchronized (this) {
      // The do-while(false) lets a break skip the rest of the block while still leaving the
      // synchronized section normally.
      do {
        if (event.isSuccess()) {
          failuresByIp.remove(s);
          if (IPAccessRule.counter == 0) {
            break;
          }
        }
        RateLimitWindow rlw = (RateLimitWindow) failuresByIp.get(s);
        // A window is created for an IP on its first recorded attempt, sized from maxFailures and
        // windowMillis, and stored before the attempt is counted.
        if (rlw == null) {
          rlw = new RateLimitWindow(maxFailures, windowMillis);
          failuresByIp.put(s, rlw);
        }
        rlw.recordAttempt();
        // A block removes the window, so the next attempt from the same IP starts a fresh window.
        if (rlw.isLimitExceeded()) {
          blockIp(s);
        }
      } while (false);
    }
  }

  public void onCurrentTime(CurrentTimeEvent event) {
    // The flag is read once before locking, so the whole sweep follows one value of
    // IPAccessRule.counter.
    boolean flag = IPAccessRule.counter != 0;
    synchronized (this) {
      for (Iterator iter = failuresByIp.entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry entry = (Map.Entry) iter.next();
        RateLimitWindow rlw = (RateLimitWindow) entry.getValue();
        do {
          if (rlw.isLimitExceeded()) {
            blockIp((String) entry.getKey());
            if (!flag) {
              break;
            }
          }
          // iter.remove() deletes the current entry without invalidating the iterator.
          if (rlw.isExpired()) {
            iter.remove();
          }
        } while (false);
        if (flag) {
          break;
        }
      }
    }
  }

  protected synchronized void bindEvents() {
    super.bindEvents();
    context.bind(timeEventClass == null ? (timeEventClass = loadClass(strings[1])) : timeEventClass, this);
    // The time and login handler classes are resolved from strings[1] and strings[0] on first use
    // and cached in static fields shared by all instances.
    context.bind(loginEventClass == null ? (loginEventClass = loadClass(strings[0])) : loginEventClass, this);
  }

  protected synchronized void unbindEvents() {
    context.unbind(timeEventClass == null ? (timeEventClass = loadClass(strings[1])) : timeEventClass, this);
    context.unbind(loginEventClass == null ? (loginEventClass = loadClass(strings[0])) : loginEventClass, this);
    super.unbindEvents();
  }

  /**
   * When adding the rule or firing the event throws HandleException, the error is logged at
   * WARNING and swallowed, so the calling callback carries on; the IP's window has already been
   * removed by then.
   */
  private void blockIp(String ip) {
    failuresByIp.remove(ip);
    IPAccessRule rule = new IPAccessRule(ip, blockRuleName, false);
    try {
      new AddIPAccessRuleOperation(context, rule).execute();
      // The event fires only after execute returns, since an exception from the rule operation
      // skips it.
      new IPBlockedEvent(context, ip).fire();
    } catch (HandleException exception) {
      logger.log(Level.WARNING, strings[4], exception);
    }
  }

  static Class loadClass(String className) {
    Class clazz = null;
    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
    return clazz;
  }
  /**
   * The name given to every IPAccessRule that blockIp creates.
   */
  private static final String blockRuleName;
  static Class timeEventClass;
  static Class loginEventClass;
  private static final String[] strings;

  // First step of decoding an obfuscated string constant.
  private static char[] xorChars(String s) {
    char chars[] = s.toCharArray();
    // Only single-character inputs are changed here; longer ones pass through unchanged.
    if (chars.length == 1)
      chars[0] ^= '\020';
    return chars;
  }

  // Second step: XORs each character with a key cycling over five values.
  private static String decodeString(char chars[]) {
    char buffer[];
    // The array is rewritten in place and the result interned.
    int length = (buffer = chars).length;
    for (int index = 0; index < length; index++) {
      char ch = buffer[index];
      int keyIndex = index % 5;
      buffer[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 16 : 16 : 63 : 6 : 43));
    }

    return (new String(chars)).intern();
  }

  static {
    String encodedRuleName = "";
    String encoded0 = "";
    String encoded1 = "";
    String encoded2 = "";
    String encoded3 = "";
    String encoded4 = "";
    // blockRuleName and strings are both set at class load, before any constructor or callback can
    // use them.
    blockRuleName = decodeString(xorChars(encodedRuleName));
    strings = (new String[]{
        decodeString(xorChars(encoded0)),
        decodeString(xorChars(encoded1)),
        decodeString(xorChars(encoded2)),
        decodeString(xorChars(encoded3)),
        decodeString(xorChars(encoded4))
    });
  }

}
