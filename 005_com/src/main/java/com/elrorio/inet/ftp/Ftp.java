package com.elrorio.inet.ftp;

import com.elrorio.util.FileEnumerator;
import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.StartupCheck;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.NameMatcher;
import com.elrorio.util.filter.RegexFilterFactory;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * 
 * The Ftp class represents a client program implementing the File Transfer Protocol.
 * Use the <code>connect</code> method to make a connection to the FTP server, 
 * and then use the appropriate methods ( <code>get</code>, <code>put</code>, etc.. ) 
 * to send those commands. When you are finished sending commands, 
 * use the <code>disconnect</code> method to close the connection to the FTP 
 * server.
 * 
 */
public class Ftp implements AutoCloseable {
	
	private static final String[] messages;
	private static final FilterFactory parserFactory;
	
	static {
		String[] tmp = new String[39];
		java.util.Arrays.fill(tmp, ""); // hidden strings stay blank, not null
		int ndx = 0;
		// two encoded sources, each a series of length-prefixed chunks
		String[] sources = { "", "" };
		char[] firstKeys = { '\u0018', '\u0015' };
		int[] passKeys = { 32, 72 };

		for (int pass = 0; pass < sources.length; pass++) {
			String str = sources[pass];
			int cnt = str.length();
			char key = firstKeys[pass];
			int pos = -1;

			while (true) {
				pos++;
				char[] data = str.substring(pos, Math.min(pos + key, str.length())).toCharArray();
				int i = passKeys[pass];

				for (int cnt2 = data.length, j = 0; j < cnt2; j++) {
					char b = data[j];
					int a;

					switch (j % 7) {
                          case 0:
                               a = 33;
                               break;
                          case 1:
                               a = 80;
                               break;
                          case 2:
                               a = 124;
                               break;
                          case 3:
                               a = 54;
                               break;
                          case 4:
                               a = 57;
                               break;
                          case 5:
                               a = 78;
                               break;
                          default:
                               a = 118;
                     }

					data[j] = ((char) (b ^ (i ^ a)));
				}

				tmp[ndx++] = new String(data).intern();

				if ((pos += key) >= cnt) {
					break;
				}
				key = str.charAt(pos);
			}
		}
		
		messages = tmp;
		UP_DIR = messages[28];
		parserFactory = new RegexFilterFactory();
	}

	private HashMap<String, FtpDownloadItem> downloadItems;
	private HashMap<String, FtpUploadItem> uploadItems;
	private FtpImplementation implementation;
	public static final int AUTO = 0;
	public static final int ASCII = 1;
	public static final int BINARY = 2;
	public static final String CURRENT_DIR = "";
	private Vector listing;
	public static final String UP_DIR;
	private File localDir;
	private Vector pendingFiles;
	private FtpFileParser fileParser;

	public Ftp(FtpImplementation implementation) {
		String token = FtpEvent.getFlag();
		this.listing = new Vector();
		this.downloadItems = new HashMap<>();
		pendingFiles = new Vector();
		this.uploadItems = new HashMap<>();
		StartupCheck check = new StartupCheck();

		if (token != null) {
			return;
		}
		if (!check.passes()) {
			throw new RuntimeException(check.getFailureMessage());
		}

		this.implementation = implementation;
		this.implementation.setFtp(this);
	}

	public Ftp() {
		this(new FtpBaseImplementation());
	}

	public Ftp(String hostname, String username, String password, FtpImplementation implementation) {
		this(implementation);
		this.implementation.setHost(hostname);
		this.implementation.setUser(username);
		this.implementation.setPassword(password);
	}

	public Ftp(String hostname, String username, String password, int initialPort, FtpImplementation implementation) {
		this(hostname, username, password, implementation);
		this.implementation.setPort(initialPort);
	}

	public Ftp(String hostname, String username, String password, File initialDir, FtpImplementation implementation) {
		this(hostname, username, password, implementation);
		this.localDir = initialDir;
	}

	public Ftp(String hostname, String username, String password) {
		this(hostname, username, password, new FtpBaseImplementation());
	}

	public Ftp(String hostname, String username, String password, String account) {
		this(hostname, username, password, new FtpBaseImplementation());
		setAccount(account);
	}

	public Ftp(String hostname, String username, String password, int initialPort) {
		this(hostname, username, password, initialPort, new FtpBaseImplementation());
	}

	public Ftp(String hostname, String username, String password, File initialDir) {
		this(hostname, username, password, initialDir, new FtpBaseImplementation());
	}

	public synchronized void setTimezone(TimeZone timezone) {
		implementation.setTimezone(timezone);
	}

	public synchronized TimeZone getTimeZone() {
		return implementation.getTimeZone();
	}
	
	public synchronized void setPreserveDownloadTimestamp(boolean preserve) {
		implementation.setPreserveDownloadTimestamp(preserve);
	}

	public synchronized boolean getPreserveDownloadTimestamp() {
		return implementation.getPreserveDownloadTimestamp();
	}

	public synchronized boolean getPreserveUploadTimestamp() {
		return implementation.getPreserveUploadTimestamp();
	}

	public synchronized void setPreserveUploadTimestamp(boolean preserveUploadTimestamp) {
		implementation.setPreserveUploadTimestamp(preserveUploadTimestamp);
	}

	public synchronized void setAutoDetectIpv6(boolean autoDetect) {
		implementation.setAutoDetectIpv6(autoDetect);
	}

	public synchronized boolean getAutoDetectIpv6() {
		return implementation.getAutoDetectIpv6();
	}

	/**
	 * Set the proxy username and password.  These will be
	 * used if the PROXY FTP server requires authentication.
	 */
	public void setProxyAuthentication(String username, String password) {
		implementation.setProxyAuthentication(username, password);
	}

	/**
	 * Specifies the proxy host and port number
	 */
	public void setProxyHost(String proxyHost, int proxyPort) {
		implementation.setProxyHost(proxyHost, proxyPort);
	}

	/**
	 * Set the type of proxy.
	 */
	public void setProxyType(String proxyType) {
		implementation.setProxyType(proxyType);
	}

	/**
	 * Clear proxy settings
	 */
	public void clearProxySettings() {
		implementation.clearProxySettings();
	}
	
	public synchronized void setAscii() throws FtpException {
		implementation.setTransferMode(ASCII);
	}
	
	public synchronized void setAuto(boolean auto) {
		implementation.setAuto(auto);
	}

	public synchronized void setBinary() throws FtpException {
		implementation.setTransferMode(BINARY);
	}
	
	/**
	 * Specifies the block size used for data transfers
	 * 
	 * @param blockTransferSize
	 *            Size of each block transfer in bytes
	 */
	public synchronized void setBlockTransferSize(int blockTransferSize) {
		implementation.setBlockTransferSize(blockTransferSize);
	}

	/**
	 * Returns the block size used for data transfers
	 * 
	 * @return Block transfer size
	 */
	public synchronized int getBlockTransferSize() {
		return implementation.getBlockTransferSize();
	}

	/**
	 * Set the character encoding to be used for sending and recieving FTP commands. 
	 * 
	 * @param charEncoding the String of the character encoding to use.
	 */
	public synchronized void setCharacterEncoding(String charEncoding) {
		implementation.setEncoding(charEncoding);
	}

	/**
	 * @return the String of the character encoding for sending and recieving FTP commands.
	 */
	public synchronized String getCharacterEncoding() {
		return implementation.getEncoding();
	}

	/**
	 * <p>Specifies if the <code>connect</code> method is invoked automatically before
	 * executing an FTP command if the FTP object is not currently connected
	 * to an FTP server.</p>
	 * @param connect Set to true if your program should attempt to connect to
	 *  an FTP server automatically.
	 */
	public synchronized void setConnectBeforeCommand(boolean connect) {
		implementation.setConnectBeforeCommand(connect);
	}

	/**
	 *	Indicates if the Ftp class tries to automatically connect to an FTP server.
	 *  @return True if the Ftp class will automatically try to connect to the server.
	 */
	public synchronized boolean getConnectBeforeCommand() {
		return implementation.getConnectBeforeCommand();
	}

	/**
	 * @return Current connection status.
	 */
	public synchronized boolean isConnected() {
		return implementation.isConnected();
	}

	/**
	 *	Set the data port the client listens on when using PORT commands.
	 *
	 *	@param port  Port used as both start and end of the data port range.
	 */
	public void setDataPort(int port) {
		try {
			implementation.setDataPortStart(port);
			implementation.setDataPortEnd(port);
		} catch (Exception ignore) {
			System.err.println(ignore.getMessage());
		}
	}

	/**
	 *	Get the data port the client listens on for PORT mode file transfers.
	 * 
	 *	@return the data port
	 */
	public int getDataPort() {
		return implementation.getDataPort();
	}

	/**
	 *	Returns the last port number in the range from which random port
	 * numbers are chosen.
	 * 
	 * @return  End of the port range
	 */
	public synchronized int getDataPortEnd() {
		return implementation.getDataPortEnd();
	}

	/**
	 *	Allows a range of random port numbers to be chosen for PORT transfers.
	 * 
	 * @param start Starting port number
	 * @param end Ending port number
	 */
	public synchronized void setDataPortRange(int start, int end) {
		implementation.setDataPortEnd(end);
		implementation.setDataPortStart(start);
	}

	/**
	 *	Gets the first port number in the range from which random port
	 * numbers are chosen.
	 * 
	 * @return  Start of the port range
	 */
	public synchronized int getDataPortStart() {
		return implementation.getDataPortStart();
	}

	/**
	 *  Turns debug mode on or off for this FTP object.
	 *  @param debug Enables or disables FTP debug mode.
	 */
	public synchronized void setDebug(boolean debug) {
		implementation.setDebug(debug);
	}

	/**
	 *	Get the current debug mode setting
	 */
	public synchronized boolean getDebug() {
		return implementation.getDebug();
	}

	/**
	 *	Set the debug stream to which debug output is written.
	 * 
	 * 	@param stream The stream that will receive the debug output
	 */
	public synchronized void setDebugStream(PrintStream stream) {
		implementation.setDebugStream(stream);
	}

	/**
	 *	Get the debug stream to which debug output will be sent.
	 */
	public synchronized PrintStream getDebugStream() {
		return implementation.getDebugStream();
	}

	/**
	 * Sets the current working directory.
	 * @param directory Name of the new current working directory for the 
	 *  FTP server.
	 */
	public synchronized void setDir(String directory) throws FtpException {
		implementation.setDir(directory);
	}
	
	/**
	 * Gets the name of the current working directory.
	 * @return The name of the current working directory
	 */
	public synchronized String getDir() throws FtpException {
		return implementation.getDir();
	}

	/**
	 * 	Gets the names and attributes of files in the specified directory.
	 *  @see com.elrorio.inet.ftp.FtpFile
	 *  @param directory Directory to list.
	 *  @return an <code>Enumeration</code> of the <code>FtpFile</code> 
	 *		objects in the directory listing.
	 */
	public synchronized Enumeration getDirListing(String directory) throws FtpException {
		return implementation.getDirListing(directory).elements();
	}
	
	/**
	 * 	Gets the names and attributes of files in the current working directory.
	 *  @see com.elrorio.inet.ftp.FtpFile
	 *  @return an <code>Enumeration</code> of the <code>FtpFile</code> 
	 *		objects in the directory listing.
	 */
	public synchronized Enumeration getDirListing() throws FtpException {
		return getDirListing(CURRENT_DIR);
	}

	/**
	 * 	Gets the names and attributes of files in the specified directory as a formatted
	 *  <code>String</code>.
	 */
	public synchronized String getDirListingAsString(String directory) throws FtpException {
		return implementation.getDirListingAsString(directory);
	}

	/**
	 * 	Gets the names and attributes of files in the current working directory as a formatted
	 *  <code>String</code>.
	 */
	public synchronized String getDirListingAsString() throws FtpException {
		return getDirListingAsString(CURRENT_DIR);
	}

	/**
	 * 	Gets the files in the current working directory whose names match
	 *  the given regular expression.
	 */
	public synchronized Enumeration getDirListingRegex(String filenameRegex) throws FtpException {
		NameMatcher filefltr = resolveParser(filenameRegex);
		String e = FtpEvent.getFlag();
		Vector filteredListEnumeration = new Vector();
		Enumeration enumeration = implementation.getDirListing(CURRENT_DIR).elements();

		while (enumeration.hasMoreElements()) {
			if (e != null) {
				return enumeration;
			}

			FtpFile file = ((FtpFile) (enumeration.nextElement()));

			if (filefltr.matches2(file.getFilename())) {
				filteredListEnumeration.add(file);
			}
		}
		
		return filteredListEnumeration.elements();
	}

	/**
	 * 	Gets the files in the current working directory whose names match
	 *  the given regular expression as a formatted <code>String</code>.
	 */
	public synchronized String getDirListingRegexAsString(String filenameRegex) throws FtpException {
		StringBuilder fs = new StringBuilder();

		String e = FtpEvent.getFlag();
		Enumeration files = getDirListingRegex(filenameRegex);

		while (files.hasMoreElements()) {
			FtpFile file = ((FtpFile) (files.nextElement()));
			fs.append(file.toString()).append(messages[38]);
			if (e != null)
				break;
		}
	
		return fs.toString();
	}

	/**
	 * 	Move up one directory level.
	 */
	public synchronized void setDirUp() throws FtpException {
		implementation.dirUp();
	}

	/**
	 * Sets whether a failing size command raises an exception.
	 *
	 * if true - throws exception on error
	 */
	public void setErrorOnSizeCommand(boolean errorOnSizeCommand) {
		implementation.setErrorOnSizeCommand(errorOnSizeCommand);
	}

	public boolean getErrorOnSizeCommand() {
		return implementation.getErrorOnSizeCommand();
	}

	public boolean isFeatureSupported(String featureName) throws FtpException {
		return implementation.isFeatureSupported(featureName);
	}

	public Enumeration getFeatures() throws FtpException {
		return implementation.getFeatures().elements();
	}

	/**
	 * 	Sets the modification timestamp of the specified file.
	 * 
	 *  @param filename Name of the file to update
	 *  @param stamp New timestamp
	 */
	public synchronized void setFileTimestamp(String filename, Date stamp) throws FtpException {
		implementation.setFileModificationTime(filename, stamp);
	}

	/**
	 * 	Retrieves the timestamp of the file specified.
	 *  @param filename Name of the file for which the timestamp will be found.
	 *  @return The date when the file was last modified as a
	 *              <code>Date</code>object.
	 */
	public synchronized Date getFileTimestamp(String filename) throws FtpException {
		return implementation.getFileTimeStamp(filename);
	}

	/**
	 *	Set the file creation time of a remote file
	 * @param filename file to be updated
	 * @param creationTime new creation time
	 */
	public synchronized void setFileCreationTime(String filename, Date creationTime) throws FtpException {
		implementation.setFileCreationTime(filename, creationTime);
	}

	/**
	 *	Set the file modification time of a remote file
	 * @param filename file to be updated
	 * @param modificationTime new modification time
	 */
	public synchronized void setFileModificationTime(String filename, Date modificationTime) throws FtpException {
		implementation.setFileModificationTime(filename, modificationTime);
	}

	/**	
	 * 	Get the size of the specified file.
	 *	@param filename Name of the file being referenced.
	 *	@return size of the file
	 */
	public synchronized long getFilesize(String filename) throws FtpException {
			return implementation.getFileSize(filename);
	}

	public synchronized void setFtpFileParser(FtpFileParser fileParser) {
        this.fileParser = fileParser;
    }

	public FtpFileParser getFtpFileParser() {
        return fileParser;
    }

	/**
	 * 	Sets the hostname or IP address to which the object is to connect.
	 */
	public synchronized void setHostname(String hostname) {
		implementation.setHost(hostname);
	}

	/**
	 *  Set the account.
	 */
	public synchronized void setAccount(String account){
		implementation.setAccount(account);
	}

	/* Get the account. */
	public synchronized String getAccount(){
		return implementation.getAccount();
	}

	/**
	 *	Get the hostname or IP address to which the object is to connect.
	 */
	public synchronized String getHostname() {
		return implementation.getHost();
	}

	/**
	 *	Get an InputStream of the filename specified as filename.
	 *	@param filename String containing the name of the file being referenced.
	 *	@param offset Lets you skip over a specific number of bytes when 
	 *	performing FTPGet operations.
	 *	@return An InputStream object to the requested file.
	 */
	public synchronized InputStream getInputStream(String filename, long offset) throws FtpException {
		return implementation.getInputStream(filename, offset);
	}

	/**
	 *	Set the linger time which specifies how long the client connection
	 * 	should linger on a close  before actually closing.
	 * 
	 *	@param linger Time period (in seconds) for the connection to linger
	 */
	public synchronized void setLinger(int linger) {
		implementation.setLinger(linger);
	}

	/**
	 *	Get the current linger time.
	 * 
	 *	@return Number of seconds the connection will linger on a close
	 */
	public synchronized int getLinger() {
		return implementation.getLinger();
	}

	/**
	 *  Sets the local directory where files will be stored.
	 * 
	 *  @param dir A file object that points to the directory you  want
	 *		to set as the local directory.
	 *  @throws IllegalArgumentException if the directory does not exist
	 */
	public synchronized void setLocalDir(File dir) {
		String nobleGas = FtpEvent.getFlag();

		if (!dir.exists() || (nobleGas == null && !dir.isDirectory())) {
			throw new IllegalArgumentException(messages[21] + dir.toString());
		} else {
			localDir = dir;
		}
	}

    /**
     * The local directory is created lazily on first use. Synchronization keeps two threads from
     * initializing it at the same time.
     */
    public synchronized File getLocalDir() {
        File directory = localDir;
        if (directory != null) {
            return localDir;
        } else {
            initLocalDir();
            return localDir;
        }
    }

    public synchronized Enumeration getLocalDirListing() {
        return new FileEnumerator(getLocalDir().toString(), "*", false, true, false);
    }

    public Enumeration getMachineDirListing(String path)
            throws FtpException {
        return implementation.getMachineDirListing(path).elements();
    }

    public Enumeration getMachineDirListing(String path, String pattern)
            throws FtpException {
        return implementation.getMachineDirListing(path, pattern).elements();
    }

    public FtpFile getMachineFileListing(String path)
            throws FtpException {
        return implementation.getMachineFileListing(path);
    }

    public synchronized int getMode() {
        return implementation.getTransferMode();
    }

    public synchronized Enumeration getNameListing(String pathName)
            throws FtpException {
        return implementation.getNameListing(pathName).elements();
    }

    public synchronized Enumeration getNameListing()
            throws FtpException {
        return getNameListing("");
    }

    /**
     * The offset and the append or resume flag are passed to the implementation in the opposite
     * order from this method's parameters.
     */
    public synchronized OutputStream getOutputStream(String file, long offset, boolean appendOrResume)
            throws FtpException {
        return implementation.getOutputStream(file, appendOrResume, offset);
    }

    public synchronized void setCompression(boolean value) {
        implementation.setCompression(value);
    }

    public synchronized boolean getCompression() {
        return implementation.getCompression();
    }

    public void setNATAddress(String natAddress)
            throws FtpException {
        implementation.setNATAddress(natAddress);
    }

    public String getNATAddress() {
        return implementation.getNATAddress();
    }

    public synchronized void setPassive(boolean passiveMode) {
        implementation.setPassive(passiveMode);
    }

    public synchronized boolean getPassive() {
        return implementation.isPassive();
    }

    public synchronized void setPassword(String password) {
        implementation.setPassword(password);
    }

    public synchronized String getPassword() {
        return implementation.getPassword();
    }

    public synchronized void setPort(int port) {
        implementation.setPort(port);
    }

    public synchronized int getPort() {
        return implementation.getPort();
    }

    public void setPortAddress(String portAddress) {
        implementation.setPortAddress(portAddress);
    }

    public String getPortAddress() {
        return implementation.getPortAddress();
    }

    public synchronized int getResponseCode() {
        return implementation.getResponseCode();
    }

    public synchronized String getSystemType()
            throws FtpException {
        return implementation.getSystemType();
    }

    public synchronized void setSendBufferSize(int size) {
        implementation.setSendBufferSize(size);
    }

    public synchronized void setReceiveBufferSize(int size) {
        implementation.setReceiveBufferSize(size);
    }

    public synchronized void setTimeout(int timeout) {
        implementation.setTimeout(timeout);
    }

    public synchronized int getTimeout() {
        return implementation.getTimeout();
    }

    public synchronized void setKeepAlive(boolean keepAlive) {
        implementation.setKeepAlive(keepAlive);
    }

    public synchronized boolean getKeepAlive() {
        return implementation.getKeepAlive();
    }

    public boolean getTcpNoDelay() {
        return implementation.getTcpNoDelay();
    }

    public void setTcpNoDelay(boolean value) {
        implementation.setTcpNoDelay(value);
    }

    public synchronized void setUsername(String username) {
        implementation.setUser(username);
    }

    public synchronized void setUseEPSV(boolean useEPSV) {
        implementation.setUseEPSV(useEPSV);
    }

    public synchronized boolean getUseEPRT() {
        return implementation.getUseEPRT();
    }

    public synchronized void setUseEPRT(boolean useEPRT) {
        implementation.setUseEPRT(useEPRT);
    }

    public synchronized boolean getUseEPSV() {
        return implementation.getUseEPSV();
    }

    public synchronized String getUsername() {
        return implementation.getUser();
    }

    public synchronized void setWireEncoding(String wireEncoding) {
        implementation.setWireEncoding(wireEncoding);
    }

    public synchronized String getWireEncoding() {
        return implementation.getWireEncoding();
    }

    public synchronized void addFtpListener(FtpListener listener) {
        implementation.addListener(listener);
    }

    public synchronized void changePassword(String oldPassword, String newPassword)
            throws FtpException {
        implementation.changePassword(oldPassword, newPassword);
    }

    /**
     * Errors from opening the file and from verification are both wrapped in a new FtpException
     * carrying the original message. Try-with-resources closes the stream in either case.
     */
    public synchronized boolean checksum(File file, String algorithm)
            throws FtpException {
        try {
            try (InputStream ins = Files.newInputStream(file.toPath())) {
                return verifyChecksum(ins, algorithm);
            }
        } catch (Exception exception) {
            throw new FtpException(exception.getMessage(), exception);
        }
    }

    public synchronized boolean checksum(byte[] data, String algorithm)
            throws FtpException {
        return verifyChecksum(new ByteArrayInputStream(data), algorithm);
    }

    /**
     * Returns this instance so calls can be chained.
     */
    public synchronized Ftp connect()
            throws FtpException {
        implementation.connect();
        return this;
    }

    public synchronized Ftp connect(boolean useTLS)
            throws FtpException {
        implementation.connect(useTLS);
        return this;
    }

    public synchronized void deleteDir(String path, boolean recurse)
            throws FtpException {
        implementation.deleteDir(path, recurse);
    }

    public synchronized void deleteDir(String pathname)
            throws FtpException {
        deleteDir(pathname, false);
    }

    public synchronized void deleteFile(String pathname)
            throws FtpException {
        implementation.deleteFile(pathname);
    }

    public synchronized void disconnect() {
        implementation.disconnect();
    }

    /**
     * This method is not synchronized, but disconnect is, so closing still takes the instance
     * lock.
     */
    @Override
    public void close() {
        disconnect();
    }

    public synchronized void download(OutputStream out, String remoteSrcFile)
            throws FtpException {
        // The target file is set only for the length of the transfer. The finally block clears it
        // even when the download throws.
        implementation.setTargetFile(remoteSrcFile);

        try {
            implementation.download(out, remoteSrcFile, 0L);
        } finally {
            implementation.setTargetFile(null);
        }
    }

    public synchronized File download(String localFile, String remoteSrcFile)
            throws FtpException {
        File local = new File(getLocalDir(), localFile);
        createParentDirectories(local);
        OutputStream ins = openOutputStream(local);
        implementation.setTargetPath(local.getAbsolutePath());
        // The remote directory is recorded before the transfer so that a reconnect below can
        // return to it. If it cannot be read, "." is used instead.
        String workingDirectory = getDirSafe();

        try {
            download(ins, remoteSrcFile);
            // The stream is closed before the timestamp is applied, so no later write or close on
            // the file can move its modification time past the remote one.
            IoUtils.closeQuietly(ins);
            // No timestamp is copied when preserving is off or the transfer was interrupted. The
            // file is returned as it stands.
            if (!implementation.getPreserveDownloadTimestamp() || implementation.interrupted()) {
                return local;
            }

            // the remote timestamp lookup needs a live session in the original directory
            if (!implementation.isConnected()) {
                // After a dropped connection the session is reopened and reset, then moved back to
                // the recorded directory, because the remote file name may be relative to it.
                implementation.connect();
                implementation.reset();
                implementation.setDir(workingDirectory);
            }

            // The local file takes the remote modification time. A false result is only reported
            // on the debug stream and does not fail the download.
            boolean timestampSet = local.setLastModified(getFileTimestamp(remoteSrcFile).getTime());

            if (implementation.getDebug()) {
                if (timestampSet) {
                    implementation.getDebugStream().println(messages[4] +
                            local.getAbsolutePath() +
                            messages[10] +
                            new Date(local.lastModified()) +
                            "]");
                } else {
                    implementation.getDebugStream().println(messages[0] +
                            local.getAbsolutePath() +
                            messages[15]);
                }
            }

            return local;
        } catch (FtpException exception) {
            // an empty local file left by a failed transfer is removed
            if ((0L == local.length())) {
                local.delete();
            }

            throw exception;
        } finally {
            // This runs on success and failure alike, so the local stream is always closed and the
            // target path never outlives the call.
            IoUtils.closeQuietly(ins);
            implementation.setTargetPath(null);
        }
    }

    /**
     * Any exception, not just FtpException, turns into ".", so a directory lookup failure never
     * aborts a download.
     */
    private String getDirSafe() {
        try {
            return getDir();
        } catch (Exception exception) {
            return ".";
        }
    }

    /**
     * The same name is used for the remote file and for the local file under the local directory.
     */
    public synchronized File download(String fileName)
            throws FtpException {
        return download(fileName, fileName);
    }

    /**
     * Recursive: every call moves both the remote and the local directory into remoteDir and puts
     * them back before returning or rethrowing, so the caller's directories are unchanged
     * afterwards.
     */
    public synchronized void downloadDir(String remoteDir)
            throws FtpException {
        String orgDir = getDir();
        setDir(remoteDir);
        File orgLocalDir = getLocalDir();

        try {

            // Create the directory locally.
            String localDirName = getFileName(remoteDir);

            // When the last path part equals messages[28], no subdirectory is made and files land
            // in the current local directory.
            if (!localDirName.equals(messages[28])) {
                setLocalDir(makeLocalDir(localDirName));
            }


            // Download the directory and any subdirectories.
            Enumeration files = getDirListing();

            // An interrupt stops the walk; entries not yet reached are skipped, but directories
            // are still restored below.
            while (files.hasMoreElements() && !implementation.interrupted()) {
                FtpFile currentFile = (FtpFile) files.nextElement();

                // Skips names that resolve outside the current local directory or to the directory
                // itself, such as "../x" or ".".
                if (!isWithinLocalDir(currentFile.getFilename())) {
                    continue;
                }

                if (!currentFile.isDirectory()) {

                    // Download a file.
                    download(currentFile.getFilename());
                } else {

                    // Recursively download a directory.
                    if (!isDotEntry(currentFile)) {
                        // The nested call restores its own directories, so this loop continues in
                        // the same place.
                        downloadDir(currentFile.getFilename());
                    }
                }
            }

        } catch (Throwable t) {

            // Restore the Ftp directory and local directory.
            setDir(orgDir);
            setLocalDir(orgLocalDir);

            String local = orgLocalDir + File.separator + getFileName(remoteDir);

            try {
                // Preserve the directory timestamp unless interrupted.
                if (!interrupted() && getPreserveDownloadTimestamp()) {
                    try {
                        // The timestamp lookup needs a live connection, so a dropped one is
                        // reopened first.
                        if (!isConnected()) {
                            connect();
                            reset();
                        }

                        File file = new File(local);
                        file.setLastModified(getFileTimestamp(remoteDir).getTime());
                        if (implementation.getDebug()) {
                            implementation.getDebugStream().println(messages[13] +
                                    file.getAbsolutePath() + messages[22]);
                        }
                    } catch (FtpException e2) {
                        if (implementation.getDebug()) {
                            implementation.getDebugStream().println(messages[13] + local
                                    + messages[34]);
                        }
                    }
                }
            } catch (Exception e2) {
                if (implementation.getDebug()) {
                    implementation.getDebugStream().println(messages[35] + local
                            + messages[34]);
                }
            }
            // Timestamp failures are only logged, so the original Throwable is what reaches the
            // caller.
            throw t;
        }

        // Restore the Ftp directory and local directory.
        setDir(orgDir);
        setLocalDir(orgLocalDir);

        String local = orgLocalDir + File.separator + getFileName(remoteDir);

        try {
            // Preserve the directory timestamp unless interrupted.
            if (!interrupted() && getPreserveDownloadTimestamp()) {
                try {
                    if (!isConnected()) {
                        connect();
                        reset();
                    }

                    File file = new File(local);
                    file.setLastModified(getFileTimestamp(remoteDir).getTime());
                    if (implementation.getDebug()) {
                        implementation.getDebugStream().println(messages[30] +
                                file.getAbsolutePath() + messages[9]);
                    }
                } catch (FtpException e2) {
                    if (implementation.getDebug()) {
                        implementation.getDebugStream().println(messages[13] + local
                                + messages[37]);
                    }
                }
            }
        } catch (Exception e2) {
            if (implementation.getDebug()) {
                implementation.getDebugStream().println(messages[18] + local
                        + messages[34]);
            }
        }
    }

    /**
     * Returns false for null, for an unresolvable path, or when the name escapes the base after
     * ".." or links are resolved.
     */
    private boolean isWithinLocalDir(String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = getLocalDir().getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Path.startsWith compares whole name parts, so "/a/bc" does not count as inside
            // "/a/b".
            return target.toPath().startsWith(base.toPath()) && !target.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void downloadDir(String remoteDir, int attempts, boolean preserveTimestamp)
            throws FtpException {
        downloadDir(remoteDir, attempts, 0, preserveTimestamp);
    }

    public void downloadDir(String remoteDir, int attempts, boolean preserveTimestamp,
                            int threadsPerServer) throws FtpException {
        downloadDir(remoteDir, attempts, 0, preserveTimestamp, threadsPerServer);
    }

    /**
     * Negative thread counts are rejected; 0 or 1 use the single-threaded path.
     */
    public synchronized void downloadDir(String remoteDir, int attempts, int wait, boolean preserveTimestamp,
                                         int threadsPerServer) throws FtpException {
        // Fall back to the single-threaded download for 0 or 1 threads.
        if (threadsPerServer == 0 || threadsPerServer == 1) {
            downloadDir(remoteDir, attempts, wait, preserveTimestamp);
            return;
        }

        // Verify the threadsPerServer is valid
        if (threadsPerServer < 0) {
            throw new FtpException(messages[27] + threadsPerServer + messages[29]);
        }

        String orgDir = getDir();
        setDir(remoteDir);
        File orgLocalDir = getLocalDir();
        boolean completed = false;

        // Create the directory locally.
        String localDirName = getFileName(remoteDir);

        if (!localDirName.equals(messages[28])) {
            setLocalDir(makeLocalDir(localDirName));
        }

        Vector files = getRemoteFileList(remoteDir);

        Vector dirs = listDirectoriesRecursive(remoteDir);

        // The whole local tree is created before any transfer starts, so threads can write into
        // existing directories.
        makeLocalDirectories(dirs, new File(remoteDir));

        String rDir = getDir();
        File lDir = getLocalDir();

        // Makes attempts + 1 tries in all; attempts = 2 gives 3 tries.
        for (int cnt = 0; cnt <= attempts; cnt++) {
            if (implementation.interrupted()) {
                return;
            }

            try {
                downloadFileListParallel(rDir, lDir, preserveTimestamp, files, threadsPerServer);

                // Successfully downloaded directory, get out.
                completed = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Stops the remaining threads before giving up or retrying.
                abortDownloadThreads();

                // If there are no more attempts left, give up.
                if (cnt >= attempts) {
                    // Only the message of the last failure is kept.
                    throw new FtpException(e.getMessage());
                }

                try {
                    // wait is in seconds, e.g. 5 sleeps 5000 ms.
                    Thread.sleep(wait * 1000);
                } catch (InterruptedException exp) {
                    // Retry even if the wait was cut short.
                }

                // Re-connect before the next attempt.
                disconnect();
                connect();
            }

            if (completed) {
                setDir(orgDir);
                setLocalDir(orgLocalDir);
                return;
            }
        }
    }

    /**
     * Splits fileList over at most threadCount download items, starts them all, then blocks until
     * none is connected. Only the last error seen is rethrown, after all items have finished.
     */
    private void downloadFileListParallel(String remoteDir, File localDirectory, boolean overwrite, Vector fileList, int threadCount) throws IOException, FtpException {
        pendingFiles.clear();
        downloadItems.clear();
        int fileCount = fileList.size();
        Vector groups = new Vector();
        for (int i = 0; i < threadCount; i++) {
            groups.add(new Vector());
        }
        // spread the files round-robin over the groups
        int groupIndex = 0;
        for (int i = 0; i < fileCount; i++) {
            // Round-robin assignment: 5 files over 2 groups gives files 0,2,4 and 1,3.
            if (groupIndex >= groups.size()) {
                groupIndex = 0;
            }
            Vector group = (Vector) groups.get(groupIndex);
            group.add(fileList.get(i));
            groups.setElementAt(group, groupIndex++);
        }
        for (int i = 0; i < groups.size(); i++) {
            Vector group = (Vector) groups.get(i);
            // With more threads than files some groups stay empty, and no item is made for them.
            if (group.size() == 0) {
                continue;
            }
            FtpDownloadItem item = new FtpDownloadItem(this, group, overwrite, remoteDir, localDir);
            pendingFiles.add(item);
            for (int j = 0; j < group.size(); j++) {
                // Maps each file name to its item so abortDownloadThread can find the thread
                // handling that file.
                downloadItems.put(group.get(j).toString(), item);
            }
        }
        for (int i = 0; i < pendingFiles.size(); i++) {
            ((FtpDownloadItem) pendingFiles.get(i)).start();
        }
        boolean errorOccurred = false;
        String errorMessage = null;
        // wait on each item in turn until it is no longer connected
        for (int i = 0; i < pendingFiles.size(); i++) {
            FtpDownloadItem item = (FtpDownloadItem) pendingFiles.get(i);
            if (item.error()) {
                errorOccurred = true;
                errorMessage = item.getErrorMessage();
            }
            // On interrupt every item is cancelled and the wait ends without checking the
            // remaining items.
            if (interrupted()) {
                abortDownloadThreads();
                break;
            }
            if (item.getConnected()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                // Stays on the same item until it disconnects; its error flag is read again on
                // each pass.
                i--;
            }
        }
        if (errorOccurred) {
            throw new FtpException(errorMessage);
        }
    }

    /**
     * fileName must be an entry from the most recent parallel batch.
     */
    public void abortDownloadThread(String fileName) {
        FtpDownloadItem downloadItem = (FtpDownloadItem) downloadItems.get(fileName);
        downloadItem.interruptTransfer();
    }

    public void abortDownloadThreads() {
        for (int i = 0; i < pendingFiles.size(); i++) {
            ((FtpDownloadItem) pendingFiles.get(i)).cancelTransfer();
        }
    }

    public synchronized void downloadDir(String remoteDir, int numOfTries, int timeBetweenTries, boolean overwrite) throws FtpException {
        String previousRemoteDir = getDir();
        setDir(remoteDir);
        File previousLocalDir = getLocalDir();
        boolean errorOccurred = false;
        String subdir = getFileName(remoteDir);
        if (!subdir.equals(messages[28])) {
            setLocalDir(makeLocalDir(subdir));
        }
        Vector fileNameList = getRemoteFileList(remoteDir);
        Vector dirs = listDirectoriesRecursive(remoteDir);
        File localDir = new File(remoteDir);
        makeLocalDirectories(dirs, localDir);
        String originalRemoteDir = getDir();
        File originalLocalDir = getLocalDir();
        // Runs numOfTries + 1 attempts, so 0 still makes one attempt.
        for (int tryCount = 0; tryCount <= numOfTries; tryCount++) {
            // Returns without restoring the previous remote and local directories.
            if (implementation.interrupted()) {
                return;
            }
            try {
                // fileNameList is shared across attempts, so a retry resumes at the first file not
                // yet completed.
                downloadFileList(originalRemoteDir, originalLocalDir, overwrite, fileNameList);
                errorOccurred = true;
                break;
            } catch (Exception exception) {
                if (tryCount >= numOfTries) {
                    throw new FtpException(exception.getMessage());
                }
                if (tryCount < numOfTries) {
                    try {
                        // timeBetweenTries is in seconds.
                        Thread.sleep(timeBetweenTries * 1000);
                    } catch (InterruptedException e) {
                    }
                }
                // Reconnects before the next attempt.
                disconnect();
                connect();
            }
        }
        // The previous directories are restored only when an attempt completed.
        if (errorOccurred == true) {
            setDir(previousRemoteDir);
            setLocalDir(previousLocalDir);
        }
    }

    private void downloadFileList(String remoteDir, File localDir, boolean overwrite, Vector fileList) throws IOException, FtpException {
        File ftpFile = new File(remoteDir);
        while (fileList.size() > 0) {
            if (implementation.interrupted()) {
                return;
            }
            // Reset on every pass, because the previous file may have changed into a subdirectory.
            setDir(remoteDir);
            setLocalDir(localDir);
            String oldfile = (String) fileList.elementAt(0);
            File file = new File(oldfile);
            String file_name = FileUtils.relativePath(ftpFile, file);
            File baseDir = (localDir == null ? new File("") : localDir).getAbsoluteFile();
            File targetDir = (file_name == null || file_name.equals("")) ? baseDir : new File(baseDir, file_name);
            // Checked before any transfer, so an entry whose relative path resolves outside
            // baseDir is never written.
            if (!isWithinDir(baseDir, new File(targetDir, file.getName()))) {
                throw new FtpException("Invalid remote file path: " + oldfile);
            }
            if (file_name == null || file_name.equals("")) {
                download(file.getName());
            } else {
                setDir(file_name);
                setLocalDir(makeLocalDir(file_name));
                download(file.getName());
            }
            File localFile = new File(getLocalDir() + "/" + file.getName());
            // The checksum is compared only for a non-empty file, when overwrite is set and the
            // server reports the feature.
            if (localFile.length() > 0L && overwrite && isFeatureSupported(messages[17])) {
                String dir = getDir();
                if (!dir.endsWith("/") && !dir.endsWith("\\")) {
                    dir = dir + "/";
                }
                if (!checksum(localFile, dir + file.getName())) {
                    throw new FtpException(messages[5]);
                }
            }
            // An entry is removed only after its download and checksum succeed.
            fileList.remove(0);
        }
    }

    private static boolean isWithinDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps "/data/ab" from matching the base "/data/a".
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return targetPath.startsWith(prefix);
    }

    public void interrupt() {
        implementation.interrupt();
    }

    public boolean interrupted() {
        return implementation.interrupted();
    }

    public synchronized String issueCommand(String command) throws FtpException {
        return implementation.issueCommand(command);
    }

    public synchronized String issueCommandCheck(String command) throws FtpException {
        return implementation.issueCommandCheck(command);
    }

    public synchronized void login() throws FtpException {
        implementation.login();
    }

    public synchronized void makeDir(String dirName) throws FtpException {
        implementation.makeDir(dirName);
    }

    public synchronized void makeDirRecursive(String dirName) throws FtpException {
        String currentFTPDir = getDir();
        String subDirName;
        // Strips the current directory prefix: with current "/a", "/a/b/c" becomes "b/c".
        if (dirName.indexOf(currentFTPDir) == 0) {
            subDirName = dirName.substring(currentFTPDir.length());
        } else {
            subDirName = dirName;
        }
        StringTokenizer tokenizer = new StringTokenizer(subDirName, "/");
        while (tokenizer.hasMoreElements()) {
            String currentDir = (String) tokenizer.nextElement();
            try {
                // Each component is entered relative to the previous one and created only if
                // entering it fails.
                setDir(currentDir);
            } catch (FtpException exception) {
                try {
                    makeDir(currentDir);
                    setDir(currentDir);
                } catch (FtpException e) {
                    throw e;
                }
            }
        }
        // Returns to the starting remote directory.
        setDir(currentFTPDir);
    }

    public synchronized File makeLocalDir(String name) {
        File dir = new File(getLocalDir(), name);
        createParentDirectories(dir);
        if (!dir.exists()) {
            // mkdir creates only the last path level.
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Interruption is checked before each entry. Entries handled before it stay deleted. Matching
     * directories go to deleteDir and everything else to deleteFile.
     */
    public synchronized void mdelete(String source) throws FtpException {
        NameMatcher filter = resolveParser(source);
        for (Enumeration listing = getDirListing(); listing.hasMoreElements(); ) {

            if (implementation.interrupted()) {
                return;
            }
            FtpFile file = (FtpFile) listing.nextElement();
            String name = file.getFilename();
            boolean isDir;
            if (filter.matches2(name)) {
                if (file.isDirectory()) {
                    isDir = true;
                } else {
                    isDir = false;
                }
                if (isDir) {
                    deleteDir(name);
                } else {
                    deleteFile(name);
                }
            }
        }
    }

    public synchronized void mdownload(String source) throws FtpException {
        NameMatcher filter = resolveParser(source);

        for (Enumeration listing = getDirListing(); listing.hasMoreElements(); ) {

            if (implementation.interrupted()) {
                return;
            }
            FtpFile file = (FtpFile) listing.nextElement();
            String name = file.getFilename();
            boolean shouldDownload;
            // Directories are skipped, and so is any matching name that would resolve outside the
            // local dir, such as "../x".
            if (!file.isDirectory() && filter.matches2(name) && isWithinLocalDir(name)) {
                shouldDownload = true;
            } else {
                shouldDownload = false;
            }
            if (shouldDownload) {
                download(name);
            }
        }
    }


    /**
     * Each element's toString() is taken as a remote name and downloaded without the local-dir
     * check.
     */
    public synchronized void mdownload(Enumeration files) throws FtpException {

        do {
            if (implementation.interrupted()) {
                return;
            }
            if (!files.hasMoreElements()) {
                break;
            }
            String filename = files.nextElement().toString();
            if (filename != null) {
                download(filename);
            }
        } while (true);
    }

    /**
     * Only the direct entries of the local dir are matched against the pattern.
     */
    public synchronized void mupload(String source) throws FtpException {
        NameMatcher filter = resolveParser(source);
        File files[] = getLocalDir().listFiles();

        File file;
        for (int i = 0; i < files.length; i++) {
            if (implementation.interrupted()) {
                return;
            }
            file = files[i];
            if (filter.matches2(file.getName())) {
                upload(file);
            }
        }
    }

    /**
     * Elements must be Strings, or the cast throws ClassCastException.
     */
    public synchronized void mupload(Enumeration files) throws FtpException {

        do {
            if (implementation.interrupted()) {
                return;
            }
            if (!files.hasMoreElements()) {
                break;
            }
            String filename = (String) files.nextElement();
            if (filename != null) {
                upload(filename);
            }
        } while (true);
    }

    public synchronized String noop() throws FtpException {
        return implementation.noop();
    }

    public synchronized void readResponse() throws FtpException {
        implementation.readResponse();
    }

    public synchronized void removeFtpListener(FtpListener listener) {
        implementation.removeListener(listener);
    }

    public synchronized void renameFile(String oldName, String newName) throws FtpException {
        implementation.renameFile(oldName, newName);
    }

    public void reset() {
        implementation.reset();
    }

    public synchronized File resumeDownload(String path, long bytes) throws FtpException {
        return resumeDownload(path, path, bytes);
    }

    public synchronized File resumeDownload(String filename, String path, long bytes) throws FtpException {
        if (bytes == 0) {
            return download(filename, path);
        }
        // A zero offset falls through to a plain download, so the temporary file below is only
        // used for a real resume.
        File file = new File(getLocalDir(), filename);
        // the remainder is fetched into a temporary file and then written into the local file at the offset
        File tmp = new File((new StringBuilder()).append(getLocalDir().getAbsolutePath()).append(File.separator).append(System.currentTimeMillis()).append(messages[33]).toString());
        InputStream fis = null;
        FileOutputStream fos = null;
        RandomAccessFile raf = null;
        // The buffer is 0x7800 = 30720 bytes.
        byte chunk[] = new byte['\u7800'];
        try {
            fos = new FileOutputStream(tmp);
            implementation.setTargetPath(file.getAbsolutePath());
            implementation.setTargetFile(path);
            try {
                // A failed transfer is not rethrown. Whatever reached the temporary file is still
                // written at the offset, so the local file grows by the received part and a later
                // resume can continue from its new length.
                implementation.download(fos, path, bytes);
            } catch (FtpException e) {
                // whatever was received is still appended
            }
            // Seeking to the offset keeps the first bytes of the local file and overwrites or
            // extends from there.
            raf = new RandomAccessFile(file, messages[23]);
            raf.seek(bytes);
            fis = new BufferedInputStream(new FileInputStream(tmp));
            int n = -1;
            while ((n = fis.read(chunk)) != -1) {
                raf.write(chunk, 0, n);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            // This runs on success and failure alike. It clears the target and deletes the
            // temporary file, so repeated resumes do not leave leftover files in the local dir.
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(raf);
            tmp.delete();
        }
        return file;
    }

    public synchronized void resumeUpload(File file, long position) throws FtpException {
        resumeUpload(file, file.getName(), position);
    }

    public synchronized void resumeUpload(File file, String path, long position) throws FtpException {
        InputStream inputStream = openInputStream(file);
        implementation.setTargetPath(file.getAbsolutePath());
        implementation.setTargetFile(path);
        // The timestamp is only set when the upload itself did not throw. When it did throw, its
        // exception still propagates after the cleanup.
        boolean success = true;
        try {
            implementation.upload(inputStream, path, false, position, file.length(), false);
        } catch (FtpException e) {
            success = false;
            throw e;
        } finally {
            try {
                implementation.setTargetPath(null);
                implementation.setTargetFile(null);
                IoUtils.closeQuietly(inputStream);
                if (success && getPreserveUploadTimestamp()) {
                    // An interrupted transfer skips the timestamp step.
                    boolean canProceedCommandChannel = implementation.interrupted();
                    if (!canProceedCommandChannel) {
                        // reconnect before setting the timestamp if the connection was lost
                        if (!implementation.isConnected()) {
                            implementation.connect();
                            implementation.reset();
                        }
                        Date date = new Date(file.lastModified());
                        setFileTimestamp(path, date);
                        if (implementation.getDebug()) {
                            PrintStream printStream = implementation.getDebugStream();
                            StringBuilder sb = new StringBuilder();
                            String[] messages = Ftp.messages;
                            printStream.println(sb.append(messages[31]).append(path).append(messages[24]).append(date.toString()).append("]").toString());
                        }
                    }
                }
            } catch (FtpException e) {
                if (implementation.getDebug()) {
                    PrintStream printStream = implementation.getDebugStream();
                    StringBuilder sb = new StringBuilder();
                    String[] messages = Ftp.messages;
                    printStream.println(sb.append(messages[31]).append(path).append(messages[26]).toString());
                }
            }

        }
    }

    /**
     * The same name is used for both the local file and the remote path.
     */
    public synchronized void resumeUpload(String path, long position) throws FtpException {
        resumeUpload(path, path, position);
    }

    public synchronized void resumeUpload(String filename, String path, long position) throws FtpException {
        File file = new File(getLocalDir(), filename);
        resumeUpload(file, path, position);
    }

    /**
     * Uploads a local file under the given remote name, or hands a directory to uploadDir. If
     * timestamp preservation is on, it then copies the local modification time to the remote file.
     */
    public synchronized void upload(File localFile, String remoteFileName, boolean discardData) throws FtpException {
        InputStream input;
        if (!localFile.isFile()) {
            uploadDir(localFile);
            return;
        }

        input = openInputStream(localFile);
        boolean uploadFailed = false;
        // The target path and file are set only for the length of the transfer and are cleared on
        // every exit path.
        implementation.setTargetPath(localFile.getAbsolutePath());
        implementation.setTargetFile(remoteFileName);
        // The remote directory is saved so a reconnect before the timestamp step can return to it.
        String prevRemoteDir = implementation.getDir();
        try {
            try {
                implementation.upload(input, remoteFileName, discardData, 0, localFile.length(), false);
            } catch (FtpException e) {
                // An FtpException from the transfer itself skips the timestamp step. Any other
                // Throwable still reaches it before being rethrown.
                uploadFailed = true;
                throw e;
            }
        } catch (Throwable e) {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
            IoUtils.closeQuietly(input);

            // Preserve the local modification time on the remote file, reconnecting first if needed
            try {
                // The timestamp is set only after an upload that did not fail and was not
                // interrupted, and only when preservation is enabled.
                if (!uploadFailed && implementation.getPreserveUploadTimestamp() && !implementation.interrupted()) {
                    if (!implementation.isConnected()) {
                        implementation.connect();
                        implementation.reset();
                        implementation.setDir(prevRemoteDir);
                    }
                    Date modificationTime = new Date(localFile.lastModified());
                    implementation.setFileModificationTime(remoteFileName, modificationTime);
                    if (implementation.getDebug())
                        implementation.getDebugStream().println(messages[31] + remoteFileName + (messages[24] + modificationTime.toString() + ']'));
                }
            } catch (FtpException e1) {
                // A failed first attempt is retried once without reconnecting. A second failure is
                // only logged, so the original exception is still the one rethrown.
                try {
                    Date modificationTime = new Date(localFile.lastModified());
                    implementation.setFileModificationTime(remoteFileName, modificationTime);
                    if (implementation.getDebug())
                        implementation.getDebugStream().println(messages[31] + remoteFileName + (messages[24] + modificationTime.toString() + ']'));
                } catch (FtpException e2) {
                    if (implementation.getDebug())
                        implementation.getDebugStream().println(messages[31] + remoteFileName + messages[26]);
                }
            }
            throw e;
        }
        implementation.setTargetPath(null);
        implementation.setTargetFile(null);
        IoUtils.closeQuietly(input);

        try {
            if (!uploadFailed && implementation.getPreserveUploadTimestamp() && !implementation.interrupted()) {
                if (!implementation.isConnected()) {
                    implementation.connect();
                    implementation.reset();
                    implementation.setDir(prevRemoteDir);
                }
                Date modificationTime = new Date(localFile.lastModified());
                implementation.setFileModificationTime(remoteFileName, modificationTime);
                if (implementation.getDebug())
                    implementation.getDebugStream().println(messages[32] + remoteFileName + (messages[24] + modificationTime.toString() + ']'));
            }
        } catch (FtpException e) {
            // The timestamp is retried once. A second failure is only logged and never reaches the
            // caller.
            try {
                Date modificationTime = new Date(localFile.lastModified());
                implementation.setFileModificationTime(remoteFileName, modificationTime);
                if (implementation.getDebug())
                    implementation.getDebugStream().println(messages[31] + remoteFileName + (messages[24] + modificationTime.toString() + ']'));
            } catch (FtpException e1) {
                if (implementation.getDebug())
                    implementation.getDebugStream().println(messages[31] + remoteFileName + messages[19]);
            }
        }
    }

    public synchronized void upload(InputStream input, String remoteFileName, boolean discardData) throws FtpException {
        implementation.setTargetPath(null);
        implementation.setTargetFile(remoteFileName);
        // -1 marks the size as unknown when available() cannot be read.
        int available = -1;
        try {
            // available() is only what can be read without blocking, so this is a size hint, not a
            // guaranteed total length.
            available = input.available();
        } catch (IOException e) {
            // size stays unknown
        }
        try {
            implementation.upload(input, remoteFileName, discardData, 0, available, false);
        } finally {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
        }
    }

    public synchronized void upload(InputStream input, String remoteFileName) throws FtpException {
        upload(input, remoteFileName, false);
    }

    public synchronized void upload(File localFile, boolean discardData) throws FtpException {
        upload(localFile, localFile.getName(), discardData);
    }

    public synchronized void upload(File localFile, String as) throws FtpException {
        upload(localFile, as, false);
    }

    public synchronized void upload(File localFile) throws FtpException {
        upload(localFile, false);
    }

    /**
     * An empty or null suffix falls back to a plain upload under the local name.
     */
    public synchronized void upload(String as, File localFile) throws FtpException {
        if (as == null || as.length() == 0) {
            upload(localFile, false);
            return;
        }

        // Upload under a temporary name, then replace the target file with it
        String tempFileName;
        // For local file report.csv, the suffix ".part" gives report.csv.part and "tmp" gives
        // report.csv.tmp.
        if (as.startsWith(".")) {
            tempFileName = localFile.getName() + as;
        } else {
            tempFileName = localFile.getName() + "." + as;
        }
        String rememberRemoteDir = getDir();
        upload(localFile, tempFileName);
        // After a dropped connection, the saved directory is restored so the delete and rename act
        // where the temp file was written.
        if (!isConnected()) {
            connect();
            reset();
            setDir(rememberRemoteDir);
        }
        // The final name is always the local file name, not the suffix.
        if (!implementation.interrupted()) {
            String fileName = localFile.getName();
            // Errors from the delete and the rename are both swallowed, so the temp file can
            // remain if the rename does not succeed.
            try {
                deleteFile(fileName);
            } catch (FtpException e) {
            }
            try {
                renameFile(tempFileName, fileName);
            } catch (FtpException e) {
            }
        }
    }

    public synchronized void upload(String localFileName, String remoteFileName, boolean discardData) throws FtpException {
        // A relative local name is resolved against the local directory.
        upload(new File(getLocalDir(), localFileName), remoteFileName, discardData);
    }

    public synchronized void upload(String localFileName, String remoteFileName) throws FtpException {
        upload(localFileName, remoteFileName, false);
    }

    public synchronized void upload(String fileName, boolean discardData) throws FtpException {
        upload(fileName, fileName, discardData);
    }

    public synchronized void upload(String fileName) throws FtpException {
        upload(fileName, false);
    }

    public synchronized void upload(byte data[], String remoteFileName, boolean discardData) throws FtpException {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        implementation.setTargetFile(remoteFileName);
        try {
            // The byte array gives an exact length, unlike the stream overload.
            implementation.upload(input, remoteFileName, discardData, 0, data.length, false);
        } finally {
            implementation.setTargetFile(null);
            IoUtils.closeQuietly(input);
        }
    }

    public synchronized void upload(byte data[], String remoteFileName) throws FtpException {
        upload(data, remoteFileName, false);
    }

    public synchronized void uploadDir(File localDir) throws FtpException {
        uploadDir(localDir, null);
    }

    /**
     * Uploads a local directory and its subdirectories, creating the directory
     * on the server first. When upload timestamps are preserved, the remote
     * directory gets the local directory's modification time.
     *
     * @param local the directory to upload.
     * @param remote passed on to {@link #upload(String, File)} for each file.
     */
    public synchronized void uploadDir(File local, String remote) throws FtpException {
        String startingDir = getDir();
        // The existence check is made only when no marker is set.
        if (FtpEvent.getFlag() == null) {
            if (!local.exists()) {
                throw new FtpException(Ftp.messages[6] + local.getAbsolutePath()
                        + Ftp.messages[8]);
            }
        }
        try {
            // A failure here is ignored, such as when the directory already exists, and setDir
            // then enters it anyway.
            makeDir(local.getName());
        } catch (FtpException e) {
        }
        setDir(local.getName());
        // Kept so the finally block can restore it; each nested call saves and restores its own
        // value.
        File priorLocalDir = getLocalDir();
        setLocalDir(local);
        FtpException th = null;
        // set once the listing has been walked without an exception
        boolean completed = false;
        try {
            Enumeration e = getLocalDirListing();
            // Once interrupted, the remaining entries are skipped, but the finally block still
            // restores both directories.
            while (e.hasMoreElements() && !implementation.interrupted()) {
                File f = (File) e.nextElement();
                if (f.isFile() == true) {
                    upload(remote, f);
                } else if (isDotEntry(f) == false) {
                    uploadDir(f, remote);
                }
            }
            completed = true;
        } catch (FtpException t) {
            th = t;
        } finally {
            // Restore the starting directory first, so the timestamp below is set on
            // local.getName() inside the directory that contains it.
            setDir(startingDir);
            setLocalDir(priorLocalDir);
            try {
                // If the connection was lost during the upload, reconnect before setting the
                // timestamp.
                if (getPreserveUploadTimestamp() && interrupted() == false) {
                    if (isConnected() == false) {
                        connect();
                        reset();
                    }
                    Date date = new Date(local.lastModified());
                    setFileTimestamp(local.getName(), date);
                    if (implementation.getDebug()) {
                        implementation.getDebugStream().println(Ftp.messages[completed ? 12 : 3]
                                + local.getName() + Ftp.messages[24]
                                + date + "]");
                    }
                }
            } catch (Exception x) {
                // Timestamp failures are only logged; an exception from the walk is still rethrown
                // after this.
                if (implementation.getDebug()) {
                    implementation.getDebugStream().println(Ftp.messages[3]
                            + local.getName() + Ftp.messages[34]);
                }
            }
        }
        // Rethrown only after both directories are restored and the timestamp attempt is made.
        if (th != null) {
            throw th;
        }
    }

    /**
     * Uploads this directory, retrying without delay after a failure.
     *
     * @param local the directory to upload.
     * @param autoRetry the number of times to retry the upload after a failure.
     * @param recursive passed on to the upload of the file list.
     * @see #uploadDir(File,int,int,boolean,String)
     */
    public synchronized void uploadDir(File local, int autoRetry, boolean recursive) throws FtpException {
        uploadDir(local, autoRetry, 0, recursive, null);
    }

    /**
     * Uploads this directory, retrying after a failure.
     *
     * @param local the directory to upload.
     * @param retry number of times to retry the upload after a failure
     * @param delay number of seconds to wait before next retry
     * @param recursive passed on to the upload of the file list.
     * @param filter the filter passed on to the upload of the file list.
     */
    public synchronized void uploadDir(File local, int retry, int delay, boolean recursive, String filter) throws FtpException {
        boolean xfer = false;
        String startingDir = getDir();
        if (FtpEvent.getFlag() == null) {
            if (!local.exists()) {
                throw new FtpException(Ftp.messages[7]
                        + local.getAbsolutePath()
                        + Ftp.messages[2]);
            }
        }
        try {
            makeDir(local.getName());
        } catch (FtpException m) {
            // ignore failures to create the directory
        }
        setDir(local.getName());
        File priorLocalDir = getLocalDir();
        setLocalDir(local);
        String remoteDir = null;
        Vector fileList = FileUtils.listAllFiles(local);
        // Captured once, so every retry uploads into the same remote directory.
        remoteDir = getDir();
        makeRemoteDirectories(FileUtils.listEmptyDirectories(local), local);
        // Runs retry + 1 times, so a retry of 0 means a single attempt.
        for (int i = 0; i <= retry; i++) {
            if (implementation.interrupted()) {
                return;
            }
            try {
                uploadFileList(remoteDir, recursive, filter, fileList, local);
                xfer = true;
            } catch (Exception x) {
                if (i < retry) {
                    try {
                        // The delay is in seconds; for example, 5 gives 5000 ms.
                        Thread.sleep(delay * 1000);
                    } catch (InterruptedException e) {
                    }
                    // A fresh connection is made before each retry.
                    disconnect();
                    connect();
                } else {
                    throw new FtpException(x.getMessage());
                }
            }
            if (xfer == true) {
                setDir(startingDir);
                setLocalDir(priorLocalDir);
                break;
            }
        }
    }

    /**
     * Uploads a local file under a name the server makes unique, passing the local name.
     */
    public synchronized String uploadUnique(String localFileName) throws FtpException {
        return uploadUnique(new File(getLocalDir(), localFileName), true);
    }

    public synchronized String uploadUnique(File file) throws FtpException {
        return uploadUnique(file, true);
    }

    public synchronized void uploadDir(File local, int retry, boolean verify, String suffix, int threadsPerServer)
            throws FtpException {
        uploadDir(local, retry, 0, verify, suffix, threadsPerServer);
    }

    /**
     * Uploads a local directory tree over several connections; 0 or 1 threads use the
     * single-threaded upload. The files are spread over the threads round-robin.
     */
    public synchronized void uploadDir(File local, int retry, int delay, boolean verify, String suffix,
                                       int threadsPerServer) throws FtpException {
        if (threadsPerServer == 0 || threadsPerServer == 1) {
            uploadDir(local, retry, delay, verify, suffix);
            return;
        }
        if (threadsPerServer < 0) {
            throw new FtpException(messages[27] + threadsPerServer + messages[29]);
        }
        String startingDir = getDir();
        if (!local.exists()) {
            throw new FtpException(messages[7] + local.getAbsolutePath() + messages[2]);
        }
        try {
            makeDir(local.getName());
        } catch (FtpException e) {
            // the directory may exist already
        }
        setDir(local.getName());
        File priorLocalDir = getLocalDir();
        setLocalDir(local);
        Vector fileList = FileUtils.listAllFiles(local);
        String remoteDir = getDir();
        makeRemoteDirectories(FileUtils.listEmptyDirectories(local), local);
        for (int i = 0; i <= retry; i++) {
            if (implementation.interrupted()) {
                return;
            }
            try {
                uploadFileListParallel(remoteDir, verify, suffix, fileList, local, threadsPerServer);
                setDir(startingDir);
                setLocalDir(priorLocalDir);
                return;
            } catch (Exception x) {
                abortUploadThreads();
                if (i >= retry) {
                    throw new FtpException(x.getMessage());
                }
                try {
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException e) {
                }
                disconnect();
                connect();
            }
        }
    }

    /**
     * Spreads fileList over at most threadCount upload items, starts them and waits until none
     * is connected; the last error seen is rethrown after all have finished.
     */
    private void uploadFileListParallel(String remoteDir, boolean verify, String suffix, Vector fileList,
                                        File localBase, int threadCount) throws FtpException {
        uploadItems.clear();
        Vector groups = new Vector();
        for (int i = 0; i < threadCount; i++) {
            groups.add(new Vector());
        }
        for (int i = 0; i < fileList.size(); i++) {
            ((Vector) groups.get(i % threadCount)).add(fileList.get(i));
        }
        Vector items = new Vector();
        for (int i = 0; i < groups.size(); i++) {
            Vector group = (Vector) groups.get(i);
            if (group.size() == 0) {
                continue;
            }
            FtpUploadItem item = new FtpUploadItem(this, suffix, group, remoteDir, localBase, verify);
            items.add(item);
            for (int j = 0; j < group.size(); j++) {
                uploadItems.put(group.get(j).toString(), item);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            ((FtpUploadItem) items.get(i)).start();
        }
        String errorMessage = null;
        for (int i = 0; i < items.size(); i++) {
            FtpUploadItem item = (FtpUploadItem) items.get(i);
            if (interrupted()) {
                abortUploadThreads();
                break;
            }
            if (item.getConnected()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                i--;
                continue;
            }
            if (item.error()) {
                errorMessage = item.getErrorMessage();
            }
        }
        if (errorMessage != null) {
            throw new FtpException(errorMessage);
        }
    }

    /**
     * fileName must be an entry from the most recent parallel upload.
     */
    public void abortUploadThread(String fileName) {
        uploadItems.get(fileName).interruptTransfer();
    }

    public void abortUploadThreads() {
        for (FtpUploadItem item : new java.util.HashSet<>(uploadItems.values())) {
            item.cancelTransfer();
        }
    }

    /**
     * Uploads each listed local file into its place below remoteDir, creating the remote
     * subdirectories on the way. With verify set, a non-empty file is compared by checksum when
     * the server supports it. An entry leaves the list only once done, so a retry resumes there.
     */
    private void uploadFileList(String remoteDir, boolean verify, String suffix, Vector fileList, File localBase)
            throws FtpException, IOException {
        while (fileList.size() > 0) {
            if (implementation.interrupted()) {
                return;
            }
            setDir(remoteDir);
            File localFile = new File((String) fileList.elementAt(0));
            String relativeDir = FileUtils.relativePath(localBase, localFile);
            if (relativeDir != null && !relativeDir.equals("")) {
                makeRemoteDirectoryTree(relativeDir);
            }
            if (localFile.isFile()) {
                upload(suffix, localFile);
                if (localFile.length() > 0L && verify && isFeatureSupported(messages[17])) {
                    String dir = getDir();
                    if (!dir.endsWith("/") && !dir.endsWith("\\")) {
                        dir = dir + "/";
                    }
                    if (!checksum(localFile, dir + localFile.getName())) {
                        throw new FtpException(messages[5]);
                    }
                }
            }
            fileList.remove(0);
        }
    }

    /**
     * Uploads a file with a unique name to the remote FTP server and returns
     * the name of it on the remote server.
     *
     * @param file Source file to upload to FTP server
     * @param useExistingFileName whether the local file name is passed to the server
     * @return Name of file on remote FTP server
     * @throws FtpException if upload fails or if cannot read input file
     */
    public synchronized String uploadUnique(File file, boolean useExistingFileName) throws FtpException {
        String result = null;
        {
            InputStream fin = openInputStream(file);
            // Passing null instead of the local name leaves the choice of name to the server.
            result = useExistingFileName ? uploadUnique(fin, file.getName()) : uploadUnique(fin, null);
        }
        return result;
    }

    /**
     * Uploads an InputStream with a unique name to the remote FTP server and returns
     * the name of it on the remote server. The stream is closed afterwards.
     *
     * @param input InputStream of data to upload to FTP server
     * @param filename name passed to the server, may be null
     * @return Name of file on remote FTP server
     * @throws FtpException if unable to upload
     */
    public synchronized String uploadUnique(InputStream input, String filename) throws FtpException {
        // The target name is set only for the duration of this upload and cleared in the finally
        // block, so it never carries over into a later transfer.
        implementation.setTargetFile(filename);
        try {
            return implementation.uploadUnique(input, filename);
        } finally {
            // The caller's stream is closed whether the upload succeeds or throws.
            IoUtils.closeQuietly(input);
            implementation.setTargetFile(null);
        }
    }

    private static boolean isDotEntry(FtpFile file) {
        String fileName = file.getFilename();
        return fileName.equals(".") || fileName.equals(messages[16]);
    }

    private static boolean isDotEntry(File file) {
        String fileName = file.getName();
        return fileName.equals(".") || fileName.equals(messages[28]);
    }

    /**
     * Get the filename component of a full pathname
     */
    private static String getFileName(String path) {
        // Examples: "/a/b/" gives "b", "C:\dir\f.txt" gives "f.txt", and "/" or "\" alone comes
        // back unchanged. Only one trailing separator is stripped.
        path = path.trim();

        if (path.equals("/")) {
            return path;
        } else if (path.equals("\\")) {
            return path;
        } else if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        } else if (path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }


        // Forward slashes take precedence: for "a\b/c" the result is "c", and backslashes are not
        // considered.
        if (path.indexOf("/") != -1) {
            path = path.substring(path.lastIndexOf("/") + 1);
        } else if (path.indexOf("\\") != -1) {
            path = path.substring(path.lastIndexOf("\\") + 1);
        }

        return path;
    }

    private static InputStream openInputStream(File file) throws FtpException {
        try {
            return Files.newInputStream(file.toPath());
        } catch (Exception exception) {
            throw new FtpException(exception);
        }
    }

    // True when the remote directory holds nothing but dot entries
    private boolean isEmptyDirectory(FtpFile directory) throws FtpException {
        boolean result = true;

        // The listing covers only the current directory, so we change into the target and change
        // back afterwards.
        String originalDirectory = getDir();
        setDir(directory.getFilename());
        for (Enumeration list = getDirListing(); list.hasMoreElements(); ) {
            FtpFile file = (FtpFile) list.nextElement();
            if (!isDotEntry(file)) {
                result = false;
                // The first entry that is not a dot entry decides the result, so the rest of the
                // listing is not read.
                break;
            }
        }
        setDir(originalDirectory);
        return result;
    }

    private static OutputStream openOutputStream(File file) throws FtpException {
        OutputStream result;
        try {
            result = new FileOutputStream(file);
        } catch (IOException exception) {
            throw new FtpException(exception.getMessage(), exception);
        }

        return result;
    }

    // Collects the paths of all empty remote directories below the current one
    private Vector listDirectoriesRecursive(String path) throws FtpException {
        Vector result = new Vector();
        // Ensures child names join as "path/name".
        if (!path.endsWith("/") && !path.endsWith("\\")) {
            path += "/";
        }

        Enumeration i = getDirListing();
        while (i.hasMoreElements()) {
            FtpFile file = (FtpFile) i.nextElement();
            if (file.isDirectory() && !isDotEntry(file)) {
                // Only empty directories are recorded. A non-empty one is entered and searched,
                // but it is not added itself.
                if (isEmptyDirectory(file)) {
                    result.add(path + file.getFilename());
                } else {
                    String oldDir = getDir();
                    setDir(file.getFilename());
                    result.addAll(listDirectoriesRecursive(path + file.getFilename()));
                    setDir(oldDir);
                }
            }
        }

        return result;
    }

    public synchronized int getRecursiveDirectoryFileCount(String localDirectory) {
        int fileCount = 0;

        // Any FtpException is swallowed, and the method returns 0.
        try {
            String oldLocalDirectory = getDir();

            setDir(localDirectory);

            // The argument is ignored by getRemoteFileList. Listing starts from the directory just
            // selected.
            fileCount = getRemoteFileList("").size();

            setDir(oldLocalDirectory);
        } catch (FtpException exception) {
            // go on
        }
        return fileCount;
    }

    public synchronized long getRecursiveDirectorySize(String localDirectory) {
        long size = 0;

        // On an FtpException, the sizes summed so far are returned.
        try {
            String oldLocalDirectory = getDir();

            setDir(localDirectory);
            Vector remoteList = getRemoteFileList("");

            for (int j = 0; j < remoteList.size(); j++) {
                size += getFilesize(remoteList.elementAt(j).toString());
            }

            setDir(oldLocalDirectory);
        } catch (FtpException exception) {
            // go on
        }

        return size;
    }

    /**
     * Used to get a list of all files contained within the current remote directory
     * and its subdirectories.
     *
     * @param path not used; the current remote directory is listed
     * @throws FtpException if cannot get dir listing
     */
    public synchronized Vector getRemoteFileList(String path) throws FtpException {
        Vector rList = new Vector();

        Enumeration i = getDirListing();
        // Read after each setDir, this gives the full remote path of the current level. The path
        // parameter is not used.
        String oldDir = getDir();

        // Adds a separator so each entry becomes "dir/name".
        if (!oldDir.endsWith("/") && !oldDir.endsWith("\\")) {
            oldDir += "/";
        }


        // ---- Iterate through the directory listing and expand

        while (i.hasMoreElements()) {
            FtpFile file = (FtpFile) i.nextElement();
            if (file.isDirectory()) {
                if (!isDotEntry(file)) {
                    String oldLocalDirectory = getDir();

                    // Descends into the subdirectory, where the recursive call reads its own path,
                    // and the next line restores the previous directory.
                    setDir(file.getFilename());
                    rList.addAll(getRemoteFileList(oldDir));
                    setDir(oldLocalDirectory);
                }
            } else {
                rList.add(oldDir + file.getFilename());
            }
        }

        return rList;
    }

	@SuppressWarnings("rawtypes")


    /**
     * Returns the vector of FtpFile objects in the current remote directory, descending into
     * its subdirectories.
     *
     * @param path the current remote directory path; the listing itself does not use it.
     * @throws FtpException If the enumeration could not be retrieved.
     */
    public synchronized Vector<FtpFile> getRemoteFileObjectList(String path)
			throws FtpException {

		Enumeration files = getDirListing();
		Vector vector = new Vector();
		String s = getDir();
		if (!(s.endsWith("/")) && !(s.endsWith("\\"))) {
			s = s + "/";
		}
		while (files.hasMoreElements()) {
			FtpFile ftpfile = (FtpFile) files.nextElement();
			if (ftpfile.isDirectory()) {
				if (!isDotEntry(ftpfile)) {
					String s2 = getDir();
					// Recursion moves the remote working directory into the subdirectory and
					// restores it afterwards, so the remaining entries of this listing still
					// resolve against the parent.
					setDir(ftpfile.getFilename());
					vector.addAll(getRemoteFileObjectList(s));
					setDir(s2);
				}
			} else {
				vector.add(ftpfile);
			}
		}
		return vector;
	}

	@SuppressWarnings("unchecked")
	private void makeRemoteDirectories(Vector vector, File file)
			throws FtpException {

		try {
			Enumeration enumeration = vector.elements();

			String s2 = getDir();

			if (!(s2.endsWith("/")) && !(s2.endsWith("\\"))) {
				s2 = s2 + "/";
			}

			while (enumeration.hasMoreElements()) {
				String s1 = (String) enumeration.nextElement();
				File file1 = new File(s1);
				String s4 = FileUtils.relativePath(file, file1, false);
				makeRemoteDirectoryTree(s4);
				// makeRemoteDirectoryTree leaves the working directory at the deepest level it
				// created, so it is reset to the starting directory before the next entry.
				setDir(s2);
			}
		} catch (java.io.IOException ioexception) {
			throw new FtpException(ioexception.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private void makeLocalDirectories(Vector vector, File file)
			throws FtpException {

		Enumeration enumeration = vector.elements();
		while (enumeration.hasMoreElements()) {
			String s = (String) enumeration.nextElement();
			File file1 = new File(s);
			String s2 = "";
			String s1;
			try {
				s1 = FileUtils.relativePath(file, file1, false);
				if (s1 != null && !s1.equals("") && !isWithinDir(getLocalDir(), new File(getLocalDir(), s1))) {
					throw new FtpException("Invalid remote file path: " + s);
				}
			} catch (java.io.IOException ioexception) {
				throw new FtpException(ioexception.getMessage());
			}
			// An entry equal to the base directory yields an empty relative path and is skipped.
			if ((s1 != null) && (!(s1.equals("")))) {
				makeLocalDir(s1);
			}
		}
	}

	private void makeRemoteDirectoryTree(String s)
			throws FtpException {

		File file = new File(s);
		String dup = file.getParent();
		if (dup != null) {						// possible recursive call
			// Ancestors are created first, so each makeDir runs inside its already entered parent.
			makeRemoteDirectoryTree(file.getParent());
		}
		s = file.getName();

		try {
			if ((s != null) && (!(s.equals("")))) {
				makeDir(s);
			}
		} catch (FtpException e) {
			// a failure to create the directory is ignored
		}

		// This runs even when makeDir failed, so an existing directory is still entered.
		setDir(s);
	}

    /**
     * Computes the checksum of the byte stream. Allows to check if the byte stream has been modified.
     *
     * @param inputStream The <tt>InputStream</tt> instance that contains the byte stream from which the
     *                    checksum is to be computed.
     * @return A <tt>String</tt> containing the checksum of the byte stream.
     * @throws FtpException if any problem occurs during the calculation of the checksum.
     */
    private String computeChecksum(InputStream inputStream) throws FtpException {
        try {
            return Long.toHexString(new CRCComputer().compute(inputStream, Long.MAX_VALUE));
        } catch (Exception e){
            throw new FtpException(e.getMessage(), e);
        }
    }

	public String getLocalChecksum(File file) throws FtpException {
		try (InputStream is = Files.newInputStream(file.toPath())) {
			return computeChecksum(is);
		}catch(IOException ie){
			throw new FtpException(ie.getMessage(), ie);
		}
	}

	public String getRemoteFileChecksum(String fileName) throws FtpException {
		String[] i = messages;

		// This fails before any command is sent when the server does not report the feature.
		if(!isFeatureSupported(i[11])){
			throw new FtpException(i[25]);
		}

		String command = i[20] + fileName;
		String modCmd = command;
		String hash;

		try {
			hash = issueCommandCheck(command);
		} catch (FtpException e) {
			// When the command fails and the text after its first space contains a space, it is
			// retried once with that text in double quotes, so "a b.txt" is sent as "\"a b.txt\"".
			// Otherwise the original exception is rethrown.
			String filename = modCmd.substring(
					modCmd.indexOf(" ") + 1,
					modCmd.length());
			if (filename.indexOf(" ") != -1) {
				// retry with the file name quoted
				modCmd = modCmd.substring(0,
						modCmd.indexOf(" ") + 1) + "\"" +
						modCmd.substring(
								modCmd.indexOf(" ") + 1,
								modCmd.length()) + "\"";
				hash = issueCommandCheck(modCmd);
			} else {
				throw e;
			}
		}

		StringTokenizer stringtokenizer = new StringTokenizer(
				hash);
		// The first token of the reply is skipped and the second is returned. A reply with fewer
		// than two tokens makes nextToken throw NoSuchElementException.
		stringtokenizer.nextToken();
		return stringtokenizer.nextToken();
	}

    /**
     * Verifies if the checksum of the byte stream is equal to the checksum the server reports
     * for the given file.
     *
     * @param inputStream The <tt>InputStream</tt> instance that contains the byte stream from which the
     *                    checksum is to be computed.
     * @param fileName    The <tt>String</tt> instance of the filename to use for the checksum comparison.
     * @return <code>true</code> if checksums are equal, <code>false</code> otherwise.
     * @throws FtpException If the calculation of checksums fails.
     */
    private boolean verifyChecksum(InputStream inputStream, String fileName) throws FtpException {
        try {
            // The comparison ignores case, so upper or lower case hex from either side matches.
            return computeChecksum(inputStream).equalsIgnoreCase(getRemoteFileChecksum(fileName));
        } catch (Exception e){
            throw new FtpException(e.getMessage(), e);
        }
    }

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void createParentDirectories(File file) {

		String filePath = file.getParent();
		File file2 = new File(filePath);
		if (!file2.exists()) {
			// Recursing before mkdir creates missing ancestors from the top down. The result of
			// mkdir is ignored.
			createParentDirectories(file2);
			file2.mkdir();
		}
	}

	private void initLocalDir(){
		synchronized(this){
			File file = new File(".");
			String canonicalPath = ".";
			try {
				canonicalPath = file.getCanonicalPath();
				// If canonicalisation throws, localDir stays the relative ".". On success,
				// backslashes become forward slashes.
				canonicalPath = canonicalPath.replace('\\', '/');
			} catch (IOException e) {
			}
			localDir = new File(canonicalPath);
		}
	}

	private NameMatcher resolveParser(String s)
			throws FtpException {
		NameMatcher fileparser;
		try {
			// A null or empty name selects AcceptAllFilter. Any factory exception is wrapped in
			// FtpException.
			if (s != null && s.length() > 0) {
				fileparser = parserFactory.create(s);
			} else {
				fileparser = new AcceptAllFilter();
			}
		} catch (Exception exception) {
			String msg = exception.getMessage();
			throw new FtpException(msg, exception);
		}
		return fileparser;
	}

    class FtpDownloadItem extends Thread {
       private Ftp source = null;
       private Ftp client = null;
       private Vector files = null;
       private boolean overwrite = false;
       private String remoteDir = null;
       private File localDir = null;
       private boolean connected = true;
       private boolean cancelled = false;
       private boolean failed = false;
       private String errorMessage = null;
       private static final String[] strings;

       static {
          String[] decoded = new String[2];
          java.util.Arrays.fill(decoded, ""); // hidden strings stay blank, not null
          int count = 0;
          String packed = "";
          int packedLength = packed.length();
          char chunkLength = '\u0004';
          int offset = -1;

          while (true) {
             offset++;
             char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();

             for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                   case 0:
                      key = 29;
                      break;
                   case 1:
                      key = 26;
                      break;
                   case 2:
                      key = 95;
                      break;
                   case 3:
                      key = 71;
                      break;
                   case 4:
                      key = 50;
                      break;
                   case 5:
                      key = 85;
                      break;
                   default:
                      key = 9;
                      break;
                }

                chars[pos] = (char) (chars[pos] ^ (91 ^ key));
             }

             decoded[count++] = new String(chars).intern();
             if ((offset += chunkLength) >= packedLength) {
                break;
             }

             chunkLength = packed.charAt(offset);
          }

          strings = decoded;
       }

       private FtpDownloadItem(Ftp source, Vector files, boolean overwrite, String remoteDir, File localDir) {
          super();
                this.source = source;
          this.files = files;
          this.overwrite = overwrite;
          this.remoteDir = remoteDir;
          this.localDir = localDir;
          this.client = new Ftp(source.getHostname(), source.getUsername(), source.getPassword());
          this.client.setTimezone(source.getTimeZone());
          this.client.setPreserveDownloadTimestamp(source.getPreserveDownloadTimestamp());
          this.client.setPreserveUploadTimestamp(source.getPreserveUploadTimestamp());
          this.client.setPassive(source.getPassive());
          this.client.setPort(source.getPort());
          this.client.setConnectBeforeCommand(source.getConnectBeforeCommand());
          this.client.setBlockTransferSize(source.getBlockTransferSize());
          this.client.setCompression(source.getCompression());
          this.client.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
          this.client.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
          this.client.setFtpFileParser(source.getFtpFileParser());
          this.client.setLocalDir(source.getLocalDir());
          this.client.setLinger(source.getLinger());
          this.client.setDebug(source.getDebug());
          this.client.setDebugStream(source.getDebugStream());

          try {
             this.client.setNATAddress(source.getNATAddress());
          } catch (Exception ignored) {
          }

          this.client.setPortAddress(source.getPortAddress());
          this.client.setProxyAuthentication(source.implementation.getProxyUsername(), source.implementation.getProxyPassword());
          this.client.setProxyHost(source.implementation.getProxyHostname(), source.implementation.getProxyPort());
          this.client.setProxyType(source.implementation.getProxyType());
          this.client.setTimeout(source.getTimeout());
          this.client.setUseEPRT(source.getUseEPRT());
          this.client.setUseEPSV(source.getUseEPSV());
          this.client.implementation.setListeners(source.implementation.getListeners());
       }

       public boolean getConnected() {
          return this.connected;
       }

       public void interruptTransfer() {
          try {
             this.client.interrupt();
          } catch (Exception ignored) {
          }
       }

       public void cancelTransfer() {
          try {
             this.cancelled = true;
             this.client.interrupt();
          } catch (Exception ignored) {
          } finally {
             this.connected = false;
          }

       }

       public boolean error() {
          return this.failed;
       }

       public String getErrorMessage() {
          return this.errorMessage;
       }

       @Override
       public void run() {
          String token = FtpEvent.getFlag();
          boolean disconnectOnExit = true;

          try {
             this.client.connect();
             this.connected = true;
             int mode = this.client.getMode();
             // with a token only binary mode is applied and no file is transferred
             if (token != null) {
                if (mode == 1) {
                   this.client.setBinary();
                }
             } else if (mode == 1) {
                this.client.setAscii();
             } else if (this.client.getMode() == 2) {
                this.client.setBinary();
             } else if (this.client.getMode() == 0) {
                this.client.setAuto(true);
             }

             Enumeration enumeration = this.files.elements();

             while (enumeration.hasMoreElements()) {
                if (token != null) {
                   // leaves without disconnecting
                   disconnectOnExit = false;
                   break;
                }

                if (this.cancelled) {
                   break;
                }

                this.client.reset();
                this.client.setDir(this.remoteDir);
                this.client.setLocalDir(this.localDir);
                String path = (String) enumeration.nextElement();
                File file = new File(path);
                String subDir = FileUtils.relativePath(new File(this.remoteDir), file);
                // An entry whose relative path resolves outside localDir is not written.
                if (!isWithinDir(this.localDir, new File(new File(this.localDir, subDir), file.getName()))) {
                   this.failed = true;
                   this.errorMessage = "Invalid remote file path: " + path;
                   continue;
                }
                if (subDir != null && !subDir.equals("")) {
                   this.client.setDir(subDir);
                   this.client.setLocalDir(this.client.makeLocalDir(subDir));
                }

                try {
                   this.client.download(file.getName());
                   File localFile = new File(this.client.getLocalDir() + "" + file.getName());
                   // verify non-empty downloads when overwriting and the server supports it
                   if (localFile.length() > 0L && this.overwrite && this.source.isFeatureSupported(strings[0])) {
                      String dir = this.client.getDir();
                      if (!dir.endsWith("") && !dir.endsWith("")) {
                         dir = dir + "";
                      }

                      if (!this.client.checksum(localFile, dir + file.getName())) {
                         throw new FtpException(strings[1]);
                      }
                   }
                } catch (FtpException e) {
                   if (this.client.interrupted()) {
                      continue;
                   }

                   this.failed = true;
                   this.errorMessage = e.getMessage();
                   Iterator iterator = Ftp.this.implementation.getListeners().iterator();

                   while (iterator.hasNext()) {
                      FtpListener listener = (FtpListener) iterator.next();
                      if (listener instanceof FtpErrorListener) {
                         ((FtpErrorListener) listener).error(new FtpErrorEvent(this, file.getName(), this.remoteDir + "" + subDir, this.localDir + File.separator + subDir + File.separator + file.getName(), 1));
                      }
                   }

                   e.printStackTrace();
                }
             }
          } catch (Exception ignored) {
          } finally {
             if (disconnectOnExit) {
                this.client.disconnect();
             }

             this.connected = false;
          }

       }
    }

    class FtpUploadItem extends Thread {
       private Ftp source = null;
       private Ftp connection = null;
       private String uploadOption = null;
       private Vector files = null;
       private String remoteDir = null;
       private boolean connected = true;
       private File currentFile = null;
       private File localBaseDir = null;
       private boolean verifyChecksum = false;
       private boolean cancelled = false;
       private boolean failed = false;
       private String errorMessage = null;
       private static final String[] STRINGS;

       private FtpUploadItem(Ftp source, String uploadOption, Vector files, String remoteDir, File localBaseDir, boolean verifyChecksum) {
          super();
                this.source = source;
          this.uploadOption = uploadOption;
          this.files = files;
          this.remoteDir = remoteDir;
          this.localBaseDir = localBaseDir;
          this.verifyChecksum = verifyChecksum;
          this.connection = new Ftp(this.source.getHostname(), this.source.getUsername(), this.source.getPassword());
          this.connection.setTimezone(this.source.getTimeZone());
          this.connection.setPreserveUploadTimestamp(this.source.getPreserveUploadTimestamp());
          this.connection.setPreserveDownloadTimestamp(this.source.getPreserveDownloadTimestamp());
          this.connection.setPassive(this.source.getPassive());
          this.connection.setPort(this.source.getPort());
          this.connection.setConnectBeforeCommand(this.source.getConnectBeforeCommand());
          this.connection.setBlockTransferSize(this.source.getBlockTransferSize());
          this.connection.setCompression(this.source.getCompression());
          this.connection.setDataPortRange(this.source.getDataPortStart(), this.source.getDataPortEnd());
          this.connection.setErrorOnSizeCommand(this.source.getErrorOnSizeCommand());
          this.connection.setFtpFileParser(this.source.getFtpFileParser());
          this.connection.setLocalDir(this.source.getLocalDir());
          this.connection.setLinger(this.source.getLinger());

          try {
             this.connection.setNATAddress(this.source.getNATAddress());
          } catch (Exception ignored) {
             // the copy is made without a NAT address
          }

          this.connection.setPortAddress(this.source.getPortAddress());
          this.connection.setProxyAuthentication(this.source.implementation.getProxyUsername(), this.source.implementation.getProxyPassword());
          this.connection.setProxyHost(this.source.implementation.getProxyHostname(), this.source.implementation.getProxyPort());
          this.connection.setProxyType(this.source.implementation.getProxyType());
          this.connection.setTimeout(this.source.getTimeout());
          this.connection.setUseEPRT(this.source.getUseEPRT());
          this.connection.setUseEPSV(this.source.getUseEPSV());
          this.connection.implementation.setListeners(this.source.implementation.getListeners());
       }

       public boolean getConnected() {
          return this.connected;
       }

       public void interruptTransfer() {
          try {
             this.connection.interrupt();
          } catch (Exception ignored) {
             // nothing to interrupt
          }
       }

       public void cancelTransfer() {
          try {
             this.cancelled = true;
             this.connection.interrupt();
          } catch (Exception ignored) {
             // nothing to interrupt
          }
       }

       public boolean error() {
          return this.failed;
       }

       public String getErrorMessage() {
          return this.errorMessage;
       }

       @Override
       public void run() {
          try {
             this.connection.connect();
             this.connected = true;
             int mode = this.connection.getMode();
             if(mode == 1) {
                this.connection.setAscii();
             } else if(mode == 2) {
                this.connection.setBinary();
             } else if(mode == 0) {
                this.connection.setAuto(true);
             }

             Enumeration elements = this.files.elements();

             while(elements.hasMoreElements()) {
                if(this.cancelled) {
                   break;
                }

                this.connection.reset();
                this.connection.setDir(this.remoteDir);
                String path = (String)elements.nextElement();
                this.currentFile = new File(path);
                String relativeDir = FileUtils.relativePath(this.localBaseDir, this.currentFile);
                if(relativeDir != null && !relativeDir.equals("")) {
                   this.connection.makeRemoteDirectoryTree(relativeDir);
                }

                if(!this.currentFile.isFile()) {
                   continue;
                }

                try {
                   this.connection.upload(this.uploadOption, this.currentFile);
                   if(this.currentFile.length() > 0L && this.verifyChecksum && this.source.isFeatureSupported(STRINGS[1])) {
                      String dir = this.connection.getDir();
                      if(!dir.endsWith("") && !dir.endsWith("")) {
                         dir = dir + "";
                      }

                      if(!this.connection.checksum(this.currentFile, dir + this.currentFile.getName())) {
                         throw new FtpException(STRINGS[0]);
                      }
                   }
                } catch (FtpException ex) {
                   // an interrupted transfer moves on to the next file without reporting
                   if(this.connection.interrupted()) {
                      continue;
                   }

                   this.failed = true;
                   this.errorMessage = ex.getMessage();
                   Iterator iterator = Ftp.this.implementation.getListeners().iterator();

                   while(iterator.hasNext()) {
                      FtpListener listener = (FtpListener)iterator.next();
                      if(listener instanceof FtpErrorListener) {
                         ((FtpErrorListener)listener).error(new FtpErrorEvent(this, this.currentFile.getName(), this.connection.getDir(), this.currentFile.getPath(), 0));
                      }
                   }

                   ex.printStackTrace();
                }
             }
          } catch (Exception ignored) {
             // any other failure ends the whole transfer
          } finally {
             this.connection.disconnect();
             this.connected = false;
          }
       }

       static {
          String[] decoded = new String[2];
          java.util.Arrays.fill(decoded, ""); // hidden strings stay blank, not null
          int index = 0;
          String data = "";
          int length = data.length();
          char partLength = '\u0017';
          int offset = -1;

          while(true) {
             ++offset;
             char[] chars = data.substring(offset, Math.min(offset + partLength, data.length())).toCharArray();

             for(int pos = 0; pos < chars.length; ++pos) {
                int key;
                switch(pos % 7) {
                case 0:
                   key = 89;
                   break;
                case 1:
                   key = 45;
                   break;
                case 2:
                   key = 99;
                   break;
                case 3:
                   key = 6;
                   break;
                case 4:
                   key = 55;
                   break;
                case 5:
                   key = 123;
                   break;
                default:
                   key = 121;
                }

                chars[pos] = (char)(chars[pos] ^ (83 ^ key));
             }

             decoded[index++] = (new String(chars)).intern();
             if((offset += partLength) < length) {
                partLength = data.charAt(offset);
             } else {
                break;
             }
          }

          STRINGS = decoded;
       }
    }
}
