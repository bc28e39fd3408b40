package com.elrorio.inet.session;

import com.elrorio.inet.HostKeyMismatchException;
import com.elrorio.inet.ProtocolVersion3Factory;
import com.elrorio.inet.ProtocolVersion4Factory;
import com.elrorio.inet.ProtocolVersion5Factory;
import com.elrorio.inet.ProtocolVersion6Factory;
import com.elrorio.inet.ProtocolVersionFactory;
import com.elrorio.inet.RemoteFileInfo;
import com.elrorio.inet.events.ChangeDirectoryEvent;
import com.elrorio.inet.events.ConnectedEvent;
import com.elrorio.inet.events.CreateDirectoryEvent;
import com.elrorio.inet.events.DeleteDirectoryEvent;
import com.elrorio.inet.events.DeleteFileEvent;
import com.elrorio.inet.events.DisconnectedEvent;
import com.elrorio.inet.events.ListingEvent;
import com.elrorio.inet.events.RenameEvent;
import com.elrorio.inet.events.TransferEvent;
import com.elrorio.inet.events.TransferListener;
import com.elrorio.inet.keys.ConnectionInfo;
import com.elrorio.inet.keys.ConnectionSource;
import com.elrorio.inet.keys.Credentials;
import com.elrorio.inet.keys.DetailedConnectionSource;
import com.elrorio.inet.serial.ChannelConnection;
import com.elrorio.inet.vfs.MaskFilter;
import com.elrorio.inet.vfs.VirtualFileFilter;
import com.elrorio.inet.vfs.VirtualFileInputStream;
import com.elrorio.inet.vfs.VirtualFileOutputStream;

import com.elrorio.inet.NameLookupRequest;
import com.elrorio.inet.ProtocolRegistry;
import com.elrorio.inet.StatusReply;
import com.elrorio.inet.keys.SftpConnectionSettings;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualFileSystems;
import com.elrorio.util.Assert;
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
 * Facade for file transfer operations over a single connection.
 * Provides an API for connecting, navigating the remote file system,
 * listing entries, transferring files, and managing listeners for session
 * events.
 */
public class TransferContext {

   /** Current directory on the local filesystem abstraction. */
   private FileEntry localRoot = null;

   /** Current directory on the remote side. */
   private FileEntry remoteDirectory = null;

   /** File system implementation used for local entries. */
   private VirtualFileSystem protocol = VirtualFileSystems.getLocal();

   /** Active session. */
   private VirtualFileSystem connection = null;

   /** Collection of registered transfer listeners. */
   private LinkedList listeners = new LinkedList();

   /** Logger used for diagnostic output. */
   private SessionLogger logger = null;

   /** Factory responsible for creating sessions. */
   private SessionFactory sessionFactory = null;

   /** Connection settings. */
   private SftpConnectionSettings config = null;

   /** Home directory configured for this context. */
   private String homeDir = null;

   /** Current transfer handler strategy. */
   private TransferHandler mode = new BinaryTransferHandler(this);

   /** Indicates whether the context has been cancelled. */
   private volatile boolean cancelled = false;

   /** Number of failed connection attempts. */
   private int retryCount = 0;

   // Buffer sizes
   private int readBufferSize = 0;
   private int writeBufferSize = 0;

   /** Socket send buffer size. */
   private int sendBuffer = -1;

   /** Socket receive buffer size. */
   private int receiveBuffer = -1;

   public static final int NONE = 0;

   /** Default buffer size used when allocating IO buffers. */
   private static int DEFAULT_BUFFER_SIZE = 4096;

   /** Registry of protocol implementations. */
   private static final ProtocolRegistry protocolRegistry = new ProtocolRegistry(
           new ProtocolVersionFactory[]{
                   new ProtocolVersion3Factory(),
                   new ProtocolVersion4Factory(),
                   new ProtocolVersion5Factory(),
                   new ProtocolVersion6Factory()});

   /**
    * Sets the username and password used for authentication.
    * @param user remote user name
    * @param pass password
    */
   public void setCredentials(String user, String pass) {
      config.setUsername(user);
      config.setPassword(pass);
   }

   /**
    * Sets both host and port for the target server.
    * @param host host name or address
    * @param port server port
    */
   public void setHostAndPort(String host, int port) {
      config.setHost(host);
      config.setPort(port);
   }

   /**
    * Sets the host to connect to.
    * @param host host name or address
    */
   public void setHost(String host) {
      config.setHostAddress(host);
   }

   /**
    * Removes a fixed set of system properties.
    */
   public static void clearSystemProperties() {
      Properties p = System.getProperties();

      p.remove(encodedStrings[9]);
      p.remove(encodedStrings[10]);

      p.remove(encodedStrings[7]);
      p.remove(encodedStrings[8]);

      System.setProperties(p);
   }

   /**
    * Creates a transfer context using the supplied connection settings.
    * @param settings connection configuration
    */
   public TransferContext(SftpConnectionSettings settings) {
      this(settings, new File(""));
   }

   /**
    * Creates a transfer context with custom session factory.
    * @param settings connection configuration
    * @param sessionFactory factory responsible for creating sessions
    */
   public TransferContext(SftpConnectionSettings settings, SessionFactory sessionFactory) {
      this(settings, new File(""), sessionFactory);
   }

   /**
    * Creates a transfer context with a default session factory.
    * @param settings connection configuration
    * @param localDir initial local directory
    */
   public TransferContext(SftpConnectionSettings settings, File localDir) {
      this(settings, localDir, new SessionFactory());

      sessionFactory.getDebugSettings().getConnectionConfig().setConnectionSource(settings.getConnectionSource());
   }

   /**
    * Primary constructor allowing custom session factory.
    * @param settings connection configuration
    * @param localDir initial local directory
    * @param sessionFactory factory producing sessions
    */
   public TransferContext(SftpConnectionSettings settings, File localDir, SessionFactory sessionFactory) {
      // Validate configuration and resources up front.
      Assert.notNull(settings);
      Assert.notNull(localDir);
      Assert.isTrue(localDir.isDirectory(), encodedStrings[13] + localDir);
      Assert.notNull(sessionFactory);

      // Abort when the check reports a failure.
      com.elrorio.util.EnvironmentCheck test = new com.elrorio.util.EnvironmentCheck();

      if (!test.isValid()) {
         throw new RuntimeException(test.getMessage());
      }

      config = new SftpConnectionSettings(settings);
      localRoot = protocol.getFile(localDir.getPath());
      this.sessionFactory = sessionFactory;

      logger = this.sessionFactory.createLogger();
   }

   /**
    * Adds a transfer context listener.
    * @param listener listener to add
    */
   public void addListener(TransferListener listener) {
      Assert.notNull(listener);

      LinkedList newListeners = (LinkedList) listeners.clone();

      newListeners.add(listener);

      synchronized (this) {
         listeners = newListeners;
      }
   }

   /**
    * Removes a previously registered listener.
    * @param listener listener to remove
    */
   public void removeListener(TransferListener listener) {
      LinkedList newListeners = (LinkedList) listeners.clone();

      newListeners.remove(listener);

      synchronized (this) {
         listeners = newListeners;
      }
   }

   /**
    * Returns the current connection timeout.
    * @return timeout in milliseconds
    */
   public int getTimeout() {
      return config.getTimeout();
   }

   /**
    * Sets the connection timeout.
    * @param timeout timeout in milliseconds
    */
   public void setTimeout(int timeout) {
      config.setTimeout(timeout);
   }

   /**
    * Returns the transfer mode.
    * @return transfer mode constant
    */
   public synchronized int getMode() {
      return mode.getType();
   }

   /**
    * Switches to alternate (text) transfer mode.
    */
   public synchronized void useAlternateMode() {
      checkConnected();

      mode = new TextTransferHandler(this);
   }

   /**
    * Switches back to binary transfer mode.
    */
   public synchronized void useDefaultMode() {
      checkConnected();

      mode = new BinaryTransferHandler(this);
   }

   /**
    * Enables or disables secure transfer mode.
    * @param isPrivate true to enable secure mode
    */
   public synchronized void setSecureMode(boolean isPrivate) {
      checkConnected();

      if (((Session) connection).getVersion() < 4) {
         return;
      }

      if (isPrivate) {
         mode = new ContentRouter(this);
      }
      else {
         useDefaultMode();
      }
   }

   /**
    * Sets the buffer size used for reading and writing data.
    * @param bufferSize size in bytes
    */
   public void setBufferSize(int bufferSize) {
      setWriteBufferSize(bufferSize);
   }

   /**
    * Returns the buffer size used for reading and writing data.
    * @return buffer size in bytes
    */
   public int getBufferSize() {
      return getWriteBufferSize();
   }

   /**
    * Sets the buffer size for outgoing data.
    * @param bufferSize size in bytes
    */
   public void setWriteBufferSize(int bufferSize) {
      Assert.isTrue(bufferSize > 0 || bufferSize == 0, encodedStrings[24] + bufferSize);
      writeBufferSize = bufferSize;
   }

   /**
    * Returns the buffer size used for outgoing data.
    * @return buffer size in bytes
    */
   public int getWriteBufferSize() {
      return writeBufferSize;
   }

   /**
    * Sets the buffer size for incoming data.
    * @param bufferSize size in bytes
    */
   public void setReadBufferSize(int bufferSize) {
      Assert.isTrue(bufferSize > 0 || bufferSize == 0, encodedStrings[24] + bufferSize);
      readBufferSize = bufferSize;
   }

   /**
    * Returns the buffer size used for incoming data.
    * @return buffer size in bytes
    */
   public int getReadBufferSize() {
      return readBufferSize;
   }

   /**
    * Sets the home directory.
    * @param directory directory path
    */
   public void setHomeDir(String directory) {
      Assert.notNull(directory);

      homeDir = directory;
   }

   /**
    * Returns the currently configured home directory.
    * @return home directory path
    */
   public String getHomeDir() {
      return homeDir;
   }

   /**
    * Enables or disables debug logging.
    * @param debug true to enable debug output
    */
   public synchronized void setDebug(boolean debug) {
      Logger.Level l = debug ? Logger.Level.FINE : Logger.Level.OFF;

      sessionFactory.setLogLevel(l);
      logger.setLevel(l);
   }

   /**
    * Sets the stream to which log output should be written.
    * @param stream target stream for log output
    */
   public synchronized void setLogStream(PrintStream stream) {
      if (isConnected()) {
         throw new IllegalStateException(encodedStrings[6]);
      }

      logger.close();
      sessionFactory.setLogStream(stream);
      logger = sessionFactory.createLogger();
   }

   /**
    * Returns the stream used for log output.
    * @return log output stream or {@code null} when not configured
    */
   public synchronized PrintStream getLogStream() {
      return logger.getStream();
   }

   /**
    * Determines whether the context is connected.
    * @return {@code true} if the session is open
    */
   public synchronized boolean isConnected() {
      return connection != null &&
              !connection.isClosed();
   }

   /**
    * Connects to the configured SFTP server.
    * @throws ErrorBase if the connection fails
    */
   public synchronized void connect() throws ErrorBase {
      if (isConnected()) {
         return;
      }

      try {
         ConnectionParameters params = config.getConnectionParameters();

         params.setSendBuffer(sendBuffer);
         params.setReceiveBuffer(receiveBuffer);

         Credentials credentials = this.config.getCredentials();

         connection = sessionFactory.createSession(params, credentials);

         // Resolve the initial remote directory.
         String currentDirectory = ((Session) connection).resolvePath("");
         remoteDirectory = connection.getFile(currentDirectory);

         logger.info(encodedStrings[5] + config.getHost());

         notifyListeners(new ConnectedEvent(
                 this,
                 config.getHost()));
      }
      catch (NameValuePair ex) {
         logger.error(ex.getMessage());

         throw ex;
      }
      catch (Exception ex) {
         if ((ex instanceof ErrorBase) &&
                 ((ErrorBase) ex).getWrappedException() != null &&
                 ((ErrorBase) ex).getWrappedException() instanceof HostKeyMismatchException) {
            // Host key failures are never retried.
            logger.error(ex.getMessage());

            throw (ErrorBase) ex;
         }

         retryCount++;

         if (retryCount == 1) {
            // Retry the connection once.
            sessionFactory.setCompatibilityLevel(3);
            sessionFactory.setExtendedMode(false);
            disconnect();
            connect();
         }
         else {
            logger.error(ex.getMessage());

            throw ex instanceof ErrorBase ? (ErrorBase) ex :
                    new ErrorBase(ex.getMessage(), ex);
         }
      }
   }

   /**
    * Disconnects from the server if currently connected.
    */
   public synchronized void disconnect() {
      if (!isConnected()) {
         return;
      }

      ((Session) connection).close();

      logger.info(encodedStrings[23]);

      notifyListeners(new DisconnectedEvent(
              this,
              config.getHost()));
   }

   /**
    * Returns the current remote directory.
    * @return current remote directory path
    */
   public synchronized String getCurrentDirectory() {
      checkConnected();

      return remoteDirectory.getPath();
   }

   /**
    * Changes the current remote directory.
    * @param directory target directory path
    * @throws ErrorBase if the directory cannot be accessed
    */
   public synchronized void changeDirectory(String directory)
           throws ErrorBase {
      Assert.isValidString(directory);
      checkConnected();

      try {
         String absolutePath = PathUtil.resolve(
                 remoteDirectory.getPath(),
                 directory);
         RemoteFileInfo protocol = protocolRegistry.getSecondPart(
                 ((Session) connection).getVersion());

         protocol.setPath(buildCommand(absolutePath));
         protocol.execute((Session) connection);

         if (protocol.getFlag() == null || !protocol.getFlag()) {
            throw new ErrorBase(encodedStrings[28] + directory +
                    encodedStrings[3]);
         }
         else {
            remoteDirectory = connection.getFile(absolutePath);

            notifyListeners(new ChangeDirectoryEvent(
                    this,
                    getCurrentDirectory()));
         }
      }
      catch (Exception ex) {
         throw ex instanceof ErrorBase ? (ErrorBase) ex :
                 new ErrorBase(ex.getMessage(), ex);
      }
   }

   /**
    * Changes the remote directory to a predefined location.
    * @throws ErrorBase if navigation fails
    */
   public synchronized void changeToPresetDirectory() throws ErrorBase {
      changeDirectory(encodedStrings[0]);
   }

   /**
    * Returns the current local directory.
    * @return local directory
    */
   public synchronized File getLocalDirectory() {
      return new File(localRoot.getPath());
   }

   /**
    * Sets the local directory used for file operations.
    * @param localDir directory to set as the local root
    */
   public synchronized void setLocalDirectory(File localDir) {
      Assert.isTrue(localDir.exists(), encodedStrings[4]);
      Assert.isTrue(localDir.isDirectory(), localDir +
              encodedStrings[3]);

      localRoot = protocol.getFile(localDir.getPath());
   }

   /**
    * Returns a list of entries in the current remote directory.
    * @return enumeration of {@link RemoteEntry} instances
    * @throws ErrorBase if listing fails
    */
   public synchronized Enumeration listCurrent() throws ErrorBase {
      return list(encodedStrings[1]);
   }

   /**
    * Lists remote directory entries matching a mask.
    * @param mask wildcard expression to filter entries
    * @return enumeration of {@link RemoteEntry} instances
    * @throws ErrorBase if listing fails
    */
   public synchronized Enumeration list(String mask) throws ErrorBase {
      return listWithFilter(new MaskFilter(mask));
   }

   /**
    * Returns a textual representation of the current directory listing.
    * @return textual listing
    * @throws ErrorBase if listing fails
    */
   public synchronized String listCurrentAsText() throws ErrorBase {
      return listAsText(encodedStrings[1]);
   }

   /**
    * Returns a textual representation of entries matching the mask.
    * @param mask wildcard expression to filter entries
    * @return textual listing separated by the configured delimiter
    * @throws ErrorBase if listing fails
    */
   public synchronized String listAsText(String mask) throws ErrorBase {
      String delimeter = encodedStrings[22];
      StringBuffer buff = new StringBuffer();

      for (Enumeration enumeration = list(mask);
           enumeration.hasMoreElements(); ) {
         buff.append(enumeration.nextElement()).append(delimeter);
      }

      return buff.toString();
   }

   /**
    * Returns the names of entries in the current remote directory.
    * @return enumeration of entry name strings
    * @throws ErrorBase if listing fails
    */
   public synchronized Enumeration listCurrentNames()
           throws ErrorBase {
      return listNames(encodedStrings[1]);
   }

   /**
    * Lists names of entries matching a mask in the current directory.
    * @param mask wildcard expression to filter entries
    * @return enumeration of entry name strings
    * @throws ErrorBase if listing fails
    */
   public synchronized Enumeration listNames(String mask) throws ErrorBase {
      Assert.notNull(mask);
      checkConnected();

      try {
         FileEntry[] list = remoteDirectory.list(new MaskFilter(
                 mask));
         Vector result = new Vector(list.length);

         for (int i = 0; i < list.length; i++) {
            final FileEntry file = list[i];

            result.add(file.getName());
         }

         notifyListeners(new ListingEvent(
                 this, result.elements()));

         return result.elements();
      }
      catch (MessagePair ex) {
         throw ErrorMapper.fromConnectionError(ex, remoteDirectory.getName());
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   /**
    * Enumerates local files matching a pattern.
    * @param mask wildcard expression to filter local files
    * @return enumeration of {@link File} objects
    */
   public synchronized Enumeration listLocal(String mask) {
      Vector result = new Vector();

      try {
         FileEntry[] files = localRoot.list(new MaskFilter(mask));

         for (int i = 0; i < files.length; i++) {
            result.add(new File(files[i].getPath()));
         }
      }
      catch (IOException ex) {
         // Ignore
      }

      return result.elements();
   }

   /**
    * Enumerates all files in the current local directory.
    * @return enumeration of local {@link File} objects
    */
   public synchronized Enumeration listLocalCurrent() {
      return listLocal(encodedStrings[1]);
   }

   /**
    * Creates a directory relative to the current remote directory.
    * @param name directory name or relative path
    * @throws ErrorBase if creation fails
    */
   public synchronized void makeDirectory(String name)
           throws ErrorBase {
      Assert.isValidString(name);

      try {
         FileEntry d = connection.getFile(PathUtil.resolve(
                 remoteDirectory.getPath(), name));

         d.createDirectory();

         notifyListeners(new CreateDirectoryEvent(
                 this,
                 name,
                 remoteDirectory.getPath()));
      }
      catch (MessagePair ex) {
         throw ErrorMapper.fromConnectionError(ex, name);
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }


   /**
    * Creates a directory and any necessary parent directories.
    * @param name directory path to create
    * @throws ErrorBase if directory creation fails
    */
   public synchronized void makeDirectories(String name)
           throws ErrorBase {
      String startDir = getCurrentDirectory();

      if (name.startsWith(startDir)) {
         name = name.substring(startDir.length());
      }
      else {
         if (name.startsWith("")) {
            changeDirectory("");
         }
      }

      StringTokenizer tokens = new StringTokenizer(name,
              "");

      while (tokens.hasMoreElements()) {
         boolean exists = false;
         String newDir = (String) tokens.nextElement();

         try {
            Enumeration files = listCurrent();

            while (files.hasMoreElements()) {
               String dirname = ((RemoteEntry) files.nextElement()).getName();

               if (dirname.equals(newDir)) {
                  exists = true;
                  break;
               }
            }

            if (exists) {
               changeDirectory(newDir);
            }
            else {
               makeDirectory(newDir);
               changeDirectory(newDir);
            }
         }
         catch (ErrorBase ex) {
            throw ex;
         }
      }

      changeDirectory(startDir);
   }

   /**
    * Ensures that a local directory exists, creating it if necessary.
    * @param pathName path relative to the local root
    * @return directory file instance
    */
   public synchronized File ensureLocalDirectory(String pathName) {
      File dir = null;

      Assert.isValidString(pathName);

      String relPath = null;
      final String searchString = encodedStrings[16];
      final String secondSearchString = encodedStrings[15];

      relPath = StringTools.replace(StringTools.replace(pathName, searchString,
              ""), secondSearchString, "");
      dir = new File(localRoot.getPath(), relPath);

      if (!dir.exists()) {
         dir.mkdirs();
      }

      return dir;
   }

   /**
    * Deletes a directory on the remote server.
    * @param name directory to remove
    * @throws ErrorBase if removal fails
    */
   public synchronized void deleteDirectory(String name)
           throws ErrorBase {
      deleteEntry(name, false);

      notifyListeners(new DeleteDirectoryEvent(
              this,
              name,
              remoteDirectory.getPath()));
   }

   /**
    * Deletes an entry on the remote server.
    * @param name path of the entry to delete
    * @param recursive whether to delete directories recursively
    * @throws ErrorBase if deletion fails
    */
   public synchronized void deleteEntry(String name, boolean recursive)
           throws ErrorBase {
      Assert.notNull(name);
      checkConnected();

      final String absolutePath = PathUtil.resolve(
              remoteDirectory.getPath(), name);
      final FileEntry file = connection.getFile(absolutePath);

      try {
         if (recursive) {
            deleteTree(file);
         }
         else {
            file.delete();

            // Include full path to the deleted entry.
            notifyListeners(new DeleteDirectoryEvent(this,
                    absolutePath,
                    remoteDirectory.getPath()));
         }
      }
      catch (MessagePair ex) {
         throw ErrorMapper.fromConnectionError(ex, absolutePath);
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   /**
    * Checks if the specified path refers to a directory.
    * @param name path to inspect
    * @return true if the path is a directory
    * @throws ErrorBase if the check fails
    */
   public boolean isDirectory(String name) throws ErrorBase {
      Boolean isDir;

      isDir = getFileAttributes(name).getFlag();

      if (isDir == null) {
         throw new ErrorBase(encodedStrings[20]);
      }

      return isDir;
   }

   /**
    * Retrieves the file mode (permissions) for the specified remote path.
    * @param name path to inspect
    * @return file mode value
    * @throws ErrorBase if retrieval fails
    */
   public synchronized int getFileMode(String name)
           throws ErrorBase {
      Integer mode  = getFileAttributes(name).getMode();

      if (mode == null) {
         throw new ErrorBase(encodedStrings[2]);
      }

      return mode.intValue();
   }

   /**
    * Sets the file mode (permissions) on a remote path.
    * @param path path to update
    * @param mode file mode value to apply
    * @throws ErrorBase if the operation fails
    */
   public void setFileMode(String path, int mode) throws ErrorBase {
      Assert.isValidString(path);

      StatusReply reply = protocolRegistry.getStatusReply(
              ((Session) connection).getVersion());

      reply.setAddress(buildCommand(PathUtil.resolve(remoteDirectory.getPath(), path)));
      reply.setCode(mode);
      reply.verify(((Session) connection));
   }

   /**
    * Sets the socket send buffer size used for new connections.
    * @param size buffer size
    */
   public synchronized void setSendBuffer(int size) {
      this.sendBuffer = size;
   }

   /**
    * Sets the socket receive buffer size used for new connections.
    * @param size buffer size
    */
   public synchronized void setReceiveBuffer(int size) {
      this.receiveBuffer = size;
   }

   /**
    * Gets the modified time of the remote file.
    * @param name remote file path
    * @return modified time
    * @throws ErrorBase if the time cannot be retrieved
    */
   public synchronized Date getModifiedDate(String name) throws ErrorBase {
      Date d = getFileAttributes(name).getModifiedDate();

      if (d == null) {
         throw new ErrorBase(encodedStrings[21]);
      }

      return d;
   }

   /**
    * Gets the file size of the remote file.
    * @param name remote file path
    * @return file size in bytes
    * @throws ErrorBase if the size cannot be retrieved
    */
   public synchronized long getSize(String name) throws ErrorBase {
      Long size = getFileAttributes(name).getSize();

      if (size == null) {
         throw new ErrorBase(encodedStrings[14]);
      }

      return size.longValue();
   }

   /**
    * Opens an input stream to read a remote file with offset.
    * @param name remote source file name
    * @param offset offset to resume from
    * @return InputStream used to read the data
    * @throws ErrorBase if operation fails
    */
   public InputStream openInputStream(String name, long offset)
           throws ErrorBase {
      try {
         FileEntry tgt = connection.getFile(
                 PathUtil.resolve(
                         remoteDirectory.getPath(),
                         name));
         InputStream is = new VirtualFileInputStream(
                 tgt,
                 offset);

         return is;
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   /**
    * Opens an output stream for writing to a remote file.
    * @param name remote target file name
    * @param offset offset from which to start writing
    * @param append whether to append to the end of the file (ignored)
    * @return OutputStream used to write data
    * @throws ErrorBase if operation fails
    */
   public OutputStream openOutputStream(String name, long offset,
                                        boolean append) throws ErrorBase {
      try {
         FileEntry tgt = connection.getFile(PathUtil.resolve(remoteDirectory.getPath(),
                 name));

         OutputStream os = new VirtualFileOutputStream(tgt, offset);

         return os;
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   /**
    * Deletes a file from the current remote directory.
    * @param name name of the file to delete
    * @throws ErrorBase if the deletion fails
    */
   public synchronized void deleteFile(String name) throws ErrorBase {
      Assert.isValidString(name);
      checkConnected();

      final String absolutePath = PathUtil.resolve(remoteDirectory.getPath(),
              name);

      try {
         final FileEntry file = connection.getFile(absolutePath);

         file.delete();

         notifyListeners(new DeleteFileEvent(this,
                 name,
                 remoteDirectory.getPath()));
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   /**
    * Deletes all entries matching a mask in the current directory.
    * @param mask wildcard expression determining which entries to delete
    * @throws ErrorBase if deletion fails
    */
   public synchronized void deleteContents(String mask) throws ErrorBase {
      final Enumeration enumeration = list(mask);

      while (enumeration.hasMoreElements() && !isCancelled()) {
         RemoteEntry free = (RemoteEntry) enumeration.nextElement();
         String fileName = free.getName();

         if (free.isDirectory()) {
            deleteDirectory(fileName);
         }
         else {
            deleteFile(fileName);
         }
      }
   }

   /**
    * Renames a file on the remote server.
    * @param source source file name
    * @param target target file name
    * @throws ErrorBase if the rename operation fails
    */
   public synchronized void rename(String source, String target)
           throws ErrorBase {
      Assert.isValidString(source);
      Assert.isValidString(target);

      checkConnected();

      FileEntry src = connection.getFile(PathUtil.resolve(remoteDirectory.getPath(),
              source));
      FileEntry tgt = connection.getFile(PathUtil.resolve(remoteDirectory.getPath(),
              target));

      try {
         src.renameTo(tgt);

         notifyListeners(new RenameEvent(
                 this,
                 source,
                 target,
                 remoteDirectory.getPath()));
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   /**
    * Builds a command path suitable for the negotiated protocol version.
    * @param path path to resolve
    * @return protocol-specific command string
    * @throws ErrorBase if the path cannot be resolved
    */
   public String buildCommand(String path) throws ErrorBase {
      Assert.isValidString(path);

      NameLookupRequest protocol = protocolRegistry.getNameLookupRequest(
              ((Session) connection).getVersion());

      protocol.setName(path);
      protocol.resolve(((Session) connection));

      return protocol.getResolvedName();
   }

   /**
    * Tests access to the specified path.
    * @param path path to test
    * @return {@code true} if the path is accessible
    */
   public boolean testAccess(String path) {
      try {
         Assert.isValidString(path);

         RemoteFileInfo protocol = protocolRegistry.getSecondPart(
                 ((Session) connection).getVersion());

         protocol.setPath(buildCommand(path));
         protocol.execute(((Session) connection));

      }
      catch (Exception ex) {
         return false;
      }

      return true;
   }

   /**
    * Cancels any ongoing transfer operations.
    */
   public void cancel() {
      cancelled = true;
   }

   /**
    * Determines whether the context has been cancelled.
    * @return {@code true} if cancelled
    */
   public boolean isCancelled() {
      return cancelled;
   }

   /**
    * Resets the cancelled state.
    */
   public void resetCancel() {
      cancelled = false;
   }

   // downloading

   /**
    * Downloads a remote file into the current local directory.
    * @param filename remote file name
    * @return downloaded local file
    * @throws ErrorBase if download fails
    */
   public synchronized File downloadFile(String filename)
           throws ErrorBase {
      String fileName = PathUtil.normalize(filename);

      return downloadTo(fileName, filename);
   }

   /**
    * Downloads a remote file to a local filename.
    * @param localFileName target local file name
    * @param remoteFileName remote file name
    * @return local file handle
    * @throws ErrorBase if download fails
    */
   public synchronized File downloadTo(final String localFileName,
                                       final String remoteFileName)
           throws ErrorBase {
      return downloadToResumable(localFileName, remoteFileName, 0);
   }

   /**
    * Streams a remote file to a provided output stream.
    * @param os output stream receiving the data
    * @param remoteFileName remote file name
    * @throws ErrorBase if download fails
    */
   public synchronized void downloadToStream(final OutputStream os,
                                             final String remoteFileName)
           throws ErrorBase {
      Assert.notNull(os);
      Assert.notNull(remoteFileName);

      checkConnected();

      final String absolutePath = PathUtil.resolve(remoteDirectory.getPath(),
              remoteFileName);
      final FileEntry file = connection.getFile(absolutePath);

      mode.downloadToStream(file, os, 0);
   }


   /**
    * Downloads a remote file resuming from the specified byte offset.
    * @param localFileName local file name to store the data
    * @param offset byte offset to resume the transfer from
    * @return downloaded local file
    * @throws ErrorBase if download fails
    */
   public synchronized File downloadResume(final String localFileName,
                                           long offset)
           throws ErrorBase {
      return downloadToResumable(localFileName, localFileName, offset);
   }

   /**
    * Downloads a remote file with the given offset into a local file.
    * @param localFileName target local file name
    * @param remoteFileName remote file name
    * @param offset number of bytes to skip from the start of the remote file
    * @return local file handle
    * @throws ErrorBase if download fails
    */
   public synchronized File downloadToResumable(final String localFileName,
                                                final String remoteFileName,
                                                long offset)
           throws ErrorBase {
      Assert.notNull(localFileName);
      Assert.notNull(remoteFileName);

      checkConnected();

      final FileEntry src = connection.getFile(PathUtil.resolve(
              remoteDirectory.getPath(), remoteFileName));

      File localFile;

      FileEntry tgt = null;

      // Allow file transfer from specified filesystem directory.
      if (isAbsolutePath(localFileName)) {
         tgt = protocol.getFile(localFileName);
      }
      else {
         tgt = protocol.getFile(localRoot, localFileName);
      }

      localFile = new File(tgt.getPath());

      if (offset <= 0) {
         FileOutputStream out = null;

         try {
            localFile.getParentFile().mkdirs();

            out = new FileOutputStream(localFile);
            mode.downloadToStream(src, out, offset);
         }
         catch (ErrorBase ex) {
            throw ex;
         }
         catch (Exception ex) {
            throw ex instanceof ErrorBase ? (ErrorBase) ex :
                    new ErrorBase(ex.getMessage(), ex);
         }
         finally {
            IOTools.close(out);
         }
      }
      else {
         mode.downloadToFile(src, tgt, offset);
      }

      return localFile;
   }

   /**
    * Downloads an entire directory tree recursively from the current
    * directory.
    * @param pathName remote directory path (relative to the current remote
    *                 directory)
    * @throws ErrorBase if download fails
    */
   public synchronized void downloadTree(String pathName)
           throws ErrorBase {
      Assert.isValidString(pathName);
      checkConnected();

      FileEntry currentRemoteDir = remoteDirectory;
      FileEntry currentLocalDir = localRoot;

      try {
         changeDirectory(PathUtil.resolve(
                 remoteDirectory.getPath(), pathName));
         setLocalDirectory(ensureLocalDirectory(pathName));

         for (Enumeration enumeration = listCurrent();
              enumeration.hasMoreElements() && !isCancelled(); ) {
            FileEntry file = (FileEntry) enumeration.
                    nextElement();
            String name = file.getName();

            checkLocalEntryName(name);

            if (file.isDirectory()) {
               downloadTree(name);
            }
            else {
               downloadFile(name);
            }
         }
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
      finally {
         remoteDirectory = currentRemoteDir;
         localRoot = currentLocalDir;
      }
   }


   /**
    * Downloads a directory with automatic retry logic on failures.
    * @param name remote directory path
    * @param retryCount number of retries after a failed attempt
    * @throws ErrorBase if download fails after retries
    */
   public synchronized void downloadWithRetries(String name, int retryCount)
           throws ErrorBase {
      String myRemoteDir = getCurrentDirectory();

      changeDirectory(name);

      File myLocalDir = getLocalDirectory();
      boolean done = false;

      String dirName = FileTools.getDirectoryName(name);

      if (!dirName.equals(encodedStrings[0])) {
         File f = ensureLocalDirectory(dirName);

         setLocalDirectory(f);
      }

      Vector files = collectPaths(name);
      createLocalDirectories(collectFiles(name), new File(name));

      String remoteDir = getCurrentDirectory();
      File localDir = getLocalDirectory();

      for (int i = 0; i <= retryCount; i++) {
         try {
            downloadEntries(remoteDir, localDir, files);

            done = true;
         }
         catch (Exception ex) {
            if (i < retryCount) {
               disconnect();
               connect();
            }
            else {
               throw (ex instanceof ErrorBase ? (ErrorBase) ex :
                       new ErrorBase(ex.getMessage(), ex));
            }
         }

         if (done) {
            changeDirectory(myRemoteDir);
            setLocalDirectory(myLocalDir);

            break;
         }
      }
   }

   private void downloadEntries(String remoteDir, File localDir,
                                Vector files)
           throws IOException, ErrorBase {

      File rDir = new File(remoteDir);

      while (files.size() > 0 && !isCancelled()) {
         changeDirectory(remoteDir);
         setLocalDirectory(localDir);

         String fname = (String) files.elementAt(0);
         File file = new File(fname);
         String relPath = FileTools.getRelativePath(rDir, file);

         if (relPath == null || relPath.equals("")) {
            // Nothing to do
         }
         else {
            changeDirectory(relPath);
            setLocalDirectory(ensureLocalDirectory(relPath));
         }

         checkLocalEntryName(file.getName());
         downloadFile(file.getName());
         files.remove(0);
         file = null;
      }
   }


   /**
    * Downloads a list of remote files.
    * @param files enumeration of remote file names
    * @throws ErrorBase if download fails
    */
   public synchronized void downloadAll(Enumeration files)
           throws ErrorBase {
      Assert.notNull(files);

      checkConnected();

      for (; files.hasMoreElements() && !isCancelled(); ) {
         downloadFile((String) files.nextElement());
      }
   }


   /**
    * Downloads all files matching a mask from the current remote directory.
    * @param pattern wildcard expression determining which files to download
    * @throws ErrorBase if download fails
    */
   public synchronized void downloadFiles(final String pattern)
           throws ErrorBase {
      Assert.notNull(pattern);

      checkConnected();

      Vector files = new Vector();

      for (Enumeration enumeration = list(pattern);
           enumeration.hasMoreElements(); ) {
         FileEntry file = (FileEntry) enumeration.
                 nextElement();

         try {
            if (!file.isDirectory()) {
               checkLocalEntryName(file.getName());
               files.add(file.getName());
            }
         }
         catch (MessagePair ex) {
            throw ErrorMapper.fromConnectionError(ex,
                    file.getName());
         }
         catch (IOException ex) {
            throw new ErrorBase(ex.getMessage(), ex);
         }
      }

      downloadAll(files.elements());
   }

   // uploading

   /**
    * Uploads raw bytes to a remote file in overwrite mode.
    * @param pData data to upload
    * @param remoteFileName remote file name
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadBytes(byte[] pData, String remoteFileName)
           throws ErrorBase {
      uploadBytesResume(pData, remoteFileName, false);
   }

   /**
    * Uploads data from an input stream to a remote file.
    * @param is input stream providing the data
    * @param rfilename target remote file name
    * @param resume resume partially uploaded file
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadStream(InputStream is,
                                         String rfilename,
                                         boolean resume)
           throws ErrorBase {
      Assert.notNull(rfilename);

      checkConnected();

      FileEntry freeTgt = connection.getFile(PathUtil.resolve(
              remoteDirectory.getPath(), rfilename));
      long offset = resumeOffset(freeTgt, resume);

      mode.uploadFromStream(is, freeTgt, offset);
   }

   /**
    * Uploads data from a stream using default options.
    * @param is input stream with data
    * @param rfilename remote file name
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadFromStream(InputStream is,
                                             final String rfilename)
           throws ErrorBase {
      uploadStream(is, rfilename, false);
   }

   /**
    * Uploads raw bytes to a remote file with optional resume.
    * @param pData data to upload
    * @param rfilename remote file name
    * @param resume resume partially uploaded file
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadBytesResume(byte[] pData,
                                              String rfilename,
                                              boolean resume)
           throws ErrorBase {
      Assert.notNull(pData);

      uploadStream(new ByteArrayInputStream(pData), rfilename, resume);
   }

   /**
    * Uploads a local file with its original name.
    * @param file local file
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadFile(File file) throws ErrorBase {
      uploadLocal(file, false);
   }

   /**
    * Uploads a file to a temporary name and renames it after success.
    * @param addFilen temporary name suffix
    * @param file file to upload
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadNamed(final String addFilen,
                                        final File file) throws ErrorBase {
      if (StringTools.isValidString(addFilen)) {
         String temporaryName;

         if (addFilen.startsWith("")) {
            temporaryName = file.getName() + addFilen;
         }
         else {
            temporaryName = file.getName() + "" + addFilen;
         }

         // Upload under the temporary name.
         uploadFileAs(file, temporaryName);

         // Rename into proper file name after the upload completes.
         if (!cancelled) {
            String name = file.getName();

            deleteFile(name);
            rename(temporaryName, name);
         }
      }
      else { // Fallback when no temporary name suffix is given.
         uploadLocal(file, false);
      }
   }

   /**
    * Uploads a local file with optional resume.
    * @param localFile local file
    * @param resume resume partially uploaded file
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadLocal(File localFile, boolean resume)
           throws ErrorBase {
      Assert.notNull(localFile);

      uploadLocalAs(localFile, localFile.getName(), resume);
   }

   /**
    * Uploads a file to the remote server using the provided name.
    * @param file local file to upload
    * @param remoteName desired remote name
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadFileAs(File file,
                                         String remoteName)
           throws ErrorBase {
      uploadLocalAs(file, remoteName, false);
   }

   /**
    * Uploads a local file with a remote name and optional resume.
    * @param localFile local file
    * @param remoteName remote file name
    * @param resume resume partially uploaded file
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadLocalAs(File localFile, String remoteName,
                                          boolean resume)
           throws ErrorBase {
      if (localFile.isDirectory()) {
         uploadDirectoryNamed(localFile, remoteName);
      }
      else {
         FileInputStream fis = null;

         try {
            fis = new FileInputStream(localFile);
            uploadStream(fis, remoteName, resume);
         }
         catch (IOException ex) {
            throw new ErrorBase(ex.getMessage(), ex);
         }
         finally {
            IOTools.close(fis);
         }
      }
   }

   /**
    * Uploads a file by path, using its filename if unqualified.
    * @param path local file path
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadPath(String path) throws ErrorBase {
      uploadPathOrName(path, false);
   }

   /**
    * Uploads a file using a remote name derived from the provided path.
    * @param pathName local file path or simple name
    * @param resume resume partially uploaded file
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadPathOrName(String pathName,
                                             final boolean resume)
           throws ErrorBase {
      // Allow a local file name without full path.
      String remoteName = pathName;

      if (isAbsolutePath(pathName)) {
         File f = new File(pathName);
         remoteName = f.getName();
      }

      uploadPathToRemote(pathName, remoteName, resume);
   }

   /**
    * Uploads a local file using the provided remote name.
    * @param pathName local file path or name
    * @param remoteName remote file name
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadPathAs(final String pathName,
                                         final String remoteName)
           throws ErrorBase {
      uploadPathToRemote(pathName, remoteName, false);
   }

   /**
    * Uploads a file to an explicit remote name with optional resume support.
    * @param pathName local file path or name
    * @param remoteName remote file name
    * @param resume resume partially uploaded file
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadPathToRemote(final String pathName,
                                               final String remoteName,
                                               final boolean resume)
           throws ErrorBase {
      final File lf;

      if (isAbsolutePath(pathName)) {
         lf = new File(pathName);
      }
      else {
         lf = new File(localRoot.getPath(), pathName);
      }

      uploadLocalAs(lf, remoteName, resume);
   }

   /**
    * Uploads a local file from a specific offset.
    * @param localFile local file
    * @param offset offset in bytes to start from
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadFileFrom(File localFile, long offset)
           throws ErrorBase {
      uploadFileResume(localFile, localFile.getName(), offset);
   }

   /**
    * Uploads a local file to a remote file from the resume point.
    * @param localFile local file to upload
    * @param rfilname target remote file name
    * @param resumePoint offset to resume from
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadFileResume(File localFile,
                                             String rfilname, long resumePoint)
           throws ErrorBase {
      Assert.notNull(localFile);
      Assert.isTrue(!localFile.isDirectory(),
              encodedStrings[25]);

      FileEntry freeSrc = protocol.getFile(localFile.getPath());
      FileEntry freeTgt = connection.getFile(PathUtil.resolve(
              remoteDirectory.getPath(), rfilname));

      mode.uploadFromFile(freeSrc, freeTgt, resumePoint);
   }

   /**
    * Uploads a local file to the same remote name from an offset.
    * @param localFile local file to upload
    * @param offset offset in bytes to start from
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadResume(String localFile,
                                         long offset)
           throws ErrorBase {
      uploadResumeAs(localFile, localFile, offset);
   }

   /**
    * Uploads a file with a remote name from the specified offset.
    * @param localFile local file to upload
    * @param remoteName remote file name
    * @param offset offset in bytes to start from
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadResumeAs(String localFile,
                                           String remoteName,
                                           long offset)
           throws ErrorBase {
      final File lf;

      if (isAbsolutePath(localFile)) {
         lf = new File(localFile);
      }
      else {
         lf = new File(localRoot.getPath(), localFile);
      }

      uploadFileResume(lf, remoteName, offset);
   }

   /**
    * Uploads an entire directory using the local directory name on the server.
    * @param localDir local directory to upload
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadDirectory(File localDir)
           throws ErrorBase {
      uploadDirectoryTree(localDir, localDir.getName(), null);
   }

   /**
    * Uploads a directory with the given retry count.
    * @param localDir local directory to upload
    * @param retryCount number of retries after a failed attempt
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadDirectoryRetry(File localDir, int retryCount)
           throws ErrorBase {
      uploadDirectoryWithRetries(localDir, retryCount, null);
   }

   /**
    * Uploads a directory with optional temporary name suffixes and retry.
    * @param localDir local directory to upload
    * @param retryCount number of retries after a failed attempt
    * @param addFilen temporary file suffix
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadDirectoryWithRetries(File localDir,
                                                       int retryCount,
                                                       final String addFilen)
           throws ErrorBase {
      Assert.notNull(localDir);
      Assert.isTrue(localDir.exists(), localDir + encodedStrings[17]);
      Assert.isTrue(localDir.isDirectory(), localDir + encodedStrings[3]);

      checkConnected();

      String currentRemoteDir = getCurrentDirectory();

      // local directory must exist
      if (!localDir.exists()) {
         throw new ErrorBase(encodedStrings[18]
                 + localDir.getAbsolutePath() + encodedStrings[19]);
      }

      boolean done = false;
      makeDirectory(localDir.getName());
      changeDirectory(localDir.getName());

      File currentLocalDir = getLocalDirectory();
      setLocalDirectory(localDir);

      Vector files = FileTools.listFiles(localDir);
      String remoteDir = getCurrentDirectory();

      // creating empty directories
      makeRemoteDirectories(FileTools.getEmptyDirList(localDir),
              localDir);

      for (int i = 0; i <= retryCount; i++) {
         try {
            uploadEntries(remoteDir, addFilen, files, localDir);

            done = true;
         }
         catch (Exception ex) {
            if (i < retryCount) {
               disconnect();
               connect();
            }
            else {
               throw (ex instanceof ErrorBase ? (ErrorBase) ex :
                       new ErrorBase(ex.getMessage(), ex));
            }
         }

         if (done) {
            changeDirectory(currentRemoteDir);
            setLocalDirectory(currentLocalDir);

            break;
         }
      }
   }

   private void uploadEntries(String remoteDir, final String addFilen,
                              Vector files, final File localDir)
           throws ErrorBase, IOException {
      while (files.size() > 0 && !isCancelled()) {
         changeDirectory(remoteDir);

         String fname = (String) files.elementAt(0);
         File file = new File(fname);
         String relPath = FileTools.getRelativePath(localDir, file);

         if (StringTools.isValidString(relPath)) {
            makeDirectories(remoteDir + relPath);
         }
         else {
            relPath = remoteDir;
         }

         changeDirectory(relPath);

         if (file.isFile()) {
            uploadNamed(addFilen, file);
         }

         files.remove(fname);
         fname = null;
         file = null;
      }
   }

   /**
    * Helper that uploads a directory under the given name.
    * @param localDir local directory to upload
    * @param newDir target directory name
    * @throws ErrorBase if upload fails
    */
   private synchronized void uploadDirectoryNamed(File localDir,
                                                  String newDir)
           throws ErrorBase {
      uploadDirectoryTree(localDir, newDir, null);
   }

   /**
    * Recursively uploads a directory tree to the remote location.
    * @param localDir root directory to upload
    * @param newDir target directory name
    * @param addFilen temporary file suffix
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadDirectoryTree(File localDir,
                                                String newDir, final String addFilen)
           throws ErrorBase {
      Assert.notNull(localDir);
      Assert.isTrue(localDir.exists(),
              localDir + encodedStrings[17]);
      Assert.isTrue(localDir.isDirectory(),
              localDir + encodedStrings[3]);
      Assert.notNull(newDir);

      checkConnected();

      FileEntry currentRemoteDir = remoteDirectory;
      FileEntry currentLocalDir = localRoot;

      try {
         FileEntry free = connection.getFile(
                 remoteDirectory, newDir);

         if (!free.exists()) {
            free.createDirectory();
         }

         changeDirectory(newDir);
         setLocalDirectory(localDir);

         for (Enumeration enumeration = listLocal(encodedStrings[27]);
              enumeration.hasMoreElements() && !isCancelled(); ) {
            File file = (File) enumeration.nextElement();

            if (file.isDirectory()) {
               uploadDirectoryTree(file, file.getName(), addFilen);
            }
            else {
               uploadNamed(addFilen, file);
            }
         }
      }
      catch (ErrorBase ex) {
         throw ex;
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
      finally {
         remoteDirectory = currentRemoteDir;
         localRoot = currentLocalDir;
      }
   }

   /**
    * Uploads a list of local file paths.
    * @param files enumeration of local file paths
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadEnumerated(Enumeration files)
           throws ErrorBase {
      Assert.notNull(files);

      checkConnected();

      for (; files.hasMoreElements() && !isCancelled(); ) {
         uploadPath((String) files.nextElement());
      }
   }

   /**
    * Uploads all local files matching a mask.
    * @param mask wildcard expression determining which files to upload
    * @throws ErrorBase if upload fails
    */
   public synchronized void uploadFiles(String mask)
           throws ErrorBase {
      Assert.notNull(mask);

      checkConnected();

      Vector files = new Vector();

      for (Enumeration enumeration = listLocal(mask);
           enumeration.hasMoreElements(); ) {
         File file = (File) enumeration.nextElement();

         if (!file.isDirectory()) {
            files.add(file.getName());
         }
      }

      uploadEnumerated(files.elements());
   }

   public ConnectionInfo getConnectionInfo() {
      ConnectionSource source = sessionFactory.
              getDebugSettings().getConnectionConfig().getConnectionSource();
      ConnectionInfo ck = null;

      if ((source instanceof DetailedConnectionSource)) {
         ck = ((DetailedConnectionSource) source).getConnectionInfo();
      }

      return ck;
   }

   // listeners handling
   private void notifyListeners(final TransferEvent event) {
      for (Iterator it = listeners.iterator(); it.hasNext(); ) {
         final TransferListener listener = (TransferListener) it.next();

         event.dispatch(listener);
      }
   }

   // utils
   private static long resumeOffset(FileEntry freeTgt, final boolean resume)
           throws ErrorBase {
      try {
         return resume && freeTgt.exists() ? freeTgt.getSize() : 0;
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   // Ensures that a remote entry name maps to a location inside the local root.
   private void checkLocalEntryName(String name) throws ErrorBase {
      try {
         File base = new File(localRoot.getPath()).getCanonicalFile();
         File target = new File(base, name).getCanonicalFile();

         if (isAbsolutePath(name) || new File(name).isAbsolute()
                 || !target.toPath().startsWith(base.toPath())) {
            throw new ErrorBase("Entry name outside local directory: " + name);
         }
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   // Return true if specified path denotes absolute path.
   private boolean isAbsolutePath(String pathName) {
      boolean isUnix = pathName.startsWith("");
      boolean isWin = pathName.length() > 2
              && Character.isLetter(pathName.charAt(0)) && pathName.charAt(1) == ':' &&
              (pathName.charAt(2) == '\\' || pathName.charAt(2) == '/');

      boolean hasSpecialPrefix = pathName.startsWith(encodedStrings[12]);

      boolean containsSpecialSequence = pathName.indexOf(encodedStrings[11]) >= 0;
      boolean isExcluded = pathName.
              startsWith(encodedStrings[0]) || pathName.
              startsWith("");

      return (isUnix || isWin || hasSpecialPrefix || containsSpecialSequence) &&
              !isExcluded;
   }


   /**
    * Checks to detect directories with no children.
    * @param dir context directory.
    */
   private boolean isEmptyDirectory(FileEntry dir) throws ErrorBase {
      boolean res = true;

      String current = getCurrentDirectory();

      changeDirectory(dir.getName());
      Enumeration enumeration = listCurrent();

      while (enumeration.hasMoreElements()) {
         FileEntry it = (FileEntry) enumeration.nextElement();

         if (!(it.getName().equals("")
                  || it.getName().equals(encodedStrings[0]))) {
            res = false;
            break;
         }
      }

      changeDirectory(current);

      return res;
   }

   /**
    * Recursively collects the paths of empty directories below the current
    * remote directory.
    */
   private Vector collectFiles(String parent) throws ErrorBase {
      Vector result = new Vector();

      Enumeration enumeration = listCurrent();

      try {
         while (enumeration.hasMoreElements()) {
            FileEntry it = (FileEntry) enumeration.nextElement();

            if (it.isDirectory()) {
               if (!it.getName().equals("")
                       && !it.getName().equals(encodedStrings[0])) {
                  if (isEmptyDirectory(it)) {
                     result.add(parent + "" + it.getName());
                  }
                  else {
                     String s = getCurrentDirectory();

                     changeDirectory(it.getName());
                     result.addAll(collectFiles(
                             parent + "" + it.getName()));
                     changeDirectory(s);
                  }
               }
            }
         }
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
      
      return result;
   }

   /**
    * Collect absolute filenames in the current directory.
    * Include subordinates.
    */
   private Vector collectPaths(String parent) throws ErrorBase {
      Enumeration enumeration = listCurrent();

      Vector result = new Vector();

      String fname = getCurrentDirectory();

      while (enumeration.hasMoreElements()) {
         FileEntry it = (FileEntry) enumeration.nextElement();

         try {
            if (it.isDirectory()) {
               if (!it.getName().equals("")
                       && !it.getName().equals(encodedStrings[0])) {
                  String s = getCurrentDirectory();

                  changeDirectory(it.getName());
                  result.addAll(collectPaths(fname + "" + it.getName()));
                  changeDirectory(s);
               }
            }
            else {
               result.add(fname + "" + it.getName());
            }
         }
         catch (IOException ex) {
            throw new ErrorBase(ex.getMessage(), ex);
         }
      }

      return result;
   }

   /**
    * Lists the {@link FileEntry}s in the current directory
    * that match the specified filter.
    * The current remote directory remains the same.
    * <p>
    * @param filter a filter for specifying the files to be listed.
    * @return an enumeration of the entries contained in the remote
    * directory that match the given filter.
    */
   private Enumeration listWithFilter(VirtualFileFilter filter) throws ErrorBase {
      checkConnected();

      try {
         FileEntry[] result = remoteDirectory.list(filter);
         Vector vf = new Vector(Arrays.asList(result));

         notifyListeners(new ListingEvent(this, vf.elements()));

         return vf.elements();
      }
      catch (MessagePair ex) {
         throw ErrorMapper.fromConnectionError(ex,
                 remoteDirectory.getName());
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   private byte[] allocateReadBuffer() {
      byte[] result;

      if (readBufferSize != 0) {
         result = new byte[readBufferSize];
      }
      else if (((Session) connection).getConnection() instanceof ChannelConnection) {
         int blockSize = (int) ((ChannelConnection) ((Session) connection).getConnection()).getChannel().getParameters().getMaxReadSize();

         blockSize -= 4 + 8 + 1;

         if (blockSize <= 0) {
            blockSize = DEFAULT_BUFFER_SIZE;
         }

         result = new byte[blockSize];
      }
      else {
         result = new byte[DEFAULT_BUFFER_SIZE];
      }

      return result;
   }

   private byte[] allocateWriteBuffer() {
      byte[] result;

      if (writeBufferSize != 0) {
         result = new byte[writeBufferSize];
      }
      else if (((Session) connection).getConnection() instanceof ChannelConnection) {
         int blockSize = (int) ((ChannelConnection) ((Session) connection).getConnection()).getChannel().getParameters().getMaxWriteSize();

         blockSize -= 8 + 4 + 33;

         if (blockSize <= 0) {
            blockSize = DEFAULT_BUFFER_SIZE;
         }

         result = new byte[blockSize];
      }
      else {
         result = new byte[DEFAULT_BUFFER_SIZE];
      }

      return result;
   }

   /**
    * Recursively delete the specified {@link FileEntry}.
    *
    * @param entry the {@link FileEntry} to delete.
    * @exception ErrorBase if an error occurs.
    * @see #deleteEntry
    */
   private void deleteTree(FileEntry entry) throws ErrorBase {
      try {
         if (!entry.isDirectory()) {
            entry.delete();

            notifyListeners(new DeleteFileEvent(this,
                    entry.getName(),
                    entry.getParent().getPath()));
         }
         else {
            FileEntry[] list = entry.getChildren();

            for (int i = 0; i < list.length; i++) {
               RemoteEntry file = (RemoteEntry) list[i];

               if (file.isDirectory()) {
                  deleteTree(file);
               }
               else {
                  file.delete();

                  notifyListeners(new DeleteFileEvent(this,
                          file.getName(),
                          file.getParent().getPath()));
               }
            }

            entry.delete();
         }

         notifyListeners(new DeleteDirectoryEvent(this,
                 entry.getName(),
                 entry.getParent().getPath()));
      }
      catch (MessagePair ex) {
         throw ErrorMapper.fromConnectionError(ex,
                 entry.getPath());
      }
      catch (IOException ex) {
         throw new ErrorBase(ex.getMessage(), ex);
      }
   }

   private void checkConnected() {
      if (!isConnected()) {
         throw new IllegalStateException(encodedStrings[26]);
      }
   }

   /**
    * Utility method to access RemoteFileInfo for a path.
    * @param path file or directory name.
    */
   private RemoteFileInfo getFileAttributes(String path) throws ErrorBase {
      Assert.isValidString(path);

      RemoteFileInfo attributes = protocolRegistry.getSecondPart(
              ((Session) connection).getVersion());

      attributes.setPath(buildCommand(PathUtil.resolve(remoteDirectory.getPath(),
              path)));
      attributes.execute((Session) connection);

      return attributes;
   }

   private void makeRemoteDirectories(Vector dirs, File localDir)
           throws ErrorBase {
      String remoteDir = getCurrentDirectory();

      for (Iterator it = dirs.iterator(); it.hasNext(); ) {
         String entry = (String) it.next();
         File lf = new File(entry);

         try {
            final String relPath = FileTools.getRelativePath(localDir,
                    lf, false);

            if (StringTools.isValidString(relPath)) {
               makeDirectories(remoteDir + relPath);
            }
         }
         catch (IOException ex) {
            throw new ErrorBase(ex.getMessage(), ex);
         }
      }
   }

   private void createLocalDirectories(Vector dirs, File localDir)
           throws ErrorBase {
      for (Iterator it = dirs.iterator(); it.hasNext(); ) {
         String entry = (String) it.next();
         File lentry = new File(entry);

         try {
            final String relPath =
                    FileTools.getRelativePath(localDir, lentry, false);

            if (StringTools.isValidString(relPath)) {
               ensureLocalDirectory(relPath);
            }
         }
         catch (IOException ex) {
            throw new ErrorBase(ex.getMessage(), ex);
         }
      }
   }

   // package-level accessors for collaborating classes
   static void notifyListeners(TransferContext context, TransferEvent event) {
      context.notifyListeners(event);
   }

   static byte[] allocateReadBuffer(TransferContext context) {
      return context.allocateReadBuffer();
   }

   static FileEntry getRemoteDirectory(TransferContext context) {
      return context.remoteDirectory;
   }

   static byte[] allocateWriteBuffer(TransferContext context) {
      return context.allocateWriteBuffer();
   }

   static VirtualFileSystem getConnection(TransferContext context) {
      return context.connection;
   }

   static String getHomeDir(TransferContext context) {
      return context.homeDir;
   }

   // string decoding
   private static char[] prepareChars(String prepareChars) {
      char[] decodeToCharArr = prepareChars.toCharArray();

      if (decodeToCharArr.length == 1)
         decodeToCharArr[0]  = (char)(decodeToCharArr[0]^60);

      return decodeToCharArr;
   }

   private static String decodeString(char[] decodeToCharArr) {
      char[] decodedChars = decodeToCharArr;
      int length = decodedChars.length;

      for (int i = 0 ;length > i; i++) {
         int num3 = i%5;
         char c2 = decodedChars[i];

         switch (num3) {
            case 0:
               c2 = (char) (c2^12);
            break;
            case 1:
               c2 = (char) (c2^19);
            break;
            case 2:
               c2 = (char) (c2^14);
            break;
            case 3:
               c2 = (char) (c2^44);
            break;
            default:
               c2 = (char) (c2^0x3C);
         }
         decodedChars[i] = c2;
      }

      return new String(decodedChars).intern();
   }

   private static final String[] encodedStrings = decodeStrings(new char[][] {
      /* 0 */
      prepareChars(""),
      /* 1 */
      prepareChars(""),
      /* 2 */
      prepareChars(""),
      /* 3 */
      prepareChars(""),
      /* 4 */
      prepareChars(""),
      /* 5 */
      prepareChars(""),
      /* 6 */
      prepareChars(""),
      /* 7 */
      prepareChars(""),
      /* 8 */
      prepareChars(""),
      /* 9 */
      prepareChars(""),
      /* 10 */
      prepareChars(""),
      /* 11 */
      prepareChars(""),
      /* 12 */
      prepareChars(""),
      /* 13 */
      prepareChars(""),
      /* 14 */
      prepareChars(""),
      /* 15 */
      prepareChars(""),
      /* 16 */
      prepareChars(""),
      /* 17 */
      prepareChars(""),
      /* 18 */
      prepareChars(""),
      /* 19 */
      prepareChars(""),
      /* 20 */
      prepareChars(""),
      /* 21 */
      prepareChars(""),
      /* 22 */
      prepareChars(""),
      /* 23 */
      prepareChars(""),
      /* 24 */
      prepareChars(""),
      /* 25 */
      prepareChars(""),
      /* 26 */
      prepareChars(""),
      /* 27 */
      prepareChars(""),
      /* 28 */
      prepareChars(""),
   });

   private static String[] decodeStrings(char[][] input) {
      String[] result = new String[input.length];

      for (int i = 0; i < result.length; i++) {
         result[i] = decodeString(input[i]);
      }

      return result;
   }
}
