package com.elrorio.inet.scp;

import com.elrorio.inet.proxy.Proxies;
import com.elrorio.inet.proxy.Proxy;
import com.elrorio.inet.proxy.ProxyDescriptor;
import com.elrorio.inet.proxy.ProxySocketConnector;
import com.elrorio.inet.scp.events.ScpConnectedEvent;
import com.elrorio.inet.scp.events.ScpDisconnectedEvent;
import com.elrorio.inet.scp.events.ScpEvent;
import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.scp.events.ScpFileDownloadedEvent;
import com.elrorio.inet.scp.events.ScpFileUploadedEvent;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.KeyboardInteractiveRegexClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.NoneClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Clock;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.StringUtil;
import com.elrorio.util.Time;
import com.elrorio.util.logging.AppLogger;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.TransportRoute;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.ssl.ConnectionOptions;
import com.elrorio.util.ssl.TcpConnector;
import com.elrorio.util.WildcardPattern;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <b>SCP</b> is a SSH client that implements the Secure Copy (SCP) protocol - a protocol based on the 'rcp' (copy)
 * command of the shell. It allows logging in to SCP servers and copying files to and from the server via a secure
 * SSH connection.
 */
public class Scp implements AutoCloseable {

    /**
     * Default value for local directory.
     */
    public static final File DEFAULT_LOCAL_DIRECTORY = new File("");

    /**
     * Default transfer buffer size in bytes (<b>128K</b>).
     */
    public static final int DEFAULT_BUFFER_SIZE = 131072;

    /**
     * The default value for file attributes preservation.
     */
    public static final boolean DEFAULT_PRESERVE_FILE_ATTRIBUTES = true;

    private SshParameters parameters;
    private SshConfiguration configuration;
    private Path localPath;
    private int transferBufferSize;
    private boolean fileAttributesPreserving;
    private final Logger logger;
    private final Set<ScpEventListener> listeners;
    private final SshHostKeys hostKeys;

    private volatile FileService fileService;

    /**
     * Creates a new scp client instance with given parameters, configuration, local dir, buffer, logger and
     * preservation.
     * @param parameters    ssh parameters
     * @param configuration ssh configuration
     * @param localDir      default local dir
     * @param bufferSize    transfer buffer size
     * @param preserving    if file attributes should be preserved
     * @param logger        logger
     */
    public Scp(SshParameters parameters, SshConfiguration configuration, File localDir, int bufferSize, boolean preserving, Logger logger) {
        checkLicense();
        ArgChecks.checkNotNull(parameters);
        this.parameters = parameters;
        ArgChecks.checkNotNull(configuration);
        this.configuration = configuration;
        ArgChecks.checkArgument(localDir.isDirectory(), strings[3]);
        localPath = localDir.toPath().normalize();
        ArgChecks.checkRange(bufferSize, 0L, strings[0]);
        transferBufferSize = bufferSize;
        fileAttributesPreserving = preserving;
        ArgChecks.checkNotNull(logger);
        this.logger = logger;
        listeners = new CopyOnWriteArraySet<>();
        hostKeys = new SshHostKeys();
    }

    /**
     * Creates a new scp client with given parameters and configuration.
     * @param parameters    ssh parameters instance
     * @param configuration ssh configuration
     */
    public Scp(SshParameters parameters, SshConfiguration configuration) {
        this(parameters, configuration, DEFAULT_LOCAL_DIRECTORY, DEFAULT_BUFFER_SIZE, DEFAULT_PRESERVE_FILE_ATTRIBUTES, AppLogger.forConsole(Level.OFF));
    }

    /**
     * Creates a new scp client from ssh parameters and logger.
     * @param parameters scp parameters
     * @param logger     logger
     */
    public Scp(SshParameters parameters, Logger logger) {
        this(parameters, SshConfiguration.defaultClientConfiguration(), DEFAULT_LOCAL_DIRECTORY, DEFAULT_BUFFER_SIZE, DEFAULT_PRESERVE_FILE_ATTRIBUTES, logger);
    }

    /**
     * Creates a new scp client from ssh parameters
     * @param parameters scp parameters
     */
    public Scp(SshParameters parameters) {
        this(parameters, SshConfiguration.defaultClientConfiguration());
    }

    /**
     * Returns ssh parameters.
     * @return ssh parameters
     */
    public SshParameters getParameters() {
        return parameters;
    }

    /**
     * Sets ssh parameters.
     * @param parameters ssh parameters
     */
    public void setParameters(SshParameters parameters) {
        ArgChecks.checkNotNull(parameters);
        this.parameters = parameters;
    }

    /**
     * Returns ssh configuration.
     * @return ssh configuration
     */
    public SshConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Sets ssh configuration.
     * @param configuration ssh configuration
     */
    public void setConfiguration(SshConfiguration configuration) {
        ArgChecks.checkNotNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Returns default local directory.
     * @return default local directory
     */
    public File getLocalDir() {
        return localPath.toFile();
    }

    /**
     * Sets default local directory.
     * @param localDir default local directory
     */
    public void setLocalDir(File localDir) {
        ArgChecks.checkArgument(localDir.isDirectory(), strings[9]);
        localPath = localDir.toPath().normalize();
    }

    /**
     * Returns transfer buffer size.
     * @return transfer buffer size
     */
    public int getTransferBufferSizeBytes() {
        return transferBufferSize;
    }

    /**
     * Sets transfer buffer size.
     * @param bufferSize transfer buffer size
     */
    public void setTransferBufferSizeBytes(int bufferSize) {
        ArgChecks.checkRange(bufferSize, 0L, strings[4]);
        this.transferBufferSize = bufferSize;
    }

    /**
     * Returns transfer buffer size.
     * @return transfer buffer size
     */
    public int getUploadBlockSize() {
        return getTransferBufferSizeBytes();
    }

    /**
     * Sets transfer buffer size.
     * @param uploadBlockSize transfer buffer size
     */
    public void setUploadBlockSize(int uploadBlockSize) {
        setTransferBufferSizeBytes(uploadBlockSize);
    }

    /**
     * Returns transfer buffer size.
     * @return transfer buffer size
     */
    public int getDownloadBlockSize() {
        return getTransferBufferSizeBytes();
    }

    /**
     * Sets transfer buffer size.
     * @param downloadBlockSize transfer buffer size
     */
    public void setDownloadBlockSize(int downloadBlockSize) {
        setTransferBufferSizeBytes(downloadBlockSize);
    }

    /**
     * Returns file attributes preservation flag.
     * @return value of the file attributes preservation flag
     */
    public boolean isFileAttributesPreservingRequired() {
        return fileAttributesPreserving;
    }

    /**
     * Sets file attributes preservation flag.
     * @param requires file attributes preservation flag
     */
    public void setFileAttributesPreservingRequired(boolean requires) {
        fileAttributesPreserving = requires;
    }

    /**
     * Returns file time preservation flag.
     * @return file time preservation flag
     */
    public boolean getPreserveTime() {
        return isFileAttributesPreservingRequired();
    }

    /**
     * Sets file time preservation flag.
     * @param preserveTime the value of the flag
     */
    public void setPreserveTime(boolean preserveTime) {
        setFileAttributesPreservingRequired(preserveTime);
    }

    /**
     * Gets the logging level of the logger.
     * @return log level
     */
    public Level getLogLevel() {
        return logger.getLevel();
    }

    /**
     * Sets the logging level of the logger.
     * @param level log level
     */
    public void setLogLevel(Level level) {
        logger.setLevel(level);
    }

    /**
     * Returns the Debug mode ON/OFF.
     * @return debug mode
     */
    public boolean getDebug() {
        return logger.getLevel() == Level.FINEST;
    }

    /**
     * Sets the Debug mode ON/OFF.
     * @param debugMode debug mode
     */
    public void setDebug(boolean debugMode) {
        logger.setLevel(debugMode ? Level.FINEST : Level.OFF);
    }

    /**
     * Gets the Debug stream.
     * @return debug stream
     */
    public PrintStream getDebugStream() {
        return logger instanceof AppLogger ? (PrintStream) ((AppLogger) logger).getOutput() : null;
    }

    /**
     * Sets the Debug stream.
     * @param stream debug stream
     */
    public void setDebugStream(PrintStream stream) {
        if (logger instanceof AppLogger) {
            ((AppLogger) logger).setOutput(stream);
        }
    }

    /**
     * Adds listener.
     * @param listener events listener
     */
    public void addListener(ScpEventListener listener) {
        ArgChecks.checkNotNull(listener);
        listeners.add(listener);
    }

    /**
     * Removes listener.
     * @param listener events listener
     */
    public void removeListener(ScpEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns host keys that are known to belong to the server.
     * @return host keys
     */
    public SshHostKeys getHostKeys() {
        return hostKeys;
    }

    /**
     * Connects to SCP server and logs in with the given credentials.
     * @throws com.elrorio.inet.scp.ScpException if connection fails
     */
    public synchronized Scp connect() throws ScpException {
        try {
            initService();
            fileService.start(null);
            hostKeys.put(InetAddress.getByName(parameters.getHostname()), ((ScpFileService) fileService).sessionConnection().hostKey());
            fireEvent(new ScpConnectedEvent(this, parameters.getHostname(), parameters.getPort()));
            return this;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    /**
     * Disconnects the client from the server and closes the current session.
     */
    public synchronized void disconnect() {
        if (isConnected()) {
            fileService.stop();
            fileService = null;
            fireEvent(new ScpDisconnectedEvent(this, parameters.getHostname(), parameters.getPort()));
        }
    }

    /**
     * Closes current session.
     */
    @Override
    public void close() {
        disconnect();
    }

    /**
     * Determines if the client is connected to the server.
     * @return true if connected
     */
    public synchronized boolean isConnected() {
        return fileService != null && fileService.isStarted();
    }

    /**
     * Cancels the current transfer operation, if any.
     */
    public void interrupt() {
        FileService service = fileService;
        if (service != null) {
            service.cancelTransferOperation();
        }
    }

    /**
     * Downloads the specified server file to the given stream. The full path of the file on the server is obtained by
     * concatenating the remoteDir and the fileName parameters together.
     * @param outputStream output stream
     * @param remoteDir    remote directory
     * @param fileName     file name
     * @throws java.io.IOException if transfer operation fails
     */
    public void download(OutputStream outputStream, String remoteDir, String fileName) throws IOException {
        String fullName = remoteDir + fileName;
        try {
            fileService.readFile(fullName, outputStream, false, new DownloadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Downloads the specified server file to the given local file. The full path of the file on the server is obtained
     * by concatenating the remoteDir and the fileName parameters together.
     * @param remoteDir remote directory
     * @param fileName  file name
     * @param localFile local file
     * @return path to the local file
     * @throws java.io.IOException if transfer operation fails
     */
    public File download(String remoteDir, String fileName, File localFile) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(localFile);
        try {
            String fullName = remoteDir + fileName;
            Long modtime = fileService.readFile(fullName, outputStream, fileAttributesPreserving, new DownloadListener());
            IoUtils.closeQuietly(outputStream);
            preserveLastModified(localFile, modtime);
            return localFile;
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Downloads the specified server file. The full path of the file on the server is obtained by concatenating the
     * remoteDir and the fileName parameters together.
     * @param remoteDir remote directory
     * @param fileName  file name
     * @return path to the local file
     * @throws java.io.IOException if transfer operation fails
     */
    public File download(String remoteDir, String fileName) throws IOException {
        File localFile = resolveLocalFile(fileName);
        return download(remoteDir, fileName, localFile);
    }

    /**
     * Downloads a set of the server files. This method downloads multiple files specified in the fileNames Collection
     * with file names on the server starting with remoteDir to the local directory. The full path of the
     * file on the server is obtained by concatenating the remoteDir and each individual the fileNames Collection
     * parameters together.
     * @param remoteDir remote directory
     * @param fileNames file names
     * @throws java.io.IOException if transfer operation fails
     */
    public void mdownload(String remoteDir, Collection<String> fileNames) throws IOException {
        for (String file : fileNames) {
            download(remoteDir, file);
        }
    }

    /**
     * Downloads a set of the server files. This method downloads multiple files specified in the fileNames array with
     * file names on the server starting with remoteDir to the local directory. The full path of the file
     * on the server is obtained by concatenating the remoteDir and each individual the fileNames array parameters
     * together.
     * @param remoteDir remote directory
     * @param fileNames file names
     * @throws java.io.IOException if transfer operation fails
     */
    public void mdownload(String remoteDir, String... fileNames) throws IOException {
        for (String file : fileNames) {
            download(remoteDir, file);
        }
    }

    /**
     * Downloads a set of the server files. This method downloads multiple files specified in the fileNames Enumeration
     * with file names on the server starting with remoteDir to the local directory. The full path of the
     * file on the server is obtained by concatenating the remoteDir and each individual the fileNames Enumeration
     * parameters together.
     * @param remoteDir remote directory
     * @param fileNames file names
     * @throws java.io.IOException if transfer operation fails
     */
    public void mdownload(String remoteDir, Enumeration<String> fileNames) throws IOException {
        while (fileNames.hasMoreElements()) {
            download(remoteDir, fileNames.nextElement());
        }
    }

    /**
     * Downloads a set of the server files. This method downloads multiple files specified in the fileNames Iterator
     * with file names on the server starting with remoteDir to the local directory. The full path of the
     * file on the server is obtained by concatenating the remoteDir and each individual the fileNames Iterator
     * parameters together.
     * @param remoteDir remote directory
     * @param fileNames file names
     * @throws java.io.IOException if transfer operation fails
     */
    public void mdownload(String remoteDir, Iterator<String> fileNames) throws IOException {
        while (fileNames.hasNext()) {
            download(remoteDir, fileNames.next());
        }
    }

    /**
     * Downloads multiple files matching the specified pattern from the remoteDir directory to the local directory.
     * @param remoteDir remote dir
     * @param pattern   pattern
     * @throws java.io.IOException if transfer operation fails
     */
    public void mdownload(String remoteDir, String pattern) throws IOException {
        String fullName = remoteDir + pattern;
        try {
            fileService.readFiles(fullName, localPath.toFile(), fileAttributesPreserving, new DownloadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Downloads the directory with all its sub-directories from the remoteDir directory to the local directory.
     * @param remoteDir remote directory
     * @param dirName   name of the directory to traverse recursively in order to download the files in the directory
     *                  and nested directories.
     * @throws java.io.IOException if transfer operation fails
     */
    public void downloadDir(String remoteDir, String dirName) throws IOException {
        String fullName = remoteDir + dirName;
        try {
            fileService.readDirectory(fullName, localPath.toFile(), fileAttributesPreserving, new DownloadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Uploads a file to the server directory specified by remoteDir with the file name specified as fileName from the
     * data contained in the given stream.
     * @param inputStream input stream
     * @param size        size of the bytes to read from the stream
     * @param remoteDir   remote directory
     * @param fileName    file name
     * @throws java.io.IOException if transfer operation fails
     */
    public void upload(InputStream inputStream, long size, String remoteDir, String fileName) throws IOException {
        try {
            fileService.writeFile(inputStream, remoteDir, fileName, size, null, null, new UploadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Uploads a file to the server directory specified by remoteDir with the file name specified as fileName from the
     * data contained in the given array.
     * @param content   data to upload
     * @param remoteDir remote directory
     * @param fileName  file name
     * @throws java.io.IOException if transfer operation fails
     */
    public void upload(byte[] content, String remoteDir, String fileName) throws IOException {
        upload(new ByteArrayInputStream(content), content.length, remoteDir, fileName);
    }

    /**
     * Uploads a file to the server directory specified by remoteDir with the file name specified as fileName from the
     * data contained in the given stream.
     * @param inputStream input stream
     * @param remoteDir   remote directory
     * @param fileName    file name
     * @throws java.io.IOException if transfer operation fails
     */
    public void upload(InputStream inputStream, String remoteDir, String fileName) throws IOException {
        upload(inputStream, inputStream.available(), remoteDir, fileName);
    }

    /**
     * Uploads the given file to the server directory specified by remoteDir with the specified file name.
     * @param localFile local file
     * @param remoteDir remote directory
     * @param fileName  file name
     * @throws java.io.IOException if transfer operation fails
     */
    public void upload(File localFile, String remoteDir, String fileName) throws IOException {
        FileInputStream inputStream = new FileInputStream(localFile);
        try {
            Long modtime = fileAttributesPreserving ? Long.valueOf(localFile.lastModified()) : null;
            fileService.writeFile(inputStream, remoteDir, fileName, localFile.length(), null, modtime, new UploadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Uploads the given file to the server directory specified by remoteDir. The server file name is same as the local
     * file name.
     * @param localFile local file
     * @param remoteDir remote directory
     * @throws java.io.IOException if transfer operation fails
     */
    public void upload(File localFile, String remoteDir) throws IOException {
        upload(localFile, remoteDir, localFile.getName());
    }

    /**
     * Uploads the local file specified by localFileName to the server directory specified by remoteDir with the
     * specified file name. localFileName is relative to the local directory.
     * @param localFileName local file name
     * @param remoteDir     remote directory
     * @param fileName      server file name
     * @throws java.io.IOException if transfer operation fails
     */
    public void upload(String localFileName, String remoteDir, String fileName) throws IOException {
        upload(resolveLocalFile(localFileName), remoteDir, fileName);
    }

    /**
     * Uploads the file specified by fileName to the server directory specified by remoteDir. fileName specifies the
     * local file. This value is relative to the local directory. The server file name is same as the
     * local file name.
     * @param remoteDir remote directory
     * @param fileName  file name
     * @throws java.io.IOException if transfer operation fails
     */
    public void upload(String remoteDir, String fileName) throws IOException {
        File localFile = resolveLocalFile(fileName);
        upload(localFile, remoteDir, localFile.getName());
    }

    /**
     * Uploads a set of the files. This method is used to upload multiple files specified in the fileNames Collection to
     * the directory specified by remoteDir. These files must be in the current local directory. The server file name is
     * same as the local file name.
     * @param remoteDir remote directory
     * @param fileNames file names
     * @throws java.io.IOException if transfer operation fails
     */
    public void mupload(String remoteDir, Collection<String> fileNames) throws IOException {
        for (String file : fileNames) {
            upload(remoteDir, file);
        }
    }

    /**
     * Uploads a set of the files. This method is used to upload multiple files specified in the fileNames array to the
     * directory specified by remoteDir. These files must be in the current local directory. The server file name is
     * same as the local file name.
     * @param remoteDir remote directory
     * @param fileNames file names
     * @throws java.io.IOException if transfer operation fails
     */
    public void mupload(String remoteDir, String... fileNames) throws IOException {
        for (String file : fileNames) {
            upload(remoteDir, file);
        }
    }

    /**
     * Uploads a set of the files. This method is used to upload multiple files specified in the fileNames Enumeration to
     * the directory specified by remoteDir. These files must be in the current local directory. The server file name is
     * same as the local file name.
     * @param remoteDir remote directory
     * @param fileNames file names
     * @throws java.io.IOException if transfer operation fails
     */
    public void mupload(String remoteDir, Enumeration<String> fileNames) throws IOException {
        while (fileNames.hasMoreElements()) {
            upload(remoteDir, fileNames.nextElement());
        }
    }

    /**
     * Uploads a set of the files. This method is used to upload multiple files specified in the fileNames Iterator to
     * the directory specified by remoteDir. These files must be in the current local directory. The server file name is
     * same as the local file name.
     * @param serverDir remote directory
     * @param fileNames file names
     * @throws java.io.IOException if transfer operation fails
     */
    public void mupload(String serverDir, Iterator<String> fileNames) throws IOException {
        while (fileNames.hasNext()) {
            upload(serverDir, fileNames.next());
        }
    }

    /**
     * Uploads all files matching the specified pattern from the local directory to the remote
     * directory. The server file name is same as the local file name.
     * @param remoteDir remote directory
     * @param pattern   pattern
     * @throws java.io.IOException if transfer operation fails
     */
    public void mupload(String remoteDir, String pattern) throws IOException {
        List<String> fileNames = listLocalFiles(pattern);
        mupload(remoteDir, fileNames.iterator());
    }

    /**
     * Uploads the local directory with all its sub-directories to the specified directory, remoteDir, under the
     * given directory name.
     * @param localDir  local directory
     * @param remoteDir remote directory name
     * @param dirName   directory name
     * @throws java.io.IOException if transfer operation fails
     */
    public void uploadDir(File localDir, String remoteDir, String dirName) throws IOException {
        try {
            fileService.writeDirectory(localDir, remoteDir, dirName, null, fileAttributesPreserving, new UploadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Uploads the local directory with all its sub-directories to the specified directory, remoteDir. The server
     * directory name is same as the local directory name.
     * @param localDir  local directory
     * @param remoteDir remote directory name
     * @throws java.io.IOException if transfer operation fails
     */
    public void uploadDir(File localDir, String remoteDir) throws IOException {
        uploadDir(localDir, remoteDir, localDir.getName());
    }

    /**
     * Returns scp properties as a string.
     * @return scp properties
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(strings[6]).append(parameters);
        builder.append(strings[5]).append(configuration);
        builder.append(strings[8]).append(localPath);
        builder.append(strings[2]).append(transferBufferSize);
        builder.append(strings[10]).append(fileAttributesPreserving);
        builder.append('}');
        return builder.toString();
    }

    private void checkLicense() {
        LicenseChecker checker = new LicenseChecker();
        if (!checker.checkLicense()) {
            throw new RuntimeException(checker.getLog());
        }
    }

    protected void initService() {
        ConnectionFactory<RawConnection> connectionFactory = rawConnector();
        ClientAuthentication authentication = authentication();
        SessionConnector sessionConnector = new SessionConnector(connectionFactory, configuration.identificationString, configuration.publicKeyAlgorithms, configuration.keyExchangeFactory, configuration.encryptionFactory, configuration.macFactory, configuration.compressionFactory, parameters.getHostKeyVerifier(), authentication, configuration.initialWindowSize, configuration.maxPacketSize, logger);
        fileService = new ScpFileService(sessionConnector, transferBufferSize, logger);
    }

    protected ConnectionFactory<RawConnection> rawConnector() {
        ConnectionFactory<RawConnection> rawConnector;
        TransportRoute route = new TransportRoute(new TransportAddress(parameters.getHostname(), parameters.getPort()), parameters.getConnectionTimeout());
        ConnectionOptions options = new ConnectionOptions(true, null, null, parameters.getSocketTrafficClass(), parameters.getTcpNoDelay(), null, null, Time.millis(parameters.getReadingTimeout()));
        if (parameters.getProxyType() == null || parameters.getProxyHost() == null) {
            rawConnector = new TcpConnector(route, options);
        } else {
            ProxyDescriptor descriptor = new ProxyDescriptor(parameters.getProxyHost(), parameters.getProxyPort(), parameters.getProxyUsername(), parameters.getProxyPassword());
            Proxy proxy = Proxies.proxyFor(parameters.getProxyType());
            rawConnector = new ProxySocketConnector(descriptor, proxy, route, options);
        }
        return rawConnector;
    }

    protected ClientAuthentication authentication() {

        return parameters.getClientAuthentication() != null
                ? parameters.getClientAuthentication()
                : parameters.getPassword() != null && parameters.getKeyPair() != null
                ? new ComponentClientAuthentication(
                PublicKeyClientAuthentication.defaultAuthentication(
                        parameters.getUsername(),
                        parameters.getPublicKeyAlgorithm(),
                        parameters.getKeyPair()),
                PasswordClientAuthentication.defaultAuthentication(
                        parameters.getUsername(),
                        parameters.getPassword()),
                KeyboardInteractiveRegexClientAuthentication.defaultAuthentication(
                        parameters.getUsername(),
                        new KeyboardInteractiveRegexClientAuthentication.Entry(
                                strings[1],
                                parameters.getPassword())
                )
        ) : parameters.getPassword() != null
                ? new ComponentClientAuthentication(
                PasswordClientAuthentication.defaultAuthentication(
                        parameters.getUsername(),
                        parameters.getPassword()),
                KeyboardInteractiveRegexClientAuthentication.defaultAuthentication(
                        parameters.getUsername(),
                        new KeyboardInteractiveRegexClientAuthentication.Entry(
                                strings[7],
                                parameters.getPassword())
                )
        ) : parameters.getKeyPair() != null
                ? PublicKeyClientAuthentication.defaultAuthentication(
                parameters.getUsername(),
                parameters.getPublicKeyAlgorithm(),
                parameters.getKeyPair()) : NoneClientAuthentication.defaultAuthentication(parameters.getUsername());

    }

    private List<String> listLocalFiles(String pattern) throws IOException {
        final WildcardPattern regex = toPattern(pattern);

        java.nio.file.DirectoryStream.Filter<Path> filter = new java.nio.file.DirectoryStream.Filter<Path>() {
            /**
             * Decides if the given directory entry should be accepted or filtered.
             * @param entry directory entry
             * @return <tt>true</tt> if the directory entry should be accepted
             */
            @Override
            public boolean accept(Path entry) throws IOException {
                return Files.isRegularFile(entry) && regex.matches(entry.getFileName().toString());
            }
        };
        final List<String> fileNames = new LinkedList<>();
        try (DirectoryStream<Path> paths = Files.newDirectoryStream(localPath, filter)) {
            for (Path path : paths) {
                fileNames.add(path.getFileName().toString());
            }
        }
        return fileNames;
    }

    private void preserveLastModified(File localFile, Long modtime) {
        try {
            if (fileAttributesPreserving && modtime != null) {
                Files.setLastModifiedTime(localFile.toPath(), FileTime.fromMillis(modtime));
            }
        } catch (Exception ignored) {
        }
    }

    private File resolveLocalFile(String fileName) {
        Path file = localPath.resolve(fileName);
        return file.toFile();
    }

    private WildcardPattern toPattern(String pattern) {
        return new WildcardPattern(StringUtil.isNotEmpty(pattern) ? pattern : WildcardPattern.STAR_TEXT);
    }

    /* Used by the package-level DownloadListener/UploadListener copies. */
    static void dispatchEvent(Scp scp, ScpEvent event) {
        scp.fireEvent(event);
    }

    private void fireEvent(ScpEvent event) {
        for (ScpEventListener listener : listeners) {
            event.accept(listener);
        }
    }

    private ScpException wrapException(Throwable tee) {
        Throwable cause = tee.getCause();
        cause = cause != null ? cause.getCause() : null;
        ScpAuthenticationException result = cause instanceof ClientAuthentication.InvalidCredentialsException ? new ScpAuthenticationException() : null;
        return result != null ? result : new ScpException(tee);
    }

    private class DownloadListener implements FileService.TransferListener {

        private String fileName;
        private long byteCount;
        private long startTime;

        @Override
        public void onTransferStarted(String s, long l) {
            fileName = s;
            byteCount = l;
            startTime = Clock.now();
        }

        @Override
        public void onTransferProgress(long l) {
            fireEvent(new ScpTransferProgressEvent(Scp.this, fileName, l, byteCount, 1));
        }

        @Override
        public void onTransferCompleted(long l) {
            fireEvent(new ScpFileDownloadedEvent(Scp.this, fileName, l, Clock.elapsedSince(startTime)));
        }
    }

    private class UploadListener implements FileService.TransferListener {

        private String fileName;
        private long byteCount;
        private long startTime;

        @Override
        public void onTransferStarted(String s, long l) {
            fileName = s;
            byteCount = l;
            startTime = Clock.now();
        }

        @Override
        public void onTransferProgress(long l) {
            fireEvent(new ScpTransferProgressEvent(Scp.this, fileName, l, byteCount, 0));
        }

        @Override
        public void onTransferCompleted(long l) {
            fireEvent(new ScpFileUploadedEvent(Scp.this, fileName, byteCount, Clock.elapsedSince(startTime)));
        }
    }

    /* Decodes the string table: chunks are length-prefixed and XOR-masked with a per-part key. */
    private static String[] strings() {
        String[] result = new String[11];
        int index = 0;
        String s = "";
        int length = "".length();
        char chunkLength = 31;
        int key = 16;
        boolean lastPart = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = s.substring(position, Math.min(position + chunkLength, s.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            result[index++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = s.charAt(position);
            } else if (!lastPart) {
                s = "";
                length = "".length();
                chunkLength = 24;
                key = 23;
                position = -1;
                lastPart = true;
            } else {
                return result;
            }
        }
    }

    private static final String[] strings;

    static {
        strings = strings();
    }

}
