/*
 * Runs a request/reply protocol over one Connection. Each execute call writes one message through
 * the MessageWriter and reads one reply through the MessageReader, logging both, while holding the
 * session's monitor. The typed operations each build a request, call execute, and check the reply
 * with checkStatus, checkOk or checkAccepted, turning unexpected replies into MessagePair errors.
 * After a successful negotiation, the extensions map holds what the server announced. create
 * builds any session class reflectively through its two-argument constructor, and on failure it
 * closes the connection.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.Attributes;
import com.elrorio.inet.BinaryDataMessage;
import com.elrorio.inet.CloseHandleMessage;
import com.elrorio.inet.DeleteFileMessage;
import com.elrorio.inet.HandleResponse;
import com.elrorio.inet.ListNamesRequest;
import com.elrorio.inet.PathAttributesMessage;
import com.elrorio.inet.ReplyCode;
import com.elrorio.inet.SetAttributesMessage;
import com.elrorio.inet.fs.AccessMode;
import com.elrorio.inet.fs.FileObject;
import com.elrorio.inet.fs.OpenFlags;

import com.elrorio.inet.ExtensionsMessage;
import com.elrorio.inet.FileEntry;
import com.elrorio.inet.HandleMessage;
import com.elrorio.inet.HandleMessage2;
import com.elrorio.inet.NameList;
import com.elrorio.inet.OpenFileRequest;
import com.elrorio.inet.PathCommand;
import com.elrorio.inet.PathMessage;
import com.elrorio.inet.PathMessage2;
import com.elrorio.inet.PathMessage4;
import com.elrorio.inet.PathMessage5;
import com.elrorio.inet.ReadRequest;
import com.elrorio.inet.SetAttrsCommand;
import com.elrorio.inet.VersionMessage;
import com.elrorio.inet.WriteDataPacket;
import com.elrorio.inet.fs.SecurityProvider;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Protocol session over a Connection, with a MessageReader and MessageWriter.
 * Negotiates the protocol version in the constructor and registers the default
 * reply handlers by message type.
 */
public class Session implements SecurityProvider {
    /**
     * Parameter types for the constructor that create looks up; the static block near the end of
     * the class sets them once.
     */
    private static final Class[] CONSTRUCTOR_TYPES;
    /**
     * Protocol version that the public constructor proposes during negotiation.
     */
    public static final int VERSION = 1;
    protected int version;
    protected Connection connection; // protocol connection
    protected MessageReader reader;
    protected MessageWriter writer;
    /**
     * Extension name mapped to its raw bytes. The map is synchronized because hasExtension and
     * getExtension read it without taking the session lock.
     */
    protected Map extensions;
    protected final SessionLogger logger;

    /**
     * Instantiates sessionClass through its public constructor matching CONSTRUCTOR_TYPES, passing
     * the connection and the factory as arguments.
     */
    public static Session create(Class sessionClass, Connection connection, final SessionFactory factory)
            throws ErrorBase {
        try {
            final Object[] args = new Object[] {connection, factory};
            final Constructor ctor = sessionClass.getConstructor(CONSTRUCTOR_TYPES);
            return (Session) ctor.newInstance(args);

        } catch (InvocationTargetException e) {
            // Both catch branches close the connection, so the caller never has to close a
            // connection whose session failed to build.
            connection.close();
            Throwable exception = e.getTargetException();

            // A ByteRange from checkVersion passes through unwrapped; SessionFactory.openSession
            // catches it to retry with another version.
            if (exception instanceof ByteRange) throw (ByteRange) exception;

            // Any other constructor failure is wrapped using the reflective wrapper's message,
            // with the wrapper itself as the cause.
            throw new ErrorBase(e.getMessage(), e);

        } catch (Exception e) {
            connection.close();
            // For an ErrorBase, its original exception becomes the cause instead of the wrapper,
            // which avoids nesting ErrorBase inside ErrorBase.
            Exception original = e instanceof ErrorBase ? ((ErrorBase) e).getOriginal() : e;
            throw new ErrorBase(e.getMessage(), original);
        }
    }

    /**
     * Sets up the streams and the logger only; unlike the public constructor, it neither registers
     * handlers nor negotiates.
     */
    protected Session(int version, Connection connection, SessionFactory factory)
            throws IOException {
        this.version = 0;
        this.connection = null;
        this.reader = null;
        this.writer = null;
        this.extensions = Collections.synchronizedMap(new HashMap());

        // Checked after the field defaults are set, so a null connection fails before any stream
        // is requested.
        Assert.notNull(connection);
        this.version = version;
        this.connection = connection;

        reader = new MessageReader(this.connection.getInputStream());
        writer = new MessageWriter(this.connection.getOutputStream());

        // The factory supplies the logger, so its level and stream are taken from the factory's
        // settings at construction time.
        logger = factory.createLogger();
        logger.open();
    }

    public Session(Connection connection, SessionFactory factory) throws IOException {
        this(VERSION, connection, factory);
        // Handlers are registered before negotiate sends its first request and reads the reply
        // through the same reader.
        registerDefaultHandlers();
        negotiate();
    }

    /**
     * Each handler class is loaded by name when its static cache field is null and is stored
     * there, so later sessions skip Class.forName.
     */
    protected void registerDefaultHandlers() {
        registerHandler(105, type105HandlerClass == null ? (type105HandlerClass = loadClass(STRINGS[7])) : type105HandlerClass);
        registerHandler(103, type103HandlerClass == null ? (type103HandlerClass = loadClass(STRINGS[5])) : type103HandlerClass);
        registerHandler(102, type102HandlerClass == null ? (type102HandlerClass = loadClass(STRINGS[4])) : type102HandlerClass);
        registerHandler(104, type104HandlerClass == null ? (type104HandlerClass = loadClass(STRINGS[6])) : type104HandlerClass);
        registerHandler(101, type101HandlerClass == null ? (type101HandlerClass = loadClass(STRINGS[9])) : type101HandlerClass);
        registerHandler(2, type2HandlerClass == null ? (type2HandlerClass = loadClass(STRINGS[8])) : type2HandlerClass);
    }

    public void registerHandler(int type, Class handler) {
        reader.register(type, handler);
    }

    public void unregisterHandler(int type) {
        reader.unregister(type);
    }

    public boolean hasHandler(int type) {
        return reader.hasType(type);
    }

    protected void negotiate() throws ErrorBase {
        VersionMessage version = new VersionMessage(this.version);
        // The reply is checked below. Any type other than ExtensionsMessage closes the session
        // before throwing, so a failed negotiation leaves no stream open.
        Message response = execute(version);

        if (!(response instanceof ExtensionsMessage)) {
            close();
            throw new MessagePair(STRINGS[1], version, response);
        }

        ExtensionsMessage exts = (ExtensionsMessage) response;
        checkVersion(exts.getVersion());
        // Extensions are stored only after the version check has passed.
        extensions.putAll(exts.getExtensions());
    }

    /**
     * Requires an exact match. For example, proposing 1 when the server reports 3 closes the
     * session and throws ByteRange(1, 3).
     */
    protected void checkVersion(int serverVersion) throws ByteRange {
        if (version != serverVersion) {
            close();
            throw new ByteRange(version, serverVersion);
        }
    }

    /**
     * Closes a session that was never closed explicitly once it is garbage collected.
     */
    protected void finalize() throws Throwable {
        if (!isClosed()) {
            close();
        }

        super.finalize();
    }

    /**
     * Returns at once when the connection already reports closed, so repeated calls do nothing;
     * otherwise it closes the reader, writer, connection and logger in turn.
     */
    public synchronized void close() {
        if (isClosed()) {
            return;
        }

        reader.close();
        writer.close();
        connection.close();
        logger.close();
    }

    /**
     * Closed state comes only from the connection, so a connection closed elsewhere also makes the
     * session count as closed.
     */
    public synchronized boolean isClosed() {
        return connection.isClosed();
    }

    public int getVersion() {
        return version;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasExtension(String name) {
        return extensions.containsKey(name);
    }

    public byte[] getExtension(String name) {
        // Returns the stored array itself, or null when the extension is absent.
        return (byte[]) (byte[]) extensions.get(name);
    }

    public String getExtensionText(String name) {
        byte[] ext = getExtension(name);
        // Decodes the bytes with the platform default charset.
        return ext != null ? new String(ext) : null;
    }

    public FileObject openFile(String name) {
        Assert.notNull(name);
        return new SessionFile(name, this);
    }

    /**
     * Opens a file relative to a directory.
     *
     * @param dir FileObject directory to open file in; must be a SessionFile.
     * @param name String file name.
     * @return Instance of the open file.
     */
    public FileObject openFileRelative(FileObject dir, String name) {
        Assert.notNull(dir);
        Assert.notNull(name);
        // A directory that is not a SessionFile fails this assertion, with STRINGS[0] as the
        // message.
        Assert.isTrue(dir instanceof SessionFile, STRINGS[0]);
        return new SessionFile((SessionFile) dir, name, this);
    }

    /**
     * Opens a file relative to a directory with the given Attributes.
     *
     * @param dir FileObject directory to open file in; must be a SessionFile.
     * @param name String file name.
     * @return Instance of the open file.
     */
    public FileObject openFileRelativeWithAttrs(FileObject dir, String name, Attributes attribs) {
        Assert.notNull(dir);
        Assert.notNull(name);
        Assert.isTrue(dir instanceof SessionFile, STRINGS[0]);
        return new SessionFile((SessionFile) dir, name, attribs, this);
    }

    /**
     * Synchronized, so one thread's request and reply are not interleaved with another thread's on
     * the shared streams.
     */
    public synchronized Message execute(Message request) throws ErrorBase {
        Assert.notNull(request);
        writeRequest(request);
        return readResponse();
    }

    /**
     * Succeeds only when the reply is a ReplyCode with code 0; every other outcome throws a
     * MessagePair.
     */
    protected synchronized void executeChecked(Message request)
            throws ErrorBase {
        checkOk(request, execute(request));
    }

    // failures other than ErrorBase are wrapped in ErrorBase
    protected void writeRequest(Message request) throws ErrorBase {
        try {
            // The request is logged before it is written, so a failed write still appears in the
            // log next to the error.
            logger.logSent(request);
            writer.write(request);

        } catch (Exception e) {
            logger.error(e.getMessage());
            // An ErrorBase passes through unchanged; any other exception becomes the cause of a
            // new ErrorBase.
            throw e instanceof ErrorBase ? (ErrorBase) e : new ErrorBase(e.getMessage(), e);
        }
    }

    protected Message readResponse() throws ErrorBase {
        try {
            final Message response = reader.read();
            logger.logReceived(response);
            return response;

        } catch (IOException e) {
            logger.error(e.getMessage());
            throw new ErrorBase(e.getMessage(), e);
        }
    }

    public byte[] openHandle(String name, OpenFlags flags, AccessMode mode,
                             Attributes attribs) throws ErrorBase {
        return requestHandle(new OpenFileRequest(name, flags, mode, attribs));
    }

    protected byte[] requestHandle(OpenFileRequest request)
            throws ErrorBase {
        // A ReplyCode reply of any code is a failure in checkStatus; only a HandleResponse yields
        // a handle.
        Message response = execute(request);
        checkStatus(request, response);
        if (!(response instanceof HandleResponse)) {
            throw new MessagePair(STRINGS[1], request, response);
        }
        return ((HandleResponse) response).getHandle();
    }

    public void closeHandle(byte[] handle) throws ErrorBase {
        executeChecked(new CloseHandleMessage(handle));
    }

    public byte[] readData(byte[] handle, long offset, int length)
            throws ErrorBase {
        ReadRequest request = new ReadRequest(handle, offset, length);
        Message response = execute(request);
        // A ReplyCode here means there is no data. Code 1 makes the method return null, and any
        // other code throws a MessagePair.
        if (response instanceof ReplyCode) {
            checkAccepted(request, response);
            return null;
        }

        if (!(response instanceof BinaryDataMessage)) {
            throw new MessagePair(STRINGS[1], request, response);
        }
        return ((BinaryDataMessage) response).getData();
    }

    public void writeData(byte[] handle, long offset, byte[] data)
            throws ErrorBase {
        executeChecked(new WriteDataPacket(handle, offset, data));
    }

    public void deleteFile(String name) throws ErrorBase {
        try {
            executeChecked(new DeleteFileMessage(name));

        } catch (MessagePair err) {
            // Only a MessagePair is remapped: ErrorMapper turns its reply code into a specific
            // error, with the file name as context.
            throw ErrorMapper.fromConnectionError(err, name);
        }
    }

    public void setAttributes(String name, Attributes attribs)
            throws ErrorBase {
        executeChecked(new SetAttributesMessage(name, attribs));
    }

    public void removeDirectory(String name) throws ErrorBase {
        executeChecked(new PathMessage2(name));
    }

    public Attributes getAttributes(String name) throws ErrorBase {
        return requestAttributes(new PathCommand(name));
    }

    public Attributes getAttributesNoFollow(String name) throws ErrorBase {
        return requestAttributes(new PathMessage4(name));
    }

    public Attributes getAttributesByHandle(byte[] handle) throws ErrorBase {
        return requestAttributes(new HandleMessage2(handle));
    }

    /**
     * Shared by the three attribute queries, which differ only in the request message they send.
     */
    protected Attributes requestAttributes(Message request) throws ErrorBase {
        Message response = execute(request);
        checkStatus(request, response);
        if (!(response instanceof SetAttrsCommand)) {
            throw new MessagePair(STRINGS[1], request, response);
        }
        return ((SetAttrsCommand) response).getAttrs();
    }

    public byte[] getHandleForPath(String name) throws ErrorBase {
        PathMessage5 request = new PathMessage5(name);
        Message response = execute(request);
        checkStatus(request, response);
        if (!(response instanceof HandleResponse)) {
            throw new MessagePair(STRINGS[1], request, response);
        }
        return ((HandleResponse) response).getHandle();
    }

    public FileEntry[] listNames(byte[] handle) throws ErrorBase {
        ListNamesRequest request = new ListNamesRequest(handle);
        Message response = execute(request);
        // Same handling as readData: code 1 yields null, and any other code throws.
        if (response instanceof ReplyCode) {
            checkAccepted(request, response);
            return null;
        }

        if (!(response instanceof NameList)) {
            throw new MessagePair(STRINGS[1], request, response);
        }
        return ((NameList) response).getNames();
    }

    public void setPathAttributes(String name, Attributes attribs)
            throws ErrorBase {
        executeChecked(new PathAttributesMessage(name, attribs));
    }

    public void setHandleAttributes(byte[] handle, Attributes attribs)
            throws ErrorBase {
        executeChecked(new HandleMessage(handle, attribs));
    }

    public String resolvePath(String path) throws ErrorBase {
        PathMessage request = new PathMessage(path);
        Message response = execute(request);
        checkStatus(request, response);
        if (!(response instanceof NameList)) {
            throw new MessagePair(STRINGS[1], request, response);
        }

        FileEntry names[] = ((NameList) response).getNames();
        // An empty name list is an error. Otherwise only the first entry's name is returned, and
        // any further entries are ignored.
        if (names.length == 0) {
            throw new ErrorBase(STRINGS[3]);
        } else {
            return names[0].getName();
        }
    }

    protected void checkStatus(Message request, Message response)
            throws MessagePair {
        // Rejects a ReplyCode of any code, because these requests expect a data reply. The message
        // is STRINGS[2] followed by the code; for example, code 2 appends "2".
        if (response instanceof ReplyCode) {
            ReplyCode replyCode = (ReplyCode) response;
            throw new MessagePair((new StringBuffer()).append(STRINGS[2]).append(replyCode.getCode()).toString(), request, response);
        }

        return;
    }

    protected void checkOk(Message request, Message response)
            throws MessagePair {
        if (!(response instanceof ReplyCode)) {
            throw new MessagePair(STRINGS[1], request, response);
        }

        ReplyCode replyCode = (ReplyCode) response;
        // Code 0 is the only success; for example, code 4 throws with STRINGS[2] followed by "4".
        if (replyCode.getCode() != 0) {
            throw new MessagePair((new StringBuffer()).append(STRINGS[2]).append(replyCode.getCode()).toString(), request, response);
        } else {
            return;
        }
    }

    protected void checkAccepted(Message request, Message response)
            throws MessagePair {
        if (!(response instanceof ReplyCode)) {
            throw new MessagePair(STRINGS[1], request, response);
        }

        int code = ((ReplyCode) response).getCode();
        // Here code 1 is the only accepted value, and code 0 counts as a failure, unlike in
        // checkOk.
        if (code != 1) {
            throw new MessagePair((new StringBuffer()).append(STRINGS[2]).append(code).toString(), request, response);
        } else {
            return;
        } // else accepted, continue
    }

    /**
     * Caches of loaded classes, filled lazily; each one is checked for null before Class.forName
     * is called.
     */
    static Class connectionParamClass;
    static Class factoryParamClass;
    static Class type105HandlerClass;
    static Class type103HandlerClass;
    static Class type102HandlerClass;
    static Class type104HandlerClass;
    static Class type101HandlerClass;
    static Class type2HandlerClass;

    /**
     * Table indexed by the code above. Entries 4 to 9 are passed to loadClass, and the rest serve
     * as messages; each entry is built at class load by passing a literal through toScrambledChars
     * and unscramble.
     */
    private static final String[] STRINGS = {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    static {
        // Resolves the two constructor parameter types by name at class load; a class that cannot
        // be found surfaces as NoClassDefFoundError from loadClass.
        final Class types[] = new Class[2];
        types[0] = connectionParamClass == null ? (connectionParamClass = loadClass(unscramble(toScrambledChars("")))) : connectionParamClass;
        types[1] = factoryParamClass == null ? (factoryParamClass = loadClass(unscramble(toScrambledChars("")))) : factoryParamClass;
        CONSTRUCTOR_TYPES = types;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping it
     * as the cause, so the method can be used in field initializers and static blocks.
     */
    static Class loadClass(String s) {
        Class loaded;
        try {
            loaded = Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return loaded;
    }

    // decoding of the obfuscated string constants

    private static char[] toScrambledChars(String s) {
        // Only a one-character input has its character XORed with 58; inputs of any other length
        // are returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 58;
        }
        return chars;
    }

    private static String unscramble(char[] array) {
        for (int x = 0, n = array.length; x < n; ++x) {
            // XORs each character with a key picked by its index modulo 5, so the same five keys
            // repeat along the string.
            array[x] ^= (char) (x % 5 == 0 ? 45 : x % 5 == 1 ? 52 : x % 5 == 2 ? 105 : x % 5 == 3 ? 105 :
                    58);
        }
        return new String(array).intern();
    }
}
