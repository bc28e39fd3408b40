/*
 * Implements FileSystem over a Connection as a request/reply protocol. Each operation builds a
 * request message, and exchange() writes it and reads exactly one reply under the object lock.
 * checkError, checkOk and checkAccepted then classify the reply: checkError rejects any status,
 * checkOk needs code 0 and checkAccepted needs code 1. create() reflectively calls the
 * (Connection, ClientConfig) constructor of the class ClientConfig picked. The public constructor
 * sets up reader, writer and logger, registers reply types and then handshakes the version; a
 * mismatch closes the client and surfaces as RangeException.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.CloseHandleRequest;
import com.elrorio.inet.HandleAttributesRequest;
import com.elrorio.inet.ListNamesRequest;
import com.elrorio.inet.NamedMessageBase;
import com.elrorio.inet.StatusMessage;
import com.elrorio.inet.Value;
import com.elrorio.inet.VersionResponse;

import com.elrorio.inet.ProtocolLogger;
import com.elrorio.inet.fs.AccessMode;
import com.elrorio.inet.fs.FetchMode;
import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.AttributesPacket;
import com.elrorio.inet.DataPacket;
import com.elrorio.inet.FileEntry;
import com.elrorio.inet.FileEntry3;
import com.elrorio.inet.FileHandlePacket;
import com.elrorio.inet.FileNameMessage;
import com.elrorio.inet.FileRecord;
import com.elrorio.inet.HandleRecord;
import com.elrorio.inet.NameListMessage;
import com.elrorio.inet.PathMessage;
import com.elrorio.inet.PathMessage2;
import com.elrorio.inet.PathPacket;
import com.elrorio.inet.PathPacket2;
import com.elrorio.inet.ReadRequest;
import com.elrorio.inet.ResourceInfo;
import com.elrorio.inet.VersionMessage;
import com.elrorio.inet.WriteRequest;
import com.elrorio.inet.fs.FileSystem;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SessionClient implements FileSystem {
	/**
	 * Lazily cached classes that make up the constructor signature create() looks up; both are
	 * resolved by name when the class initialises.
	 */
	static Class connectionType;
	static Class parametersType;
	// Parameter types of the (Connection, ClientConfig) constructor used by create().
	private static final Class[] constructorParamTypes = new Class[] {
			connectionType == null ?
					(connectionType = loadClass(xorDecode(toXorChars(""))))
					: connectionType,
			parametersType == null ?
					(parametersType = loadClass(xorDecode(toXorChars(""))))
					: parametersType
	};
	/**
	 * Version that the public constructor sends in the handshake.
	 */
	public static final int DEFAULT_VERSION = 1;

	protected int version = 0;
	protected Connection connection = null;
	protected MessageReader responseReader = null;
	protected MessageWriter requestWriter = null;
	/**
	 * Filled by handshake() from the server's VersionResponse, mapping extension names to raw byte
	 * values.
	 */
	protected Map extensions = Collections.synchronizedMap(new HashMap());
	protected final ProtocolLogger logger;

	/**
	 * Any failure closes the connection before throwing. A RangeException thrown by the
	 * constructor is rethrown as is so ClientConfig.connect can retry. Other constructor failures
	 * are wrapped with the InvocationTargetException as cause, and a null class lands in the
	 * generic catch.
	 */
	public static SessionClient create(Class clazz, Connection connection, ClientConfig config) throws ProtocolException {
		try {
			Object[] args = new Object[] {connection, config};
			Constructor c = clazz.getConstructor(constructorParamTypes);
			return (SessionClient)c.newInstance(args);
		}catch(InvocationTargetException ie) {
			connection.close();
			Throwable t = ie.getTargetException();
			if(t instanceof RangeException)
				throw (RangeException)t;
			throw new ProtocolException(ie.getMessage(), ie);
		} catch(Exception e) {
			connection.close();
			throw new ProtocolException(e.getMessage(),
					e instanceof ProtocolException ? ((ProtocolException)e).getException() : e);
		}
	}

	public SessionClient(Connection connection, ClientConfig config) throws IOException {
		// registerTypes and handshake run in this order, so the first readMessage already sees
		// every reply type registered there.
		this(DEFAULT_VERSION, connection, config);
		registerTypes();
		handshake();
	}

	/**
	 * Subclasses that use this constructor get no type registration or handshake unless they call
	 * registerTypes() and handshake() themselves. The logger opened here is closed in close().
	 */
	protected SessionClient(int version, Connection connection, ClientConfig config) throws IOException {
		Assert.notNull(connection);
		this.version = version;
		this.connection = connection;
		this.responseReader = new MessageReader(this.connection.getInputStream());
		this.requestWriter = new MessageWriter(this.connection.getOutputStream());
		logger = config.createLogger();
		logger.open();
	}

	/**
	 * Reply type ids 105, 103, 102, 104, 101 and 2 map to class names in messages[4], [6], [5],
	 * [3], [7] and [8]; each class is cached statically after its first load.
	 */
	protected void registerTypes() {
		registerType(105,
				typeFor105 == null ?
						(typeFor105 = loadClass(messages[4]))
						: typeFor105
		);
		registerType(103,
				typeFor103 == null ?
						(typeFor103 = loadClass(messages[6]))
						: typeFor103
		);
		registerType(102,
				typeFor102 == null ?
						(typeFor102 = loadClass(messages[5]))
						: typeFor102
		);
		registerType(104,
				typeFor104 == null ?
						(typeFor104 = loadClass(messages[3]))
						: typeFor104
		);
		registerType(101,
				typeFor101 == null ?
						(typeFor101 = loadClass(messages[7]))
						: typeFor101
		);
		registerType(2,
				typeFor2 == null ?
						(typeFor2 = loadClass(messages[8]))
						: typeFor2
		);
	}

	static Class typeFor105;
	static Class typeFor103;
	static Class typeFor102;
	static Class typeFor104;
	static Class typeFor101;
	static Class typeFor2;
	/**
	 * This registers message types on the reader, a separate registry from ClientConfig's, which
	 * maps version ids.
	 */
	public void registerType(int typeId, Class messageClass) {
		responseReader.register(typeId, messageClass);
	}

	public void unregisterType(int typeId) {
		responseReader.unregister(typeId);
	}

	public boolean hasType(int typeId) {
		return responseReader.isRegistered(typeId);
	}

	/**
	 * A reply of any other type closes the client before throwing; extensions are copied only
	 * after the version matches.
	 */
	protected void handshake() throws ProtocolException {
		VersionMessage request = new VersionMessage(version);
		Message response = exchange(request);
		if(!(response instanceof VersionResponse)) {
			close();
			throw new SourceTargetException(messages[1],
				request, response);
		}

		VersionResponse v = (VersionResponse)response;
		checkVersion(v.getVersion());
		extensions.putAll(v.getExtensions());
	}

	protected void checkVersion(int remoteVersion) throws RangeException {
		// Example: this client uses 1 and the server reports 3, so the client closes and throws
		// RangeException(1, 3).
		if(version != remoteVersion) {
			close();
			throw new RangeException(version, remoteVersion);
		}
	}

	protected void finalize() throws Throwable {
		if(!isClosed())
			close();

		super.finalize();
	}

	public synchronized void close() {
		// Repeated calls return early because closed state is read from the connection. The order
		// is reader, writer, connection, then logger.
		if(isClosed())
			return;

		responseReader.close();
		requestWriter.close();
		connection.close();
		logger.close();
	}

	public synchronized boolean isClosed() {
		return connection.isClosed();
	}

	public int getVersion() { return version; }
	public Connection getConnection() { return connection; }

	public boolean hasExtension(String extensionName) {
		return extensions.containsKey(extensionName);
	}

	public byte[] getExtension(String extensionName) {
		return (byte[])extensions.get(extensionName);
	}

	public String getExtensionString(String extensionName) {
		byte[] data = getExtension(extensionName);
		// Decodes with the platform default charset; an absent extension gives null.
		return data != null ? new String(data) : null;
	}

	public com.elrorio.inet.fs.FileEntry openFile(String fileName) {
		Assert.notNull(fileName);
		return new FileHandle(fileName, this);
	}

	public com.elrorio.inet.fs.FileEntry openFileIn(com.elrorio.inet.fs.FileEntry path, String fileName) {
		Assert.notNull(path);
		Assert.notNull(fileName);
		// Only handles created by this kind of file system are accepted as parent paths.
		Assert.isTrue(path instanceof FileHandle, messages[9]);
		return new FileHandle((FileHandle)path, fileName, this);
	}

	public com.elrorio.inet.fs.FileEntry openFileInWithAttrs(com.elrorio.inet.fs.FileEntry path, String fileName, Value attrs) {
		Assert.notNull(path);
		Assert.notNull(fileName);
		Assert.isTrue(path instanceof FileHandle, messages[9]);
		return new FileHandle((FileHandle)path, fileName, attrs, this);
	}

	/**
	 * Being synchronized keeps each send and its receive paired, so replies match requests by
	 * order when threads share a client.
	 */
	public synchronized Message exchange(Message request) throws ProtocolException {
		Assert.notNull(request);

		send(request);
		return receive();
	}

	protected synchronized void sendAndCheck(Message request) throws ProtocolException {
		Message response = exchange(request);
		checkOk(request, response);
	}

	protected void send(Message message) throws ProtocolException {
		try {
			// The request is logged before it is written. Any failure is logged and rethrown as a
			// ProtocolException, and an existing ProtocolException passes through unchanged.
			logger.logRequest(message);
			requestWriter.writeMessage(message);
		}catch(Exception e) {
			logger.error(e.getMessage());
			throw e instanceof ProtocolException ?
					(ProtocolException)e
					: new ProtocolException(e.getMessage(), e);
		}
	}

	protected Message receive() throws ProtocolException {
		try {
			// Only IOException is wrapped; the reply is logged only after a successful read.
			Message response = responseReader.readMessage();
			logger.logResponse(response);
			return response;
		}catch(IOException ie) {
			logger.error(ie.getMessage());
			throw new ProtocolException(ie.getMessage(), ie);
		}
	}

	public byte[] openHandle(String fileName, FetchMode fetchMode, AccessMode accessMode, Value attrs) throws ProtocolException {
		return requestHandle(new FileRecord(fileName, fetchMode, accessMode, attrs));
	}

	protected byte[] requestHandle(FileRecord request) throws ProtocolException {
		Message response = exchange(request);
		// Any status reply, even code 0, is an error here because a handle is expected.
		checkError(request, response);
		if(!(response instanceof FileHandlePacket))
			throw new SourceTargetException(messages[1], request, response);

		return ((FileHandlePacket)response).getHandle();
	}

	public void closeHandle(byte[] descriptor) throws ProtocolException {
		sendAndCheck(new CloseHandleRequest(descriptor));
	}

	public byte[] readData(byte[] handle, long offset, int length) throws ProtocolException {
		ReadRequest request = new ReadRequest(handle, offset, length);
		Message response = exchange(request);
		// A status reply instead of data is only accepted with code 1.
		if(response instanceof StatusMessage) {
			checkAccepted(request, response);
			// Callers must handle a null return, which stands for the accepted code-1 status.
			return null;
		}else if(response instanceof DataPacket)
			return ((DataPacket)response).getData();

		throw new SourceTargetException(messages[1], request, response);
	}

	public void writeData(byte[] handle, long offset, byte[] data) throws ProtocolException {
		sendAndCheck(new WriteRequest(handle, offset, data));
	}

	public void deleteFile(String fileName) throws ProtocolException {
		try {
			sendAndCheck(new FileNameMessage(fileName));
		}catch(SourceTargetException se) {
			// Lets status codes 2 and 3 surface as NameException or ValueException naming the
			// file.
			throw ErrorFactory.fromException(se, fileName);
		}
	}

	public void setFileAttributes(String path, Value attrs) throws ProtocolException {
		sendAndCheck(new FileEntry3(path, attrs));
	}

	public void makeDirectory(String path) throws ProtocolException {
		sendAndCheck(new PathPacket(path));
	}

	public byte[] readFile(String path) throws ProtocolException {
		PathMessage2 request = new PathMessage2(path);
		Message response = exchange(request);
		checkError(request, response);
		if(!(response instanceof FileHandlePacket))
			throw new SourceTargetException(messages[1], request, response);

		return ((FileHandlePacket)response).getHandle();
	}

	public ResourceInfo[] listNames(byte[] handle) throws ProtocolException {
		ListNamesRequest request = new ListNamesRequest(handle);
		Message response = exchange(request);
		if(response instanceof StatusMessage) {
			// Returns null on a code-1 status, as readData does.
			checkAccepted(request, response);
			return null;
		}else if(response instanceof NameListMessage)
			return ((NameListMessage)response).getNames();

		throw new SourceTargetException(messages[1], request, response);
	}

	public Value getAttributes(String fileName) throws ProtocolException {
		return fetchAttributes(new PathPacket2(fileName));
	}

	public Value getLinkAttributes(String fileName) throws ProtocolException {
		return fetchAttributes(new NamedMessageBase(fileName));
	}

	public Value getHandleAttributes(byte[] handle) throws ProtocolException {
		return fetchAttributes(new HandleAttributesRequest(handle));
	}

	/**
	 * Shared by the three attribute lookups, which differ only in the request message they send.
	 */
	protected Value fetchAttributes(Message request) throws ProtocolException {
		Message response = exchange(request);
		checkError(request, response);
		if(!(response instanceof AttributesPacket))
			throw new SourceTargetException(messages[1], request, response);

		return ((AttributesPacket)response).getAttrs();
	}

	public void setAttributes(String path, Value attrs) throws ProtocolException {
		sendAndCheck(new FileEntry(path, attrs));
	}

	public void setHandleAttributes(byte[] handle, Value attrs) throws ProtocolException {
		sendAndCheck(new HandleRecord(handle, attrs));
	}

	public String resolvePath(String path) throws ProtocolException {
		PathMessage request = new PathMessage(path);
		Message response = exchange(request);
		checkError(request, response);
		if(!(response instanceof NameListMessage))
			throw new SourceTargetException(messages[1], request, response);

		NameListMessage nlm = (NameListMessage)response;
		ResourceInfo[] l = nlm.getNames();
		// An empty list is an error; when there are several entries, only the first name is used.
		if(l.length == 0)
			throw new ProtocolException(messages[2]);

		return l[0].getName();
	}

	protected void checkError(Message request, Message response) throws SourceTargetException {
		// A reply that is not a status passes unchecked, so callers test the expected type
		// themselves. The message is messages[0] followed by the code, e.g. code 2 appends "2".
		if(response instanceof StatusMessage) {
			StatusMessage status = (StatusMessage)response;
			throw new SourceTargetException(messages[0] + status.getCode(),
					request, response);
		}
	}

	protected void checkOk(Message request, Message response) throws SourceTargetException {
		if(!(response instanceof StatusMessage))
			throw new SourceTargetException(messages[1], request, response);

		StatusMessage status = (StatusMessage)response;
		// Only code 0 counts as success.
		if(status.getCode() != 0)
			throw new SourceTargetException(messages[0] + status.getCode(),
					request, response);
	}

	protected void checkAccepted(Message request, Message response) throws SourceTargetException {
		if(!(response instanceof StatusMessage))
			throw new SourceTargetException(messages[1], request, response);

		int code = ((StatusMessage)response).getCode();
		// Only code 1 is accepted; code 0 is rejected here.
		if(code != 1)
			throw new SourceTargetException(messages[0] + code,
					request, response);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch(ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	// Decodes an obfuscated string constant.
	private static String xorDecode(char[] chars) {
		// Keys by index mod 5 are 73, 45, 3, 111, 110; the result is interned.
		char[] toReturn = chars.clone();
		for(int i = 0, n = toReturn.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				toReturn[i] ^= 73;
				break;
			case 1:
				toReturn[i] ^= 45;
				break;
			case 2:
				toReturn[i] ^= 3;
				break;
			case 3:
				toReturn[i] ^= 111;
				break;
			default:
				toReturn[i] ^= 110;
			}
		}
		return new String(toReturn).intern();
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			// A single char is first XORed with 110, then with 73 at index 0 in xorDecode, for a
			// net 110^73 = 39.
			chars[0] ^= 'n';
		}
		return chars;
	}

	/**
	 * Entry 0 prefixes status-code errors, 1 marks an unexpected reply, 2 is used for an empty
	 * resolvePath list, 3 to 8 are reply class names and 9 is the FileHandle assertion message.
	 */
	private static final String[] messages = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};
}
