package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftp.FtpException;

import com.elrorio.inet.ftp.FtpInputStream;
import com.elrorio.inet.ftp.FtpOutputStream;
import com.elrorio.inet.http.ListingParser;
import com.elrorio.inet.transfer.TransferProgressEvent;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.RegexFactory;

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

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

/**
 * Implementation of the FTP client interface.
 */
public class FtpClient3 extends FtpClient2 {

    private static final String quoteMarker = "";
    private static final String spaceMarker = "";
    private static final String hostMarker = "";
    private static final String pathMarker = "";
    private static final String localHostMarker = "";
    private static final String lineSeparator;
    private static final int defaultFlag = 0;
    private static final ListingParser listingParser;
    private static final RegexFactory regexFactory;
    private boolean passiveMode = true;
    private String lastReply = "";
    private int transferType = 2;
    private int timeout2 = 0;
    private int portRangeStart = 0;
    private int portRangeEnd = 0;
    private Connection2 controlTransport;
    private Connection2 dataTransport;
    private BufferedReader controlReader;
    private BufferedWriter controlWriter;
    private String hostOverride;
    private String currentDirectory;
    private boolean commandFirst = true;
    private String passiveReplyFormat = null;
    private boolean extendedPassiveMode = false;
    private boolean failOnSizeError = false;
    private boolean tlsRequested = false;
    private static final String[] messages;
    static {
        String[] _tempmsgs = new String[59];
        lineSeparator = decode(toXorChars(""));
        _tempmsgs[0] = decode(toXorChars(""));
        _tempmsgs[1] = decode(toXorChars(""));
        _tempmsgs[2] = decode(toXorChars(""));
        _tempmsgs[3] = decode(toXorChars(""));
        _tempmsgs[4] = decode(toXorChars(""));
        _tempmsgs[5] = decode(toXorChars(""));
        _tempmsgs[6] = decode(toXorChars(""));
        _tempmsgs[7] = decode(toXorChars(""));
        _tempmsgs[8] = decode(toXorChars(""));
        _tempmsgs[9] = decode(toXorChars(""));
        _tempmsgs[10] = decode(toXorChars(""));
        _tempmsgs[11] = decode(toXorChars(""));
        _tempmsgs[12] = decode(toXorChars(""));
        _tempmsgs[13] = decode(toXorChars(""));
        _tempmsgs[14] = decode(toXorChars(""));
        _tempmsgs[15] = decode(toXorChars(""));
        _tempmsgs[16] = decode(toXorChars(""));
        _tempmsgs[17] = decode(toXorChars(""));
        _tempmsgs[18] = decode(toXorChars(""));
        _tempmsgs[19] = decode(toXorChars(""));
        _tempmsgs[20] = decode(toXorChars(""));
        _tempmsgs[21] = decode(toXorChars(""));
        _tempmsgs[22] = decode(toXorChars(""));
        _tempmsgs[23] = decode(toXorChars(""));
        _tempmsgs[24] = decode(toXorChars(""));
        _tempmsgs[25] = decode(toXorChars(""));
        _tempmsgs[26] = decode(toXorChars(""));
        _tempmsgs[27] = decode(toXorChars(""));
        _tempmsgs[28] = decode(toXorChars(""));
        _tempmsgs[29] = decode(toXorChars(""));
        _tempmsgs[30] = decode(toXorChars(""));
        _tempmsgs[31] = decode(toXorChars(""));
        _tempmsgs[32] = decode(toXorChars(""));
        _tempmsgs[33] = decode(toXorChars(""));
        _tempmsgs[34] = decode(toXorChars(""));
        _tempmsgs[35] = decode(toXorChars(""));
        _tempmsgs[36] = decode(toXorChars(""));
        _tempmsgs[37] = decode(toXorChars(""));
        _tempmsgs[38] = decode(toXorChars(""));
        _tempmsgs[39] = decode(toXorChars(""));
        _tempmsgs[40] = decode(toXorChars(""));
        _tempmsgs[41] = decode(toXorChars(""));
        _tempmsgs[42] = decode(toXorChars(""));
        _tempmsgs[43] = decode(toXorChars(""));
        _tempmsgs[44] = decode(toXorChars(""));
        _tempmsgs[45] = decode(toXorChars(""));
        _tempmsgs[46] = decode(toXorChars(""));
        _tempmsgs[47] = decode(toXorChars(""));
        _tempmsgs[48] = decode(toXorChars(""));
        _tempmsgs[49] = decode(toXorChars(""));
        _tempmsgs[50] = decode(toXorChars(""));
        _tempmsgs[51] = decode(toXorChars(""));
        _tempmsgs[52] = decode(toXorChars(""));
        _tempmsgs[53] = decode(toXorChars(""));
        _tempmsgs[54] = decode(toXorChars(""));
        _tempmsgs[55] = decode(toXorChars(""));
        _tempmsgs[56] = decode(toXorChars(""));
        _tempmsgs[57] = decode(toXorChars(""));
        _tempmsgs[58] = decode(toXorChars(""));
        messages = _tempmsgs;
        listingParser = new FtpListingParser();
        regexFactory = new Perl5RegexFactory();
    }
    
    /**
	 * Constructs a client with the default transports.
	 */
    public FtpClient3(){
        super();
        retries = 21;
        controlTransport = new ClientConnection();
        dataTransport = new ClientConnection();
    }

    /**
     * Construct a client with the given transports.
     * @param controlTransport transport for the control connection.
     * @param dataTransport transport for data connections.
     */
    public FtpClient3(Connection2 controlTransport, Connection2 dataTransport){
        super();
        retries = 21;
        this.controlTransport = controlTransport;
        this.dataTransport = dataTransport;
    }

    public String getLastReply() {
		return lastReply;
	}

	/**
     * Open a connection to the server and initialize the session.
     * This is the same as open(true).
     *
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void connect() throws FtpException{
    	open(true);
    }

    /**
     * Open a connection to the server.
     * @param readAllBanners if true, the session is initialized as well
     * @throws FtpException meta-exception for FTP related errors
     */
    public synchronized void open(boolean readAllBanners) throws FtpException{
        hostOverride = null;

        // Cleanup previous connections:
        if(isConnectionAlive())disconnect();

        // Init control transport:
        if(proxyHost == null) {
            controlTransport.connect(host, retries, timeout, port);
        } else {
            controlTransport.connectThroughProxy(host, retries, timeout,
            	port, proxyHost, proxyPort, proxyUser, proxyPassword, proxyAuth);
        }

        // Alert listeners:
        addListener(new ConnectedEvent(this, host));

        // Init streams:
        openStreams();

        // Read welcome message:
        readReplyChecked();
        if (isIntermediateReply()) {
        	readReplyChecked();
        }

        if (readAllBanners) {
        	initializeSession();
        }

        // Get current directory:
        try{currentDirectory = parseDirectory();}
        catch(Exception e){
        }

        if(tlsRequested) {
        	enableTlsIfSupported();
        } else {
        	dataTransport.setCompressed(false);
        }
    }

    /**
     * Log in to the server and setup the transfer type.
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void initializeSession() throws FtpException{

    	// Authenticate:
        authenticate();

        // Select a listing parser from the system type if none is set yet:
        if (listener.getParser()==null) {
	        try{
	            String systemResponse = execute(messages[27]);
	            StringTokenizer st = new StringTokenizer(systemResponse);
	            st.nextToken();
	            String systemType = st.nextToken();
	            if(systemType.equalsIgnoreCase(messages[28]))
	                listener.setParser(new UnixListingParser());
	            else if(systemType.equalsIgnoreCase(messages[30]))
	                listener.setParser(new DosListingParser());
	            else if(systemType.equalsIgnoreCase(messages[29]))
	                listener.setParser(new RawListingParser());
	            else if(systemType.equalsIgnoreCase(messages[31]))
	                listener.setParser(new CompactListingParser());
	            else
					listener.setParser(new UnixListingParser());
			} catch (Exception ex) {
				// failures here are ignored
			}
        }
        // Setup transfer type:
        sendCommandChecked(messages[32]);
    }

    /**
     * Disconnect from the server.
     */
    public synchronized void disconnect(){
    	if(dataTransport.isConnected())
    		dataTransport.disconnect();
    	if(controlTransport.isConnected()){
    		closeControlConnection();
        	addListener(new DisconnectedEvent(this, host));
    	}
    }

    /**
     * Check if the client is still connected to the remote host.
     * @return true if connection is still acive.
     */
    public synchronized boolean isConnectionAlive(){
    	boolean response = false;
    	boolean connected = controlTransport.isConnected();
		if(connected){
	    	try
	    	{
	    		noop();
	    		response = true;
	    	}
	    	catch(FtpException e)
	    	{
	    		if(e.getMessage().startsWith(""))
	    			response = true;
	    	}
		}
		if(connected && !response)
			addListener(new ConnectFailedEvent(listener, host));
    	return connected && response;
    }

    /**
     * Send a request to the server and collect response.
     * @param request the command line to send
     * @throws FtpIoException Control stream I/O errors
     * @throws FtpException Meta-exception for FTP related errors
     * @return server reply to the given request.
     */
    public synchronized String sendCommand(String request)
    throws FtpException{
        writeCommand(request);
        readReply();
        if(isIntermediateReply())
            readReply();
        return lastReply;
    }

    /**
     * Send a request to the server and collect response,
     * failing on error replies.
     * @param request the command line to send
     * @throws FtpIoException Control stream I/O errors
     * @throws FtpException Meta-exception for FTP related errors
     * @return server reply to the given request.
     */
    public synchronized String execute(String request) throws FtpException {
        sendCommandChecked(request);
        if(isIntermediateReply())
            readReplyChecked();
        return lastReply;
    }

    /**
     * Check if a feature is supported, by looking it up in the
     * list returned by getFeatures().
     * @param feature feature name.
     * @return true if the feature requested is supported.
     */
    public boolean supportsFeature(String feature) {
		boolean response = false;
		feature = feature.trim();
		try {
			Vector features = getFeatures();
			for (int i = 0; i < features.size(); i++) {
				if (((String)features.elementAt(i)).trim().startsWith(feature)) {
					response = true;
					break;
				}
			}
		} catch (FtpException ex) {
			response = false;
		}
		return response;
	}

    /**
     * Open an output stream for a file upload to server.
     * Make sure you close this output stream after finish uploading,
     * it also needs a response from the server.
     * @param dest destination path on the server
     * @param overwrite selects the store command used when no resume size is given
     * @param size resume size
     * @throws FtpIoException Control stream I/O errors
     * @throws FtpException Meta-exception for FTP related errors
     * @return OutputStream  open output stream to server file.
     */
    public synchronized OutputStream openOutputStream(
    	String dest, boolean overwrite, long size)
    throws FtpException{
    	Assert.notNull(dest, messages[18]);

        // Figure out what type of store command to use:

        if (size <=0) {
	        openDataConnection((overwrite? messages[21] : messages[20]) + dest);
        } else {
            // Seek to position:
            openDataConnection(messages[19] + String.valueOf(size));
            sendCommandChecked(messages[20] + dest);
        }

        return new FtpOutputStream(this, dataTransport);
    }

    /**
     * Upload a file to the default remote directory.
     * @param src source input stream
     * @param dest destination filename
     * @throws FtpIoException Control stream I/O errors
     * @throws FtpException Meta-exception for FTP related errors
     * @return name of the file as extracted from the server reply.
     */
    public synchronized String storeFile(InputStream src, String dest)
        throws FtpException{
            return transferStream(src, dest, false, 0, 0, true);
    }

    private synchronized String getFileName(String fullname){
        int start;
        for(start = fullname.length() - 1; start > 0 && fullname.charAt(start - 1) != '/'; start--) {}
        return fullname.substring(start, fullname.length());
    }

    /**
     * Extracts the name created by the FTP server
     * by matching it with file name provided by user.
     * @param listing reply received from the the server
     * @param dir the provided name by user.
     * @return name - created by the FTP server
     */
    private synchronized String extractNameFromListing(
    String listing, String dir){
        String name = "";
        if(dir != null && listing != null){
            String origName = getFileName(dir);
            StringTokenizer st = new StringTokenizer(listing);
            while (st.hasMoreElements()) {
                String aux = (String)st.nextElement();
                if(aux.indexOf(origName) != -1) {
                    name = aux;
                    break;
                }
            }
            if(name.equals("")) {
                StringTokenizer st1 = new StringTokenizer(listing);
                while(st1.hasMoreElements())
                    name=(String)st1.nextElement();
            }
        } else if (dir==null && listing!=null){
            StringTokenizer st = new StringTokenizer(listing);
            while(st.hasMoreElements())
                name=(String)st.nextElement();
        }
        if(name.endsWith(""))
            name=name.substring(0,name.length()-1);
        return name;
    }

    /**
     * Upload a stream to the server, firing an event when done.
     * @param src source input stream
     * @param dest destination filename
     * @param append selects the store command used when no resume position is given
     * @param resumePos position to resume from
     * @param size size of the uploaded file, sent to the listeners
     * @param requestUnique whether to use the unique store commands
     * @throws FtpIoException Control stream I/O errors
     * @throws FtpException Meta-exception for FTP related errors
     * @return name extracted from the server reply when requestUnique is set,
     * otherwise an empty string.
     */
    public synchronized String transferStream(
    InputStream src, String dest, boolean append, long resumePos, long size, boolean requestUnique)
    throws FtpException {
        String uniqueName = "";
        prepareUpload(src, resumePos);
        // Adjust TYPE according to extension
        if(autoDetectType)
	        adjustTransferTypeForFile();

        // Upload to server:
        try{
            if(requestUnique){
                if (dest!=null) {
                    openDataConnection(messages[56] + dest);
                } else {
                    openDataConnection(messages[55]);
                }
                uniqueName=extractNameFromListing(lastReply, dest);
            }
            else{
                // Figure out what type of store command to use:
                if(resumePos <= 0)
                    openDataConnection((append?
                            messages[21] : messages[20]) + dest);
                else {
                    // Seek to position:
                    openDataConnection(messages[19] +
                        String.valueOf(resumePos));
                    sendCommandChecked(messages[20] + dest);
                }
            }

            OutputStream dst = dataTransport.getOutputStream();
            long startTime = System.currentTimeMillis();
            long transferSize =
                copyData(src, dst, 0, resumePos, size);
            long timeInterval =
            	System.currentTimeMillis() - startTime;
            if (dest==null) {
                addListener(new FileEvent(listener, uniqueName,
                    currentDirectory, transferSize, timeInterval));
            } else {
                addListener(new FileEvent(listener, dest,
                    currentDirectory, transferSize, timeInterval));
            }
        } finally{
            dataTransport.disconnect();
            // Read transfer ok:
            if(isIntermediateReply()) readReply();
        }
        return uniqueName;
    }

    /**
     * Open an input stream for a file download from server.
     * Make sure you close this stream after finish downloading.
     * @param file to download
     * @param start offset in file
     * @throws FtpIoException Control stream I/O errors
     * @throws FtpException Meta-exception for FTP related errors
     * @return InputStream open input stream from server file.
     */
    public synchronized InputStream openInputStream(String file, long start)
    throws FtpException {
    	Assert.notNull(file, messages[18]);

        // Download from server:
        if(start <= 0)
            openDataConnection(messages[51] + file);
        else {
            // Seek to position:
            openDataConnection(messages[19] + String.valueOf(start));
            sendCommandChecked(messages[51] + file);
        }

        return new FtpInputStream(this, dataTransport);
    }

    /**
     * Download a file from the server.
     * @param dest destination OutputStream
     * @param fileName server file name
     * @param resumePos position to resume from
     * @throws FtpIoException Control stream I/O errors
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void retrieveFile(
        OutputStream dest, String fileName, long resumePos)
        throws FtpException {
        long size = -1;
        try{
            size = getFileSize(fileName);
        }
        catch(FtpException e){
            if(failOnSizeError)
                throw e;
        }
        // Adjust TYPE accordingly:
        if(autoDetectType)
	        adjustTransferTypeForFile();

        // Download from server:
        try{
            if(resumePos <= 0)
                openDataConnection(messages[51] + fileName);
            else {
                // Seek to position:
                openDataConnection(messages[19] +
                    String.valueOf(resumePos));
                sendCommandChecked(messages[51] +
                    fileName);
            }
            InputStream src = dataTransport.getInputStream();
            long startTime = System.currentTimeMillis();
            long transferSize = copyData(src, dest, 1,
                resumePos, size);
            long timeInterval =
            	System.currentTimeMillis() - startTime;
            addListener(new DownloadEvent(listener, fileName,
                currentDirectory, transferSize, timeInterval));
        }
        finally{
            dataTransport.disconnect();
            // Read transfer ok:
            if(isIntermediateReply()) readReplyChecked();
        }
    }

    /**
     * Retrieve server file size in bytes.
     * @param fileName
     * @throws FtpException Meta-exception for FTP related errors
     * @return file size
     */
    public synchronized long getFileSize(String fileName)
    throws FtpException{
        sendCommandChecked(messages[53] + fileName);
        StringTokenizer st = new StringTokenizer(lastReply);
        st.nextToken();
        String sizeStr = st.nextToken();
        try{
            return Long.parseLong(sizeStr);
        }
        catch(NumberFormatException e){
            throw new FtpException(messages[54]
                + sizeStr);
        }
    }

    /**
     * Retrieve Modification time for a file.
     * @param fileName
     * @throws FtpException Meta-exception for FTP related errors
     * @return Modification time
     */
    public synchronized Date getModificationTime(String fileName)
        throws FtpException{

        sendCommandChecked(messages[34] +
            fileName);
        StringTokenizer st = new StringTokenizer(lastReply);
        st.nextToken();
        String dateStr = st.nextToken();
        SimpleDateFormat sd = new SimpleDateFormat(messages[13]);
        sd.setTimeZone(TimeZone.getTimeZone(messages[33]));
        try{
            return sd.parse(dateStr);
        }
        catch(ParseException e){
            throw new FtpException(messages[35]
                + dateStr);
        }
    }

    /**
     * Set creation time for a file.
     * @param fileName
     * @param creationTime creation time
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void setCreationTime(String fileName, Date creationTime)
        throws FtpException {
        String time = (new SimpleDateFormat(messages[13])).format(creationTime);
        sendCommandChecked(
            messages[12] + time + " " + fileName);
    }

    /**
     * Set last access time for a file.
     * @param fileName
     * @param lastAccessTime last access time
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void setLastAccessTime(String fileName, Date lastAccessTime)
        throws FtpException {
        String time = (new SimpleDateFormat(messages[13])).format(lastAccessTime);
        sendCommandChecked(
            messages[22] + time + " " + fileName);
    }

    /**
     * Set modification time for a file.
     * @param fileName
     * @param modificationTime modification time
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void setModificationTime(String fileName, Date modificationTime)
        throws FtpException {
        TimeZone tz = TimeZone.getTimeZone(messages[33]);
		SimpleDateFormat sd = new SimpleDateFormat(messages[13]);
		sd.setTimeZone(tz);
		String time = sd.format(modificationTime);
		sendCommandChecked(
            messages[34] + time + " " + fileName);
    }

    /**
     * Delete file from server.
     * @param fileName
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void deleteFile(String fileName)
        throws FtpException{
        sendCommandChecked(messages[25] + fileName);
        addListener(
            new DeleteFileEvent(this, fileName, currentDirectory));
    }

    /**
     * Rename a server file.
     * @param rnfr old name
     * @param rnto new name
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void renameFile(String rnfr, String rnto)
        throws FtpException{
        sendCommandChecked(messages[10] + rnfr);
        sendCommandChecked(messages[9] + rnto);
        addListener(new RenameFileEvent(this, rnfr, rnto, currentDirectory));
    }

    public synchronized String getListing(String paramString) throws FtpException {
    	String str = messages[11];

        str += ((paramString == null || paramString.length() <= 0) ? "" : (" " + paramString));

        BufferedReader localBufferedReader = null;
        String str1;
        StringBuffer localStringBuffer = new StringBuffer();
        try {
            openDataConnection(str);
            InputStream localInputStream = dataTransport.getInputStream();
            final InputStreamReader inputStreamReader = toStreamReader(localInputStream);
            localBufferedReader = new BufferedReader(inputStreamReader);

            while((str1 = localBufferedReader.readLine()) != null) {
            	localStringBuffer.append(str1).append(lineSeparator);
            }
            return localStringBuffer.toString();
        	}
        	catch (IOException localIOException) {
        		throw new FtpException(localIOException.getMessage(), localIOException);
        	}
    	finally {
    		dataTransport.disconnect();
    		if (isIntermediateReply())
    			readReply();

		}
    }

    /**
     * Get the list of files in the given directory.
     * @return Vector of FtpFile objects.
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized Vector listFiles(String args)
        throws FtpException{
        String list = messages[11];
        list += (args!=null && args.length()>0) ? " " + args : "";

        try{
            openDataConnection(list);
            InputStream src = dataTransport.getInputStream();
            final InputStreamReader inputStreamReader = toStreamReader(src);
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            ListingParser parser = listener.getParser();
            // Read data:
            Vector files = new Vector();
            Enumeration entries = parser.readEntries(bufferedReader);
            while(entries.hasMoreElements())
                files.addElement(entries.nextElement());
            addListener(new ListingReceivedEvent(listener, files.elements()));
            return files;
        }
        catch(IOException e){
            throw new FtpException(e.getMessage(), e);
        }
        finally{
            dataTransport.disconnect();
            // If intermediate reply to receive, do it now:
            if(isIntermediateReply())
                readReply();
        }
    }

    /**
     * Get info for the the specified file.
     * @throws FtpException Meta-exception for FTP related errors
     * @return FtpFile object for the specified file.
     */
    public FtpFile getFile(String path)
        throws FtpException {
        FileInfoCommand command = new FileInfoCommand();
        command.setPath(path);
        command.addListener(new Navigator(this));
        return command.getEntry();
    }

    /**
     * Get the files in the specified directory whose names match the regex.
     * @return the vector of listing entries.
     * @throws FtpException Meta-exception for FTP related errors
     */
    public Vector listFilesMatching(String path, String regex) throws FtpException {
        Regex filter = compileRegex(regex);
        try {
            openDataConnection(messages[24] + path);
            InputStream src = dataTransport.getInputStream();
            final InputStreamReader inputStreamReader = toStreamReader(src);
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // Read data:
            Vector files = new Vector();
            Enumeration entries = listingParser.readEntries(bufferedReader);
            while(entries.hasMoreElements()) {
                FtpFile file = (FtpFile)entries.nextElement();
                if(filter.matches(file.getName())) {
                    files.addElement(file);
                }
            }
            addListener(new ListingReceivedEvent(listener, files.elements()));
            return files;
        }
        catch(IOException e){
            throw new FtpException(e.getMessage(), e);
        }
        finally{
            dataTransport.disconnect();
            // If intermediate reply to receive, do it now:
            if(isIntermediateReply())
                readReply();
        }
    }

    /**
     * Get the list of files in the specified directory.
     * @return the vector of listing entries.
     * @throws FtpException Meta-exception for FTP related errors
     */
    public Vector listDirectory(String path) throws FtpException {
        return listFilesMatching(path, null);
    }

    /**
     * Get the list of supported features.
     * @return Vector of feature lines
     * @throws FtpException Meta-exception for FTP related errors
     */
    public Vector getFeatures() throws FtpException {
	    LineResponse lineResponse = new LineResponse();
	    lineResponse.addListener(new Navigator(this));
	    return new Vector(Arrays.asList(lineResponse.getLines()));
	}

    /**
     * Get a list of filenames in the given directory.
     * This method doesn't fire events to the listeners.
     * @return Vector containing String names of files.
     * @param args Directory to be listed
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized Vector listNames(String args)
        throws FtpException{
        String list = messages[36];
        list += (args!=null && args.length()>0) ? " " + args : "";
        try{
            openDataConnection(list);
            InputStream src = dataTransport.getInputStream();

            final InputStreamReader inputStreamReader = toStreamReader(src);
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String name;
            Vector files = new Vector();
            while((name = bufferedReader.readLine()) != null) {
                files.addElement(name);
            }
            return files;
        }
        catch(IOException e){
            throw new FtpException(e.getMessage(), e);
        }
        finally{
            dataTransport.disconnect();
            // If intermediate reply to receive, do it now:
            if(isIntermediateReply())
                readReply();
        }
    }

    /**
     * Query the server for the current directory and parse it from the reply.
     * @return current directory.
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized String parseDirectory()
        throws FtpException{
        sendCommandChecked(messages[1]);
        try{
            String reply = lastReply;
            int firstPos = reply.indexOf("");
            int secondPos = reply.lastIndexOf("");
            String curDir = reply.substring(firstPos+1, secondPos);
            return curDir;
        }
        catch(Exception e){
            throw new FtpException(messages[2], e);
        }
    }

    /**
     * Change directory on the server and update the current directory.
     *
     * @param newdir New remote directory.
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void changeDirectory2(String newdir)
        throws FtpException{
        sendCommandChecked(messages[58] + newdir);
        currentDirectory = parseDirectory();
        addListener(new DirectoryEntry(this, currentDirectory));
    }

    /**
     * Update the current directory from the server.
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void updateCurrentDirectory()
        throws FtpException{
        sendCommandChecked(messages[44]);
        currentDirectory = parseDirectory();
        addListener(new DirectoryEntry(this, currentDirectory));
    }

    /**
     * Set fail on size mode. If set, a download fails when
     * the file size cannot be retrieved.
     *
     * @param mode true size error mode
     */
    public synchronized void setFailOnSizeError(boolean mode){
        failOnSizeError = mode;
    }

    /**
     * Get size error mode.
     *
     * @return size error mode
     */
    public synchronized boolean getFailOnSizeError(){
        return failOnSizeError;
    }

    /**
     * Create a directory on the server.
     * @param dirName name or path of the directory
     * @throws FtpException Meta-exception for FTP related errors
     */
    public synchronized void createDirectory(String dirName)
        throws FtpException{
        sendCommandChecked(messages[57] + dirName);
        addListener(new CreateDirEvent(this, dirName, currentDirectory));
    }

    /**
     * Changes to the directory when the flag is set, otherwise removes it.
     * @throws FtpException propagated from the appropriate low-level method
     */
    public synchronized void setPassiveMode(String dirName, boolean addOrDelete)
    throws FtpException{
        if(addOrDelete)
            changeDirectory(dirName);
        else{
            sendCommandChecked(messages[41] + dirName);
            addListener(new DeleteDirEvent(this, dirName, currentDirectory));
        }
    }

    /**
     * Get the host operating system.
     * @throws FtpException Meta-exception for FTP related errors
     * @return system type string
     */
    public synchronized String getSystemType()
        throws FtpException {
        sendCommandChecked(messages[27]);
        int  i = lastReply.indexOf(" ");
        String str = lastReply.substring(i).trim();
        return str;
    }

    /**
     * Send noop to server to check connection.
     * @throws FtpException Meta-exception for FTP related errors
     * @return server response
     */
    public synchronized String noop() throws FtpException{
        sendCommandChecked(messages[0]);
        return lastReply;
    }

    /**
     * Find current transfer setting.
     * @return 0 when the type is chosen per file, otherwise the set type
     */
    public synchronized int getTransferType(){
    	if (autoDetectType) {
    		return 0;
    	}
        return transferType;
    }
    /**
     * Sets whether to use extended passive mode for data transfers
     *
     * @param extendedPassiveMode true to use extended passive mode.
     */
    public synchronized void setExtendedPassiveMode(boolean extendedPassiveMode){
        this.extendedPassiveMode = extendedPassiveMode;
    }
    /**
     * Get the current value of the extended passive mode flag.
     *
     * @return true - extended mode enabled
     */
    public synchronized boolean isExtendedPassiveMode(){
        return extendedPassiveMode;
    }
    /**
     * Set the transfer type.
     * @param type 0, 1 or 2
     * @throws FtpException for detailed info.
     */
    public synchronized void setTransferType(int type)
        throws FtpException{
        switch (type) {
	        case 0:
	            break;
	        case 1:
	            if(transferType != 1)
	                sendCommandChecked(messages[42]);
	            break;
	        case 2:
	            if(transferType != 2)
	                sendCommandChecked(messages[32]);
	            break;
	        default:
	        	throw new FtpException(messages[43] + type);

        }
        transferType = type;
    }

    private synchronized void adjustTransferTypeForFile() throws FtpException {
    	String contentType = new MimetypesFileTypeMap().getContentType(fileName);
        try{
	        MimeType mimeType = new MimeType(contentType);
	        boolean isText = mimeType.getPrimaryType().equals(messages[48]);

	        if (isText && transferType == 2) {
	        	setTransferType(1);
	        } else if (!isText && transferType != 2) {
	        	setTransferType(2);
	        }
	    }catch(Exception e) {
	        throw new FtpException(messages[47], e);
	    }
    }
    /**
     * Find current transfer mode.
     * @return boolean true in passive mode.
     */
    public synchronized boolean getPassiveMode() {
		return passiveMode;
	}

    /**
     * Set new transfer mode to Passive or Active(Port).
     * @param passiveMode true for passive mode
     */
    public synchronized void setPassiveMode(boolean passiveMode) {
		this.passiveMode = passiveMode;
	}

    /**
     * Set timeout for data connections.
     * @param _seconds timeout
     */
    public synchronized void setDataTimeout(int _seconds) {
        dataTransport.setTimeout(_seconds);
    }

    /**
	 * Set the number of retries for data connections.
     * @param _retries Number of retries for data connection.
     */
    public synchronized void setDataRetries(int _retries) {
        dataTransport.setRetries(_retries);
    }

    /**
	 * Set the passive reply format.
	 * @param format reply format
	 * @throws FtpException if the format is not valid
	 */
    public synchronized void setPassiveReplyFormat(String format)
        throws FtpException {
    	if(isValidPassiveReplyFormat(format)) {
    		passiveReplyFormat = format;
    	} else {
    		throw new FtpException(messages[14]);
    	}
    }

    /**
     * Set whether enableTlsIfSupported runs when connecting.
     *
     * @param enable true to enable
     */
    public synchronized void setTlsRequested(boolean enable) {
    	tlsRequested = enable;
    }

    /**
     * Get the flag set by setTlsRequested.
     * @return true if enabled.
     */
    public synchronized boolean getTlsRequested() {
    	return tlsRequested;
    }

    /**
     * Get code from last reply.
     * @return the reply code, or -1 if it cannot be parsed
     */
    public synchronized int getReplyCode() {
        try {
            return Integer.parseInt(lastReply.substring(0,3));
        } catch(Exception e) {
        }
        return -1;
    }

    public synchronized int getTimeout2() {
    	return timeout2;
    }

    /**
     * Set whether the command is sent after the data connection is made.
     * @param commandFirst
     */
    public synchronized void setCommandFirst(boolean commandFirst) {
    	this.commandFirst = commandFirst;
    }

    /**
     * Get whether the command is sent after the data connection is made.
     */
    public synchronized boolean getCommandFirst() {
    	return commandFirst;
    }

    /**
     * @param timeout2
     */
    public synchronized void setTimeout2(int timeout2) {
    	this.timeout2 = timeout2;
    }

    public synchronized int getPortRangeStart() {
    	return portRangeStart;
    }
    public synchronized int getPortRangeEnd() {
    	return portRangeEnd;
    }
    public synchronized void setPortRangeStart(int portRangeStart) {
        if(portRangeStart > portRangeEnd)
            throw new IllegalArgumentException(messages[16]);
        this.portRangeStart = portRangeStart;
    }

    public synchronized void setPortRangeEnd(int endPort) {
        if(endPort < portRangeStart)
            throw new IllegalArgumentException(messages[46]);
        portRangeEnd = endPort;
    }

    /**
     * Authenticate user with the server.
     * @throws FtpException Meta-exception for FTP related errors
     */
    private synchronized void authenticate()
        throws FtpException{

        // Send username:
        sendCommandChecked(messages[5] + username);
        int code;
        try {
        	code = getReplyCode();
        } catch (Exception ex) {
        	throw new FtpException(messages[7] + lastReply);
        }
        if(code != 230 && password != null) {
        	sendCommandChecked(messages[8] + password);
        }
        if (directory!=null) {
            sendCommandChecked(messages[6] + directory);
        }
    }

    public synchronized void login(String username, String password) throws FtpException{
    	sendCommandChecked(messages[4] + username + messages[3] + "" + password + "");
    }

    /**
     * Attempt to close connection, and swallow exceptions.
     */
    private void closeControlConnection(){
        try{sendCommandChecked(messages[52]);}
        catch(Exception e){}
    	controlTransport.disconnect();
        //Invalidate streams:
        controlReader = null;
        controlWriter = null;
    }

    /**
     * Writes a command to the control connection, and fires a CommandSent event
     * @param command the command to send
     * @throws FtpIoException Control stream I/O errors
     */
    public void writeCommand(String command)
        throws FtpException {

        ensureConnected();
        addListener(new CommandSentEvent(listener, command));
        try {
            controlWriter.write(command + lineSeparator);
            controlWriter.flush();
            log(command);
        } catch (IOException e) {
            throw new FtpIoException(e.getMessage(), e);
        }
    }

    /**
     * Sends a command and reads the reply, failing on error replies.
     * @param command the command to write
     * @throws FtpIoException Control stream I/O errors
     * @throws FtpException Meta-exception for FTP related errors
     */
    private void sendCommandChecked(String command)
        throws FtpException{
        writeCommand(command);
        readReplyChecked();
    }

    /**
     * Enables the data transport mode if the server lists the feature.
     */
    private void enableTlsIfSupported() throws FtpException {
    	if (supportsFeature(messages[17])) {
	   		writeCommand(messages[17]);
			readReply();
	   		dataTransport.setCompressed(true);
    	} else {
    		dataTransport.setCompressed(false);
    	}
    }

    /**
     * Read reply from the control connection. This will throw exceptions
     * if the reply is an error reply.
     * @throws FtpIoException Control stream I/O errors
     * @throws FtpException Meta-exception for FTP related errors
     */
    private void readReplyChecked()
        throws FtpException {
        readReply();
        if(isErrorReply())
            throw new FtpException(lastReply);
    }

    /**
     * Read server's reply to last issued request and fire a reply event.
     * If more lines of data waiting, <i>readContinuationLines</i> method
     * is called to read them.
     * @throws FtpIoException Control stream I/O errors
     */
    public void readReply() throws FtpException{
        lastReply = "";
        String reply = null;
        StringBuffer multiLine = new StringBuffer();

        try {
            reply = controlReader.readLine();
            if (reply!=null && reply.trim().equals("")) {
            	do {
                    reply = controlReader.readLine();
                }
            	while(reply != null && reply.equals(""));
            }
            log(reply);
            if (reply!=null) {
            	multiLine.append(reply).append(lineSeparator);
            }
            if(isMultiLineReply(reply))
                readContinuationLines(multiLine);
        } catch (IOException e) {
            throw new FtpIoException(e.getMessage(), e);
        }
        lastReply = multiLine.toString();
        addListener(new ReplyReceivedEvent(listener, lastReply));
    }

    /**
     * Setup reader and writer for the control connection.
     * @throws FtpException Meta-exception for FTP related errors
     */
    private void openStreams()
        throws FtpException{
        try {
            InputStream controlInputStream = controlTransport.getInputStream();
            OutputStream controlOutputStream = controlTransport.getOutputStream();

            if (charset!=null) {
	            controlReader = new BufferedReader(
	               new InputStreamReader(controlInputStream, charset));
	            controlWriter = new BufferedWriter(
	               new OutputStreamWriter(controlOutputStream, charset));
            } else {
	            controlReader = new BufferedReader(
	               new InputStreamReader(controlInputStream));
	            controlWriter = new BufferedWriter(
	               new OutputStreamWriter(controlOutputStream));
            }
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private long copyData(
        InputStream src, OutputStream dest, int transferMode,
            long resumePos, long size)
            throws FtpException{
        BufferedInputStream bufferedSrc = new BufferedInputStream(src);
        BufferedOutputStream bufferedDest = new BufferedOutputStream(dest);
        try {
            return transferType == 2 ?
                copyBinary(bufferedSrc, bufferedDest,
                transferMode, resumePos, size) :
                copyAscii(bufferedSrc, bufferedDest,
                transferMode, resumePos, size);
        } catch(IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private long copyBinary(
        BufferedInputStream src, BufferedOutputStream dest, int transferMode,
            long resumePos, long size)
            throws IOException {
        int count;
        byte[] buff = new byte[bufferSize];
        while((count = src.read(buff)) != -1 && !connected) {
            dest.write(buff, 0, count);
            dest.flush();
            resumePos += count;
            if (isListenerActive())
            	addListener(
                    new TransferProgressEvent(
                        listener, fileName, filePath,
                        transferMode, resumePos, size));
        }
        return resumePos;
    }

    /**
     * Copy data while replacing one line separator sequence with the
     * other and translating the remaining bytes between encodings.
     * @return position after the transfer
     */
    private long copyAscii(
        BufferedInputStream src, BufferedOutputStream dest, int transferMode,
        long resumePos, long size)
            throws IOException, FtpException {
    	String lineSeparator2 = System.getProperties().getProperty(messages[23]);

        // The replaced and the replacing sequence swap with the direction:
        byte[] sep = null;
        byte[] resumeSep = null;
        if (transferMode == 0) {
            sep = lineSeparator2.getBytes();
            resumeSep = lineSeparator.getBytes();
        }
        else {
            sep = lineSeparator.getBytes();
            resumeSep = lineSeparator2.getBytes();
        }

        int lastPos = 0;
        int count;
        long totalRead = resumePos;
        long nextReport = totalRead + bufferSize;
        byte[] buff = new byte[bufferSize];
        ByteArrayOutputStream buffer =
            new ByteArrayOutputStream();

        while((count = src.read(buff)) != -1 && !connected) {
            for(int i = 0; i < count; i++){
                // Scan from where we left off for the separator sequence:
                if (buff[i] == sep[lastPos]) {
                    lastPos++;
                    // If found complete sequence, write the replacement:
                    if(lastPos == sep.length) {
		                buffer.write(resumeSep);
		                totalRead += resumeSep.length;
                        lastPos = 0;
                    }
                }
                else {
                // No sequence found so add preceding chars,
                // don't forget to reset counter as well:
                    if (lastPos > 0) {
                        buffer.write(sep, 0, lastPos);
                        totalRead += lastPos;
                        lastPos = 0;
                    } else if(transferMode == 0){
                        buff[i] = (byte)
                            translateByte(
                                buff[i], getLocalEncoding(), getRemoteEncoding());
                    } else {
                        buff[i] = (byte)
                            translateByte(
                                buff[i], getRemoteEncoding(), getLocalEncoding());
                    }
                    buffer.write(buff[i]);
                    totalRead++;
                }
            }

            if (totalRead >= nextReport) {
                dest.write(buffer.toByteArray());
                dest.flush();
                buffer.reset();
            	if (isListenerActive()) {
                    addListener(
                        new TransferProgressEvent(
                        listener, fileName, filePath,
                        transferMode, totalRead, size));
                    nextReport = totalRead + bufferSize;
                }
            }
        }
        byte[] byteArrayEnd = buffer.toByteArray();
        if (byteArrayEnd!=null && byteArrayEnd.length>0) {
            dest.write(byteArrayEnd);
            buffer.reset();
        }
        dest.flush();
        // Final progress event:
        addListener(
            new TransferProgressEvent(
            listener, fileName, filePath,
            transferMode, totalRead, size));
        return totalRead;
    }

    public InputStream getDataInputStream() throws FtpException {
    	return dataTransport.getInputStream();
    }

    /**
     * Open a data connection to the server and send the given command.
     * Depending on wether passive mode is set or not, the client
     * connects to the server or waits for the server to connect.
     * If the passive mode command fails, passive mode is turned off.
     *
     * @throws FtpException Meta-exception for FTP related errors
     */
    public void openDataConnection(String command)
        throws FtpException {

        if(passiveMode) {
            try {
                sendPassiveModeCommand();
            } catch (FtpException ex) {
            	passiveMode = false;
                openDataConnection(command);
            }
            if(passiveMode) {
	            String[] serverInfo = parsePassiveReply(lastReply);
	            String tmpHost = ((ClientConnection) controlTransport).getSocket().getInetAddress().getHostAddress();
	                if (!commandFirst) {
	                	sendCommandChecked(command);
	                }
	                try {
	                	if (proxyHost==null) {
	                		dataTransport.connect(((hostOverride==null)?buildHostAddress(serverInfo):hostOverride), parsePortValues(serverInfo), timeout, port);
	                	} else {
	                		dataTransport.connectThroughProxy(((hostOverride==null)?buildHostAddress(serverInfo):hostOverride), parsePortValues(serverInfo), timeout, port, proxyHost, proxyPort, proxyUser, proxyPassword, proxyAuth);
	                	}
		                if (commandFirst) {
		                	sendCommandChecked(command);
		                }
	                } catch (Exception ex1) {
		                // Fall back to the control connection's host address:
		                if (tmpHost.equals(buildHostAddress(serverInfo))) {
		                	throw new FtpException(messages[39] + buildHostAddress(serverInfo), ex1);
		                } else {
		                	hostOverride = tmpHost;
		                	log(messages[39] + buildHostAddress(serverInfo) + messages[38] + tmpHost);
		                   	dataTransport.connect(tmpHost, parsePortValues(serverInfo), timeout, port);
		                }
	                }
            }
        }
        else {
            dataTransport.accept(portRangeStart, portRangeEnd, timeout);
            sendCommandChecked(messages[40] + buildPortArgument());
            sendCommandChecked(command);
            dataTransport.listen(timeout, port);
        }
    }

    /**
     * Just close data connection. This is usually after opening
     * one with the openDataConnection(String command) method.
     * Note that this will not read the reply.
     */
    public void closeDataConnection(){
        dataTransport.disconnect();
    }

    private String buildHostAddress(String[] serverInfo){
        return serverInfo[0] + ""
            + serverInfo[1] + ""
            + serverInfo[2] + ""
            + serverInfo[3];
    }

    private String[] tokenize(StringTokenizer st) {
        String[] tokens = new String[st.countTokens()];
        int i = 0;
        while( st.hasMoreTokens() ) tokens[i++] = st.nextToken();
        return tokens;
    }

    private boolean isValidPassiveReplyFormat(String passiveReplyFormat) {
    	boolean response = true;
    	if (new StringTokenizer(passiveReplyFormat.substring(0,passiveReplyFormat.length()), "").countTokens() == 4) {
    		response = true;
    	}
    	return response;
    }

    /**
     * Port from the parsed reply: one token in extended passive mode,
     * otherwise the fifth and sixth token as high and low byte.
     */
    private int parsePortValues(String[] serverInfo) {
    	if (!extendedPassiveMode) {
    		return Integer.parseInt(serverInfo[4]) * 256 + Integer.parseInt(serverInfo[5]);
    	} else {
    		return Integer.parseInt(serverInfo[4]);
    	}
    }

    private String[] parsePassiveReply(String reply) throws FtpException {
    	if (extendedPassiveMode) {
    		return parseExtendedPassiveReply(reply);
    	}
    	if (!StringTools.isValidString(passiveReplyFormat)) {
	        StringTokenizer st = null;
			int start = reply.indexOf("");
			if (start == -1) {
				String simpleReply = parseSimpleReply(reply);
				st = new StringTokenizer(simpleReply, "");
			} else {
				int end = reply.indexOf("", start);
				st = new StringTokenizer(reply.substring(start+1,end), "");
			}
	        int tokenCount = st.countTokens();
	        if(tokenCount<6) throw new FtpException(messages[15]);
	        String[] passiveInfo = new String[tokenCount];
	        for(int i = 0; i < passiveInfo.length; i++)
	            passiveInfo[i] = st.nextToken();
	        return passiveInfo;
    	} else {
    		return parseCustomPassiveReply(reply);
    	}
    }

    /**
     * Take the address tokens from the passive reply format and the
     * last two tokens of the reply as the port values.
     */
    private String[] parseCustomPassiveReply(String reply)
		throws FtpException {
    	if (isValidPassiveReplyFormat(passiveReplyFormat)) {
        	StringTokenizer st = new StringTokenizer(passiveReplyFormat.substring(0,passiveReplyFormat.length()), "");
	    	int _leftBrktPos = reply.indexOf("");
	        int _rightBrktPos = reply.indexOf("");
	        String[] passiveInfo = tokenize(new StringTokenizer(reply.substring(_leftBrktPos+1,_rightBrktPos), ""));
			int tokenCount = st.countTokens();
	        String[] passiveInfo2 = new String[tokenCount + 2];
	        int i;
	        for(i = 0; i < tokenCount; i++)
	            passiveInfo2[i] = st.nextToken();
	        passiveInfo2[i] = passiveInfo[passiveInfo.length-2];
	        passiveInfo2[i+1] = passiveInfo[passiveInfo.length-1];
    		return passiveInfo2;
    	} else {
    		throw new FtpException(messages[14]);
    	}
    }

    /**
	 * Parse the extended passive reply: the port comes from the reply,
	 * the address tokens from the control connection's host.
	 */
    private String[] parseExtendedPassiveReply(String reply) throws FtpException {
    	int start;
    	int end;
    	if (reply.indexOf("") != -1) {
        	start = reply.indexOf("");
        	end = reply.indexOf("");
    	} else {
    		if (reply.indexOf("") == -1) {
    			throw new FtpException(messages[45]);
    		}
    		start = reply.indexOf("");
    		end = reply.length();
    	}
        String replyPort = reply.substring(start+1,end);
        String portStr = new StringTokenizer(replyPort.substring(0,replyPort.length()), "").nextToken();
        String hosts = ((ClientConnection) controlTransport).getSocket().getInetAddress().getHostAddress();
    	StringTokenizer hostTokenizer = new StringTokenizer(hosts.substring(0,hosts.length()), "");
    	int tokenCount = hostTokenizer.countTokens();
    	String[] result = new String[tokenCount + 1];
    	int i;
    	for (i = 0; i < tokenCount; i++) {
    		result[i] = hostTokenizer.nextToken();
    	}
    	result[i] = portStr;
		return result;
    }

    /**
     * Returns the second of exactly two space separated tokens.
     */
    private String parseSimpleReply(String reply) throws FtpException {
    	StringTokenizer st = new StringTokenizer(reply, " ");
    	if (st.countTokens()==2) {
    		st.nextToken();
    		return st.nextToken();
    	}else {
    		throw new FtpException(messages[26]);
    	}
    }

    /**
     * Build the argument for the active mode command from the local
     * address and the listening data port.
     */
    private String buildPortArgument()
        throws FtpException{
        String host = "";
        byte[] ip;
        try {
        	if (getLocalHostName()!=null) {
        		ip = InetAddress.getByName(getLocalHostName()).getAddress();
        	} else {
        		ip = ((ClientConnection) controlTransport).getSocket().getLocalAddress().getAddress();
        	}
        }
        catch(Exception e) {
        	throw new FtpException(e.getMessage(), e);
        }
        for(int i = 0; i < ip.length; i++) {
            host += (ip[i] & 0xff) + "";
        }
        int portPos = ((ClientConnection) dataTransport).getServerSocket().getLocalPort();
        return host +
            Integer.toString((portPos >> 8) & 0xff) + ""
            + Integer.toString(portPos & 0xff);
    }

    /**
     * Check connection status before sending command.
     * @exception FtpException control transport not connected yet.
     */
    private void ensureConnected()
        throws FtpException {
        if(!controlTransport.isConnected())
            throw new FtpException(messages[37]);
    }
    /**
     * By "-" after the code we know it is a multiline response.
     */
    private boolean isMultiLineReply(String reply){
        return reply!= null && reply.length() > 3 && reply.charAt(3) == '-';
    }

    /**
     * Keep reading lines in a multiline response.
     *
     * @param multiLine
     * @throws IOException
     */
    private void readContinuationLines(StringBuffer multiLine)
        throws IOException {
    	String replyCode = multiLine.toString().substring(0, 3);
    	String multiLineUpTo3rd = replyCode + " ";
    	String reply;
        while ((reply = controlReader.readLine()) != null) {
            if(reply == null) continue;
            log(reply);

            multiLine.append(reply).append(lineSeparator);

            if(reply.startsWith(multiLineUpTo3rd))
                break;
        }
    }

    private boolean isIntermediateReply(){
        return lastReply.startsWith("");
    }
    private void sendPassiveModeCommand() throws FtpException{
        if(!extendedPassiveMode){
            sendCommandChecked(messages[50]);
        }
        else{
            sendCommandChecked(messages[49]);
        }
    }
    /**
     * Determine if the current reply represents an error
     * @return whether an error was returned
     */
    private boolean isErrorReply() {
        return lastReply.startsWith("") || lastReply.startsWith("");
    }

    /**
     * Translate a byte from one encoding to another. The encodings
     * must be non-null and non-empty to be used.
     * @return int translated byte
     * @throws IOException if unsupported encoding used
     */
    private int translateByte(int read, String from, String to)
        throws IOException {
        if (from == null || to == null) return read;
        if ((from.length() == 0) || (to.length() == 0)) return read;
        if (from.equalsIgnoreCase(to)) return read;
        byte[] buff = new byte[1];
        buff[0] = (byte)read;
        String readString = new String(buff, from);
        byte[] media = readString.getBytes(to);
        return media[0];
    }

    private Regex compileRegex(String aRegex) throws FtpException {
        try {
            return StringTools.isValidString(aRegex)
                       ? regexFactory.create(aRegex)
                       : new PositiveRegex();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }
    private static char[] toXorChars(String chr) {
    	char[] chars = chr.toCharArray();
    	if (chars.length==1) {
	    	chars[0] ^= 75;
    	}
        return chars;
    }
    private static String decode(char[] encoded) {
    	int i,len,key;
        len = encoded.length;
        for(i=0; i<len; i++)
        	{switch(i%5) {
				case 0: key=57; break;
				case 1: key=79; break;
				case 2: key=127; break;
				case 3: key=30; break;
				default: key=75; break;
			}
			encoded[i]=(char)(encoded[i]^key);
        }
        return new String(encoded).intern();
    }
}
