/*
 * Publishes the failover-service configuration over management sessions and owns the single live
 * FailoverManager built from it. At construction the configuration is read from the DataFile, or a
 * shared default is used when the store is unavailable, and a manager is started if the
 * configuration is enabled. Each session gets bindings for get, set and sync messages. A set
 * persists the new configuration before adopting it, and restarts the manager only when the
 * configuration actually changed. A sync builds a throwaway manager from the message's settings
 * and refuses when the live manager already uses the same binding.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindableHandler;
import com.elrorio.inet.MessageEvent;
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
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class FailoverServiceHandler extends AbstractManagerHandler implements Destroyable, ApplicationDisposedEvent.Handler, BindableHandler, GetFailoverServiceConfigurationMsg.Handler, SetFailoverServiceConfigurationMsg.Handler, SyncServerStateMsg.Handler {

	/**
	 * Registered on every session in handle(MessageEvent); this includes the assembler for the
	 * reply message that handle(GetFailoverServiceConfigurationMsg) sends.
	 */
	private static final ManagerMsgAssembler[] assemblers;
	private static final FailoverServiceConfiguration defaultConfiguration;
	private final DataFile configStore;
	private final String host;
	private final String serverName;
	/**
	 * Replaced only after the store write succeeds in handle(SetFailoverServiceConfigurationMsg);
	 * startManager and verifyBindingAvailable read it.
	 */
	private FailoverServiceConfiguration configuration;
	/**
	 * Null whenever the configuration is disabled, after stopManager, or after a failed start.
	 */
	private FailoverManager failoverManager;

	public FailoverServiceHandler(EventContext eventContext, DataFile configStore, String host, String serverName) throws Exception {
		super(eventContext);
		Assert.notNull(configStore);
		this.configStore = configStore;
		// Must run before startManager, which reads configuration; host and serverName are also
		// assigned before that call because the manager is built from them.
		this.configuration = readConfiguration();
		Assert.notNull(host);
		this.host = host;
		Assert.notNull(serverName);
		this.serverName = serverName;
		// An exception from startManager propagates out of the constructor, so bindEvents is never
		// reached for a handler that failed to start.
		startManager();
		this.logger.log(Level.INFO, lookupStrings[7]);
		bindEvents();
	}

	/**
	 * Unbinds first so no start/stop events reach this handler while the manager is torn down; a
	 * second call finds failoverManager null and stops nothing.
	 */
	@Override
	public synchronized void destroy() {
		unbindEvents();
		stopManager();
	}

	public synchronized void handle(ApplicationDisposedEvent event) {
		destroy();
	}

	public void handle(MessageEvent event) {
		boolean previousFlag = Workflow.flag;
		Session session = event.getSession();
		// Each message class is resolved once through loadClass and cached in a static field;
		// later sessions reuse the cached Class.
		session.bind(getConfigMsgClass == null ? (getConfigMsgClass = loadClass(lookupStrings[9])) : getConfigMsgClass, this);
		session.bind(setConfigMsgClass == null ? (setConfigMsgClass = loadClass(lookupStrings[8])) : setConfigMsgClass, this);
		session.bind(syncStateMsgClass == null ? (syncStateMsgClass = loadClass(lookupStrings[10])) : syncStateMsgClass, this);
		registerAssemblers(session, assemblers);
		if (Event.flag) {
			Workflow.flag = !previousFlag;
		}
	}

	public void handle(GetFailoverServiceConfigurationMsg msg) {
		// The reply carries the request's connection and id so the client can match it to its
		// request.
		FailoverServiceConfigurationMsg reply = new FailoverServiceConfigurationMsg(msg.getConnection(), msg.getId(), configuration);
		reply.send();
		msg.setHandled();
	}

	public synchronized void handle(SetFailoverServiceConfigurationMsg msg) {
		try {
			FailoverServiceConfiguration newConf = msg.getConfiguration();
			FailoverServiceConfiguration oldConf = configuration;
			// The store is written before the field is assigned, so a failed write leaves the
			// in-memory configuration on the old value and sends an error reply.
			configStore.write(newConf);
			this.configuration = newConf;

			// Relies on FailoverServiceConfiguration.equals; an unchanged configuration leaves a
			// running manager untouched.
			if (!oldConf.equals(newConf)) {
				stopManager();

				// A disabled new configuration leaves the manager stopped. If startManager throws
				// here, the new configuration has already been stored and adopted, and the catch
				// sends the error reply.
				if (configuration.isEnabled()) {
					startManager();
				}
			}

			sendOkFor(msg);
		} catch (Throwable e) {
			logger.log(Level.WARNING, lookupStrings[4], e);
			sendErrorFor(msg, lookupStrings[3], e.toString());
		} finally {
			// Runs on both success and error paths, so the message is always marked handled.
			msg.setHandled();
		}
	}

	public synchronized void handle(SyncServerStateMsg msg) {
		FailoverManager failManager = null;
		try {
			// Rejects only when a manager is live and its binding matches the requested one; with
			// no live manager any binding is accepted.
			verifyBindingAvailable(msg.getManagerConfiguration());
			failManager = new FailoverManager(eventContext, host, serverName, msg.getManagerConfiguration(), msg.getSubstitution());
			// Initialized with flags opposite to those in startManager and never started; it
			// exists only to exercise the requested settings.
			failManager.initialize(true, false);
			failManager.destroy();
			sendOkFor(msg);
		} catch (SameBindingException e) {
			// SameBindingException gets a dedicated error reply with no detail text and is not
			// logged.
			sendErrorFor(msg, lookupStrings[0], "");
		} catch (Exception e) {
			logger.log(Level.WARNING, lookupStrings[2], e);
			sendThrowableErrorFor(msg, lookupStrings[1], e);
		} finally {
			// Destroys the temporary manager when construction or initialize threw partway.
			if (failManager != null) {
				failManager.destroy();
			}
			msg.setHandled();
		}
	}

	/**
	 * Returns the shared static default instance, not a copy.
	 */
	private FailoverServiceConfiguration readConfiguration() throws IOException {
		if (!configStore.isAvailable()) {
			return defaultConfiguration;
		}

		return (FailoverServiceConfiguration) configStore.read();
	}

	private void bindEvents() {
		eventContext.bind(startEventClass == null ? (startEventClass = loadClass(lookupStrings[5])) : startEventClass, this);
		eventContext.bind(stopEventClass == null ? (stopEventClass = loadClass(lookupStrings[6])) : stopEventClass, this);
	}

	private void unbindEvents() {
		eventContext.unbind(startEventClass == null ? (startEventClass = loadClass(lookupStrings[5])) : startEventClass, this);
		eventContext.unbind(stopEventClass == null ? (stopEventClass = loadClass(lookupStrings[6])) : stopEventClass, this);
	}

	private void startManager() throws Exception {
		// Returning early leaves failoverManager as it was: null in the constructor, and already
		// null after stopManager in the set path.
		if (!configuration.isEnabled()) {
			return;
		}

		try {
			failoverManager = new FailoverManager(eventContext, host, serverName, configuration.getManagerConfiguration(), configuration.getSubstitution());
			failoverManager.initialize(false, true);
			failoverManager.start();
		} catch (Exception ex) {
			// Destroys the partly initialized manager and clears the field before rethrowing, so
			// no half-built manager stays referenced.
			stopManager();
			logger.log(Level.WARNING, lookupStrings[11], ex);
			throw ex;
		}
	}

	private void stopManager() {
		if (failoverManager != null) {
			failoverManager.destroy();
			failoverManager = null;
		}
	}

	/**
	 * Skipped when no manager runs, because there is then no binding to collide with.
	 */
	private void verifyBindingAvailable(ManagerConfiguration conf) throws SameBindingException {
		if ((failoverManager != null) && configuration.getManagerConfiguration().isSameBinding(conf)) {
			throw new SameBindingException(null);
		}
	}

	private static final String[] lookupStrings;
	static Class getConfigMsgClass;
	static Class setConfigMsgClass;
	static Class syncStateMsgClass;
	static Class startEventClass;
	static Class stopEventClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so callers
	 * see an unchecked error.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Only a one-character input has its character XORed with a fixed value; longer inputs come
	 * back unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 21);
		}

		char[] e = chars;
		return e;
	}

	/**
	 * XORs each character with one of five fixed values chosen by index modulo 5, overwriting the
	 * passed array in place, and returns an interned String.
	 */
	private static String decryptString(char[] chars) {
		char[] chars1 = chars;
		char[] chars2 = null;

		int len = chars1.length;
		chars2 = chars1;
		for (int i = 0; i < len; ++i) {
			char c = chars2[i];
			int code;
			switch (i % 5) {
				case 0:
					code = 111;
					break;
				case 1:
					code = 2;
					break;
				case 2:
					code = 67;
					break;
				case 3:
					code = 113;
					break;
				default:
					code = 21;
			}

			chars2[i] = (char) (c ^ code);
		}

		return (new String(chars2)).intern();
	}

	static {
		// Holds log messages, error texts and the class names resolved by loadClass, all
		// referenced by index.
		lookupStrings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};
		assemblers = new ManagerMsgAssembler[]{new GetFailoverServiceConfigurationMsg.Assembler(), new FailoverServiceConfigurationMsg.Assembler(), new SetFailoverServiceConfigurationMsg.Assembler(), new SyncServerStateMsg.Assembler()};
		// Fallback used when the store holds nothing; the same instance is shared by every
		// handler.
		defaultConfiguration = new FailoverServiceConfiguration(new ManagerConfiguration(decryptString(toXorChars("")), 10880, "", 10000L, false), null, false);
	}
}
