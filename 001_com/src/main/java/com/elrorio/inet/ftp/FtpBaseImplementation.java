package com.elrorio.inet.ftp;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Wildcard;
import com.elrorio.util.pattern.AcceptAllMatcher;
import com.elrorio.util.pattern.MatcherFactory;
import com.elrorio.util.pattern.PatternCompiler;
import com.elrorio.util.pattern.StringMatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * <em>Base implementation</em> of the FTP client. It handles the <i>control
 * connection</i>, the <i>data connections</i> and the exchange of FTP commands
 * and responses.
 * 
 * @see FtpConnection
 */
public class FtpBaseImplementation extends FtpImplementation {

	/**
	 * <i>Passive</i> mode. Passive mode is used by default.
	 */
	private boolean passive = true;

	private String response = "";

	private int transferMode = 2;

	private int dataPort = 0;

	private int dataPortStart = 0;

	private int dataPortEnd = 0;

	private FtpConnection controlConnection;

	private FtpConnection dataConnection;

	private BufferedReader controlReader;

	private BufferedWriter controlWriter;

	private String overrideHost;

	private String currentDir;

	private boolean connectBeforeCommand = true;

	private String natAddress = null;

	private boolean useEPSV = false;

	private boolean errorOnSizeCommand = false;

	private boolean compression = false;

	/**
	 * Creates new instance of Base implementation.
	 */
	public FtpBaseImplementation() {
		super();
		port = 21;
		controlConnection = new SocketConnection();
		dataConnection = new SocketConnection();
	}

	/**
	 * Creates new instance of Base implementation with particular
	 * {@link FtpConnection instances}.
	 * 
	 * @param controlConnection
	 *            a connection, which will be used for <i>control socket</i>
	 * @param dataConnection
	 *            a connection, which will be used for <i>data sockets</i>
	 */
	public FtpBaseImplementation(FtpConnection controlConnection, FtpConnection dataConnection) {
		super();
		port = 21;
		this.controlConnection = controlConnection;
		this.dataConnection = dataConnection;
	}

	/**
	 * Returns the last FTP response.
	 * 
	 * @return the last FTP response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Connects to the server.
	 * 
	 * @throws FtpException
	 *             if connect fails
	 */
	public synchronized void connect() throws FtpException {
		connect(true);
	}

	/**
	 * Connects to the server.
	 * 
	 * @param autoLogin
	 *            <code>true</code> if a login should be performed automatically
	 * @throws FtpException
	 *             if connect fails
	 */
	public synchronized void connect(boolean autoLogin) throws FtpException {

		overrideHost = null;

		// IF WE'RE ALREADY CONNECTED DISCONNECT
		if (isConnected())
			disconnect();

		// CONNECT
		if (proxyHostname == null)
			controlConnection.openOutgoing(host, port, timeout, linger);
		else
			controlConnection.openOutgoing(host, port, timeout, linger, proxyHostname, proxyPort, proxyUsername,
					proxyPassword, proxyType);
		fireEvent(new FtpConnectedEvent(this, host));

		// GET READER/WRITER
		openStreams();

		// READ RESPONSE
		readAndCheckResponse();

		// IS OPTIONAL?
		if (isReady())
			readAndCheckResponse();

		// LOGIN
		if (autoLogin)
			login();

		// SAVE CURRENT DIR
		try {
			currentDir = getDir();
		} catch (Exception e) {
		}

		// IF COMPRESSION
		if (compression)
			negotiateCompression();

		// DON'T COMPRESS DATA CONNECTION
		else
			dataConnection.setCompression(false);
	}

	/**
	 * Login to the server.
	 * 
	 * @throws FtpException
	 *             if login fails
	 */
	public synchronized void login() throws FtpException {

		// USERNAME & PASSWORD
		sendLoginCredentials();

		// GET FILE LISTING PARSER
		FtpFileParser parser = ftp.getFtpFileParser();

		// CHECK SYSTEM TYPE AND SWITCH FILE PARSER
		if (parser == null) {
			try {
				String systemType = issueCommandCheck(messages[19]);

				StringTokenizer st = new StringTokenizer(systemType);
				st.nextToken();

				String serverType = st.nextToken();

				if (serverType.equalsIgnoreCase(messages[48]))
					ftp.setFtpFileParser(new UnixParser());
				else if (serverType.equalsIgnoreCase(messages[51]))
					ftp.setFtpFileParser(new NTParser());
				else if (serverType.equalsIgnoreCase(messages[50]))
					ftp.setFtpFileParser(new VMSParser());
				else if (serverType.equalsIgnoreCase(messages[49]))
					ftp.setFtpFileParser(new AS400Parser());
				else
					ftp.setFtpFileParser(new UnixParser());

			} catch (Exception e) {
			}
		}

		sendCommandAndCheck(messages[1]);
	}

	/**
	 * Disconnects from the server.
	 */
	public synchronized void disconnect() {

		// CLOSE DATA CONNECTION
		if (dataConnection.isOpen())
			dataConnection.close();

		// CLOSE CONTROL CONNECTION
		if (controlConnection.isOpen()) {
			closeControlConnection();
			fireEvent(new FtpDisconnectedEvent(this, host));
		}
	}

	/**
	 * Returns whether or nor a connection is established.
	 * 
	 * @return <code>true</code> if a connection has been established
	 */
	public synchronized boolean isConnected() {
		boolean result = controlConnection.isOpen();

		boolean pingSuccess = false;
		if (result) {
			try {
				noop();
				pingSuccess = true;
			} catch (FtpException ex) {
				pingSuccess |= ex.getMessage().startsWith("");
			}

			result &= pingSuccess;
			if (!result) {
				fireEvent(new FtpConnectionLostEvent(ftp, host));
			}
		}

		return result;

	}

	/**
	 * Issues a command to the server and waits for a response.
	 * 
	 * @param command
	 *            a command to issue
	 * @throws FtpException
	 *             if command fails
	 * @return a response string
	 */
	public synchronized String issueCommand(String command) throws FtpException {

		sendCommand(command);
		readResponse();

		// IS OPTIONAL?
		if (isReady())
			readResponse();

		return response;
	}

	/**
	 * Issues a command to the server and waits for a response. This metod
	 * differs from issueCommand() in that it will throw exception if any errors
	 * occur.
	 * 
	 * @param command
	 *            a command to issue
	 * @throws FtpException
	 *             if command fails
	 * @return a response string
	 */
	public synchronized String issueCommandCheck(String command) throws FtpException {

		sendCommandAndCheck(command);

		if (isReady())
			readAndCheckResponse();

		return response;
	}

	/**
	 * Returns a value whether a FTP feature is supported by the FTP server.
	 * 
	 * @param featureName
	 *            the feature name to check
	 * @return <code>true</code> if a feature is supported
	 */
	public boolean isFeatureSupported(String featureName) {
		featureName = featureName.trim();
		try {
			Vector features = getFeatures();
			boolean result = false;
			for (int i = 0; i < features.size(); i++) {
				String feature = ((String) features.elementAt(i)).trim();

				if (feature.startsWith(featureName)) {
					result = true;
					break;
				}
			}
			return result;

		} catch (FtpException ex) {
			return false;
		}

	}

	/**
	 * Opens a data stream for uploading.
	 * <p>
	 * 
	 * @param remoteFileToAppendTo
	 *            remote file to append data to.
	 * @param append
	 *            <code>true</code> if this upload should be appended to an
	 *            existing file
	 * @param restartOffset
	 *            offset in remote file to restart from
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return a stream to write data into
	 */
	public synchronized OutputStream getOutputStream(String remoteFileToAppendTo, boolean append, long restartOffset)
			throws FtpException {

		ArgChecks.checkNotNull(remoteFileToAppendTo, messages[9]);

		// OPEN DATA CONNECTION
		if (restartOffset <= 0)
			openDataConnection(new StringBuffer().append(append ? messages[26] : messages[24])
					.append(remoteFileToAppendTo).toString());
		else {
			openDataConnection(new StringBuffer().append(messages[7]).append(restartOffset).toString());
			sendCommandAndCheck(new StringBuffer().append(messages[24]).append(remoteFileToAppendTo).toString());
		}

		return new FtpBaseImplementation$DataConnectionOutputStream(this, dataConnection);
	}

	/**
	 * Uploads an input stream to a remote file using a unique filename
	 * generated by the server.
	 * 
	 * @param inputStream
	 *            stream to upload
	 * @param remoteFileName
	 *            target file on server
	 * @return unique filename
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized String uploadUnique(InputStream inputStream, String remoteFileName) throws FtpException {
		return upload(inputStream, remoteFileName, false, 0, 0, true);
	}

	private synchronized String getLastPathSegment(String filePath) {
		int separatorIndex = filePath.length() - 1;
		while (separatorIndex > 0 && filePath.charAt(separatorIndex - 1) != '/') {
			separatorIndex--;
		}
		return filePath.substring(separatorIndex, filePath.length());
	}

	private synchronized String findListingEntry(String listing, String fileName) {
		String tmpFilename = "";

		if (fileName != null && listing != null) {
			fileName = getLastPathSegment(fileName);
			StringTokenizer st = new StringTokenizer(listing);

			while (st.hasMoreElements()) {
				String entry = (String) st.nextElement();

				if (entry.indexOf(fileName) != -1) {
					tmpFilename = entry;
					break;
				}
			}

			// NO MATCH, TAKE THE LAST TOKEN
			if (tmpFilename.equals("")) {
				st = new StringTokenizer(listing);

				while (st.hasMoreElements()) {
					tmpFilename = (String) st.nextElement();
				}
			}
		} else if (fileName == null && listing != null) {
			StringTokenizer st = new StringTokenizer(listing);

			while (st.hasMoreElements()) {
				tmpFilename = (String) st.nextElement();
			}
		}

		if (tmpFilename.endsWith(""))
			tmpFilename = tmpFilename.substring(0, tmpFilename.length() - 1);

		return tmpFilename;
	}

	/**
	 * Uploads data to a remote file.
	 * 
	 * @param inputStream
	 *            stream to upload
	 * @param remoteFileName
	 *            target file on server
	 * @param append
	 *            <code>true</code> if this upload should be appended to an
	 *            existing file
	 * @param restartOffset
	 *            offset in input stream to start from
	 * @param byteCount
	 *            bytes to transfer
	 * @param createUniqueFile
	 *            a flag whether a unique filename should be used
	 * @return a filename that was used to store file on server. If uniqueFile
	 *         flag is <code>false</code> then an empty string will be
	 *         returned.
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized String upload(InputStream inputStream, String remoteFileName, boolean append,
			long restartOffset, long byteCount, boolean createUniqueFile) throws FtpException {

		skip(inputStream, restartOffset);

		// AUTOMATIC TRANSFER MODE
		if (autoMode)
			applyAutoTransferMode();

		String tmpFilename = "";

		try {
			// CREATE UNIQUE FILENAME IF NEEDED
			if (createUniqueFile) {

				if (remoteFileName != null) {
					openDataConnection(new StringBuffer().append(messages[25]).append(remoteFileName).toString());
				} else {
					openDataConnection(messages[23]);
				}

				tmpFilename = findListingEntry(response, remoteFileName);
			}

			// OPEN DATA CONNECTION
			else if (restartOffset <= 0) {
				openDataConnection(new StringBuffer().append(append ? messages[26] : messages[24])
						.append(remoteFileName).toString());
			} else {
				openDataConnection(new StringBuffer().append(messages[7]).append(restartOffset).toString());
				sendCommandAndCheck(new StringBuffer().append(messages[24]).append(remoteFileName).toString());
			}

			OutputStream outputStream = dataConnection.getOutputStream();

			// TRANSFER DATA AND FIRE EVENT
			long startTime = System.currentTimeMillis();
			long totalTransferred = transferData(inputStream, outputStream, 0, restartOffset, byteCount);
			long elapsedTime = System.currentTimeMillis() - startTime;

			if (remoteFileName != null)
				fireEvent(new FtpUploadEvent(ftp, remoteFileName, currentDir, totalTransferred, elapsedTime));
			else
				fireEvent(new FtpUploadEvent(ftp, tmpFilename, currentDir, totalTransferred, elapsedTime));

		} finally {
			// CLOSE ALL
			dataConnection.close();
			if (isReady())
				readResponse();
		}

		return tmpFilename; // IF uniqueFile ARGUMENT IS true THEN THIS SHOULD
							// BE THE NEW FILE NAME
	}

	/**
	 * Opens a data stream for downloading.
	 * 
	 * @param remoteFile
	 *            remote file
	 * @param restartOffset
	 *            offset in remote file to restart from
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return a stream to read data from
	 */
	public synchronized InputStream getInputStream(String remoteFile, long restartOffset) throws FtpException {

		ArgChecks.checkNotNull(remoteFile, messages[9]);

		// OPEN DATA CONNECTION
		if (restartOffset <= 0)
			openDataConnection(new StringBuffer().append(messages[8]).append(remoteFile).toString());
		else {
			openDataConnection(new StringBuffer().append(messages[7]).append(restartOffset).toString());
			sendCommandAndCheck(new StringBuffer().append(messages[8]).append(remoteFile).toString());
		}

		return new FtpBaseImplementation$DataConnectionInputStream(this, dataConnection);
	}

	/**
	 * Downloads data from a remote file.
	 * 
	 * @param outputStream
	 *            stream to download to
	 * @param remoteFile
	 *            target file on server
	 * @param restartOffset
	 *            offset in input stream to start from
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void download(OutputStream outputStream, String remoteFile, long restartOffset)
			throws FtpException {

		long byteCount = -1;

		// REMOTE FILE SIZE FOR PROGRESS EVENTS
		try {
			byteCount = getFileSize(remoteFile);
		} catch (FtpException e) {
			if (errorOnSizeCommand) {
				throw e;
			}
		}

		// AUTOMATIC TRANSFER MODE
		if (autoMode) {
			applyAutoTransferMode();
		}

		try {
			// OPEN DATA CONNECTION
			if (restartOffset <= 0) {
				openDataConnection(new StringBuffer().append(messages[8]).append(remoteFile).toString());
			} else {
				openDataConnection(new StringBuffer().append(messages[7]).append(restartOffset).toString());
				sendCommandAndCheck(new StringBuffer().append(messages[8]).append(remoteFile).toString());
			}

			InputStream inputStream = dataConnection.getInputStream();

			// TRANSFER DATA AND FIRE EVENT
			long startTime = System.currentTimeMillis();
			long totalTransferred = transferData(inputStream, outputStream, 1, restartOffset, byteCount);

			long elapsedTime = System.currentTimeMillis() - startTime;
			fireEvent(new FtpDownloadEvent(ftp, remoteFile, currentDir, totalTransferred, elapsedTime));
		} finally {
			// CLOSE ALL
			dataConnection.close();
			if (isReady())
				readAndCheckResponse();
		}
	}

	/**
	 * Returns size of a remote file.
	 * 
	 * @param remoteFile
	 *            file to size
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return size of a file in bytes
	 */
	public synchronized long getFileSize(String remoteFile) throws FtpException {

		sendCommandAndCheck(new StringBuffer().append(messages[17]).append(remoteFile).toString());
		StringTokenizer st = new StringTokenizer(response);
		st.nextToken();

		String size = st.nextToken();
		try {
			return Long.parseLong(size);
		} catch (NumberFormatException ex) {
			throw new FtpException(new StringBuffer().append(messages[18]).append(size).toString());
		}
	}

	/**
	 * Returns timestamp of a remote file.
	 * 
	 * @param remoteFile
	 *            file to check
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return timestamp of a file
	 */
	public synchronized Date getFileTimeStamp(String remoteFile) throws FtpException {

		sendCommandAndCheck(new StringBuffer().append(messages[13]).append(remoteFile).toString());

		StringTokenizer st = new StringTokenizer(response);
		st.nextToken();

		String date = st.nextToken();

		SimpleDateFormat dateFormat = new SimpleDateFormat(messages[11]);
		dateFormat.setTimeZone(TimeZone.getTimeZone(messages[12]));
		try {
			return dateFormat.parse(date);

		} catch (ParseException ex) {
			throw new FtpException(new StringBuffer().append(messages[14]).append(date).toString());
		}
	}

	/**
	 * Sets remote file modification time.
	 * 
	 * @param remoteFile
	 *            file to modify
	 * @param timestamp
	 *            time to set
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void setFileModificationTime(String remoteFile, Date timestamp) throws FtpException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(messages[11]);
		sendCommandAndCheck(new StringBuffer().append(messages[41]).append(dateFormat.format(timestamp)).append(" ")
				.append(remoteFile).toString());
	}

	/**
	 * Sets remote file creation time.
	 * 
	 * @param remoteFile
	 *            file to modify
	 * @param timestamp
	 *            time to set
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void setFileCreationTime(String remoteFile, Date timestamp) throws FtpException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(messages[11]);
		sendCommandAndCheck(new StringBuffer().append(messages[32]).append(dateFormat.format(timestamp)).append(" ")
				.append(remoteFile).toString());
	}

	/**
	 * Sets remote file timestamp.
	 * 
	 * @param remoteFile
	 *            file to modify
	 * @param timestamp
	 *            time to set
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void setFileTimeStamp(String remoteFile, Date timestamp) throws FtpException {
		TimeZone timeZone = TimeZone.getTimeZone(messages[12]);

		SimpleDateFormat dateFormat = new SimpleDateFormat(messages[11]);
		dateFormat.setTimeZone(timeZone);

		sendCommandAndCheck(new StringBuffer().append(messages[13]).append(dateFormat.format(timestamp)).append(" ")
				.append(remoteFile).toString());
	}

	/**
	 * Deletes remote file.
	 * 
	 * @param remoteFileToDelete
	 *            remote file to delete
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void deleteFile(String remoteFileToDelete) throws FtpException {
		sendCommandAndCheck(new StringBuffer().append(messages[58]).append(remoteFileToDelete).toString());
		fireEvent(new FtpDeleteFileEvent(this, remoteFileToDelete, currentDir));
	}

	/**
	 * Renames remote file.
	 * 
	 * @param fromFile
	 *            source file on server
	 * @param toFile
	 *            target file on server
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void renameFile(String fromFile, String toFile) throws FtpException {
		sendCommandAndCheck(new StringBuffer().append(messages[35]).append(fromFile).toString());
		sendCommandAndCheck(new StringBuffer().append(messages[36]).append(toFile).toString());
		fireEvent(new FtpRenameFileEvent(this, fromFile, toFile, currentDir));
	}

	/**
	 * Returns directory listing from the server.
	 * 
	 * @param file
	 *            file/dir to list
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return a listing as a string
	 */
	public synchronized String getDirListingAsString(String file) throws FtpException {

		String command = new StringBuffer().append(messages[28])
				.append(file == null ? "" : file.length() > 0 ? new StringBuffer().append(" ").append(file).toString()
						: "").toString();
		StringBuffer contentsBuf = new StringBuffer();
		try {
			openDataConnection(command);

			InputStreamReader inputStreamReader = getInputStreamReader(dataConnection.getInputStream());
			BufferedReader inputReader = new BufferedReader(inputStreamReader);

			String line = null;
			while ((line = inputReader.readLine()) != null) {
				contentsBuf.append(line).append(lineSeparator);
			}

		} catch (IOException ex) {
			throw new FtpException(ex.getMessage(), ex);
		} finally {
			dataConnection.close();
			if (isReady())
				readResponse();
		}

		return contentsBuf.toString();
	}

	/**
	 * Returns directory listing from the server in a vector.
	 * 
	 * @param file
	 *            file/dir to list
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return a vector of {@link FtpFile instances}.
	 */
	public synchronized Vector getDirListing(String file) throws FtpException {

		String command = new StringBuffer().append(messages[28])
				.append(file == null ? "" : file.length() > 0 ? new StringBuffer().append(" ").append(file).toString()
						: "").toString();
		Vector fileListing = null;
		try {
			openDataConnection(command);

			InputStreamReader inputStreamReader = getInputStreamReader(dataConnection.getInputStream());
			BufferedReader inputReader = new BufferedReader(inputStreamReader);

			// PARSER CHOSEN BY CONNECTED FTP SERVER TYPE
			FtpFileParser fileParser = ftp.getFtpFileParser();

			fileListing = new Vector();
			for (Enumeration files = fileParser.parse(inputReader); files.hasMoreElements();) {
				fileListing.addElement(files.nextElement());
			}

			fireEvent(new FtpListingEvent(ftp, fileListing.elements()));

		} catch (IOException ex) {
			throw new FtpException(ex.getMessage(), ex);
		} finally {
			dataConnection.close();
			if (isReady())
				readResponse();
		}

		return fileListing;
	}

	/**
	 * Returns information about a single file from the server.
	 * 
	 * @param fileName
	 *            name of a file to check
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return a {@link FtpFile file} ehtry.
	 */
	public FtpFile getMachineFileListing(String fileName) throws FtpException {
		MLSTRequest req = new MLSTRequest();
		req.setFilename(fileName);
		req.execute(new FtpProtocolInterpreter(this));
		return req.getFile();
	}

	/**
	 * Returns directory listing from the server in a vector. This listing uses
	 * the machine-readable listing format.
	 * 
	 * @param directoryName
	 *            name of the directory to list
	 * @param filter
	 *            filter pattern
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return a vector of {@link FtpFile instances}.
	 */
	public Vector getMachineDirListing(String directoryName, String filter) throws FtpException {

		StringMatcher filterMatcher = createFileFilter(filter);
		Vector fileListing = null;

		try {
			openDataConnection(new StringBuffer().append(messages[0]).append(directoryName).toString());
			InputStreamReader inputStreamReader = getInputStreamReader(dataConnection.getInputStream());
			BufferedReader inputReader = new BufferedReader(inputStreamReader);

			fileListing = new Vector();
			for (Enumeration iterator = mlsdParser.parse(inputReader); iterator.hasMoreElements();) {
				FtpFile file = (FtpFile) iterator.nextElement();

				if (!filterMatcher.matches(file.getFilename())) {
					continue;
				}
				fileListing.addElement(file);
			}

			fireEvent(new FtpListingEvent(ftp, fileListing.elements()));

		} catch (IOException ex) {
			throw new FtpException(ex.getMessage(), ex);
		} finally {
			dataConnection.close();
			if (isReady())
				readResponse();
		}

		return fileListing;
	}

	/**
	 * Returns directory listing from the server in a vector. This listing uses
	 * the machine-readable listing format.
	 * 
	 * @param directoryName
	 *            name of the directory to list
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return a vector of {@link FtpFile instances}.
	 */
	public Vector getMachineDirListing(String directoryName) throws FtpException {
		return getMachineDirListing(directoryName, null);
	}

	/**
	 * Returns the features supported by the server.
	 * 
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return a vector of feature strings
	 */
	public Vector getFeatures() throws FtpException {
		FeatRequest req = new FeatRequest();
		req.execute(new FtpProtocolInterpreter(this));
		return new Vector(Arrays.asList(req.getFeatures()));
	}

	/**
	 * Returns names (one per line) of all files in the directory.
	 * 
	 * @param dirName
	 *            name of dir to list
	 * @return files names.
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized Vector getNameListing(String dirName) throws FtpException {

		String command = new StringBuffer().append(messages[54])
				.append(dirName == null ? "" : dirName.length() > 0 ? new StringBuffer().append(" ").append(dirName)
						.toString() : "").toString();
		Vector result = null;
		try {
			openDataConnection(command);
			InputStreamReader isReader = getInputStreamReader(dataConnection.getInputStream());
			BufferedReader bisReader = new BufferedReader(isReader);

			result = new Vector();
			String line;
			while ((line = bisReader.readLine()) != null) {
				result.addElement(line);
			}
		} catch (IOException ex) {
			throw new FtpException(ex.getMessage(), ex);
		} finally {
			dataConnection.close();
			if (isReady()) {
				readResponse();
			}
		}
		return result;
	}

	/**
	 * Returns the current remote folder name.
	 * 
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return Returns remote folder name string.
	 */
	public synchronized String getDir() throws FtpException {

		sendCommandAndCheck(messages[6]);
		try {
			int start = response.indexOf("") + 1;
			int end = response.lastIndexOf("");
			return response.substring(start, end);
		} catch (Exception e) {
			throw new FtpException(messages[5], e);
		}
	}

	/**
	 * Sets current remote directory.
	 * 
	 * @param remoteDirNameToSet
	 *            a dir name to switch to
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void setDir(String remoteDirNameToSet) throws FtpException {

		sendCommandAndCheck(new StringBuffer().append(messages[47]).append(remoteDirNameToSet).toString());
		currentDir = getDir();
		fireEvent(new FtpChangeDirEvent(this, currentDir));
	}

	/**
	 * Changes directory to an upper one.
	 * 
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void dirUp() throws FtpException {

		sendCommandAndCheck(messages[31]);
		currentDir = getDir();
		fireEvent(new FtpChangeDirEvent(this, currentDir));
	}

	/**
	 * Sets flag to throw an error, if the server rejects the size command.
	 * 
	 * @param errorOnSizeCommand
	 *            boolean value indicating if error should be thrown by the
	 *            download() method if the size command fails
	 */
	public synchronized void setErrorOnSizeCommand(boolean errorOnSizeCommand) {
		this.errorOnSizeCommand = errorOnSizeCommand;
	}

	/**
	 * Gets error on size command flag
	 * 
	 * @return error on size command flag
	 */
	public synchronized boolean getErrorOnSizeCommand() {
		return this.errorOnSizeCommand;
	}

	/**
	 * Makes a directory on the server.
	 * 
	 * @param remoteDirNameToCreate
	 *            a dir name to create
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void makeDir(String remoteDirNameToCreate) throws FtpException {

		sendCommandAndCheck(new StringBuffer().append(messages[42]).append(remoteDirNameToCreate).toString());
		fireEvent(new FtpCreateDirEvent(this, remoteDirNameToCreate, currentDir));
	}

	/**
	 * Deletes a dir.
	 * 
	 * @param remoteDirNameToDelete
	 *            a dir name to delete
	 * @param recursive
	 *            a flag whether dir should be deleted recursively
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void deleteDir(String remoteDirNameToDelete, boolean recursive) throws FtpException {
		// delete all
		if (recursive) {
			deleteDirRecursive(remoteDirNameToDelete);
			return;
		}

		sendCommandAndCheck(new StringBuffer().append(messages[10]).append(remoteDirNameToDelete).toString());

		fireEvent(new FtpDeleteDirEvent(this, remoteDirNameToDelete, currentDir));

	}

	/**
	 * Returns system type reported by the server.
	 * 
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return system type name
	 */
	public synchronized String getSystemType() throws FtpException {
		sendCommandAndCheck(messages[19]);
		return response.substring(response.indexOf(" ")).trim();
	}

	/**
	 * Issues a no-op command.
	 * 
	 * @throws FtpException
	 *             if an I/O error occurs
	 * @return FTP response to the command
	 */
	public synchronized String noop() throws FtpException {
		sendCommandAndCheck(messages[43]);
		return response;
	}

	/**
	 * Gets transfer mode.
	 * 
	 * @return transfer mode: 0 auto mode/1 ASCII/2 binary
	 */
	public synchronized int getTransferMode() {
		return autoMode ? 0 : transferMode;
	}

	/**
	 * Sets EPSV usage flag.
	 * 
	 * @param useEPSV
	 *            EPSV usage flag: <code>true</code> to use EPSV.
	 * 
	 */
	public synchronized void setUseEPSV(boolean useEPSV) {
		this.useEPSV = useEPSV;
	}

	/**
	 * Returns EPSV usage flag.
	 */
	public synchronized boolean getUseEPSV() {
		return useEPSV;
	}

	/**
	 * Sets transfer mode.
	 * 
	 * @param transferMode
	 *            transfer mode: 0 auto mode/1 ASCII/2 binary
	 * @throws FtpException
	 *             if transfer mode is not 0, 1 or 2
	 */
	public synchronized void setTransferMode(int transferMode) throws FtpException {

		switch (transferMode) {

		case 0:
			break;

		case 1:
			if (transferMode != this.transferMode) {
				sendCommandAndCheck(messages[2]);
			}
			break;
		case 2:
			if (this.transferMode != transferMode)
				sendCommandAndCheck(messages[1]);
			break;

		default:
			throw new FtpException(new StringBuffer().append(messages[3]).append(transferMode).toString());
		}

		this.transferMode = transferMode;
	}

	/**
	 * Switches the transfer mode according to the target file.
	 */
	private synchronized void applyAutoTransferMode() throws FtpException {
		String fileName = new MimetypesFileTypeMap().getContentType(this.targetFile);

		try {
			String fileForUpload = new MimeType(fileName).getPrimaryType();

			// YES, WE SHOULD SWITCH TO ASCII MODE
			boolean forceAscii = fileForUpload.equals(messages[46]);

			if (forceAscii) {
				// CHECK PREVIOUS TRANSFER MODE TO BE BINARY
				if (transferMode == 2) {
					this.setTransferMode(1);
				}
			} else {
				if (transferMode != 2) {
					setTransferMode(2);
				}
			}

		} catch (Exception ex) {
			throw new FtpException(messages[45], ex);
		}
	}

	/**
	 * Returns passive transfer mode.
	 * 
	 * @return <code>true</code> if passive transfer mode is used
	 */
	public synchronized boolean isPassive() {
		return passive;
	}

	/**
	 * Sets passive transfer mode.
	 * 
	 * @param passive
	 *            use passive transfer mode
	 */
	public synchronized void setPassive(boolean passive) {
		this.passive = passive;
	}

	/**
	 * Sets send buffer size for data socket.
	 * 
	 * @param size
	 *            size in bytes
	 */
	public synchronized void setSendBufferSize(int size) {
		dataConnection.setSendBufferSize(size);
	}

	/**
	 * Sets receive buffer size for data socket.
	 * 
	 * @param size
	 *            size in bytes
	 */
	public synchronized void setReceiveBufferSize(int size) {
		dataConnection.setReceiveBufferSize(size);
	}

	/**
	 * Sets the NAT address to use for passive data connections instead of the
	 * address from the server reply.
	 * 
	 * @param address
	 *            the address that a NAT router is using for a particular DTE
	 * @throws FtpException
	 *             if address format is wrong
	 */
	public synchronized void setNATAddress(String address) throws FtpException {

		if (isAddressFormatValid(address)) {
			this.natAddress = address;
		} else {
			throw new FtpException(messages[34]);
		}
	}

	/**
	 * Sets compression flag. Compression is negotiated with the server after
	 * connect, if this flag is set to <code>true</code>.
	 * 
	 * @param compression
	 *            compression flag
	 */
	public synchronized void setCompression(boolean compression) {
		this.compression = compression;
	}

	/**
	 * Determines if compression is set
	 * 
	 * @return compression flag
	 */
	public synchronized boolean getCompression() {
		return compression;
	}

	/**
	 * Returns response code of the last FTP server response.
	 * 
	 * @return response code of the last FTP server response
	 */
	public synchronized int getResponseCode() {
		try {
			return Integer.parseInt(response.substring(0, 3));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns the <i>local data port</i> value.
	 * 
	 * @return a <i>local data port</i>
	 */
	public synchronized int getDataPort() {
		return dataPort;
	}

	/**
	 * Sets whether the passive data connection is opened before the transfer
	 * command is sent. The Default is true.
	 * 
	 * @param connectBeforeCommand
	 *            flag
	 */
	public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand) {
		this.connectBeforeCommand = connectBeforeCommand;
	}

	/**
	 * Tells whether the passive data connection is opened before the transfer
	 * command is sent.
	 */
	public synchronized boolean getConnectBeforeCommand() {
		return connectBeforeCommand;
	}

	/**
	 * Sets the <i>local data port</i> value. The default is 0.
	 * 
	 * @param port
	 *            sets data port
	 */
	public synchronized void setDataPort(int port) {
		this.dataPort = port;
	}

	/**
	 * Gets dataPortStart.
	 * 
	 * @return the start of the local data port range
	 */
	public synchronized int getDataPortStart() {
		return dataPortStart;
	}

	/**
	 * Gets dataPortEnd.
	 * 
	 * @return the end of the local data port range
	 */
	public synchronized int getDataPortEnd() {
		return dataPortEnd;
	}

	/**
	 * Sets dataPortStart, the start of the local data port range.
	 * 
	 * @param dss
	 *            int
	 * @exception IllegalArgumentException
	 *                If the dataPortStart is greater than the dataPortEnd.
	 */
	public synchronized void setDataPortStart(int dss) {
		if (dss > dataPortEnd) {
			throw new IllegalArgumentException(messages[27]);
		}
		dataPortStart = dss;
	}

	/**
	 * Sets dataPortEnd.
	 * 
	 * @param dse
	 *            The port range end to stop at when trying multiple ports in
	 *            the port start to end range.
	 * @exception IllegalArgumentException
	 *                If the setDataPortEnd is less than the dataPortStart.
	 */
	public synchronized void setDataPortEnd(int dse) {
		if (dse < dataPortStart) {
			throw new IllegalArgumentException(messages[44]);
		}
		dataPortEnd = dse;
	}

	// PRIVATE //
	private synchronized void sendLoginCredentials() throws FtpException {
		// USERNAME
		sendCommandAndCheck(new StringBuffer().append(messages[37]).append(user).toString());

		// PASSWORD
		int responseCode = 0;
		try {
			responseCode = getResponseCode();
		} catch (Exception e) {
			throw new FtpException(new StringBuffer().append(messages[40]).append(response).toString());
		}

		if (responseCode != 230) {
			if (password != null) {
				sendCommandAndCheck(new StringBuffer().append(messages[38]).append(password).toString());
			}
		}

		// ACCOUNT IF NEED
		if (account != null) {
			sendCommandAndCheck(new StringBuffer().append(messages[39]).append(account).toString());
		}
	}

	/**
	 * Changes password.
	 * 
	 * @param oldPassword
	 *            an old password
	 * @param newPassword
	 *            new password. No password verification made
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException {
		String passwordCommand = new StringBuffer().append(messages[16]).append(oldPassword).append(messages[15])
				.append("").append(newPassword).append("").toString();
		sendCommandAndCheck(passwordCommand);
	}

	private void closeControlConnection() {
		// SEND THE CLOSING COMMAND
		try {
			sendCommandAndCheck(messages[53]);
		} catch (Exception e) {
		}

		// CLOSE
		controlConnection.close();

		controlReader = null;
		controlWriter = null;
	}

	/**
	 * Sends a command to the FTP server.
	 * 
	 * @param command
	 *            a command to send
	 * @throws FtpException
	 *             if not connected or the connection is lost
	 */
	public void sendCommand(String command) throws FtpException {

		ensureConnected();

		fireEvent(new FtpCommandEvent(ftp, command));
		try {
			controlWriter.write(new StringBuffer().append(command).append(lineSeparator).toString());
			controlWriter.flush();

			// KEEP PASSWORDS OUT OF THE DEBUG OUTPUT
			if (command.startsWith(messages[38]))
				debugPrint(new StringBuffer().append(messages[38]).append("****").toString());
			else if (command.startsWith(messages[16]))
				debugPrint(new StringBuffer().append(messages[16]).append("****").toString());
			else
				debugPrint(command);
		} catch (IOException ex) {
			throw new FtpConnectionLostException(ex.getMessage(), ex);
		}
	}

	private void sendCommandAndCheck(String command) throws FtpException {
		sendCommand(command);
		readAndCheckResponse();
	}

	private void negotiateCompression() throws FtpException {
		if (isFeatureSupported(messages[4])) {

			sendCommand(messages[4]);
			readResponse();

			dataConnection.setCompression(true);
		} else {
			dataConnection.setCompression(false);
		}
	}

	private void readAndCheckResponse() throws FtpException {
		readResponse();

		// IF THERE'S AN ERROR, THROW IT
		if (isErrorResponse())
			throw new FtpException(response);
	}

	/**
	 * Reads a response from the server.
	 * 
	 * @throws FtpException
	 *             thrown in case of I/O errors
	 */
	public void readResponse() throws FtpException {
		response = "";

		String line = null;
		StringBuffer buf = new StringBuffer();

		try {
			line = controlReader.readLine();

			// SKIP EMPTY LINES BEFORE THE RESPONSE
			boolean startLine = false;
			if (line != null) {
				String str = line.trim();
				startLine = str.equals("");
			}

			while (startLine) {
				line = controlReader.readLine();
				startLine = line != null && line.equals("");
			}
			debugPrint(line);

			// READ RESPONSE(S)
			if (line != null)
				buf.append(line).append(lineSeparator);

			if (isMultilineReply(line))
				readMultiLineResponse(buf);

		} catch (IOException ex) {
			throw new FtpConnectionLostException(ex.getMessage(), ex);
		}

		response = buf.toString();
		fireEvent(new FtpResponseEvent(ftp, response));

	}

	private void openStreams() throws FtpException {
		try {
			InputStream inputStream = controlConnection.getInputStream();
			OutputStream outputStream = controlConnection.getOutputStream();

			if (encodingWire != null) {
				controlReader = new BufferedReader(new InputStreamReader(inputStream, encodingWire));
				controlWriter = new BufferedWriter(new OutputStreamWriter(outputStream, encodingWire));
			} else {
				controlReader = new BufferedReader(new InputStreamReader(inputStream));
				controlWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
			}
		} catch (UnsupportedEncodingException e) {
			throw new FtpException(e.getMessage(), e);
		}
	}

	private long transferData(InputStream inputStream, OutputStream outputStream, int direction, long restartOffset,
			long byteCount) throws FtpException {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

		try {
			if (transferMode == 2)
				return copyBinary(bufferedInputStream, bufferedOutputStream, direction, restartOffset, byteCount);
			else
				return copyAscii(bufferedInputStream, bufferedOutputStream, direction, restartOffset, byteCount);

		} catch (IOException ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
	}

	private long copyBinary(BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream,
			int direction, long totalTransferred, long byteCount) throws IOException {

		byte temp[] = new byte[blockSize];

		int len = 0;
		while ((len = bufferedInputStream.read(temp)) != -1) {
			// CHECK IF INTERRUPTED
			if (interrupted)
				break;

			// WRITE OUTPUT STREAM AND UPDATE COUNTER. FIRE EVENT, IF ANY
			bufferedOutputStream.write(temp, 0, len);
			bufferedOutputStream.flush();
			totalTransferred += len;

			if (hasListeners())
				fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, direction, totalTransferred, byteCount));
		}

		return totalTransferred;
	}

	private long copyAscii(BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream,
			int direction, long totalTransferred, long byteCount) throws IOException, FtpException {

		String lineSeparator = System.getProperties().getProperty(messages[52]);

		byte sourceBuf[] = null;
		byte targetBuf[] = null;

		if (direction == 0) {
			sourceBuf = lineSeparator.getBytes();
			targetBuf = FtpBaseImplementation.lineSeparator.getBytes();
		} else {
			sourceBuf = FtpBaseImplementation.lineSeparator.getBytes();
			targetBuf = lineSeparator.getBytes();
		}

		int bufCount = 0;
		long nextNotifiedByteCount = totalTransferred + blockSize;
		byte buf[] = new byte[blockSize];
		int len = -1;

		ByteArrayOutputStream bufArrayStream = new ByteArrayOutputStream();

		// LOOP THROW BYTES AND WRITE'EM TO OUTPUT STREAM
		while ((len = bufferedInputStream.read(buf)) != -1) {

			// CHECK IF INTERRUPTED
			if (interrupted)
				break;

			// ENCODING CONVERSION AND REPLACE LINESEPARATOR BY PATTERN
			for (int i = 0; i < len; i++) {
				if (buf[i] == sourceBuf[bufCount]) {
					bufCount++;

					if (bufCount == sourceBuf.length) {
						bufArrayStream.write(targetBuf);

						totalTransferred += targetBuf.length;

						bufCount = 0;
					}
					continue;
				}

				// A FLUSHED PARTIAL MATCH LEAVES THE CURRENT BYTE UNCONVERTED
				if (bufCount > 0) {
					bufArrayStream.write(sourceBuf, 0, bufCount);
					totalTransferred += bufCount;

					bufCount = 0;
				} else if (direction == 0) {
					buf[i] = (byte) convertByte(buf[i], getDiskEncoding(), getWireEncoding());
				} else {
					buf[i] = (byte) convertByte(buf[i], getWireEncoding(), getDiskEncoding());
				}

				bufArrayStream.write(buf[i]);
				totalTransferred++;
			}

			// FIRE EVENT, IF ANY
			if (totalTransferred >= nextNotifiedByteCount) {
				bufferedOutputStream.write(bufArrayStream.toByteArray());
				bufferedOutputStream.flush();

				bufArrayStream.reset();

				if (hasListeners()) {
					fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, direction, totalTransferred, byteCount));

					nextNotifiedByteCount = totalTransferred + blockSize;
				}
			}
		}

		// WRITE TO OUTPUT STREAM REMAINING BYTES
		byte array[] = bufArrayStream.toByteArray();
		if (array != null && array.length > 0) {
			bufferedOutputStream.write(array);
			bufArrayStream.reset();
		}

		bufferedOutputStream.flush();
		fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, direction, totalTransferred, byteCount));

		return totalTransferred;
	}

	/**
	 * Returns input stream to read data from.
	 * 
	 * @throws FtpException
	 *             thrown in case of I/O errors
	 */
	public InputStream getDataInputStream() throws FtpException {
		return dataConnection.getInputStream();
	}

	/**
	 * Opens data connection to the server and issues a command over the
	 * control connection.
	 * 
	 * @param resumeOffset
	 *            the command to issue
	 * @throws FtpException
	 *             if an I/O error occurs
	 */
	public void openDataConnection(String resumeOffset) throws FtpException {
		String[] bits;

		// OPEN PASSIVE CONNECTION
		if (passive) {

			// NEGOTIATE PASSIVE MODE
			try {
				negotiatePassiveMode();
			} catch (FtpException e) { // PASSIVE MODE REFUSED, SWITCH TO ACTIVE
				passive = false;
				openDataConnection(resumeOffset);
			}

			// ACTIVE CONNECTION WAS OPENED BY THE CALL ABOVE
			if (!passive)
				return;

			bits = parseAddressReply(response);

			// GRAB THE CONTROL CONNECTION REMOTE IP ADDRESS
			SocketConnection sc = (SocketConnection) controlConnection;
			String localHost = sc.getSocket().getInetAddress().getHostAddress();

			// THE DATA CONNECTION GOES TO THE CONTROL CONNECTION HOST UNLESS A
			// NAT ADDRESS IS CONFIGURED
			String dataHost = buildHostAddress(bits);
			if (!Wildcard.isNotEmpty(natAddress) && !localHost.equals(dataHost)) {
				debugPrint(new StringBuffer().append(messages[20]).append(dataHost).append(messages[21])
						.append(localHost).toString());
				dataHost = localHost;
			}

			// SEND THE COMMAND FIRST IF THE CONNECTION IS NOT OPENED BEFORE IT
			if (!connectBeforeCommand) {
				sendCommandAndCheck(resumeOffset);
			}

			Exception ee = null;
			try {
				if (proxyHostname == null)
					dataConnection.openOutgoing(overrideHost != null ? overrideHost : dataHost,
							parsePort(bits), timeout, linger);
				else
					dataConnection.openOutgoing(overrideHost != null ? overrideHost : dataHost,
							parsePort(bits), timeout, linger, proxyHostname, proxyPort, proxyUsername, proxyPassword,
							proxyType);

				// ISSUE RESUME OFFSET
				if (connectBeforeCommand)
					sendCommandAndCheck(resumeOffset);
				return;
			} catch (Exception e) {
				ee = e;
			}

			// FALL BACK TO THE CONTROL CONNECTION HOST
			if (!localHost.equals(dataHost)) {
				overrideHost = localHost;

				debugPrint(new StringBuffer().append(messages[20]).append(dataHost).append(messages[21])
						.append(localHost).toString());

				dataConnection.openOutgoing(localHost, parsePort(bits), timeout, linger);

				// ISSUE RESUME OFFSET
				if (connectBeforeCommand)
					sendCommandAndCheck(resumeOffset);
				return;
			} else
				throw new FtpException(new StringBuffer().append(messages[20]).append(dataHost)
						.toString(), ee);

			// OPEN ACTIVE CONNECTION
		} else {
			dataConnection.prepareIncoming(dataPortStart, dataPortEnd, timeout);
			sendCommandAndCheck(new StringBuffer().append(messages[22]).append(buildPortArgument()).toString());
		}

		// ISSUE RESUME OFFSET
		sendCommandAndCheck(resumeOffset);

		dataConnection.openIncoming(timeout, linger);
	}

	/**
	 * Closes data connection.
	 */
	public void closeDataConnection() {
		dataConnection.close();
	}

	private String buildHostAddress(String bits[]) {
		String host;
		host = new StringBuffer().append(bits[0]).append("").append(bits[1]).append("").append(bits[2]).append("")
				.append(bits[3]).toString();
		return host;
	}

	private String[] tokensToArray(StringTokenizer st) {
		String[] addressToken = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++)
			addressToken[i] = st.nextToken();
		return addressToken;
	}

	private boolean isAddressFormatValid(String address) {
		boolean result = true;
		StringTokenizer extendedTokens = new StringTokenizer(address.substring(0, address.length()), "");
		result &= extendedTokens.countTokens() == 4;

		return result;
	}

	private int parsePort(String[] bits) {
		if (useEPSV) {
			// EPSV REPLY HOLDS THE PORT AS A SINGLE NUMBER
			return Integer.parseInt(bits[4]);
		} else {
			return Integer.parseInt(bits[4]) * 256 + Integer.parseInt(bits[5]);
		}
	}

	private String[] parseAddressReply(String response) throws FtpException {
		if (useEPSV) {
			return parsePortReply(response);
		}
		if (Wildcard.isNotEmpty(natAddress)) {
			return parseExtendedPassiveReply(response);
		}
		int broi = 0;
		int bits = response.indexOf("");
		int end;
		StringTokenizer st;

		if (bits == -1) {
			response = extractPassiveArgument(response);
			st = new StringTokenizer(response, "");
		} else {
			end = response.indexOf("", bits);
			st = new StringTokenizer(response.substring(bits + 1, end), "");
		}

		broi = st.countTokens();

		if (broi < 6) {
			throw new FtpException(messages[56]);
		}

		String[] result = new String[broi];
		for (int i = 0; i < result.length; i++)
			result[i] = st.nextToken();

		return result;
	}

	private String[] parseExtendedPassiveReply(String response) throws FtpException {
		if (isAddressFormatValid(natAddress)) {
			String[] result;
			StringTokenizer natAddressTokens = new StringTokenizer(natAddress.substring(0, natAddress.length()), "");
			int start = response.indexOf("");
			int end = response.indexOf("");
			String[] serverAddressTokens = tokensToArray(new StringTokenizer(response.substring(start + 1, end), ""));
			int natTokenCount = natAddressTokens.countTokens();
			result = new String[natTokenCount + 2];
			int i = 0;
			for (; i < natTokenCount; i++) {
				result[i] = natAddressTokens.nextToken();
			}
			result[i] = serverAddressTokens[serverAddressTokens.length - 2];
			result[i + 1] = serverAddressTokens[serverAddressTokens.length - 1];
			return result;
		}
		throw new FtpException(messages[34]);
	}

	private String[] parsePortReply(String response) throws FtpException {
		int start = 0;
		int end = 0;

		if (response.indexOf("") != -1) {
			start = response.indexOf("");
			end = response.indexOf("");
		} else if (response.indexOf("") != -1) {
			start = response.indexOf("");
			end = response.length();
		} else {
			throw new FtpException(messages[55]);
		}

		String address = response.substring(start + 1, end);
		String portPart = new StringTokenizer(address.substring(0, address.length()), "").nextToken();
		String natHost = ((SocketConnection) controlConnection).getSocket().getInetAddress().getHostAddress();
		StringTokenizer ipAddressTokens = new StringTokenizer(natHost.substring(0, natHost.length()), "");
		int ipTokenCount = ipAddressTokens.countTokens();
		String[] result = new String[ipTokenCount + 1];
		int i = 0;
		for (; i < ipTokenCount; i++)
			result[i] = ipAddressTokens.nextToken();
		result[i] = portPart;
		return result;
	}

	private String extractPassiveArgument(String response) throws FtpException {
		StringTokenizer st = new StringTokenizer(response, " ");
		if (st.countTokens() == 2) {
			st.nextToken();
		} else {
			throw new FtpException(messages[33]);
		}
		return st.nextToken();
	}

	private String buildPortArgument() throws FtpException {

		// CONSTRUCT THE DATA PORT ARGUMENT
		byte fourIps[] = null;

		try {
			// USE THE CONFIGURED PORT ADDRESS, ELSE THE CONTROL CONNECTION'S
			// LOCAL ADDRESS
			if (getPortAddress() != null)
				fourIps = InetAddress.getByName(getPortAddress()).getAddress();
			else {
				fourIps = ((SocketConnection) controlConnection).getSocket().getLocalAddress().getAddress();
			}
		} catch (Exception e) {
			throw new FtpException(e.getMessage(), e);
		}

		String addPart = "";

		// APPEND THE ADDRESS BYTES
		for (int i = 0; i < fourIps.length; i++)
			addPart += new StringBuffer().append(fourIps[i] & 0xff).append("").toString();
		int localPort = ((SocketConnection) dataConnection).getServerSocket().getLocalPort();
		addPart += new StringBuffer().append(Integer.toString((localPort >> 8) & 0xff)).append("")
				.append(Integer.toString(localPort & 0xff)).toString();

		return addPart;
	}

	private void ensureConnected() throws FtpException {
		if (!controlConnection.isOpen())
			throw new FtpException(messages[57]);
	}

	private boolean isMultilineReply(String line) {
		return line != null && line.length() > 3 && line.charAt(3) == '-';
	}

	private void readMultiLineResponse(StringBuffer buf) throws IOException {
		String numbers = buf.toString().substring(0, 3);
		String indicator = new StringBuffer().append(numbers).append(" ").toString();
		String line = null;

		do {
			line = controlReader.readLine();
			if (line == null)
				break;

			debugPrint(line);
			buf.append(line).append(lineSeparator);

		} while (!line.startsWith(indicator));
	}

	private boolean isReady() {
		return response.startsWith("");
	}

	private void negotiatePassiveMode() throws FtpException {
		if (!useEPSV) {
			sendCommandAndCheck(messages[29]);
		} else {
			sendCommandAndCheck(messages[30]);
		}

	}

	private boolean isErrorResponse() {
		boolean result = response.startsWith("");
		result |= response.startsWith("");

		return result;
	}

	private int convertByte(int b, String codepage, String targetCodepage) throws IOException {
		byte result[] = null;

		if (codepage == null)
			return b;
		if (targetCodepage == null)
			return b;
		if (codepage.length() == 0)
			return b;
		if (targetCodepage.length() == 0)
			return b;
		if (codepage.equalsIgnoreCase(targetCodepage))
			return b;
		byte bytes[] = new byte[1];
		bytes[0] = (byte) b;

		String str = new String(bytes, codepage);
		result = str.getBytes(targetCodepage);

		return result[0];
	}

	private StringMatcher createFileFilter(String filter) throws FtpException {
		StringMatcher filterMatcher;
		try {
			if (Wildcard.isNotEmpty(filter)) {
				filterMatcher = filterFactory.compile(filter);
			} else {
				filterMatcher = new AcceptAllMatcher();
			}
		} catch (Exception ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
		return filterMatcher;
	}

	private static final String separatorA = "";
	private static final String separatorB = "";
	private static final String separatorC = "";
	private static final String separatorD = "";

	private static final String separatorE = "";

	private static final String messages[] = new String[59];

	private static final String lineSeparator = decode("");

	static {
		messages[0] = decode("");
		messages[1] = decode("");
		messages[2] = decode("");
		messages[3] = decode("");
		messages[4] = decode("");
		messages[5] = decode("");
		messages[6] = decode("");
		messages[7] = decode("");
		messages[8] = decode("");
		messages[9] = decode("");
		messages[10] = decode("");
		messages[11] = decode("");
		messages[12] = decode("");
		messages[13] = decode("");
		messages[14] = decode("");
		messages[15] = decode("");
		messages[16] = decode("");
		messages[17] = decode("");
		messages[18] = decode("");
		messages[19] = decode("");
		messages[20] = decode("");
		messages[21] = decode("");
		messages[22] = decode("");
		messages[23] = decode("");
		messages[24] = decode("");
		messages[25] = decode("");
		messages[26] = decode("");
		messages[27] = decode("");
		messages[28] = decode("");
		messages[29] = decode("");
		messages[30] = decode("");
		messages[31] = decode("");
		messages[32] = decode("");
		messages[33] = decode("");
		messages[34] = decode("");
		messages[35] = decode("");
		messages[36] = decode("");
		messages[37] = decode("");
		messages[38] = decode("");
		messages[39] = decode("");
		messages[40] = decode("");
		messages[41] = decode("");
		messages[42] = decode("");
		messages[43] = decode("");
		messages[44] = decode("");
		messages[45] = decode("");
		messages[46] = decode("");
		messages[47] = decode("");
		messages[48] = decode("");
		messages[49] = decode("");
		messages[50] = decode("");
		messages[51] = decode("");
		messages[52] = decode("");
		messages[53] = decode("");
		messages[54] = decode("");
		messages[55] = decode("");
		messages[56] = decode("");
		messages[57] = decode("");
		messages[58] = decode("");
	}

	private static final FtpFileParser mlsdParser = new MLSDParser();

	private static final MatcherFactory filterFactory = new PatternCompiler();

	// STRINGS ARE STORED XOR-ENCODED
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 11;
				break;
			case 1:
				key = 63;
				break;
			case 2:
				key = 82;
				break;
			case 3:
				key = 94;
				break;
			default:
				key = 105;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
