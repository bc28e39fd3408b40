/*
 * Runs a management endpoint that listens on the configured host and port and hands each accepted
 * connection to a handler task on its own thread. Each new session gets a message channel, message
 * assemblers and session event bindings. The connection is then wrapped in server-side TLS that
 * requires a client certificate, a hello is sent, and the client's password message is checked
 * against the configuration before an OK reply. After login, handlers answer heartbeat, quit,
 * get-configuration and set-configuration messages; setting a configuration rebinds the listener
 * when the binding changes and saves it to the data file. The configuration and the current
 * connection task are shared state, and the two configuration handlers are synchronized on this
 * instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectEvent;
import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.ConnectionCleanupTask;
import com.elrorio.inet.mft.common.DomainCatalog;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.util.Sequence;
import com.elrorio.util.task.MultiThreadedPerformer;
import com.elrorio.util.task.TaskPerformer;

import com.elrorio.inet.BindingEvent;
import com.elrorio.inet.RequestEvent2;

import com.elrorio.inet.ConnectionHandlerTask;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.ConnectionListener;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerServer extends AbstractManagerService implements ApplicationStartedEvent.Handler, ApplicationDestroyedEvent.Handler, ConnectionHandler2, ManagerMsgUnknown.Handler, HeartBeatMsg.Handler, QuitMsg.Handler, GetManagerConfigurationMsg.Handler, SetManagerConfigurationMsg.Handler, ConnectionListener, RequestEvent2.Handler, ConnectEvent.Handler {

	/**
	 * Assemblers for the messages this server exchanges; the request handler binds them to every
	 * session after the base class's ASSEMBLERS, so a session gets both sets.
	 */
	protected static final ManagerMsgAssembler[] messageAssemblers = {
			new HeartBeatMsg.Assembler(),
			new QuitMsg.Assembler(),
			new GetManagerConfigurationMsg.Assembler(),
			new ManagerConfigurationMsg.Assembler(),
			new SetManagerConfigurationMsg.Assembler(),
			new OkMsgAssembler(),
			new ErrorMsgAssembler() };

	// fields
	private final DataFile dataFile;
	/**
	 * Created in the constructor and passed to every connection handler task that startConnector
	 * creates; stopped when the application is destroyed.
	 */
	private final TaskPerformer taskPerformer;
	private final Logger logger;
	/**
	 * Task of the listener that is currently running, replaced each time startConnector runs; it
	 * stays null until the first start, and cancelConnector then does nothing.
	 */
	private  ConnectionTask connectionTask;

	// event classes, resolved by name on first use and cached
	static Class firstContextEventClass;
	static Class secondContextEventClass;
	static Class thirdContextEventClass;
	static Class firstSessionEventClass;
	static Class secondSessionEventClass;
	static Class thirdSessionEventClass;
	static Class fourthSessionEventClass;
	static Class fifthSessionEventClass;
	static Class sixthSessionEventClass;
	static Class seventhSessionEventClass;
	static Class eighthSessionEventClass;

	/**
	 * Log messages, the logger name, an option key, error texts and class names, looked up by
	 * index and built once at class load by passing each stored value through unmask and then
	 * decode.
	 */
	private static final String[] STRINGS = { decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")) };

	public ManagerServer(EventContext context, String transportProtocol,
			String name, DataFile file) throws Exception {
		// The stored configuration is read and cast before any field is set; an exception from the
		// read, or a ClassCastException when the stored object is of another type, leaves the
		// object unbuilt.
		super(context, transportProtocol, name, (ManagerConfiguration) file.read());
		dataFile = file;
		taskPerformer = new MultiThreadedPerformer(true);
		logger = Logger.getLogger(STRINGS[2]);
		logger.log(Level.INFO, STRINGS[0]);
		// Registers this object on the context for three event classes named in STRINGS; each
		// class is resolved once and cached in a static field, so later instances skip the lookup.
		this.context.bind(firstContextEventClass == null
				? (firstContextEventClass = classForName(STRINGS[4])) : firstContextEventClass, this);
		this.context.bind(secondContextEventClass == null
				? (secondContextEventClass = classForName(STRINGS[3])) : secondContextEventClass, this);
		this.context.bind(thirdContextEventClass == null
				? (thirdContextEventClass = classForName(STRINGS[1])) : thirdContextEventClass, this);
	}

	// operations
	public void handle(ApplicationStartedEvent event) {
		// Declared outside the try so the catch can close a connector that opened but whose
		// handler thread failed to start; failures are logged and startup continues without a
		// listener.
		Connector serverSocketConnector = null;
		try {
			serverSocketConnector = new PassiveSocketConnector(
					configuration.getHost(), configuration.getPort(), null, null);
			startConnector(serverSocketConnector);
		} catch (Throwable e) {
			if (serverSocketConnector != null) {
				serverSocketConnector.close();
			}
			logger.log(Level.WARNING, STRINGS[6], e);
		}
	}

	/**
	 * Shutdown order matters: accepting stops first, then the performer that runs connection
	 * handlers, then the context's connections are cleaned up.
	 */
	public void handle(ApplicationDestroyedEvent event) {
		cancelConnector();
		taskPerformer.stop();
		new ConnectionCleanupTask(context).execute();
	}

	public void handle(RequestEvent requestEvent) {
		Session session = requestEvent.getSession();
		// Gives each session a sequence option spanning 0 to 2147483647 (Integer.MAX_VALUE) under
		// the key in STRINGS[7], set before the message channel is initialised.
		session.setOption(STRINGS[7], new Sequence(0L, 2147483647L));
		initMessageChannel(session);
		bindMessageAssemblers(session, AbstractManagerService.ASSEMBLERS);
		bindMessageAssemblers(session, messageAssemblers);
		bindSessionEvents(session);
	}

	public void onConnect(ConnectEvent event) {
		// The domain catalog is loaded afresh on every connect, and one ManagerConnectedEvent is
		// fired per domain with the peer's remote address; with no domains nothing is fired.
		for (MftDomain mftDomain : new DomainCatalog(context).load().getDomains()) {
			new ManagerConnectedEvent(mftDomain, event.getSession().getConnection().getRemoteAddress()).fire();
		}
	}

	/**
	 * Counterpart of onConnect: fires a ManagerDisconnectedEvent per loaded domain with the remote
	 * address of the session's connection.
	 */
	public void handle(BindingEvent event) {
		for (MftDomain mftDomain : new DomainCatalog(context).load().getDomains()) {
			new ManagerDisconnectedEvent(mftDomain, event.getSession().getConnection().getRemoteAddress()).fire();
		}
	}

	public void handle(RequestEvent2 requestEvent2) {
		Session session = requestEvent2.getSession();
		// Starts at 0 so the error replies in the catch blocks can still be sent when the failure
		// comes before a password message has arrived.
		long msgId = 0;
		
		try {
			

			// client connected
			Connection connection = session.getConnection();
			
			
			// Reports the peer's address and port to the context before the handshake; a
			// PermissionException raised anywhere in this try gets an error reply and a closed
			// session.
			new ConnectionRequest(context, connection.getRemoteAddress(), connection.getRemotePort(), false).dispatch();
			
			
			// secure connection
			Connection newConn = wrapWithSsl(connection);

			// While authenticating, the timeout comes from an AuthTimeoutEvent, with the
			// configured connection timeout passed into getTimeout; after the password check it is
			// reset to the configured value.
			newConn.setTimeout(new AuthTimeoutEvent(context).fire().getTimeout(
					configuration.getConnectionTimeout()));
			// From here on the session uses the TLS connection, so the hello and every later
			// message travel over it.
			session.setConnection(newConn);

			HelloMsg.createOutgoing(session).send();

			// Waits for the client's next message; the cast expects a PasswordMsg, and any other
			// type raises ClassCastException, which the general Exception branch answers with an
			// error reply.
			PasswordMsg incoming = (PasswordMsg) new QueryEvent(session).fire().getMessage();
			msgId = incoming.getId();

			verifyPassword(incoming);

			newConn.setTimeout(configuration.getConnectionTimeout());

			// success
			new OkMsg(session, msgId).send();
			
			// On success the OK reply goes out first, and then a login event with an empty user
			// name and true.
			new UserLoginEvent(context, session, "", true).fire();
		} catch (InterruptedIOException e) {
			// Must come before the IOException catch because InterruptedIOException is its
			// subclass; a timeout here counts as a failed login event but gets no error reply.
			logger.log(Level.WARNING, STRINGS[13], e);
			new UserLoginEvent(context, session, "", false).fire();
			session.close();
		} catch (IOException e) {
			// Other I/O failures close the session without an error reply or a login event.
			logger.log(Level.WARNING, STRINGS[10], e);
			session.close();
		} catch (PermissionException e) {
			logger.log(Level.WARNING, STRINGS[12], e);
			new ErrorMsg(session, msgId, STRINGS[11], "").send();
			session.close();
		} catch (AuthenticationFailedException e) {
			// A wrong password gets an error reply carrying the password message's id, then a
			// failed login event, before the session is closed.
			logger.log(Level.WARNING, STRINGS[9], e);
			new ErrorMsg(session, msgId, STRINGS[8], "").send();
			new UserLoginEvent(context, session, "", false).fire();
			session.close();
		} catch (Exception e) {
			logger.log(Level.WARNING, STRINGS[14], e);
			new ErrorMsg(session, msgId, STRINGS[15], "").send();
			session.close();
		} finally {
			// Marks the request handled on every path, including each failure.
			requestEvent2.setHandled();
		}
	}

	public void handle(ManagerMsgUnknown manageregmsgunknown) {
		// Replies with an error that echoes the unknown message's id and its toString text; the
		// session stays open.
		new ErrorMsg(manageregmsgunknown.getSession(), manageregmsgunknown.getId(), STRINGS[16],
				manageregmsgunknown.toString()).send();

		manageregmsgunknown.setHandled();
	}

	public void handle(HeartBeatMsg heartbeatmsg) {
		// A heartbeat needs no reply, so marking it handled is all that is done.
		heartbeatmsg.setHandled();
	}

	public void handle(QuitMsg quitmsg) {
		quitmsg.getSession().close();
		quitmsg.setHandled();
	}

	/**
	 * Shares the instance lock with the setter, so the reply is built from either the old or the
	 * new configuration, never during a rebind.
	 */
	public synchronized void handle(GetManagerConfigurationMsg getManagerConfigurationMsg) {
		new ManagerConfigurationMsg(getManagerConfigurationMsg.getSession(),
				getManagerConfigurationMsg.getId(), configuration).send();
		getManagerConfigurationMsg.setHandled();
	}

	public synchronized void handle(SetManagerConfigurationMsg setServerConfigurationMsg) {
		ManagerConfiguration newConfiguration = setServerConfigurationMsg.getConfiguration();
		Connector server = null;
		try {
			// The listener is restarted only when isSameBinding is false; if the new configuration
			// keeps the same binding, the running listener is left alone.
			if (!configuration.isSameBinding(newConfiguration)) {
				cancelConnector();
				server = new PassiveSocketConnector(newConfiguration.getHost(), newConfiguration
						.getPort(), null, null);
				startConnector(server);
			}
			// Saved before the field is replaced, so a failed write leaves the in-memory
			// configuration as it was, and the catch closes any listener just started for the new
			// binding.
			dataFile.write(newConfiguration);
			configuration = newConfiguration;
			setDebug(this.configuration.getDebug());
			new OkMsg(setServerConfigurationMsg.getSession(), setServerConfigurationMsg.getId()).send();
		} catch (Throwable e) {
			if (server != null) {
				server.close();
			}
			logger.log(Level.WARNING, STRINGS[18], e);
			// The error reply carries the exception's message as its detail text.
			new ErrorMsg(setServerConfigurationMsg.getSession(), setServerConfigurationMsg.getId(),
					STRINGS[17], e.getMessage()).send();
		} finally {
			setServerConfigurationMsg.setHandled();
		}
	}

	public String toString() {
		return STRINGS[5];
	}

	/**
	 * Adds eight session event bindings after the base class's own, each class resolved from
	 * STRINGS once and cached in its static field.
	 */
	protected void bindSessionEvents(Session session) {
		super.bindSessionEvents(session);
		session.bind(firstSessionEventClass == null
				? (firstSessionEventClass = classForName(STRINGS[25])) : firstSessionEventClass, this);
		session.bind(secondSessionEventClass == null
				? (secondSessionEventClass = classForName(STRINGS[19])) : secondSessionEventClass, this);
		session.bind(thirdSessionEventClass == null
				? (thirdSessionEventClass = classForName(STRINGS[24])) : thirdSessionEventClass, this);
		session.bind(fourthSessionEventClass == null
				? (fourthSessionEventClass = classForName(STRINGS[21])) : fourthSessionEventClass, this);
		session.bind(fifthSessionEventClass == null
				? (fifthSessionEventClass = classForName(STRINGS[22])) : fifthSessionEventClass, this);
		session.bind(sixthSessionEventClass == null
				? (sixthSessionEventClass = classForName(STRINGS[26])) : sixthSessionEventClass, this);
		session.bind(seventhSessionEventClass == null
				? (seventhSessionEventClass = classForName(STRINGS[23])) : seventhSessionEventClass, this);
		session.bind(eighthSessionEventClass == null
				? (eighthSessionEventClass = classForName(STRINGS[20])) : eighthSessionEventClass, this);
	}

	// helpers
	private void startConnector(Connector connector) {
		// Replaces connectionTask without cancelling the previous one, so the caller cancels first
		// when rebinding; the thread is non-daemon, so a running listener keeps the JVM alive.
		this.connectionTask = new ConnectionHandlerTask(connector, context, taskPerformer);
		Thread thread = new Thread(connectionTask);
		thread.setDaemon(false);
		thread.start();
	}

	private Connection wrapWithSsl(Connection conn) throws IOException {
		// Wraps the accepted plain socket in TLS from the inherited sslContext; the cast requires
		// a SocketConnection, and any other connection type fails with ClassCastException.
		SSLSocketConnection newConn = new SSLSocketConnection((SocketConnection) conn, sslContext
				.getSocketFactory());
		newConn.setOwner(true);
		// Takes the server side of the handshake and requires the client to present a certificate.
		newConn.getSocket().setUseClientMode(false);
		newConn.getSocket().setNeedClientAuth(true);
		newConn.setShutdownSSL(true);
		return newConn;
	}

	private void verifyPassword(PasswordMsg incoming) throws Exception {
		// A mismatch throws AuthenticationFailedException, which the login handler turns into an
		// error reply and a failed login event.
		if (!configuration.getPassword().equals(incoming.getPassword())) {
			throw new AuthenticationFailedException(null);
		}
	}

	private void cancelConnector() {
		if (connectionTask != null) {
			connectionTask.cancel();
		}
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns a missing class into an unchecked NoClassDefFoundError that keeps the
			// ClassNotFoundException as its cause, so callers need no throws clause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// strings are stored masked; unmask and decode reverse the XOR mask
	private static char[] unmask(String value) {
		char[] chars = value.toCharArray();
		// Only a one-character value is changed here, by XOR with 0x3e; longer values go to decode
		// as they are, so a single character ends up XORed with both 0x3e and 97.
		if (chars.length == 1) {
			chars[0] ^= 0x3e;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key cycles through 97, 59, 24, 40 and 62 by position modulo 5; index 7, for
			// example, gives 7 % 5 = 2 and so uses 24.
			switch (index % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 40;
					break;
				default:
					key = 62;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
