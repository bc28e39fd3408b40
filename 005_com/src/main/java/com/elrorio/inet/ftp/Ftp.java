package com.elrorio.inet.ftp;

import com.elrorio.util.StartupCheck;
import com.elrorio.util.support.DefaultExceptionTranslator;
import com.elrorio.util.support.ExceptionTranslator;
import com.elrorio.util.support.NameFilter;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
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
	private static final ExceptionTranslator exceptionTranslator;
	
	static {
		String[] tmp = new String[39];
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
		exceptionTranslator = new DefaultExceptionTranslator();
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
		NameFilter filefltr = regexFilter(filenameRegex);
		String e = FtpEvent.getFlag();
		Vector filteredListEnumeration = new Vector();
		Enumeration enumeration = implementation.getDirListing(CURRENT_DIR).elements();

		while (enumeration.hasMoreElements()) {
			if (e != null) {
				return enumeration;
			}

			FtpFile file = ((FtpFile) (enumeration.nextElement()));

			if (filefltr.accept(file.getFilename())) {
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
}
