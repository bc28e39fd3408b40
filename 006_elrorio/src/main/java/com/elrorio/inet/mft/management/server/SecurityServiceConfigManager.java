/*
 * Holds the Security Service configuration (IP access rules and authentication timeout and attempt
 * limits) and persists it to a data file. It applies the configuration by building an IP access
 * controller and, when an attempt limit is set, a login failure monitor. Management clients read
 * and replace the configuration through get and set messages handled per session, and IP rule
 * updates are written back into the same configuration. Construction loads, applies and binds in
 * that order, and destroy, also run on application shutdown, unbinds the context handlers.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.ConnectionHandler2;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesListener;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.LoginFailureMonitor2;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class SecurityServiceConfigManager extends AbstractManagerHandler implements Destroyable, ApplicationDestroyedEvent.Handler, GetSecurityServiceConfigurationMsg.Handler, SetSecurityServiceConfigurationMsg.Handler, IPAccessRulesListener, ConnectionHandler2, ConfigurableService {

  /**
   * The handlers that can be used to assemble/disassemble client requests.
   */
  private static final ManagerMsgAssembler[] assemblers;

  private static final SecurityServiceConfiguration defaultConfiguration;

  /**
   * The data file used by this <code>SecurityServiceConfigManager</code>.
   */
  private final DataFile dataFile;

  /**
   * The Security Service configuration held by this
   * <code>SecurityServiceConfigManager</code>.
   */
  private SecurityServiceConfiguration configuration;

  /**
   * The <code>LoginFailureMonitor2</code> that enforces the maximum number of
   * authentication attempts.
   */
  private LoginFailureMonitor2 loginFailureMonitor;

  /**
   * The <code>IPAccessController</code> used by this
   * <code>SecurityServiceConfigManager</code> to restrict client IP access.
   */
  private IPAccessController accessController;

  /**
   * Creates a <code>SecurityServiceConfigManager</code> that will use the
   * <code>EventContext</code> provided to register event handlers.
   *
   * @param context the <code>EventContext</code> used by this
   *                <code>SecurityServiceConfigManager</code>.
   * @param dataFile the data file used by this
   *                 <code>SecurityServiceConfigManager</code>
   * @throws IOException if the Security Service configuration cannot
   *                     be retrieved.
   */
  public SecurityServiceConfigManager(EventContext context,
                                      final DataFile dataFile)
      throws IOException {

    // The superclass supplies the context and logger used below.
    super(context);

    Assert.notNull(dataFile);
    this.dataFile = dataFile;
    // Loading must precede applyConfiguration, which reads this field; an IOException here aborts
    // construction before any handler is bound.
    configuration = loadConfiguration();
    applyConfiguration();
    logger.log(Level.INFO, encodedStrings[8]);
    bindEvents();
  }

  public synchronized void destroy() {

    // Only the four context bindings are removed; the per-session bindings made in
    // handle(RequestEvent) are left in place.
    unbindEvents();
  }

  public synchronized void handle(
      final ApplicationDestroyedEvent applicationDestroyedEvent) {

    destroy();
  }

  public void handle(final RequestEvent requestEvent) {

    final Session s = requestEvent.getSession();

    // Each new session gets two handler classes bound and the three assemblers registered, so get
    // and set messages on it reach this manager. This method is not synchronized and reads no
    // configuration state.
    s.bind(cachedClass1 == null ? (cachedClass1 = loadClass(encodedStrings[6])) : cachedClass1, this);
    s.bind(cachedClass2 == null ? (cachedClass2 = loadClass(encodedStrings[7])) : cachedClass2, this);
    registerAssemblers(s, assemblers);
  }

  public synchronized void configureAuthTimeout(final AuthTimeoutEvent ifaConnection) {

    // A missing authentication timeout is passed on as 0L.
    ifaConnection.setTimeout(
        configuration.getAuthenticationTimeout() != null ?
        configuration.getAuthenticationTimeout().longValue()
                                                         : 0L);
  }

  public synchronized void onIPAccessRulesUpdated(final
                                                  IPAccessRulesUpdatedEvent ipAccessRulesUpdatedEvent) {

    // The rules change on the current configuration object before the write, so a failed write is
    // only logged and memory still holds the new rules.
    configuration.setRules(ipAccessRulesUpdatedEvent.getRules());

    try {

      dataFile.write(configuration);
    }
    catch (final Exception e) {

      logger.log(Level.WARNING, encodedStrings[4], e);
    }
  }

  public synchronized void handle(final
                                  GetSecurityServiceConfigurationMsg getSecurityServiceConfigurationMsg) {

    // The reply carries the request's session and id along with the current configuration.
    new SecurityServiceConfigurationMsg(
        getSecurityServiceConfigurationMsg.getSession(),
        getSecurityServiceConfigurationMsg.getId(), configuration).send();
    getSecurityServiceConfigurationMsg.setHandled();
  }

  public synchronized void handle(final
                                  SetSecurityServiceConfigurationMsg setSecurityServiceConfigurationMsg) {

    try {

      final SecurityServiceConfiguration newConfiguration =
          setSecurityServiceConfigurationMsg.getConfiguration();
      // The new configuration is written before it replaces the current one, so a write failure
      // leaves the old configuration in force and the client gets an error. If applyConfiguration
      // throws instead, the new configuration is already stored and held, yet the client still
      // receives an error.
      dataFile.write(newConfiguration);
      configuration = newConfiguration;
      applyConfiguration();
      sendOk(setSecurityServiceConfigurationMsg);
    }
    catch (final Exception e) {

      logger.log(Level.WARNING, encodedStrings[4], e);
      sendError(setSecurityServiceConfigurationMsg, encodedStrings[5], e);
    }
    finally {

      // setHandled runs on both the success and the error path.
      setSecurityServiceConfigurationMsg.setHandled();
    }
  }

  /**
   * Loads the Security Service configuration from the data file or provides a
   * default configuration, if none is found.
   *
   * @return the Security Service configuration.
   * @throws IOException if the Security Service configuration cannot
   *                     be read.
   */
  private SecurityServiceConfiguration loadConfiguration()
      throws IOException {

    // A present data file is read and cast to SecurityServiceConfiguration; otherwise the static
    // default object itself is returned.
    return dataFile.isAvailable() ?
           (SecurityServiceConfiguration) dataFile.read() :
           defaultConfiguration;
  }

  /**
   * Applies the IP access rules and authentication restrictions currently held
   * by this <code>SecurityServiceConfigManager</code>.
   */
  private void applyConfiguration() {

    // The old monitor and controller are destroyed before replacements are built, so no two of
    // either act on the context at once.
    if (loginFailureMonitor != null) {

      loginFailureMonitor.destroy();
      loginFailureMonitor = null;
    }

    // With no attempt limit, no login failure monitor exists after this call, while an IP access
    // controller is always created.
    if (configuration.getMaxAuthenticationAttempts() != null) {

      loginFailureMonitor =
          new LoginFailureMonitor2(
              this.context, configuration.getMaxAuthenticationAttempts(),
              configuration.getMaxAuthenticationTimeout());
    }

    if (accessController != null) {

      accessController.destroy();
      accessController = null;
    }

    accessController =
        new IPAccessController(this.context,
        configuration.getRules());
  }

  /**
   * Binds this <code>SecurityServiceConfigManager</code>'s event handlers to
   * the <code>EventContext</code>.
   */
  private void bindEvents() {

    // These four bindings must match unbindEvents entry for entry, because destroy removes them by
    // the same table indices.
    this.context.bind(cachedClass3 == null ? (cachedClass3 = loadClass(encodedStrings[3])) : cachedClass3, this);
    this.context.bind(cachedClass4 == null ? (cachedClass4 = loadClass(encodedStrings[0])) : cachedClass4, this);
    this.context.bind(cachedClass5 == null ? (cachedClass5 = loadClass(encodedStrings[1])) : cachedClass5, this);
    this.context.bind(cachedClass6 == null ? (cachedClass6 = loadClass(encodedStrings[2])) : cachedClass6, this);
  }

  /**
   * Unbinds this <code>SecurityServiceConfigManager</code> from the
   * <code>EventContext</code>.
   */
  private void unbindEvents() {

    this.context.unbind(cachedClass3 == null ? (cachedClass3 = loadClass(encodedStrings[3])) : cachedClass3, this);
    this.context.unbind(cachedClass4 == null ? (cachedClass4 = loadClass(encodedStrings[0])) : cachedClass4, this);
    this.context.unbind(cachedClass5 == null ? (cachedClass5 = loadClass(encodedStrings[1])) : cachedClass5, this);
    this.context.unbind(cachedClass6 == null ? (cachedClass6 = loadClass(encodedStrings[2])) : cachedClass6, this);
  }

  // Event classes, resolved by name on first use.

  static Class cachedClass1;

  static Class cachedClass2;

  static Class cachedClass3;

  static Class cachedClass4;

  static Class cachedClass5;

  static Class cachedClass6;

  /**
   * A ClassNotFoundException surfaces as NoClassDefFoundError with the original exception as its
   * cause.
   */
  static Class loadClass(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }

  /**
   * Indices 0 to 3 name the context handler classes, 6 and 7 the session handler classes, and 4, 5
   * and 8 supply log and error texts.
   */
  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))};

  static {
  // The assemblers are created once and shared by every session that registers them in
  // handle(RequestEvent).
  assemblers = new ManagerMsgAssembler[]{
    new GetSecurityServiceConfigurationMsg.Assembler(),
    new SecurityServiceConfigurationMsg.Assembler(),
    new SetSecurityServiceConfigurationMsg.Assembler()};

  // Populate the default object that will be used if no existing Security
  // Service configuration can be retrieved.
  defaultConfiguration =
      new SecurityServiceConfiguration(new IPAccessRule[]{
          new IPAccessRule(decodeString(toXorChars("")),
              decodeString(toXorChars("")), true), new IPAccessRule(
          decodeString(toXorChars("")), decodeString(toXorChars("")), true)},
          new Long(10000L), new Integer(3), new Long(60000L), null);
  }


  /**
   * Only a one-character input is XORed with 0x4c first; other lengths pass into decodeString
   * unchanged.
   */
  private static char[] toXorChars(String value) {

    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ '\u004c');
    }

    return chars;
  }

  // Decodes a string by XOR-ing each character with a repeating five-value key.
  private static String decodeString(char[] encodedChars) {
    // Position i uses key i % 5, so index 3 uses 50 and index 5 wraps back to 86. The array is
    // altered in place, and interning makes equal results share one instance.
    char[] chars = encodedChars;
    final int length = chars.length;

    for (int i = 0; length > i; i++) {
      final char[] arr = chars;
      final int j = i;
      final int key;
      switch (i % 5) {
        case 0:
          key = 86;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 50;
          break;
        default:
          key = 76;
          break;
      }
      arr[j] = (char)(arr[j] ^ key);
    }
    return new String(chars).intern();
  }

}
