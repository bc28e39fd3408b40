/*
 * Keeps one persisted failover configuration and, while it is enabled, a running ServerEventBridge
 * built from it. The constructor loads the configuration from the data file, or the shared default
 * when the file is not available, starts the bridge and then binds context events. Each incoming
 * RequestEvent binds this handler for three message classes on its session and registers the
 * message assemblers. Get, set and sync messages then read the configuration, replace it or test
 * it with a throwaway bridge. The configuration and managerHandler fields are shared state, and
 * set, sync and destroy synchronize on this handler to change them.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class FailoverServiceHandler extends AbstractManagerHandler implements Destroyable, ApplicationDestroyedEvent.Handler, ConnectionHandler2, GetFailoverServiceConfigurationMsg.Handler, SetFailoverServiceConfigurationMsg.Handler, SyncServerStateMsg.Handler {

  // Encoded message texts, decoded once at class load
  private static final String[] STRINGS = {decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask(""))};

  private static final ManagerMsgAssembler[] assemblers = {
    new GetFailoverServiceConfigurationMsg.Assembler(),
    new FailoverServiceConfigurationMsg.Assembler(),
    new SetFailoverServiceConfigurationMsg.Assembler(),
    new SyncServerStateMsg.Assembler()
  };
  /**
   * Shared instance that loadConfiguration returns whenever the data file is not available, so
   * every handler without a stored file starts from this same object.
   */
  private static final FailoverServiceConfiguration defaultConfiguration = new FailoverServiceConfiguration(new ManagerConfiguration(decode(unmask("")), 10880, "", 10000, false), null, false);

  // Classes resolved by name on first use
  static Class firstSessionMessageClass;
  static Class secondSessionMessageClass;
  static Class thirdSessionMessageClass;
  static Class firstContextEventClass;
  static Class secondContextEventClass;

  private final DataFile dataFile;
  private final String host;
  private final String bindAddress;
  /**
   * Replaced only by the set handler, and only after the new value has been written to the data
   * file.
   */
  private FailoverServiceConfiguration configuration;
  /**
   * Non-null only while a bridge started by startManagerHandler is running; checkBindingChange
   * relies on this to detect a live binding.
   */
  private ServerEventBridge managerHandler;

  public FailoverServiceHandler(EventContext context, DataFile dataFile, String host, String bindAddress) throws Exception {
    super(context);
    Assert.notNull(dataFile);
    this.dataFile = dataFile;
    // Must come before startManagerHandler, which reads configuration; host and bindAddress are
    // also assigned before it because the bridge is built from them.
    configuration = loadConfiguration();
    Assert.notNull(host);
    this.host = host;
    Assert.notNull(bindAddress);
    this.bindAddress = bindAddress;
    startManagerHandler();
    logger.log(Level.INFO, STRINGS[7]);
    // Bound last, so if starting the bridge throws, the constructor fails and no context events
    // stay bound to a half-built handler.
    bindEvents();
  }

  public synchronized void destroy() {
    unbindEvents();
    stopManagerHandler();
  }

  public synchronized void handle(ApplicationDestroyedEvent event) {
    destroy();
  }

  public void handle(RequestEvent event) {
    boolean flag = ServerFlags.active;
    Session session = event.getSession();
    // Each message class is resolved by name once, cached in its static field and reused on later
    // sessions.
    session.bind(firstSessionMessageClass == null ? (firstSessionMessageClass = classForName(STRINGS[4])) : firstSessionMessageClass, this);
    session.bind(secondSessionMessageClass == null ? (secondSessionMessageClass = classForName(STRINGS[6])) : secondSessionMessageClass, this);
    session.bind(thirdSessionMessageClass == null ? (thirdSessionMessageClass = classForName(STRINGS[5])) : thirdSessionMessageClass, this);
    registerAssemblers(session, assemblers);
    if (Event.flag) {
      ServerFlags.active = !flag;
    }
  }

  public void handle(GetFailoverServiceConfigurationMsg msg) {
    new FailoverServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
    msg.setHandled();
  }

  /**
   * Writes first and assigns second, so a failed write leaves the in-memory configuration
   * unchanged and sends an error. The bridge is restarted only when the new value differs by
   * equals. For example, going from enabled to disabled stops the bridge and skips the start. If
   * the restart throws, the new configuration is already stored and the bridge stays stopped,
   * because startManagerHandler clears it on failure.
   */
  public synchronized void handle(SetFailoverServiceConfigurationMsg msg) {
    try {
      FailoverServiceConfiguration configuration = msg.getConfiguration();
      FailoverServiceConfiguration previousConfiguration = this.configuration;
      dataFile.write(configuration);
      this.configuration = configuration;
      if (!previousConfiguration.equals(configuration)) {
        stopManagerHandler();
        if (this.configuration.isEnabled()) {
          startManagerHandler();
        }
      }
      sendOk(msg);
    } catch (Throwable e) {
      logger.log(Level.WARNING, STRINGS[3], e);
      sendError(msg, STRINGS[2], e.toString());
    } finally {
      msg.setHandled();
    }
  }

  /**
   * Refuses with a conflict error, without logging, when a bridge is running on the same binding.
   * Otherwise it starts a temporary bridge from the message's settings and destroys it. The
   * finally block makes sure that bridge is destroyed even if start throws. Other failures are
   * logged and returned as an error.
   */
  public synchronized void handle(SyncServerStateMsg msg) {
    ServerEventBridge clientHandler = null;
    try {
      checkBindingChange(msg.getManagerConfiguration());
      clientHandler = new ServerEventBridge(context, host, bindAddress, msg.getManagerConfiguration(), msg.getSubstitution());
      clientHandler.start(true, false);
      clientHandler.destroy();
      sendOk(msg);
    } catch (ConfigurationConflictException e) {
      sendError(msg, STRINGS[10], "");
    } catch (Exception e) {
      logger.log(Level.WARNING, STRINGS[9], e);
      sendError(msg, STRINGS[11], e);
    } finally {
      if (clientHandler != null) {
        clientHandler.destroy();
      }
      msg.setHandled();
    }
  }

  /**
   * A file that is not available yields the shared default; otherwise its stored object is cast,
   * and a read failure propagates as IOException.
   */
  private FailoverServiceConfiguration loadConfiguration() throws IOException {
    if (!dataFile.isAvailable()) {
      return defaultConfiguration;
    }
    return (FailoverServiceConfiguration) dataFile.read();
  }

  private void bindEvents() {
    context.bind(firstContextEventClass == null ? (firstContextEventClass = classForName(STRINGS[1])) : firstContextEventClass, this);
    context.bind(secondContextEventClass == null ? (secondContextEventClass = classForName(STRINGS[0])) : secondContextEventClass, this);
  }

  /**
   * Resolves the classes itself as well, so unbinding works even when these cached fields are
   * still null.
   */
  private void unbindEvents() {
    context.unbind(firstContextEventClass == null ? (firstContextEventClass = classForName(STRINGS[1])) : firstContextEventClass, this);
    context.unbind(secondContextEventClass == null ? (secondContextEventClass = classForName(STRINGS[0])) : secondContextEventClass, this);
  }

  /**
   * A disabled configuration leaves managerHandler untouched. On any failure the partly built
   * bridge is destroyed and the field cleared before rethrowing, so the constructor or the set
   * handler sees the exception.
   */
  private void startManagerHandler() throws Exception {
    if (!configuration.isEnabled()) {
      return;
    }
    try {
      managerHandler = new ServerEventBridge(context, host, bindAddress, configuration.getManagerConfiguration(), configuration.getSubstitution());
      managerHandler.start(false, true);
      managerHandler.bindEvents();
    } catch (Exception e) {
      stopManagerHandler();
      logger.log(Level.WARNING, STRINGS[8], e);
      throw e;
    }
  }

  /**
   * Idempotent: calling it again after the field is null does nothing.
   */
  private void stopManagerHandler() {
    if (managerHandler != null) {
      managerHandler.destroy();
      managerHandler = null;
    }
  }

  /**
   * Only a running bridge can conflict; with managerHandler null any binding is accepted.
   */
  private void checkBindingChange(ManagerConfiguration managerConfiguration) throws ConfigurationConflictException {
    if (managerHandler != null && configuration.getManagerConfiguration().isSameBinding(managerConfiguration)) {
      throw new ConfigurationConflictException(null);
    }
  }

  /**
   * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original cause, so
   * the lazy lookups inside expressions need no throws clause.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Only a one-character input is changed, by XOR with a fixed constant; every other length,
   * including zero, is returned as its characters unchanged.
   */
  private static char[] unmask(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x67;
    }
    return chars;
  }

  /**
   * XORs each character in place with a key picked by index modulo 5, so the five keys repeat
   * every five characters. The result is interned.
   */
  private static String decode(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 57;
          break;
        case 1:
          key = 12;
          break;
        case 2:
          key = 1;
          break;
        case 3:
          key = 66;
          break;
        default:
          key = 103;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

}
