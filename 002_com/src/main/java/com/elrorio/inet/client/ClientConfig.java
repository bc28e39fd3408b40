/*
 * Holds client settings (logging, host name, file system, options, timeouts, buffering, forced
 * version) and a registry that maps version ids to session client classes, then uses them in
 * connect() to open a connection and build a SessionClient. The constructor fills ids 0 to 4 with
 * classes loaded by name and cached in static fields. connect() picks a buffered or unbuffered
 * transport, opens a connection through ProtocolConnector and, unless a forced version is set,
 * first tries id 3. If that fails with RangeException, it opens a new connection and retries once
 * with the id the exception carries.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.MissingPromptException;

import com.elrorio.inet.ProtocolLogger;
import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.fs.FileSystem;
import com.elrorio.inet.fs.FileSystemFactory;
import com.elrorio.inet.messages.BufferedTransport;
import com.elrorio.inet.messages.LogSettings;
import com.elrorio.inet.messages.MessageTransport;
import com.elrorio.inet.messages.NamedTransport;
import com.elrorio.inet.messages.ProtocolConnector;
import com.elrorio.inet.messages.UnbufferedTransport;
import com.elrorio.inet.prompt.PromptDispatcher;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ClientConfig {
	/**
	 * Evaluates to 32368 and is handed unchanged to the transport constructors in connect(); the
	 * same value serves as the default write timeout.
	 */
	private static final int defaultReadTimeout = 31328 + 1040;
	private static final int defaultWriteTimeout = 31328 + 1040;

	public static final int UNSET_VERSION = -1;

	private LogSettings logSettings = new LogSettings();
	private Logger.Level logLevel = Logger.Level.OFF;
	private PrintStream logStream = System.out;

	private String hostName = "";
	private FileSystem protocolFactory = FileSystemFactory.getDefault();
	
	/**
	 * getOptions and setOptions both copy, so callers never hold this map and later changes on
	 * either side do not leak through.
	 */
	private Map options = new HashMap();
	private int readTimeout = defaultReadTimeout;
	private int writeTimeout = defaultWriteTimeout;
	/**
	 * Keys are built fresh as new UnsignedInt(id) on every put, remove and lookup, so matching
	 * depends on UnsignedInt's equals and hashCode; the map is synchronized because connect()
	 * reads it while other threads may register or unregister.
	 */
	private final Map typeRegistry = Collections.synchronizedMap(new HashMap());
	private int forcedVersion = UNSET_VERSION;
	private boolean useBuffered = true;

	/**
	 * Static caches shared by all instances: once a Class has been loaded for an id, later
	 * constructors reuse it instead of calling Class.forName again.
	 */
	static Class typeForId0;
	static Class typeForId1;
	static Class typeForId2;
	static Class typeForId3;
	static Class typeForId4;
	
	/**
	 * Built once at class initialisation; entries 0 to 4 are class names for the constructor, 5
	 * names the transport in connect(), and 6 prefixes the setForcedVersion assertion message.
	 */
	private static final String[] messages = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	/**
	 * Note the index mapping: id 0 uses messages[3], id 1 messages[0], id 2 messages[2], id 3
	 * messages[1], id 4 messages[4]; a class that fails to load throws NoClassDefFoundError out of
	 * the constructor.
	 */
	public ClientConfig() {
		registerType(0,
			typeForId0 == null ?
					(typeForId0 = loadClass(messages[3]))
					: typeForId0
		);
		registerType(1,
			typeForId1 == null ?
					(typeForId1 = loadClass(messages[0]))
					: typeForId1
		);
		registerType(2,
			typeForId2 == null ?
					(typeForId2 = loadClass(messages[2]))
					: typeForId2
		);
		registerType(3,
			typeForId3 == null ?
					(typeForId3 = loadClass(messages[1]))
					: typeForId3
		);
		registerType(4,
			typeForId4 == null ?
					(typeForId4 = loadClass(messages[4]))
					: typeForId4
		);
	}

	public Logger.Level getLogLevel() { return logLevel; }
	/**
	 * Updates both the LogSettings handed to the connector and the field that createLogger()
	 * reads, so both loggers see the new level.
	 */
	public void setLogLevel(Logger.Level level) {
		logSettings.setLogLevel(level);
		logLevel = level; 
	}

	
	public PrintStream getLogStream() { return logStream; }
	public void setLogStream(PrintStream stream) {
		logSettings.setLogStream(stream);
		logStream = stream;
	}

	/**
	 * Returns a new logger on each call; SessionClient calls it once per client and closes it in
	 * its own close().
	 */
	public ProtocolLogger createLogger() {
		return new ProtocolLogger(logLevel, logStream);
	}
	
	public LogSettings getLogSettings() { return logSettings; }
	/**
	 * Replaces only the object passed to ProtocolConnector; logLevel and logStream keep their
	 * values and still drive createLogger().
	 */
	public void setLogSettings(LogSettings value) {
		Assert.notNull(value);
		logSettings = value;
	}

	public String getHostName() {
		return hostName;
	}
	
	public void setHostName(String value) {
		Assert.notNull(value);
		hostName = value;
	}
	
	public FileSystem getProtocolFactory() {
		return protocolFactory;
	}
	
	public void setProtocolFactory(FileSystem value) {
		protocolFactory = value;
	}
	
	public Map getOptions() {
		return new HashMap(options);
	}
	
	public void setOptions(Map value) {
		Assert.notNull(value);
		this.options = new HashMap(value);
	}

	public int getReadTimeout() {
		return readTimeout;
	}
	public void setReadTimeout(int value) {
		readTimeout = value;
	}
	
	public int getWriteTimeout() {
		return writeTimeout;
	}
	public void setWriteTimeout(int value) {
		writeTimeout = value;
	}
	
	/**
	 * Registering an id that is already present replaces its class.
	 */
	public void registerType(int typeId, Class messageClass) {
		Assert.notNull(messageClass);
		typeRegistry.put(new UnsignedInt(typeId), messageClass);
	}

	public void unregisterType(int typeId) {
		typeRegistry.remove(new UnsignedInt(typeId));
	}

	public boolean hasType(int typeId) {
		return typeRegistry.containsKey(new UnsignedInt(typeId));
	}

	public boolean isBuffered() { return useBuffered; }
	public void setBuffered(boolean value) { useBuffered = value; }

	/**
	 * Synchronized, so concurrent connect() calls on one config run one after another. Every
	 * failure path closes any opened connection before throwing.
	 */
	public synchronized SessionClient connect(ConnectionParameters params, PromptDispatcher promptDispatcher) throws ProtocolException {
		Connection c = null;
		MessageTransport t = useBuffered
				? (MessageTransport)new BufferedTransport(readTimeout, writeTimeout)
				: new UnbufferedTransport(readTimeout, writeTimeout);

		Connector connector = new ProtocolConnector(logSettings, params, promptDispatcher, new NamedTransport(t, messages[5]));
		try {
			c = connector.openConnection();
			if(forcedVersion != UNSET_VERSION)
				return createClient(forcedVersion, c);

			// Retry once with the version the server reported.
			try {
				// SessionClient.create rethrows a RangeException from the client constructor
				// without wrapping it, which is what lets this catch see it.
				return createClient(defaultTypeId.intValue(), c);
			}catch(RangeException re) {
				// The failed create has already closed this connection; a fresh one is opened
				// because the old one cannot be reused.
				c.close();
				c = connector.openConnection();
				// There is only one retry. A second RangeException, or an id missing from the
				// registry (null class, caught inside create), ends in the generic catch below.
				return createClient(re.getLength(), c);
			}
		}catch(MissingPromptException pe) {
			if(c != null)
				c.close();

			// Turns a missing prompt into an exception that carries the host and the prompt from
			// the dispatcher.
			throw new NamedValueException(params.getHost(), promptDispatcher.getPrompt());
		}catch(Exception e) {
			if(c != null)
				c.close();
			
			// A ProtocolException is rebuilt around its own inner exception, so the cause chain
			// does not gain an extra ProtocolException layer.
			throw new ProtocolException(e.getMessage(),
					e instanceof ProtocolException ? ((ProtocolException)e).getException() : e);
		}
	}

	private SessionClient createClient(int version, Connection c) throws ProtocolException {
		// An unregistered version yields null here, which create() turns into a ProtocolException
		// after closing the connection.
		return SessionClient.create((Class)typeRegistry.get(new UnsignedInt(version)), c, this);
	}

	/**
	 * The first version id tried by connect() when no version is forced.
	 */
	private static final UnsignedInt defaultTypeId = new UnsignedInt(3L);
	public int getForcedVersion() { return forcedVersion; }
	public void setForcedVersion(int value) {
		// The id must already be registered when it is set; a later unregisterType is not checked
		// again. UNSET_VERSION (-1) clears the forced version.
		if(value != UNSET_VERSION)
			Assert.isTrue(hasType(value), messages[6] + value);

		forcedVersion = value;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch(ClassNotFoundException e) {
			// Converts the checked exception into an Error, so callers in constructors and static
			// initialisers need no throws clause.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	// Decodes an obfuscated string constant.
	private static String xorDecode(char[] chars) {
		// Each char is XORed with a key chosen by its index mod 5 (10, 18, 100, 70, 93), and the
		// result is interned. For example 'A' (65) at index 0 becomes 65^10 = 75, 'K'.
		char[] toReturn = chars.clone();
		for(int i = 0, n = toReturn.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				toReturn[i] ^= 10;
				break;
			case 1:
				toReturn[i] ^= 18;
				break;
			case 2:
				toReturn[i] ^= 100;
				break;
			case 3:
				toReturn[i] ^= 70;
				break;
			default:
				toReturn[i] ^= 93;
			}
		}
		return new String(toReturn).intern();
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		// Only a one-character string is changed here. Combined with the index-0 key of 10 in
		// xorDecode, its char ends up XORed with 93^10 = 87. Longer strings pass through
		// unchanged.
		if(chars.length == 1) {
			chars[0] ^= ']';
		}
		return chars;
	}
}
