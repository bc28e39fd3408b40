/*
 * Runs a file transfer session against a remote file system, with a remote working directory
 * (remoteDir) and a local working directory (localDir) that relative names resolve against.
 * connect() obtains the remote file system from ClientConfig and seeds remoteDir from the server's
 * real-path answer. Most operations need a live connection and raise IllegalStateException without
 * one. Remote names are joined to remoteDir with PathUtils, then handled through FileEntry calls
 * or through per-version StatusQuery, NameResolver and AttributeSetter helpers from a shared
 * ProtocolRegistry. Byte copying goes to a swappable StreamTransfer strategy, and every change is
 * reported to a copy-on-write listener list.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.AttributeSetter;
import com.elrorio.inet.conn.ConfiguredProxy;
import com.elrorio.inet.conn.ProxyOption;
import com.elrorio.inet.conn.ProxySettings;
import com.elrorio.inet.fs.EntryFilter;
import com.elrorio.inet.fs.EntryInputStream;
import com.elrorio.inet.fs.EntryOutputStream;
import com.elrorio.inet.fs.PatternFilter;
import com.elrorio.inet.ssh.SshTransport;
import com.elrorio.inet.transfer.DirectoryChangedEvent;
import com.elrorio.inet.transfer.DirectoryCreatedEvent;
import com.elrorio.inet.transfer.DirectoryRemovedEvent;
import com.elrorio.inet.transfer.DisconnectedEvent;
import com.elrorio.inet.transfer.FileDeletedEvent;
import com.elrorio.inet.transfer.FileRenamedEvent;
import com.elrorio.inet.transfer.ListingEvent;
import com.elrorio.inet.transfer.TransferEvent;

import com.elrorio.inet.ProtocolLogger;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.mft.audit.logging.TransferQuotaListener;
import com.elrorio.inet.serial.ProtocolException;
import com.elrorio.util.net.ConnectionException;

import com.elrorio.inet.HostKeyException;
import com.elrorio.inet.NameResolver;
import com.elrorio.inet.ProtocolHandler;
import com.elrorio.inet.ProtocolHandlerV3;
import com.elrorio.inet.ProtocolHandlerV4;
import com.elrorio.inet.ProtocolHandlerV5;
import com.elrorio.inet.ProtocolHandlerV6;
import com.elrorio.inet.ProtocolRegistry;
import com.elrorio.inet.StatusQuery;
import com.elrorio.inet.conn.ConnectionInfo;
import com.elrorio.inet.conn.ConnectionTimeout;
import com.elrorio.inet.fs.FileEntry;
import com.elrorio.inet.fs.FileSystem;
import com.elrorio.inet.fs.FileSystemFactory;
import com.elrorio.inet.transfer.ConnectedEvent;
import com.elrorio.inet.transfer.TransferListener;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.EnvironmentCheck;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Maintains a file transfer session between the client and the server.
 */
public class Session
{
        /**
         * Messages, patterns and path tokens that the rest of the class looks up by fixed index.
         * Each entry is built once at class initialisation by passing a char array through
         * toCharArrayPadded and then decodeString. Callers depend on these positions, so inserting
         * or reordering entries silently changes which text each caller gets.
         */
        private static final String[] encodedStrings = {
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded("")),
                        decodeString(toCharArrayPadded(""))
        };
        /**
         * Fallback buffer length used by both buffer allocators when no block size was set and no
         * positive SSH packet-derived size is available.
         */
        private static int DEFAULT_BUFFER_SIZE = 4096;
        /**
         * Working directories that relative names resolve against. Recursive transfers save both,
         * change them while they walk a tree, and restore them in a finally block.
         */
        private FileEntry localDir, remoteDir;
        /**
         * Local file system, fixed at construction. Local entries, including localDir, are created
         * through it.
         */
        private final FileSystem fileSystemFactory;
        /**
         * Remote file system; null until the first connect(). It is cast to SessionClient for the
         * protocol version, real-path lookup, transport and disconnect.
         */
        private FileSystem session;
        /**
         * Replaced wholesale by addListener and removeListener instead of being modified, so
         * notifyListeners can walk whichever list it read without locking.
         */
        private LinkedList listeners;
        private ProtocolLogger logger;
        private ClientConfig config;
        /**
         * The session's own copy of the ConnectionInfo given to the constructor. Setters such as
         * setCredentials and setHostName change this copy, never the caller's object.
         */
        private ConnectionInfo proto;
        /**
         * Strategy that performs every byte copy for uploads and downloads. It starts as
         * TransferQuotaListener and is replaced by the passive-mode methods. disconnect and
         * connect leave it alone, so the chosen strategy survives a reconnect.
         */
        private StreamTransfer state;
        private String encoding;
        /**
         * Volatile because cancel() is not synchronized. It can be set from another thread while a
         * bulk loop holds the monitor, and that loop sees the change on its next isCancelled()
         * check.
         */
        private volatile boolean cancelled;
        /**
         * Shared by all sessions. It hands out a protocol helper matching the number returned by
         * SessionClient.getVersion(), drawing on the four registered handler versions.
         */
        private static final ProtocolRegistry protocolFactory =
                new ProtocolRegistry(new ProtocolHandler[] {new ProtocolHandlerV3(), new ProtocolHandlerV4(), new ProtocolHandlerV5(), new ProtocolHandlerV6()});
        /**
         * Incremented on each non-fatal connect failure and reset nowhere in this class. The
         * downgrade-and-retry path in connect() therefore runs only for the first such failure
         * over the Session's lifetime.
         */
        private int connectAttempts;
        /**
         * Zero means the allocators derive a size from the transport. Any positive value is used
         * as the exact buffer length.
         */
        private int uploadBlockSize;
        private int downloadBlockSize;
        /**
         * The value -1 is kept until changed. Both buffer values are copied into
         * ConnectionParameters on each connect(), so a change affects only the next connection.
         */
        private int sendBuffer;
        private int receiveBuffer;
        public static final int NO_FLAGS = 0;
        
        /**
         * Sets the user name and password.
         */
        public void setCredentials(String username, String password)
        {
                // Only the session's ConnectionInfo copy changes, and connect() reads its
                // parameters from that copy.
                proto.setUsername(username);
                proto.setPassword(password);
        }
        
        /**
         * Set an option for this {@link Session}.
         */
        public void setOption(String option, int value)
        {
                proto.setOptionName(option);
                proto.setOptionValue(value);
        }
        
        /**
         * Set the remote host the connection is attempting to connect to.
         */
        public void setHostName(String host)
        {
                // The host name also appears in the connect log line and in both connect and
                // disconnect events.
                proto.setHostName(host);
        }
        
        /**
         * Removes several entries from the system properties.
         */
        public static void clearSystemProperties()
        {
                // Works on the JVM-wide property set, so it affects every other user of these keys
                // in the process. The four keys come from table entries 6 to 9, and the same
                // Properties object is written back.
                Properties properties = System.getProperties();
                properties.remove(encodedStrings[7]);
                properties.remove(encodedStrings[9]);
                properties.remove(encodedStrings[6]);
                properties.remove(encodedStrings[8]);
                System.setProperties(properties);
        }
        
        /**
         * Chains to the File-based constructor, which creates a fresh ClientConfig and copies the
         * proxy option across.
         */
        public Session(ConnectionInfo p)
        {
                this(p, new File(""));
        }
        
        /**
         * Uses the caller's ClientConfig as it is. Unlike the File-only variant, it does not copy
         * p's proxy option into that config.
         */
        public Session(ConnectionInfo p, ClientConfig c)
        {
                this(p, new File(""), c);
        }
        
        public Session(ConnectionInfo p, File local)
        {
                this(p, local, new ClientConfig());
                // Runs after the full constructor, so the proxy option from p is pushed into the
                // ClientConfig that this constructor just created and now owns.
                config.getLogSettings().getConnectionSettings().setProxyOption(p.getProxyOption());
        }
        
        /**
         * Sets every field to a known value before the checks run. It then asserts that p, local
         * and c are present and that local is an existing directory, and aborts with
         * RuntimeException when EnvironmentCheck rejects the environment. Only after that does it
         * store a copy of p, the local directory entry, the config and a logger built from it.
         */
        public Session(ConnectionInfo p, File local, ClientConfig c)
        {
                listeners = new LinkedList();
                logger = null;
                config = null;
                proto = null;
                encoding = null;
                session = null;
                localDir = null;
                remoteDir = null;
                fileSystemFactory = FileSystemFactory.localFileSystem();
                // Same strategy that disablePassiveMode installs, so a new session behaves as if
                // passive mode were off.
                state = new TransferQuotaListener(this);
                cancelled = false;
                connectAttempts = 0;
                uploadBlockSize = 0;
                downloadBlockSize = 0;
                // Both buffers start at -1 and are passed unchanged to ConnectionParameters unless
                // the setters change them.
                sendBuffer = -1;
                receiveBuffer = -1;
                Assert.notNull(p);
                Assert.notNull(local);
                Assert.isTrue(local.isDirectory(), new StringBuffer().append(encodedStrings[17]).append(local).toString());
                Assert.notNull(c);
                EnvironmentCheck envCheck = new EnvironmentCheck();
                if (!envCheck.isValid())
                        throw new RuntimeException(envCheck.getMessage());
                // Copying here isolates the session from later changes the caller makes to p.
                proto = new ConnectionInfo(p);
                localDir = fileSystemFactory.getEntry(local.getPath());
                config = c;
                // The logger belongs to the session. setLogStream closes it and builds a new one
                // from the same config.
                logger = config.createLogger();
        }
        
        /**
         * Adds a listener to the notification list.
         *
         * @see com.elrorio.inet.transfer.TransferListener
         */
        public void addListener(TransferListener listener)
        {
                // Copy-on-write: a clone of the list gets the new listener and is then installed
                // under the lock. Adding the same listener twice makes it receive each event
                // twice.
                Assert.notNull(listener);
                LinkedList newList = (LinkedList)listeners.clone();
                newList.add(listener);
                synchronized (this)
                {
                        listeners = newList;
                }
        }
        
        /**
         * Removes a listener from the notification list.
         *
         * @see com.elrorio.inet.transfer.TransferListener
         */
        public void removeListener(TransferListener listener)
        {
                // Removes only the first equal element from a clone. A listener that is not
                // registered leaves the contents unchanged, although a new list is still
                // installed.
                LinkedList newList = (LinkedList)listeners.clone();
                newList.remove(listener);
                synchronized (this)
                {
                        listeners = newList;
                }
        }
        
        /**
         * Returns the connection limit.
         */
        public int getConnectionLimit()
        {
                return proto.getConnectionLimit();
        }
        
        /**
         * Sets the connection limit.
         */
        public void setConnectionLimit(int count)
        {
                proto.setConnectionLimit(count);
        }
        
        /**
         * Returns the status reported by the current transfer mode.
         */
        public synchronized int getStatus()
        {
                // The answer comes from whichever transfer strategy is installed, so it changes
                // meaning when passive mode is toggled.
                return state.getStatus();
        }
        
        /**
         * Enables passive mode.
         */
        public synchronized void enablePassiveMode()
        {
                // Installs LineTransfer. setPassiveMode(true) installs MimeTransfer instead, so
                // the two routes to passive mode give different strategies.
                requireConnected();
                state = new LineTransfer(this);
        }
        
        /**
         * Disables passive mode.
         *
         * @see com.elrorio.inet.client.Session#enablePassiveMode()
         */
        public synchronized void disablePassiveMode()
        {
                // Restores the constructor's default strategy. It needs a live connection only
                // because of the requireConnected check.
                requireConnected();
                state = new TransferQuotaListener(this);
        }
        
        /**
         * Switches passive mode on or off; does nothing when the protocol version
         * is below 4.
         */
        public synchronized void setPassiveMode(boolean passive)
        {
                // Only protocol version 4 and above is acted on. With version 3, for example, both
                // true and false leave the current strategy in place. On version 4 or above, true
                // installs MimeTransfer and false goes through disablePassiveMode.
                requireConnected();
                if (((SessionClient)session).getVersion() >= 4)
                        if (passive)
                                state = new MimeTransfer(this);
                        else
                                disablePassiveMode();
        }
        
        /**
         * Same as {@link #setDownloadBlockSize(int)}.
         */
        public void setBlockSize(int val)
        {
                setDownloadBlockSize(val);
        }
        
        /**
         * Same as {@link #getDownloadBlockSize()}.
         */
        public int getBlockSize()
        {
                return getDownloadBlockSize();
        }
        
        /**
         * Set the number of bytes to buffer while downloading.
         */
        public void setDownloadBlockSize(int size)
        {
                // The condition amounts to size >= 0. Negative sizes fail the assertion, whose
                // message starts with table entry 10, and zero switches allocateDownloadBuffer
                // back to automatic sizing.
                Assert.isTrue(size > 0 || size == 0, new StringBuffer().append(encodedStrings[10]).append(size).toString());
                downloadBlockSize = size;
        }
        
        /**
         * Retrieve the number of bytes to buffer while downloading.
         */
        public int getDownloadBlockSize()
        {
                return downloadBlockSize;
        }
        
        /**
         * Set the number of bytes to buffer while uploading.
         */
        public void setUploadBlockSize(int size)
        {
                // Same range rule as the download size. Zero lets allocateUploadBuffer derive the
                // size from the transport.
                Assert.isTrue(size > 0 || size == 0, new StringBuffer().append(encodedStrings[10]).append(size).toString());
                uploadBlockSize = size;
        }
        
        /**
         * Retrieve the number of bytes to buffer while uploading.
         */
        public int getUploadBlockSize()
        {
                return uploadBlockSize;
        }
        
        /**
         * Sets the character encoding to be used during this session.
         */
        public void setEncoding(String encoding)
        {
                // Package code reads this value through getEncodingOf. It remains null until set
                // here.
                Assert.notNull(encoding);
                this.encoding = encoding;
        }
        
        /**
         * Retrieves the character encoding set for this session.
         */
        public String getEncoding()
        {
                return encoding;
        }
        
        /**
         * Sets the debug mode enabled.
         */
        public synchronized void setDebugEnabled(boolean debugEnabled)
        {
                // FINE turns debug logging on and OFF turns it off. The level is stored in config
                // so a logger rebuilt later by setLogStream keeps it, and it is also set on the
                // current logger so it takes effect now.
                Logger.Level level = debugEnabled ? Logger.Level.FINE : Logger.Level.OFF;
                config.setLogLevel(level);
                logger.setLevel(level);
        }
        
        /**
         * Sets the stream for log messages.
         */
        public synchronized void setLogStream(PrintStream logStream)
        {
                // Refused while connected, so the logger is never swapped mid-session. The old
                // logger is closed first, then the config gets the new stream before createLogger
                // reads it.
                if (isConnected())
                        throw new IllegalStateException(encodedStrings[24]);
                logger.close();
                config.setLogStream(logStream);
                logger = config.createLogger();
        }
        
        /**
         * @return the current log message stream.
         */
        public synchronized PrintStream getLogStream()
        {
                return logger.getStream();
        }
        
        /**
         * @return the connection status of the session.
         */
        public synchronized boolean isConnected()
        {
                // False before the first connect, and also whenever the remote file system reports
                // itself closed, since the field itself stays assigned.
                return session != null && !session.isClosed();
        }
        
        /**
         * Try to connect to the server.
         */
        public synchronized void connect()
                throws ProtocolException
        {
                // Calling connect() on a live session does nothing. It does not reconnect and does
                // not fire a second event.
                if (isConnected())
                        return;
                try
                {
                        // Buffer sizes are copied into the parameters on every attempt, including
                        // the retry below.
                        ConnectionParameters params = proto.getConnectionParameters();
                        params.setSendBuffer(sendBuffer);
                        params.setReceiveBuffer(receiveBuffer);
                        ConnectionTimeout connectionTimeout = proto.getConnectionTimeout();
                        session = config.connect(params, connectionTimeout);
                        // remoteDir is seeded from the server's real-path answer, so relative
                        // names resolve against the server's chosen starting directory from the
                        // first call on.
                        String home = ((SessionClient)session).getRealPath("");
                        remoteDir = session.getEntry(home);
                        logger.info(new StringBuffer().append(encodedStrings[28]).append(proto.getHostName()).toString());
                        // Listeners hear ConnectedEvent only after remoteDir is set, so a handler
                        // can already query the current directory.
                        notifyListeners(new ConnectedEvent(this, proto.getHostName()));
                        return;
                }
                catch (ConnectionException e)
                {
                        // Connection-level failures are logged and rethrown without the downgrade
                        // retry.
                        logger.error(e.getMessage());
                        throw e;
                }
                catch (Exception e)
                {
                        // A host key rejection arrives as a ProtocolException whose reason is a
                        // HostKeyException. It is surfaced at once, because retrying with other
                        // settings would meet the same key.
                        if (e instanceof ProtocolException &&
                                ((ProtocolException)e).getReason() != null &&
                                ((ProtocolException)e).getReason() instanceof HostKeyException)
                        {
                                logger.error(e.getMessage());
                                throw (ProtocolException)e;
                        }
                        
                        // On the first other failure, the config is forced to protocol version 3
                        // with buffering off and the connect is retried once through recursion.
                        // These config changes stay for later connects. When the counter has
                        // already passed one, the error is logged and thrown, with non-protocol
                        // exceptions wrapped. For example, failure then success leaves
                        // connectAttempts at 1, so a later failure in the same session is thrown
                        // straight away.
                        connectAttempts++;
                        if (connectAttempts == 1)
                        {
                                // retry once with adjusted settings
                                config.setForcedVersion(3);
                                config.setBuffered(false);
                                // Clears any half-open state before the recursive attempt. It
                                // returns immediately when nothing is connected.
                                disconnect();
                                connect();
                                return;
                        }
                        else
                        {
                                logger.error(e.getMessage());
                                throw e instanceof ProtocolException ?
                                        (ProtocolException)e : new ProtocolException(e.getMessage(), e);
                        }
                }
        }
        
        /**
         * Disconnects this session from the server.
         */
        public synchronized void disconnect()
        {
                // A session that is already disconnected gets no second DisconnectedEvent.
                // remoteDir keeps its last value until the next connect overwrites it.
                if (!isConnected())
                        return;
                ((SessionClient)session).disconnect();
                logger.info(encodedStrings[25]);
                notifyListeners(new DisconnectedEvent(this, proto.getHostName()));
        }
        
        /**
         * Returns the current working directory.
         */
        public synchronized String getCurrentDirectory()
        {
                requireConnected();
                return remoteDir.getPath();
        }
        
        /**
         * Changes the current working directory to that specified by path.
         */
        public synchronized void changeDirectory(String path)
                throws ProtocolException
        {
                // The target is built on the client by joining path to remoteDir, then resolved on
                // the server and queried. remoteDir changes only when the query's final flag is
                // TRUE. A null or FALSE flag raises ProtocolException and leaves the directory as
                // it was. Every exception from the try block, runtime ones included, comes out as
                // ProtocolException. The not-connected check sits outside it and still throws
                // IllegalStateException.
                Assert.isValidString(path);
                requireConnected();
                try
                {
                        String target = PathUtils.resolvePath(remoteDir.getPath(), path);
                        StatusQuery query = protocolFactory.getStatusQueryFor(((SessionClient)session).getVersion());
                        query.setText(resolvePath(target));
                        query.execute((SessionClient)session);
                        if (query.getFinalFlag() == null || !query.getFinalFlag())
                                throw new ProtocolException(new StringBuffer().append(encodedStrings[15]).append(path).append(encodedStrings[1]).toString());
                        // Stores the client-side joined path, not the server-resolved one, so
                        // later joins build on the form the caller used.
                        remoteDir = session.getEntry(target);
                        notifyListeners(new DirectoryChangedEvent(this, getCurrentDirectory()));
                }
                catch (Exception e)
                {
                        throw e instanceof ProtocolException ? (ProtocolException)e :
                                new ProtocolException(e.getMessage(), e);
                }
        }
        
        /**
         * Changes the current working directory to a preset location.
         */
        public synchronized void changeToFixedDirectory()
                throws ProtocolException
        {
                // The fixed name from table entry 0 goes through the normal relative resolution
                // and validation in changeDirectory.
                changeDirectory(encodedStrings[0]);
        }
        
        /**
         * Returns the current local working directory.
         */
        public synchronized File getLocalDirectory()
        {
                return new File(localDir.getPath());
        }
        
        /**
         * Sets the local working directory to the value specified by dir.
         */
        public synchronized void setLocalDirectory(File dir)
        {
                // Checks that dir exists and is a directory, then replaces localDir outright. No
                // listener event is fired for local directory changes.
                Assert.isTrue(dir.exists(), encodedStrings[14]);
                Assert.isTrue(dir.isDirectory(), new StringBuffer().append(dir).append(encodedStrings[1]).toString());
                localDir = fileSystemFactory.getEntry(dir.getPath());
        }
        
        /**
         * Get a list of the contents of the current working directory.
         */
        public synchronized Enumeration listCurrentDirectory()
                throws ProtocolException
        {
                return listDirectory(encodedStrings[13]);
        }
        
        /**
         * Get a list of the contents of a particular directory.
         */
        public synchronized Enumeration listDirectory(String path)
                throws ProtocolException
        {
                // The argument is turned into a PatternFilter over the entries of remoteDir; the
                // method does not change into it. The Enumeration holds FileEntry objects, whereas
                // listFiles returns names.
                PatternFilter filter = new PatternFilter(path);
                return listRemoteFiltered(filter);
        }
        
        /**
         * Get a list of the contents of the current working directory as a String.
         *
         * @see com.elrorio.inet.fs.FileEntry#toString()
         */
        public synchronized String getCurrentListing()
                throws ProtocolException
        {
                return getListing(encodedStrings[13]);
        }
        
        /**
         * Get a list of the contents of a particular directory as a String.
         *
         * @see com.elrorio.inet.fs.FileEntry#toString
         */
        public synchronized String getListing(String path)
                throws ProtocolException
        {
                // Each entry's toString is followed by the separator from table entry 16, so a
                // non-empty result ends with a separator. An empty listing gives a zero-length
                // string.
                String separator = encodedStrings[16];
                StringBuffer sb = new StringBuffer();
                Enumeration e = listDirectory(path);
                while (e.hasMoreElements())
                        sb.append(e.nextElement()).append(separator);
                return sb.toString();
        }
        
        /**
         * Get a list of files for the current working directory.
         */
        public synchronized Enumeration listCurrentFiles()
                throws ProtocolException
        {
                return listFiles(encodedStrings[13]);
        }
        
        /**
         * Get a list of files in a particular directory.
         */
        public synchronized Enumeration listFiles(String path)
                throws ProtocolException
        {
                Assert.notNull(path);
                requireConnected();
                try
                {
                        // Only names are returned, in listing order. The listener and the caller
                        // each get their own Enumeration over the same Vector, so the listener
                        // reading its copy does not use up the caller's.
                        FileEntry remoteFiles[] = remoteDir.list(new PatternFilter(path));
                        Vector filesVec = new Vector(remoteFiles.length);
                        for (int i = 0; i < remoteFiles.length; i++)
                                filesVec.add(remoteFiles[i].getName());
                        notifyListeners(new ListingEvent(this, filesVec.elements()));
                        return filesVec.elements();
                }
                catch (SourceTargetException e)
                {
                        // SourceTargetException is caught ahead of the general IOException so
                        // ErrorFactory can build the error with the directory's name.
                        throw ErrorFactory.fromException(e, remoteDir.getName());
                }
                catch (IOException e)
                {
                        throw new ProtocolException(e.getMessage(), e);
                }
        }
        
        /**
         * Get a list of files matching the filter for the local directory.
         */
        public synchronized Enumeration listLocalFiles(String filter)
        {
                // Needs no connection and yields java.io.File objects. An IOException from the
                // listing is swallowed, so the caller sees whatever was gathered so far, possibly
                // nothing.
                Vector filesVec = new Vector();
                try
                {
                        FileEntry localFiles[] = localDir.list(new PatternFilter(filter));
                        for (int i = 0; i < localFiles.length; i++)
                                filesVec.add(new File(localFiles[i].getPath()));
                }
                catch (IOException e) {}
                return filesVec.elements();
        }
        
        /**
         * Get a list of files for the local directory.
         */
        public synchronized Enumeration listLocalCurrentFiles()
        {
                return listLocalFiles(encodedStrings[13]);
        }
        
        /**
         * Create a directory with the specified name in the current working directory.
         */
        public synchronized void makeDirectory(String dirName)
                throws ProtocolException
        {
                Assert.isValidString(dirName);
                try
                {
                        // The name is joined to remoteDir first. The event reports the bare
                        // dirName together with the parent path, not the joined path.
                        FileEntry dir = session.getEntry(PathUtils.resolvePath(remoteDir.getPath(), dirName));
                        dir.makeDirectory();
                        notifyListeners(new DirectoryCreatedEvent(this, dirName, remoteDir.getPath()));
                }
                catch (SourceTargetException e)
                {
                        throw ErrorFactory.fromException(e, dirName);
                }
                catch (IOException e)
                {
                        throw new ProtocolException(e.getMessage(), e);
                }
        }
        
        /**
         * Creates a file hierarchy in the current working directory.
         */
        public synchronized void makeDirectories(String dirName)
                throws ProtocolException
        {
                // Records the starting directory and drops it from the front of dirName when
                // present, so only the remaining levels are walked. Each token from the tokenizer
                // is one level. The current directory is listed, the level is created if no entry
                // has that exact name, and the method then changes into it. The final return to
                // the start is not in a finally block, so a failure leaves the remote directory at
                // the level reached.
                String curr = getCurrentDirectory();
                if (dirName.startsWith(curr))
                        dirName = dirName.substring(curr.length());
                else
                if (dirName.startsWith(""))
                        changeDirectory("");
                StringTokenizer st = new StringTokenizer(dirName, "");
                while (st.hasMoreElements())
                {
                        boolean exists = false;
                        String dir = (String)st.nextElement();
                        try
                        {
                                for (Enumeration e = listCurrentDirectory(); e.hasMoreElements();)
                                {
                                        // The cast needs the remote listing to produce FileHandle
                                        // instances; any other FileEntry type raises
                                        // ClassCastException here.
                                        FileHandle file = (FileHandle)e.nextElement();
                                        if (file.getName().equals(dir))
                                        {
                                                exists = true;
                                                break;
                                        }
                                }
                                if (exists)
                                        changeDirectory(dir);
                                else
                                {
                                        makeDirectory(dir);
                                        changeDirectory(dir);
                                }
                        }
                        catch (ProtocolException pe)
                        {
                                throw pe;
                        }
                }
                changeDirectory(curr);
        }
        
        /**
         * Creates a file hierarchy in the local directory.
         */
        public synchronized File ensureLocalDirectory(String dirName)
        {
                // Strips every occurrence of table entries 22 and 23 from the name, then creates
                // the directory and any missing parents under localDir. The mkdirs result is not
                // checked, so the returned File may not exist if creation failed.
                Assert.isValidString(dirName);
                String localName;
                localName = StringTools.replace(dirName, encodedStrings[22], "");
                localName = StringTools.replace(localName, encodedStrings[23], "");
                File link = new File(localDir.getPath(), localName);
                if (!link.exists())
                        link.mkdirs();
                return link;
        }
        
        /**
         * Removes a directory from the remote host.
         */
        public synchronized void removeDirectory(String dirName)
                throws ProtocolException
        {
                // The non-recursive removeFile already fires a DirectoryRemovedEvent with the
                // joined path. This second event carries the bare name, so listeners receive two
                // events for one removal.
                removeFile(dirName, false);
                notifyListeners(new DirectoryRemovedEvent(this, dirName, remoteDir.getPath()));
        }
        
        /**
         * Removes a remote file.
         */
        public synchronized void removeFile(String fileName, boolean recursive)
                throws ProtocolException
        {
                // The name is joined to remoteDir before the entry is looked up. With recursive
                // set the whole tree goes through deleteRecursive. Otherwise a single delete fires
                // DirectoryRemovedEvent even when the entry is a plain file.
                Assert.notNull(fileName);
                requireConnected();
                fileName = PathUtils.resolvePath(remoteDir.getPath(), fileName);
                FileEntry file = session.getEntry(fileName);
                try
                {
                        if (recursive)
                                deleteRecursive(file);
                        else
                        {
                                file.delete();
                                notifyListeners(new DirectoryRemovedEvent(this, fileName, remoteDir.getPath()));
                        }
                }
                catch (SourceTargetException te)
                {
                        throw ErrorFactory.fromException(te, fileName);
                }
                catch (IOException ioe)
                {
                        throw new ProtocolException(ioe.getMessage(), ioe);
                }
        }
        
        /**
         * Retrieve a boolean attribute for an existing file or directory and return it.
         *
         * @param resource - the path of the file or directory used to retrieve the boolean
         *                   attribute for.
         */
        public boolean getBooleanAttribute(String resource)
                throws ProtocolException
        {
                // Reads the final flag from a fresh status query. A null flag raises
                // ProtocolException with the message from table entry 5 rather than returning
                // false.
                StatusQuery query = fetchAttributes(resource);
                Boolean flag = query.getFinalFlag();
                if (flag == null)
                        throw new ProtocolException(encodedStrings[5]);
                return flag.booleanValue();
        }
        
        /**
         * Retrieve an integer attribute for an existing file or directory and return it.
         *
         * @param resource - the path of the file or directory used to retrieve the integer
         *                   attribute for.
         */
        public synchronized int getIntAttribute(String resource)
                throws ProtocolException
        {
                // Reads the code field from the same kind of status query used by the other
                // attribute getters. A missing value raises ProtocolException with table entry 21.
                StatusQuery query = fetchAttributes(resource);
                Integer currentLine = query.getCode();
                if (currentLine == null)
                        throw new ProtocolException(encodedStrings[21]);
                return currentLine.intValue();
        }
        
        /**
         * Set an integer attribute for a remote file or directory.
         *
         * @param resource  - the resource for which the attribute will be set.
         * @param attribute - the attribute value to set.
         */
        public void setIntAttribute(String resource, int attribute)
                throws ProtocolException
        {
                // The path is first joined to remoteDir and resolved on the server, then written
                // by an AttributeSetter matching the session's protocol version.
                Assert.isValidString(resource);
                AttributeSetter setter = protocolFactory.getAttributeSetterFor(((SessionClient)session).getVersion());
                setter.setPath(resolvePath(PathUtils.resolvePath(remoteDir.getPath(), resource)));
                setter.setValue(attribute);
                setter.execute((SessionClient)session);
        }
        
        /**
         * Set the size of the send buffer.
         *
         * @param size - the size to set the buffer to.
         */
        public synchronized void setSendBuffer(int size)
        {
                // Takes effect only when connect() next builds ConnectionParameters. An open
                // connection keeps its original buffer.
                sendBuffer = size;
        }
        
        /**
         * Set the size of the receive buffer.
         *
         * @param size - the size to set the buffer to.
         */
        public synchronized void setReceiveBuffer(int size)
        {
                receiveBuffer = size;
        }
        
        /**
         * Retrieve a date attribute about a resource.
         *
         * @param resource - remote resource to get the date attribute for.
         */
        public synchronized Date getDateAttribute(String resource)
                throws ProtocolException
        {
                // Reads the date field of the status query. A missing date raises
                // ProtocolException with table entry 18.
                StatusQuery query = fetchAttributes(resource);
                Date currentLine = query.getDate();
                if (currentLine == null)
                        throw new ProtocolException(encodedStrings[18]);
                return currentLine;
        }
        
        /**
         * Retrieve a long attribute about a resource.
         */
        public synchronized long getLongAttribute(String path)
                throws ProtocolException
        {
                // Reads the sequence field of the status query as a long. A missing value raises
                // ProtocolException with table entry 27.
                StatusQuery query = fetchAttributes(path);
                Long currentLine = query.getSequence();
                if (currentLine == null)
                        throw new ProtocolException(encodedStrings[27]);
                return currentLine.longValue();
        }
        
        /**
         * Open an input stream on a remote file.
         */
        public InputStream openInputStream(String path, long startPosition)
                throws ProtocolException
        {
                try
                {
                        // The remote name is joined to remoteDir and reading starts at
                        // startPosition. The session does not track the stream, so the caller must
                        // close it.
                        FileEntry file = session.getEntry(PathUtils.resolvePath(remoteDir.getPath(), path));
                        return new EntryInputStream(file, startPosition);
                }
                catch (IOException e)
                {
                        throw new ProtocolException(e.getMessage(), e);
                }
        }
        
        /**
         * Open an output stream on a remote file.
         */
        public OutputStream openOutputStream(String path, long startPosition, boolean append)
                throws ProtocolException
        {
                try
                {
                        // The stream writes from startPosition and is not tracked by the session.
                        // Closing it is the caller's job.
                        FileEntry file = session.getEntry(PathUtils.resolvePath(remoteDir.getPath(), path));
                        return new EntryOutputStream(file, startPosition);
                }
                catch (IOException e)
                {
                        throw new ProtocolException(e.getMessage(), e);
                }
        }
        
        /**
         * Deletes a remote file.
         */
        public synchronized void deleteFile(String fileName)
                throws ProtocolException
        {
                // Unlike removeFile, the event is a FileDeletedEvent carrying the caller's bare
                // name and the current directory.
                Assert.isValidString(fileName);
                requireConnected();
                String establishedFile = PathUtils.resolvePath(remoteDir.getPath(), fileName);
                try
                {
                        FileEntry file = session.getEntry(establishedFile);
                        file.delete();
                        notifyListeners(new FileDeletedEvent(this, fileName, remoteDir.getPath()));
                }
                catch (IOException e)
                {
                        throw new ProtocolException(e.getMessage(), e);
                }
        }
        
        /**
         * Deletes the entries matching the specified mask; directories are removed,
         * other entries are deleted as files.
         */
        public synchronized void deleteFiles(String mask)
                throws ProtocolException
        {
                // Entries come from the pattern listing of the current directory. The cancel flag
                // is checked before each one, so a cancel stops the loop before the next entry.
                // Directories go through the non-recursive removeDirectory.
                for (Enumeration files = listDirectory(mask); files.hasMoreElements() && !isCancelled();)
                {
                        FileHandle fh = (FileHandle)files.nextElement();
                        String fname = fh.getName();
                        if (fh.isDirectory())
                                removeDirectory(fname);
                        else
                                deleteFile(fname);
                }
        }
        
        /**
         * Renames a remote file.
         */
        public synchronized void renameFile(String oldfile, String newfile)
                throws ProtocolException
        {
                // Both names are joined to the same remoteDir. The event reports the bare names as
                // the caller gave them.
                Assert.isValidString(oldfile);
                Assert.isValidString(newfile);
                requireConnected();
                FileEntry fileOld = session.getEntry(PathUtils.resolvePath(remoteDir.getPath(), oldfile));
                FileEntry fileNew = session.getEntry(PathUtils.resolvePath(remoteDir.getPath(), newfile));
                try
                {
                        fileOld.renameTo(fileNew);
                        notifyListeners(new FileRenamedEvent(this, oldfile, newfile, remoteDir.getPath()));
                }
                catch (IOException ioe)
                {
                        throw new ProtocolException(ioe.getMessage(), ioe);
                }
        }
        
        /**
         * Resolves a path on the server.
         *
         * @param file - the path to resolve
         */
        public String resolvePath(String file)
                throws ProtocolException
        {
                // The argument reaches the server as it is; callers join it to remoteDir first.
                // The NameResolver is chosen by the session's protocol version.
                Assert.isValidString(file);
                NameResolver resolver = protocolFactory.getNameResolverFor(((SessionClient)session).getVersion());
                resolver.setValue(file);
                resolver.resolve((SessionClient)session);
                return resolver.getResolvedName();
        }
        
        /**
         * Checks whether a path can be resolved and queried on the server.
         *
         * @param path - the path to check
         */
        public boolean canAccess(String path)
                throws ProtocolException
        {
                // Any failure, including a failed assertion or a missing connection, yields false.
                // True means only that the query ran without an exception; its final flag is not
                // examined, unlike in changeDirectory.
                try
                {
                        Assert.isValidString(path);
                        StatusQuery query = protocolFactory.getStatusQueryFor(((SessionClient)session).getVersion());
                        query.setText(resolvePath(path));
                        query.execute((SessionClient)session);
                        return true;
                }
                catch (Exception e)
                {
                        return false;
                }
        }
        
        /**
         * Cancel the current transfer.
         */
        public void cancel()
        {
                // Stays set until resetCancel(), so every later bulk loop that checks
                // isCancelled() also stops at once.
                cancelled = true;
        }
        
        /**
         * Returns true if the current transfer is cancelled.
         */
        public boolean isCancelled()
        {
                return cancelled;
        }
        
        /**
         * Resets the cancel status.
         */
        public void resetCancel()
        {
                cancelled = false;
        }
        
        /**
         * Downloads single file.
         */
        public synchronized File downloadFile(String remoteName)
                throws ProtocolException
        {
                // The local name is derived from the remote name through PathUtils.stripPrefix,
                // and the transfer starts at offset zero.
                return downloadFileTo(PathUtils.stripPrefix(remoteName), remoteName);
        }
        
        /**
         * Download file contents to a specific file.
         */
        public synchronized File downloadFileTo(String localName, String remoteName)
                throws ProtocolException
        {
                // Offset zero sends the call down the fresh-download branch, which truncates or
                // creates the local file.
                return downloadFileResumable(localName, remoteName, 0L);
        }
        
        /**
         * Download file contents to a stream.
         */
        public synchronized void downloadToStream(OutputStream out, String remote)
                throws ProtocolException
        {
                // The caller owns out, and it is left open after the copy. The copy always starts
                // at offset zero.
                Assert.notNull(out);
                Assert.notNull(remote);
                requireConnected();
                String establishedRemote = PathUtils.resolvePath(remoteDir.getPath(), remote);
                FileEntry from = session.getEntry(establishedRemote);
                state.copyToStream(from, out, 0L);
        }
        
        /**
         * Resumes the download of a file.
         */
        public synchronized File downloadFrom(String remoteName, long from)
                throws ProtocolException
        {
                // The same name is used on both sides, so a relative name maps to the same
                // relative path under localDir and remoteDir.
                return downloadFileResumable(remoteName, remoteName, from);
        }
        
        /**
         * Resumes the download of a file.
         */
        public synchronized File downloadFileResumable(String local, String remote, long from)
                throws ProtocolException
        {
                // The remote name is joined to remoteDir. The local name is used directly when
                // isAbsolutePath accepts it, otherwise it is placed under localDir. An offset of
                // zero or less creates the parent directories, opens a new FileOutputStream (which
                // truncates the file) and copies through the strategy. A positive offset such as
                // 1024 goes to copyToFile on the strategy, which writes into the existing local
                // file from that point.
                Assert.notNull(local);
                Assert.notNull(remote);
                requireConnected();
                FileEntry remoteFile = session.getEntry(PathUtils.resolvePath(remoteDir.getPath(), remote));
                FileEntry localFile = isAbsolutePath(local) ?
                        fileSystemFactory.getEntry(local) : fileSystemFactory.getEntry(localDir, local);
                File localLink = new File(localFile.getPath());
                if (from <= 0L)
                {
                        FileOutputStream out = null;
                        try
                        {
                                localLink.getParentFile().mkdirs();
                                out = new FileOutputStream(localLink);
                                state.copyToStream(remoteFile, out, from);
                        }
                        catch (ProtocolException e)
                        {
                                // A ProtocolException passes through as it is. Every other
                                // exception is wrapped so the method throws only
                                // ProtocolException.
                                throw e;
                        }
                        catch (Exception e)
                        {
                                if (e instanceof ProtocolException)
                                        throw (ProtocolException)e;
                                else
                                        throw new ProtocolException(e.getMessage(), e);
                        }
                        finally
                        {
                                // Runs on success and on failure, so the local file handle is
                                // released before the exception leaves.
                                IOTools.close(out);
                        }
                }
                else
                        state.copyToFile(remoteFile, localFile, from);
                // The File for the local target is returned from both branches.
                return localLink;
        }
        
        /**
         * Download a remote directory and all of its sub-directories.
         */
        public synchronized void downloadDirectory(String remote)
                throws ProtocolException
        {
                // Steps the remote directory into remote and the local directory into a matching
                // folder, then walks the listing. Subdirectories recurse with their bare names,
                // which now resolve inside the new working directories, and files are downloaded.
                // Each name is checked by requireWithinLocalDirectory before it is used. The loop
                // stops at the next entry once cancel is set.
                Assert.isValidString(remote);
                requireConnected();
                FileEntry oldRemoteDir = remoteDir;
                FileEntry oldLocalDir = localDir;
                try
                {
                        changeDirectory(PathUtils.resolvePath(remoteDir.getPath(), remote));
                        setLocalDirectory(ensureLocalDirectory(remote));
                        for (Enumeration files = listCurrentDirectory(); files.hasMoreElements() && !isCancelled();)
                                try
                                {
                                        // The cast expects the listing to yield FileEntry objects,
                                        // which listRemoteFiltered produces.
                                        FileEntry file = (FileEntry)files.nextElement();
                                        String fname = file.getName();
                                        if (file.isDirectory())
                                        {
                                                requireWithinLocalDirectory(fname);
                                                downloadDirectory(fname);
                                        }
                                        else
                                        {
                                                requireWithinLocalDirectory(PathUtils.stripPrefix(fname));
                                                downloadFile(fname);
                                        }
                                }
                                catch (IOException e)
                                {
                                        throw new ProtocolException(e.getMessage(), e);
                                }
                }
                finally
                {
                        // The saved entries are assigned back directly, so returning fires no
                        // DirectoryChangedEvent and skips the server check that entering
                        // performed.
                        remoteDir = oldRemoteDir;
                        localDir = oldLocalDir;
                }
        }
        
        /**
         * Download all files and sub-directories in the specified remote directory with a
         * specified number of retry loops.
         *
         * @param path       - path to download.
         * @param maxRetries - the number of times to retry before failing.
         */
        public synchronized void downloadDirectoryWithRetries(String path, int maxRetries)
                throws ProtocolException
        {
                // Enters path on both sides, then collects once the remote file paths and the
                // empty directories, creating the latter locally. It then makes up to maxRetries +
                // 1 attempts at transferFileList. With maxRetries = 2, attempts 0 and 1 reconnect
                // after a failure and attempt 2 throws. Finished files leave the shared Vector, so
                // a retry resumes with what remains. A final failure leaves the saved directories
                // unrestored.
                String savedRemoteDir = getCurrentDirectory();
                changeDirectory(path);
                File savedLocalDir = getLocalDirectory();
                boolean transferred = false;
                String localDirectory = FileTools.getDirectoryName(path);
                // The local working directory changes only when the directory name differs from
                // table entry 0.
                if (!localDirectory.equals(encodedStrings[0]))
                        setLocalDirectory(ensureLocalDirectory(localDirectory));
                Vector files = collectRemoteFiles(path);
                ensureLocalDirectories(collectFilePaths(path), new File(path));
                String remotePath = getCurrentDirectory();
                File localPath = getLocalDirectory();
                for (int i = 0; i <= maxRetries; i++)
                {
                        try
                        {
                                transferFileList(remotePath, localPath, files);
                                transferred = true;
                        }
                        catch (Exception e)
                        {
                                if (i < maxRetries)
                                {
                                        // Reconnecting resets remoteDir to the server's starting
                                        // directory. transferFileList therefore changes into
                                        // remotePath again before each file.
                                        disconnect();
                                        connect();
                                }
                                else
                                        throw e instanceof ProtocolException ? (ProtocolException)e :
                                                new ProtocolException(e.getMessage(), e);
                        }
                        if (transferred)
                        {
                                changeDirectory(savedRemoteDir);
                                setLocalDirectory(savedLocalDir);
                                break;
                        }
                }
        }
        
        /**
         * Always works on the head of the Vector. For each file it changes both sides back to the
         * base paths and uses FileTools.getRelativePath to find the file's location under
         * remotePath. A non-blank result is checked against the local directory and entered on
         * both sides. The entry is removed only after downloadFile returns, so a failure leaves it
         * at the head for the next attempt.
         */
        private void transferFileList(String remotePath, File localPath, Vector files)
                throws IOException, ProtocolException
        {
                File remoteParent = new File(remotePath);
                while (files.size() > 0 && !isCancelled())
                {
                        changeDirectory(remotePath);
                        setLocalDirectory(localPath);
                        String fname = (String)files.elementAt(0);
                        File localFile = new File(fname);
                        String rpath = FileTools.getRelativePath(remoteParent, localFile);
                        if (rpath != null && !rpath.equals(""))
                        {
                                requireWithinLocalDirectory(rpath);
                                changeDirectory(rpath);
                                setLocalDirectory(ensureLocalDirectory(rpath));
                        }
                        requireWithinLocalDirectory(PathUtils.stripPrefix(localFile.getName()));
                        downloadFile(localFile.getName());
                        files.remove(0);
                        localFile = null;
                }
        }
        
        /**
         * Downloads an enumeration of files.
         */
        public synchronized void downloadEnumerated(Enumeration files)
                throws ProtocolException
        {
                // The elements must be Strings. Each one is checked against the local directory
                // before its download starts, and the cancel flag stops the loop between files.
                Assert.notNull(files);
                requireConnected();
                while (files.hasMoreElements() && !isCancelled())
                {
                        String fname = (String)files.nextElement();
                        requireWithinLocalDirectory(PathUtils.stripPrefix(fname));
                        downloadFile(fname);
                }
        }
        
        /**
         * Download all of the files in the specified directory.
         *
         * @param path - directory to download
         */
        public synchronized void downloadFilesIn(String path)
                throws ProtocolException
        {
                // Collects every non-directory name from the pattern listing before downloading
                // any of them, so downloads cannot disturb the listing being read.
                Assert.notNull(path);
                requireConnected();
                Vector files = new Vector();
                for (Enumeration e = listDirectory(path); e.hasMoreElements();)
                {
                        FileEntry file = (FileEntry)e.nextElement();
                        try
                        {
                                if (!file.isDirectory())
                                        files.add(file.getName());
                        }
                        catch (SourceTargetException e1)
                        {
                                throw ErrorFactory.fromException(e1, file.getName());
                        }
                        catch (IOException e1)
                        {
                                throw new ProtocolException(e1.getMessage(), e1);
                        }
                }
                downloadEnumerated(files.elements());
        }
        
        /**
         * Upload a byte stream from memory to the specified path as a file.
         *
         * @param b - the byte array to upload.
         * @param p - path on remote host to use as a destination.
         */
        public synchronized void uploadBytes(byte b[], String p)
                throws ProtocolException
        {
                // Resume off means getResumeOffset returns 0, so the remote file is written from
                // its start.
                uploadBytesResumable(b, p, false);
        }
        
        /**
         * Upload a stream to a remote resource.
         *
         * @param is    - the input stream to read from
         * @param fname - the remote resource to write to.
         */
        public synchronized void uploadStreamResumable(InputStream is, String fname, boolean resume)
                throws ProtocolException
        {
                // The destination is joined to remoteDir. The start offset is the remote file's
                // current length when resume is set and the file exists, otherwise 0. For example,
                // resuming onto a 500-byte remote file starts writing at 500. The caller's stream
                // is not closed here.
                Assert.notNull(fname);
                requireConnected();
                FileEntry dest = session.getEntry(PathUtils.resolvePath(remoteDir.getPath(), fname));
                long startPos = getResumeOffset(dest, resume);
                state.copyFromStream(is, dest, startPos);
        }
        
        /**
         * Upload the contents of an input stream to a remote resource.
         *
         * @param is    - the input stream to read from
         * @param fname - the remote resource to write to.
         */
        public synchronized void uploadStream(InputStream is, String fname)
                throws ProtocolException
        {
                uploadStreamResumable(is, fname, false);
        }
        
        /**
         * Upload a byte array contents.
         *
         * @param b      - the byte array to upload.
         * @param path   - the path to where the data should be stored.
         * @param resume - true if the transfer should be resumed.
         */
        public synchronized void uploadBytesResumable(byte b[], String path, boolean resume)
                throws ProtocolException
        {
                // The array is wrapped in a ByteArrayInputStream without being copied, so it must
                // stay unchanged until the call returns.
                Assert.notNull(b);
                uploadStreamResumable(new ByteArrayInputStream(b), path, resume);
        }
        
        public synchronized void uploadFile(File file)
                throws ProtocolException
        {
                uploadFileOrDirectory(file, false);
        }
        
        /**
         * With a non-blank suffix, the file is first uploaded under a temporary name built from
         * its own name and the suffix. Unless cancel was requested, the remote file with the
         * original name is then deleted and the temporary one renamed to take its place. Without a
         * suffix it is uploaded directly. uploadDirectory and uploadFilesFrom pass their
         * allowedFiles or mask argument here, so in those paths that argument acts as this suffix.
         */
        public synchronized void uploadWithSuffix(String suffix, File sourceFile)
                throws ProtocolException
        {
                String remoteName;
                if (StringTools.isValidString(suffix))
                {
                        remoteName = suffix.startsWith("") ?
                                new StringBuffer().append(sourceFile.getName()).append(suffix).toString() :
                                new StringBuffer().append(sourceFile.getName()).append("").append(suffix).toString();
                        uploadFileAs(sourceFile, remoteName);
                        if (!cancelled)
                        // rename created path to original file name
                        {
                                String sourceFileName = sourceFile.getName();
                                deleteFile(sourceFileName);
                                renameFile(remoteName, sourceFileName);
                        }
                }
                else
                        uploadFileOrDirectory(sourceFile, false);
        }
        
        /**
         * Upload a file or directory.
         *
         * @param file   - the path to the file to upload.
         * @param resume - set to true if the transfer is to be resumed.
         */
        public synchronized void uploadFileOrDirectory(File file, boolean resume)
                throws ProtocolException
        {
                // The remote name is the file's own base name, placed in the current remote
                // directory.
                Assert.notNull(file);
                uploadFileOrDirectoryTo(file, file.getName(), resume);
        }
        
        public synchronized void uploadFileAs(File filename, String tofilename)
                throws ProtocolException
        {
                uploadFileOrDirectoryTo(filename, tofilename, false);
        }
        
        /**
         * Upload a file or directory.
         *
         * @param file   - the path to the file to upload.
         * @param path   - a path representing the destination for the transfer.
         * @param resume - set to true if the transfer is to be resumed.
         */
        public synchronized void uploadFileOrDirectoryTo(File file, String path, boolean resume)
                throws ProtocolException
        {
                // Directories go to the recursive directory upload and ignore resume. For a
                // regular file, the stream is opened here and closed in finally whatever the
                // outcome. A missing file surfaces as a wrapped ProtocolException.
                if (file.isDirectory())
                        uploadDirectoryTo(file, path);
                else
                {
                        FileInputStream fis = null;
                        try
                        {
                                fis = new FileInputStream(file);
                                uploadStreamResumable(fis, path, resume);
                        }
                        catch (IOException ioe)
                        {
                                throw new ProtocolException(ioe.getMessage(), ioe);
                        }
                        finally
                        {
                                IOTools.close(fis);
                        }
                }
        }
        
        /**
         * Upload a file
         *
         * @param path - the local path of the file to upload.
         */
        public synchronized void uploadLocal(String path)
                throws ProtocolException
        {
                uploadLocalPath(path, false);
        }
        
        /**
         * Upload a file.
         *
         * @param path   - the local path on the file to upload.
         * @param resume - set to true if the transfer is to be resumed.
         */
        public synchronized void uploadLocalPath(String path, boolean resume)
                throws ProtocolException
        {
                // A path accepted by isAbsolutePath is uploaded under its base name into the
                // current remote directory. Any other path keeps its relative form as the remote
                // name.
                uploadToRemote(path, isAbsolutePath(path) ? new File(path).getName() : path, resume);
        }
        
        public synchronized void uploadTo(String local, String remote)
                throws ProtocolException
        {
                uploadToRemote(local, remote, false);
        }
        
        /**
         * A relative local name is looked up under localDir. An absolute one, as isAbsolutePath
         * decides, is used as given.
         */
        public synchronized void uploadToRemote(String local, String remote, boolean resume)
                throws ProtocolException
        {
                File file;
                if (isAbsolutePath(local))
                        file = new File(local);
                else
                        file = new File(localDir.getPath(), local);
                uploadFileOrDirectoryTo(file, remote, resume);
        }
        
        public synchronized void uploadFileFrom(File filename, long from)
                throws ProtocolException
        {
                // The remote name is the file's base name and the copy starts at offset from.
                uploadFileAt(filename, filename.getName(), from);
        }
        
        /**
         * Regular files only; the assertion message is table entry 5's neighbour, entry 26. Both
         * sides become FileEntry objects, local from the local file system and remote joined to
         * remoteDir, and moveToFile on the strategy copies from the given offset.
         */
        public synchronized void uploadFileAt(File file, String remoteName, long from)
                throws ProtocolException
        {
                Assert.notNull(file);
                Assert.isTrue(!file.isDirectory(), encodedStrings[26]);
                FileEntry source = fileSystemFactory.getEntry(file.getPath());
                FileEntry destination =
                        session.getEntry(PathUtils.resolvePath(remoteDir.getPath(), remoteName));
                state.moveToFile(source, destination, from);
        }
        
        public synchronized void uploadFrom(String remoteName, long from)
                throws ProtocolException
        {
                // The same relative name is used locally and remotely.
                uploadFileRemote(remoteName, remoteName, from);
        }
        
        public synchronized void uploadFileRemote(String local, String remote, long from)
                throws ProtocolException
        {
                File file;
                if (isAbsolutePath(local))
                        file = new File(local);
                else
                        file = new File(localDir.getPath(), local);
                // The local name is resolved the same way as in uploadToRemote before the
                // positional upload.
                uploadFileAt(file, remote, from);
        }
        
        public synchronized void uploadFileDefault(File file)
                throws ProtocolException
        {
                // Goes to uploadDirectory, which asserts that the argument is an existing
                // directory. A plain file therefore fails here despite the parameter type.
                uploadDirectory(file, file.getName(), null);
        }
        
        public synchronized void uploadDirectoryRetries(File d, int maxRetries)
                throws ProtocolException
        {
                uploadDirectoryWithRetries(d, maxRetries, null);
        }
        
        /**
         * Upload all files and sub-directories in the specified directory.
         *
         * @param src        - directory to upload.
         * @param maxRetries - the number of times to retry before failing.
         */
        public synchronized void uploadDirectoryWithRetries(File src, int maxRetries, String mask)
                throws ProtocolException
        {
                // Creates a remote folder named after src under the current remote directory,
                // enters it, points localDir at src and collects the local file list. The empty
                // local directories are created remotely before any file moves. Retries follow the
                // same scheme as downloadDirectoryWithRetries: finished files leave the Vector, a
                // failure reconnects, and the last failure is thrown without restoring the
                // directories.
                Assert.notNull(src);
                Assert.isTrue(src.exists(), new StringBuffer().append(src).append(encodedStrings[2]).toString());
                Assert.isTrue(src.isDirectory(), new StringBuffer().append(src).append(encodedStrings[1]).toString());
                requireConnected();
                String savedRemoteDir = getCurrentDirectory();
                if (!src.exists())
                        throw new ProtocolException(new StringBuffer().append(encodedStrings[4]).append(src.getAbsolutePath()).append(encodedStrings[3]).toString());
                boolean transferred = false;
                makeDirectory(src.getName());
                changeDirectory(src.getName());
                File savedLocalDir = getLocalDirectory();
                setLocalDirectory(src);
                Vector files = FileTools.listFiles(src);
                String remotePath = getCurrentDirectory();
                Vector emptyDirs = FileTools.getEmptyDirList(src);
                makeRemoteDirectories(emptyDirs, src);
                for (int i = 0; i <= maxRetries; i++)
                {
                        try
                        {
                                uploadFilesFrom(remotePath, mask, files, src);
                                transferred = true;
                        }
                        catch (Exception e)
                        {
                                if (i < maxRetries)
                                {
                                        // Reconnecting resets remoteDir, which is why
                                        // uploadFilesFrom changes back into remotePath for every
                                        // file.
                                        disconnect();
                                        connect();
                                }
                                else
                                        throw e instanceof ProtocolException ? (ProtocolException)e :
                                                new ProtocolException(e.getMessage(), e);
                        }
                        if (transferred)
                        {
                                changeDirectory(savedRemoteDir);
                                setLocalDirectory(savedLocalDir);
                                break;
                        }
                }
        }
        
        /**
         * Handles the head of the Vector each time round. After returning to remotePath, it
         * computes the file's location relative to src. A non-blank result is created remotely
         * level by level and entered. Otherwise the file goes into remotePath itself. Only regular
         * files are uploaded, through uploadWithSuffix with mask as the suffix. Every processed
         * path is removed, the first equal element each time.
         */
        private void uploadFilesFrom(String remotePath, String mask, Vector files, File src)
                throws ProtocolException, IOException
        {
                while (files.size() > 0 && !isCancelled())
                {
                        changeDirectory(remotePath);
                        String fname = (String)files.elementAt(0);
                        File localFile = new File(fname);
                        String rpath = FileTools.getRelativePath(src, localFile);
                        if (StringTools.isValidString(rpath))
                                makeDirectories(new StringBuffer().append(remotePath).append(rpath).toString());
                        else
                                rpath = remotePath;
                        changeDirectory(rpath);
                        if (localFile.isFile())
                                uploadWithSuffix(mask, localFile);
                        files.remove(fname);
                }
        }
        
        private synchronized void uploadDirectoryTo(File file, String dest)
                throws ProtocolException
        {
                uploadDirectory(file, dest, null);
        }
        
        /**
         * The destination directory is looked up relative to remoteDir and created if missing. The
         * method then enters it, points localDir at the source folder and walks the local entries
         * matching the table entry 11 pattern. Subdirectories recurse under their own names and
         * files go through uploadWithSuffix with allowedFiles. Both working directories are
         * restored in finally.
         */
        public synchronized void uploadDirectory(File file, String dest, String allowedFiles)
                throws ProtocolException
        {
                Assert.notNull(file);
                Assert.isTrue(file.exists(), new StringBuffer().append(file).append(encodedStrings[2]).toString());
                Assert.isTrue(file.isDirectory(), new StringBuffer().append(file).append(encodedStrings[1]).toString());
                Assert.notNull(dest);
                requireConnected();
                FileEntry oldRemoteDir = remoteDir;
                FileEntry oldLocalDir = localDir;
                try
                {
                        FileEntry toDir = session.getEntry(remoteDir, dest);
                        if (!toDir.exists())
                                toDir.makeDirectory();
                        changeDirectory(dest);
                        setLocalDirectory(file);
                        for (Enumeration e = listLocalFiles(encodedStrings[11]);
                             e.hasMoreElements() && !isCancelled();)
                        {
                                File f = (File)e.nextElement();
                                if (f.isDirectory())
                                        uploadDirectory(f, f.getName(), allowedFiles);
                                else
                                        uploadWithSuffix(allowedFiles, f);
                        }
                }
                catch (ProtocolException pe)
                {
                        // ProtocolException is rethrown as it is, so only other I/O failures, such
                        // as those from exists or makeDirectory, are wrapped below.
                        throw pe;
                }
                catch (IOException e)
                {
                        throw new ProtocolException(e.getMessage(), e);
                }
                finally
                {
                        remoteDir = oldRemoteDir;
                        localDir = oldLocalDir;
                }
        }
        
        /**
         * Uploads this enumeration of files.
         */
        public synchronized void uploadFilesIn(Enumeration files)
                throws ProtocolException
        {
                // Each element must be a String. uploadLocal resolves relative names against
                // localDir and keeps them as the remote name.
                Assert.notNull(files);
                requireConnected();
                while (files.hasMoreElements() && !isCancelled())
                {
                        String fname = (String)files.nextElement();
                        uploadLocal(fname);
                }
        }
        
        /**
         * Uploads the local files, not directories, matching the mask specified.
         *
         * @param exceptMask - file filter for the local files.
         */
        public synchronized void removeLocalFiles(String exceptMask)
                throws ProtocolException
        {
                // Gathers the base names of the matching non-directory local files into a fixed
                // list before uploading, so the upload loop is not affected by later changes to
                // the local folder.
                Assert.notNull(exceptMask);
                requireConnected();
                Vector files = new Vector();
                for (Enumeration e = listLocalFiles(exceptMask); e.hasMoreElements();)
                {
                        File file = (File)e.nextElement();
                        if (!file.isDirectory())
                                files.add(file.getName());
                }
                uploadFilesIn(files.elements());
        }
        
        public ProxySettings getProxySettings()
        {
                // Only a ConfiguredProxy carries settings. Any other proxy option, such as a
                // direct connection, yields null.
                ProxyOption settings = config.getLogSettings().getConnectionSettings().getProxyOption();
                return settings instanceof ConfiguredProxy ? ((ConfiguredProxy)settings).getSettings() : null;
        }
        
        private void notifyListeners(TransferEvent e)
        {
                // Reads the current list once. add and remove install a new list instead of
                // changing this one, so this iteration never meets a concurrent modification.
                for (Iterator it = listeners.iterator(); it.hasNext();)
                {
                        TransferListener listener = (TransferListener)it.next();
                        e.dispatch(listener);
                }
        }
        
        /**
         * For example, resume with an existing 2048-byte destination returns 2048. Without resume,
         * or when the destination does not exist, it returns 0. Length lookup failures are wrapped
         * as ProtocolException.
         */
        private static long getResumeOffset(FileEntry dest, boolean resume)
                throws ProtocolException
        {
                try
                {
                        return resume && dest.exists() ? dest.getLength() : 0L;
                }
                catch (IOException ioe)
                {
                        throw new ProtocolException(ioe.getMessage(), ioe);
                }
        }
        
        /**
         * Combines several positive tests with an exclusion test. A drive letter counts only with
         * a following slash or backslash: "D:/x" and "d:\\x" pass, while "D:" and "D:x" do not.
         * Table entry 19 as a prefix and table entry 20 anywhere also count. The result is true
         * only when at least one positive test holds and notExcluded is also true.
         */
        private boolean isAbsolutePath(String path)
        {
                boolean result = false;
                boolean startsWithPrefix = path.startsWith("");
                boolean hasDriveLetter = path.length() > 2 &&
                        Character.isLetter(path.charAt(0)) && path.charAt(1) ==
                        ':' && (path.charAt(2) == '\\' || path.charAt(2) == '/');
                boolean startsWithMarker = path.startsWith(encodedStrings[19]);
                boolean containsMarker = path.indexOf(encodedStrings[20]) >= 0;
                boolean notExcluded = !path.startsWith(encodedStrings[0]) &&
                        !path.startsWith("");
                result = (startsWithPrefix || hasDriveLetter || startsWithMarker || containsMarker) && notExcluded;
                return result;
        }
        
        /**
         * Enters the directory by its bare name, relative to the current remote directory. It
         * reports non-empty at the first entry whose name is neither of the two excluded names,
         * then returns to the saved directory. A failure leaves the remote directory inside the
         * child.
         */
        private boolean isEmptyDirectory(FileEntry dir)
                throws ProtocolException
        {
                boolean empty = true;
                String savedDir = getCurrentDirectory();
                changeDirectory(dir.getName());
                Enumeration e = listCurrentDirectory();
                while (e.hasMoreElements())
                {
                        FileEntry remoteFile = (FileEntry)e.nextElement();
                        if (!remoteFile.getName().equals("") && !remoteFile.getName().equals(encodedStrings[0]))
                        {
                                empty = false;
                                break;
                        }
                }
                changeDirectory(savedDir);
                return empty;
        }
        
        /**
         * Depth-first walk that changes into each subdirectory. It returns only the paths of empty
         * remote directories, each built by appending the directory name to localParent. Files add
         * nothing. Each subdirectory is entered once by isEmptyDirectory and, if not empty, again
         * for the recursion, so listing calls grow with the number of directories.
         */
        private Vector collectFilePaths(String localParent)
                throws ProtocolException
        {
                Vector paths = new Vector();
                String localPath;
                for (Enumeration e = listCurrentDirectory(); e.hasMoreElements();)
                {
                        FileEntry remoteFile = (FileEntry)e.nextElement();
                        try
                        {
                                if (remoteFile.isDirectory() &&
                                        !remoteFile.getName().equals("") && !remoteFile.getName().equals(encodedStrings[0]))
                                        if (isEmptyDirectory(remoteFile))
                                                paths.add(new StringBuffer().append(localParent).append("").append(remoteFile.getName()).toString());
                                        else
                                        {
                                                String oldDir = getCurrentDirectory();
                                                changeDirectory(remoteFile.getName());
                                                localPath = new StringBuffer().append(localParent).append("").append(remoteFile.getName()).toString();
                                                paths.addAll(collectFilePaths(localPath));
                                                changeDirectory(oldDir);
                                        }
                        }
                        catch (IOException ioe)
                        {
                                throw new ProtocolException(ioe.getMessage(), ioe);
                        }
                }
                return paths;
        }
        
        /**
         * Depth-first walk that returns one path per remote file. Each path is the directory being
         * listed, read once before the loop, followed by the file name. Directories are entered
         * and left around the recursive call, apart from the two excluded names.
         */
        private Vector collectRemoteFiles(String localParent)
                throws ProtocolException
        {
                Enumeration e = listCurrentDirectory();
                Vector files = new Vector();
                String localPath;
                String currRemoteDir = getCurrentDirectory();
                for (; e.hasMoreElements();)
                {
                        FileEntry remoteFile = (FileEntry)e.nextElement();
                        try
                        {
                                if (remoteFile.isDirectory())
                                {
                                        if (!remoteFile.getName().equals("") &&
                                                !remoteFile.getName().equals(encodedStrings[0]))
                                        {
                                                String oldDir = getCurrentDirectory();
                                                changeDirectory(remoteFile.getName());
                                                localPath =
                                                        new StringBuffer().append(currRemoteDir).append("").append(remoteFile.getName()).toString();
                                                files.addAll(collectRemoteFiles(localPath));
                                                changeDirectory(oldDir);
                                        }
                                }
                                else
                                {
                                        localPath = new StringBuffer().append(currRemoteDir).append("").append(remoteFile.getName()).toString();
                                        files.add(localPath);
                                }
                        }
                        catch (IOException ioe)
                        {
                                throw new ProtocolException(ioe.getMessage(), ioe);
                        }
                }
                
                return files;
        }

        //
        // Private Methods
        //
        
        private Enumeration listRemoteFiltered(EntryFilter filter)
                throws ProtocolException
        {
                // Lists remoteDir with the filter. The result is copied into a Vector so the
                // listener and the caller each get their own Enumeration over the same FileEntry
                // objects.
                requireConnected();
                try
                {
                        FileEntry remoteFiles[] = remoteDir.list(filter);
                        Vector filesVec = new Vector(Arrays.asList(remoteFiles));
                        notifyListeners(new ListingEvent(this, filesVec.elements()));
                        return filesVec.elements();
                }
                catch (SourceTargetException ste)
                {
                        throw ErrorFactory.fromException(ste, remoteDir.getName());
                }
                catch (java.io.IOException ioe)
                {
                        throw new ProtocolException(ioe.getMessage(), ioe);
                }
        }
        
        /**
         * A positive uploadBlockSize wins. Over SSH the size is the transport's upload packet size
         * minus 13, for example 32768 gives 32755. A result of zero or less, say from packet size
         * 10, falls back to 4096, as do other transports. A new array is returned on each call.
         */
        private byte[] allocateUploadBuffer()
        {
                if (uploadBlockSize != 0)
                        return new byte[uploadBlockSize];
                if (((SessionClient)session).getTransport() instanceof SshTransport)
                {
                        int size =
                                (int)((SshTransport)((SessionClient)session).getTransport()).getSession().getSettings().getUploadPacketSize() - 13;
                        return new byte[size > 0 ? size : DEFAULT_BUFFER_SIZE];
                }
                return new byte[DEFAULT_BUFFER_SIZE];
        }
        
        /**
         * Same rule as the upload allocator but with 45 subtracted from the download packet size.
         * Packet size 32768 gives 32723, while a packet size of 40 gives -5 and so a 4096-byte
         * buffer.
         */
        private byte[] allocateDownloadBuffer()
        {
                if (downloadBlockSize != 0)
                        return new byte[downloadBlockSize];
                if (((SessionClient)session).getTransport() instanceof SshTransport)
                {
                        int size =
                                (int)((SshTransport)((SessionClient)session).getTransport()).getSession().getSettings().getDownloadPacketSize() - 45;
                        return new byte[size > 0 ? size : DEFAULT_BUFFER_SIZE];
                }
                return new byte[DEFAULT_BUFFER_SIZE];
        }
        
        /**
         * Plain files are deleted and reported with FileDeletedEvent. For a directory, every child
         * is handled first, files directly and subdirectories recursively, and then the directory
         * itself is deleted. The DirectoryRemovedEvent at the end fires for whatever entry was
         * passed in, plain files included. A failure stops the walk with the entries already
         * deleted gone.
         */
        private void deleteRecursive(FileEntry file)
                throws ProtocolException
        {
                try
                {
                        if (!file.isDirectory())
                        {
                                file.delete();
                                notifyListeners(new FileDeletedEvent(this, file.getName(), file.getParent().getPath()));
                        }
                        else
                        {
                                FileEntry remoteFiles[] = file.listEntries();
                                for (int i = 0; i < remoteFiles.length; i++)
                                {
                                        // Assumes the remote entries are FileHandle instances; any
                                        // other FileEntry type raises ClassCastException.
                                        FileHandle f2 = (FileHandle)remoteFiles[i];
                                        if (f2.isDirectory())
                                                deleteRecursive(f2);
                                        else
                                        {
                                                f2.delete();
                                                notifyListeners(new FileDeletedEvent(this, f2.getName(), f2.getParent().getPath()));
                                        }
                                }
                                
                                file.delete();
                        }
                        notifyListeners(new DirectoryRemovedEvent(this, file.getName(), file.getParent().getPath()));
                }
                catch (SourceTargetException te)
                {
                        throw ErrorFactory.fromException(te, file.getPath());
                }
                catch (IOException ioe)
                {
                        throw new ProtocolException(ioe.getMessage(), ioe);
                }
        }
        
        /**
         * Unchecked, so callers with a throws ProtocolException signature can still raise it. The
         * message is table entry 12.
         */
        private void requireConnected()
        {
                if (!isConnected())
                        throw new IllegalStateException(encodedStrings[12]);
        }
        
        /**
         * Checks both the raw name and the form ensureLocalDirectory would create after removing
         * table entries 22 and 23. This way neither the file name used for the download nor the
         * directory that gets created can land outside localDir.
         */
        private void requireWithinLocalDirectory(String name)
                throws ProtocolException
        {
                String stripped = StringTools.replace(name, encodedStrings[22], "");
                stripped = StringTools.replace(stripped, encodedStrings[23], "");
                if (!isWithinLocalDirectory(name) || !isWithinLocalDirectory(stripped))
                        throw new ProtocolException(new StringBuffer().append("Path is outside of the local directory: ").append(name).toString());
        }
        
        private boolean isWithinLocalDirectory(String name)
                throws ProtocolException
        {
                // Null names and names that either isAbsolutePath or java.io.File treats as
                // absolute are rejected outright.
                if (name == null || isAbsolutePath(name) || new File(name).isAbsolute())
                        return false;
                String basePath;
                String targetPath;
                try
                {
                        // Canonical paths resolve "." and ".." segments before comparing. With
                        // base /home/u/dl, the name "../x" canonicalises to /home/u/x and is
                        // rejected.
                        File base = new File(localDir.getPath()).getCanonicalFile();
                        basePath = base.getPath();
                        targetPath = new File(base, name).getCanonicalPath();
                }
                catch (IOException ioe)
                {
                        throw new ProtocolException(ioe.getMessage(), ioe);
                }
                // The separator is appended so a sibling that shares the prefix is not accepted.
                // With base /home/u/dl, /home/u/dl2/x fails the startsWith test on "/home/u/dl/".
                // A base that already ends in a separator, such as a root, is not given a second
                // one.
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        }
        
        /**
         * Runs the same status query as changeDirectory on the path joined to remoteDir and
         * resolved on the server. It returns the query without inspecting it, and each getter then
         * checks the field it needs.
         */
        private StatusQuery fetchAttributes(String path)
                throws ProtocolException
        {
                Assert.isValidString(path);
                StatusQuery query = protocolFactory.getStatusQueryFor(((SessionClient)session).getVersion());
                query.setText(resolvePath(PathUtils.resolvePath(remoteDir.getPath(), path)));
                query.execute((SessionClient)session);
                return query;
        }
        
        /**
         * For each local empty directory, its path relative to src is appended to the starting
         * remote path and created level by level through makeDirectories. A blank relative path,
         * meaning src itself, is skipped.
         */
        private void makeRemoteDirectories(Vector emptyDirs, File src)
                throws ProtocolException
        {
                String remotePath = getCurrentDirectory();
                for (Enumeration emptyDirEnum = emptyDirs.elements(); emptyDirEnum.hasMoreElements();)
                {
                        String emptyDir = (String)emptyDirEnum.nextElement();
                        File emptyLocalDir = new File(emptyDir);
                        try
                        {
                                String rpath = FileTools.getRelativePath(src, emptyLocalDir, false);
                                if (StringTools.isValidString(rpath))
                                        makeDirectories(new StringBuffer().append(remotePath).append(rpath).toString());
                        }
                        catch (IOException ioe)
                        {
                                throw new ProtocolException(ioe.getMessage(), ioe);
                        }
                }
        }
        
        /**
         * Mirrors makeRemoteDirectories on the local side. Each relative path is checked against
         * localDir before any folder is created.
         */
        private void ensureLocalDirectories(Vector dirs, File src)
                throws ProtocolException
        {
                for (Enumeration e = dirs.elements(); e.hasMoreElements();)
                {
                        String fname = (String)e.nextElement();
                        File localFile = new File(fname);
                        try
                        {
                                String rpath = FileTools.getRelativePath(src, localFile, false);
                                if (StringTools.isValidString(rpath))
                                {
                                        requireWithinLocalDirectory(rpath);
                                        ensureLocalDirectory(rpath);
                                }
                        }
                        catch (IOException ioe)
                        {
                                throw new ProtocolException(ioe.getMessage(), ioe);
                        }
                }
        }

        //
        // Package Visible Access
        //
        
        static void fireEvent(Session session, TransferEvent event)
        {
                // Lets transfer strategies in the package publish events through this session's
                // listener list.
                session.notifyListeners(event);
        }
        
        static byte[] getUploadBufferOf(Session session)
        {
                // Gives package code a freshly sized upload buffer; each call allocates a new
                // array.
                return session.allocateUploadBuffer();
        }
        
        static FileEntry downloadRecursive(Session session)
        {
                // Returns the session's current remote working directory entry, not a copy.
                return session.remoteDir;
        }
        
        static byte[] getDownloadBufferOf(Session session)
        {
                return session.allocateDownloadBuffer();
        }
        
        static FileSystem getSessionOf(Session session)
        {
                // Exposes the remote file system to package code. It is null before the first
                // connect().
                return session.session;
        }
        
        static String getEncodingOf(Session session)
        {
                return session.encoding;
        }
        
        /**
         * Alters the array only when it holds exactly one character, XOR-ing that character with
         * 0x46. Longer arrays are returned unchanged.
         */
        private static char[] toCharArrayPadded(String s)
        {
                char[] chars = s.toCharArray();
                if (chars.length == 1)
                        chars[0] = (char)(0x46 ^ chars[0]);
                return chars;
        }
        
        /**
         * XORs each character in place with one of five keys chosen by its position modulo 5.
         * Position 7, for example, gives 7 % 5 = 2 and key 0x7, and position 10 wraps back to key
         * 0x39.
         */
        private static String decodeString(char[] chars)
        {
                for (int i = 0, l = chars.length; i < l; i++)
                {
                        char b = chars[i];
                        int k;
                        switch (i % 5)
                        {
                                case 0:
                                        k = 0x39;
                                        break;
                                case 1:
                                        k = 0x30;
                                        break;
                                case 2:
                                        k = 0x7;
                                        break;
                                case 3:
                                        k = 0x2a;
                                        break;
                                default:
                                        k = 0x46;
                                        break;
                        }
                        chars[i] = (char)(b ^ k);
                }
                // Interning makes equal table entries share one String instance.
                return new String(chars).intern();
        }
}
