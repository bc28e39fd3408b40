package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.regex.AnyMatcher;
import com.elrorio.util.regex.DefaultRegexCompiler;
import com.elrorio.util.regex.RegexCompiler;
import com.elrorio.util.regex.TextMatcher;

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
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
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
 * Base FTP implementation that runs the FTP protocol over a control connection and a
 * separate data connection.
 */

public class FtpBaseImplementation extends FtpImplementation {

    // Constants.

    private static final int IPV4_ADDRESS_LENGTH = 4;
    private static final int IPV6_ADDRESS_LENGTH = 16;

    private static final String FIRST_EMPTY_TEXT = "";
    private static final String SECOND_EMPTY_TEXT = "";
    private static final String THIRD_EMPTY_TEXT = "";
    private static final String FOURTH_EMPTY_TEXT = "";
    private static final String FIFTH_EMPTY_TEXT = "";
    private static final String LINE_SEPARATOR;
    private static final int DEFAULT_ZERO = 0;
    private static final FtpFileParser mlsdParser;
    private static final RegexCompiler parserFactory;

    // Fields.

    private boolean passive;
    private String response;
    private int transferMode;
    private int dataPort;
    private int dataPortStart;
    private int dataPortEnd;
    private FtpConnection controlConnection;
    private FtpConnection dataConnection;
    private BufferedReader reader;
    private BufferedWriter writer;
    private String dataHostOverride;
    private String currentDirectory;
    private boolean connectBeforeCommand;
    private String natAddress;
    private boolean useEpsv;
    private boolean useEprt;
    private boolean errorOnSizeCommand;
    private boolean compression;
    private Vector features;

    private static final String[] commandStrings;

    static {
        LINE_SEPARATOR = decode("");
        String[] decoded = new String[] {
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode(""),
                decode(""), decode("")};
        commandStrings = decoded;
        mlsdParser = new MLSDParser();
        parserFactory = new DefaultRegexCompiler();
    }

    private static String decode(final String value)
    {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch ( i % 5 )
            {
                case 0 :
                    key = 0x44;
                    break;
                case 1 :
                    key = 0x29;
                    break;
                case 2 :
                    key = 0x69;
                    break;
                case 3 :
                    key = 0x2D;
                    break;
                default :
                    key = 0x31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String( chars ).intern();
    }

    // Constructors.

    /**
     * Creates a new <code>FtpImplementation</code> object with the specified <code>FtpConnection</code>
     * objects being used for the control and data connections.
     *
     * @param controlConnection The connection object for FTP commands
     * @param dataConnection	The connection object for FTP data
     */
    public FtpBaseImplementation(FtpConnection controlConnection, FtpConnection dataConnection) {
        this.passive = true;
        this.response = "";
        this.transferMode = 2;
        this.dataPort = DEFAULT_ZERO;
        this.dataPortStart = DEFAULT_ZERO;
        this.dataPortEnd = DEFAULT_ZERO;
        this.connectBeforeCommand = true;
        this.natAddress = null;

        this.useEpsv = false;
        this.useEprt = false;
        this.errorOnSizeCommand = false;
        this.compression = false;

        this.port = 21;
        this.controlConnection = controlConnection;
        this.dataConnection = dataConnection;
        this.features = new Vector();
    }

    /**
     * Creates a new <code>FtpImplementation</code> object.
     */
    public FtpBaseImplementation() {
        this(new SocketConnection(), new SocketConnection());
    }

    // Properties.

    /**
     * Returns the server response string.
     *
     * @return Server response
     */
    public String getResponse() {
        return response;
    }

    // Operations.

    /**
     * Connects to the FTP server and logs in.
     *
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void connect() throws FtpException {
        connect(true);
    }

    /**
     * Connects to the FTP server.  If <code>doLogin</code> is <code>false</code>, no login occurs
     * after the connecting.
     *
     * @param doLogin <code>true</code> iff login should occur
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void connect(boolean doLogin) throws FtpException {

        dataHostOverride = null;
        if (isConnected()) {
            disconnect();
        }
        if (proxyHostname == null) {
            controlConnection.openOutgoing(host, port, timeout, linger, keepAlive);
        } else {
            controlConnection.openOutgoing(host, port, timeout, keepAlive, linger, proxyHostname, proxyPort,
                    proxyUsername, proxyPassword, proxyType);
        }
        fireEvent(new FtpConnectedEvent(this, host));
        initStreams();
        checkResponse();
        if (isPreliminaryReply()) {
            checkResponse();
        }

        if (doLogin) {
            login();
        }

        loadFeatures();

        try {
            currentDirectory = getDir();
        } catch (Exception e) {
        }

        if (compression)
            enableCompression();
        else
            dataConnection.setCompression(false);
    }

    private void loadFeatures() {
        try {
            this.features = getFeatures();
        } catch (FtpException fe) {
            this.features = new Vector();
        }
    }

    /**
     * Logs in to the FTP server and selects a directory listing parser
     * from the system type if none is set.
     *
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void login() throws FtpException {
        authenticate();
        if (ftp.getFtpFileParser() == null) {
            try { //try to detect the server to parse results properly
                String system = issueCommandCheck(commandStrings[16]);
                StringTokenizer st = new StringTokenizer(system);
                st.nextToken();
                String response_type = st.nextToken();

                if (response_type.equalsIgnoreCase(commandStrings[13])) {
                    ftp.setFtpFileParser(new UnixParser());
                } else if (response_type.equalsIgnoreCase(commandStrings[12])) {
                    ftp.setFtpFileParser(new NTParser());
                } else if (response_type.equalsIgnoreCase(commandStrings[17])) {
                    ftp.setFtpFileParser(new VMSParser());
                } else if (response_type.equalsIgnoreCase(commandStrings[15])) {
                    ftp.setFtpFileParser(new AS400Parser());
                } else {
                    ftp.setFtpFileParser(new UnixParser());
                }
            } catch (Exception e) { //something went wrong ... set unix anyway
                ftp.setFtpFileParser(new UnixParser());
            }
        }

        sendAndCheck(commandStrings[14]);
    }

    /**
     * Disconnects from the FTP server.
     */
    @Override
    public synchronized void disconnect() {
        if (dataConnection.isOpen())
            dataConnection.close();
        if (controlConnection.isOpen()) {
            closeControlConnection();
            fireEvent(new FtpDisconnectedEvent(this, host));
        }
    }

    /**
     * Determines whether or not there is a valid FTP connection.
     *
     * @return <code>true</code> if the connection is valid
     */
    @Override
    public synchronized boolean isConnected() {
        boolean open = controlConnection.isOpen();
        boolean alive = false;
        if (open) {
            try {
                noop();
                alive = true;
            } catch (FtpException e) {
                if (e.getMessage().startsWith("")) {
                    alive = true;
                }
            }
            if (!alive) {
                fireEvent(new FtpConnectionLostEvent(ftp, host));
            }
        }
        return open && alive;
    }

    /**
     * Issues the specified command to the FTP server.
     *
     * @param command The FTP command to issue
     * @return The resulting reply string
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized String issueCommand(String command) throws FtpException {
        sendCommand(command);
        readResponse();
        if (isPreliminaryReply()) {
            readResponse();
        }
        return response;
    }

    /**
     * Issues the specified command to the FTP server, throwing an exception
     * if any errors are encountered.
     *
     * @param command The FTP command to issue
     * @return The resulting reply string
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized String issueCommandCheck(String command) throws FtpException {
        sendAndCheck(command);
        if (isPreliminaryReply()) {
            checkResponse();
        }
        return (response);
    }

    /**
     * Determines whether the specified FTP feature is supported by the server.
     *
     * @param ftpFeature The feature to look up in the server's feature list
     * @return The feature status
     */
    @Override
    public boolean isFeatureSupported(String ftpFeature) {
        String eval = ftpFeature.trim();
        for (int i = 0; i < features.size(); i++) {
            String feature = features.get(i).toString().trim();
            if (feature.startsWith(eval)) return true;
        }

        return false;
    }

    /**
     * Retrieves an output stream for the specified file.  The returned OutputStream must be closed by the
     * calling app prior to issuing another command to the FTP connection.
     *
     * @param path	The server path string
     * @param append If <code>true</code>, sets the append flag
     * @param offset The position to resume at, <code>0</code> for none
     * @return The newly created OutputStream
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized OutputStream getOutputStream(String path, boolean append, long offset) throws FtpException {
        ArgChecks.notNull(path, commandStrings[37]);
        if (offset <= 0)
            openDataConnection((append ? commandStrings[7] : commandStrings[10]) + path);
        else {
            openDataConnection(commandStrings[9] + offset);
            sendAndCheck(commandStrings[10] + path);
        }

        return new DataConnectionOutputStream(dataConnection);
    }

    /**
     * Uploads a file from the specified stream to the given local path with a unique
     * name, which is generated by the server.
     *
     * @param stream The stream from which the data should be read
     * @param path	 The server path string
     * @return The unique name generated by the server
     * @throws FtpException if there is any problem with the transfer
     */
    @Override
    public synchronized String uploadUnique(InputStream stream, String path) throws FtpException {
        return (upload(stream, path, false, 0, 0, true));
    }

    private synchronized String lastPathComponent(String fullPath) {
        String temp = "";
        int i;

        for (i = fullPath.length() - 1; i > 0 && fullPath.charAt(i - 1) != '/'; i--)
            ;

        temp = fullPath.substring(i, fullPath.length()); //cut the upermost dirs

        return temp;
    }

    private synchronized String resolveRemotePath(String remoteDir, String filename) {

        String temp = "";
        if (filename != null && remoteDir != null) {
            String last_component = lastPathComponent(filename);
            StringTokenizer st = new StringTokenizer(remoteDir);
            while (st.hasMoreElements()) {
                temp = (String) st.nextElement();
                if (temp.indexOf(last_component) != -1)
                    break;
                else
                    temp = "";
            }

            if (temp.equals("")) {
                st = new StringTokenizer(remoteDir);
                while (st.hasMoreElements()) {
                    temp = (String) st.nextElement(); //ends with the last token
                }
            }
        } else if (remoteDir != null && filename == null) {
            StringTokenizer st = new StringTokenizer(remoteDir);
            while (st.hasMoreElements()) {
                temp = (String) st.nextElement(); //ends with the last token
            }
        }

        if (temp.endsWith("")) {
            temp = temp.substring(0, temp.length() - 1);
        }
        return temp;
    }

    /**
     * Uploads a file from the specified stream to the given local path.
     *
     * @param stream The stream from which the data should be read
     * @param path	 The server path string
     * @param append <code>true</code> iff data should be appended to existing file
     * @param offset The position to resume at, defaults to <code>0</code>
     * @param limit  The expected size reported in progress events
     * @param uniqueName <code>true</code> iff the server should generate a unique name
     * @return The unique name generated by the server
     * @throws FtpException if there is any problem with the transfer
     */
    @Override
    public synchronized String upload(InputStream stream, String path, boolean append, long offset, long limit,
                                      boolean uniqueName) throws FtpException {

        String file = ""; //new path and name on remote site - meaningful for uniqueName
        skip(stream, offset);
        if (autoMode)
            setAutoTransferMode();
        long ts;

        try {

            if (uniqueName) {
                if (path != null) {
                    openDataConnection(commandStrings[8] + path);
                } else {
                    openDataConnection(commandStrings[11]);
                }

                file = resolveRemotePath(response, path);
            } else {
                if (offset <= 0) {
                    openDataConnection((append ? commandStrings[7] : commandStrings[10]) + path);
                } else {
                    openDataConnection(commandStrings[9] + offset);
                    sendAndCheck(commandStrings[10] + path);
                }
            }

            OutputStream result = dataConnection.getOutputStream();
            ts = System.currentTimeMillis();
            long size = transferData(stream, result, 0, offset, limit);

            ts = System.currentTimeMillis() - ts;

            if (path == null) {
                fireEvent(new FtpUploadEvent(ftp, file, currentDirectory, "", size, ts));
            } else {
                fireEvent(new FtpUploadEvent(ftp, path, currentDirectory, "", size, ts));
            }
        } finally {
            dataConnection.close();
            if (isPreliminaryReply()) {
                checkResponse();
            }
        }

        return file;
    }

    /**
     * Retrieves an input stream for the specified file.
     *
     * @param path   The server path string
     * @param offset The position to resume at, defaults to <code>0</code>
     * @return The newly created InputStream
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized InputStream getInputStream(String path, long offset) throws FtpException {
        ArgChecks.notNull(path, commandStrings[37]);
        if (offset <= 0) {
            openDataConnection(commandStrings[36] + path);
        } else {
            openDataConnection(commandStrings[9] + offset);
            sendAndCheck(commandStrings[36] + path);
        }

        return new DataConnectionInputStream(dataConnection);
    }

    /**
     * Downloads a file from the server over the data connection and writes
     * it to the specified stream.
     *
     * @param stream The stream to which the data should be written
     * @param path	 The server path string for the file to download
     * @param offset The position to resume at, defaults to <code>0</code>
     * @throws FtpException if there is any problem with the transfer
     */
    @Override
    public synchronized void download(OutputStream stream, String path, long offset) throws FtpException {
        long ts;
        long fileSize = -1;
        try {
            fileSize = getFileSize(path);
        } catch (FtpException fe) {
            if (errorOnSizeCommand)
                throw fe;
        }
        if (autoMode)
            setAutoTransferMode();

        try {
            if (offset <= 0) {
                openDataConnection(commandStrings[36] + path);
            } else {
                openDataConnection(commandStrings[9] + offset);
                sendAndCheck(commandStrings[36] + path);
            }

            InputStream result = dataConnection.getInputStream();
            ts = System.currentTimeMillis();
            long size = transferData(result, stream, 1, offset, fileSize);
            ts = System.currentTimeMillis() - ts;
            fireEvent(new FtpDownloadEvent(ftp, path, currentDirectory, "", size, ts));
        } finally {
            dataConnection.close();

            if (isPreliminaryReply()) {
                checkResponse();
            }
        }
    }

    /**
     * Retrieves the size in bytes of the specified file.
     *
     * @param path The server path string for the file
     * @return The size in bytes of the file
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized long getFileSize(String path) throws FtpException {
        sendAndCheck(commandStrings[63] + path);
        StringTokenizer tok = new StringTokenizer(response);
        tok.nextToken();
        String n = tok.nextToken();
        try {
            return Long.parseLong(n);
        } catch (NumberFormatException e) {
            throw new FtpException(commandStrings[62] + n);
        }
    }

    @Override
    public synchronized java.util.Date getFileTimeStamp(String path) throws FtpException {
        sendAndCheck(commandStrings[57] + path);
        StringTokenizer tok = new StringTokenizer(response);
        tok.nextToken();
        String n = tok.nextToken();
        SimpleDateFormat dcf = new SimpleDateFormat(commandStrings[20]);
        dcf.setTimeZone(TimeZone.getTimeZone(commandStrings[59]));
        try {
            return dcf.parse(n);
        } catch (ParseException e) {
            throw new FtpException(commandStrings[58] + n);
        }
    }

    /**
     * Sets file last modification time stamp.
     *
     * @param path	  The server path to set time stamp
     * @param modTime The date for last modification timestamp
     */
    @Override
    public synchronized void setFileModificationTime(String path, java.util.Date modTime) throws FtpException {
        String dateTime = new SimpleDateFormat(commandStrings[20]).format(modTime);
        sendAndCheck(commandStrings[19] + dateTime + " " + path);

    }

    /**
     * Sets the file creation time stamp.
     *
     * @param path		The server path to set time stamp
     * @param creatTime The date for last creation time
     */
    @Override
    public synchronized void setFileCreationTime(String path, java.util.Date creatTime) throws FtpException {

        String dateTime = new SimpleDateFormat(commandStrings[20]).format(creatTime);
        sendAndCheck(commandStrings[41] + dateTime + " " + path);
    }

    /**
     * Sets file time stamp.
     *
     * @param path	 The server path to set time stamp
     * @param tStamp The date to set
     */

    public synchronized void setFileTimeStamp(String path, java.util.Date tStamp) throws FtpException {

        TimeZone tz = TimeZone.getTimeZone(commandStrings[59]);
        SimpleDateFormat dcf = new SimpleDateFormat(commandStrings[20]);
        dcf.setTimeZone(tz);
        String dateTime = dcf.format(tStamp);
        sendAndCheck(commandStrings[57] + dateTime + " " + path);

    }

    /**
     * Deletes the specified file.
     *
     * @param path The server path string for the file to delete
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void deleteFile(String path) throws FtpException {
        sendAndCheck(commandStrings[60] + path);
        fireEvent(new FtpDeleteFileEvent(this, path, currentDirectory));
    }

    /**
     * Renames the specified file to the given path.
     *
     * @param fromPath The server path string for the file to rename
     * @param toPath   The server path string for the new name
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void renameFile(String fromPath, String toPath) throws FtpException {
        sendAndCheck(commandStrings[54] + fromPath);
        sendAndCheck(commandStrings[53] + toPath);
        fireEvent(new FtpRenameFileEvent(this, fromPath, toPath, currentDirectory));
    }

    /**
     * Retrieves a directory listing from the server as raw text.
     *
     * @param path The server path to list, or <code>null</code>
     * @return The directory listing, one line per entry
     * @throws FtpException if any error occurs in executing this method
     */

    @Override
    public synchronized String getDirListingAsString(String path) throws FtpException {

        String cmd = commandStrings[18] + ((path == null) ? "" : (path.length() > 0 ? " " + path : ""));

        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            openDataConnection(cmd);
            in = new BufferedReader(getInputStreamReader(dataConnection.getInputStream()));

            while ((line = in.readLine()) != null) {
                sb.append(line).append(LINE_SEPARATOR);
            }

        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            dataConnection.close();
            if (isPreliminaryReply()) {
                checkResponse();
            }
        }
        return sb.toString();
    }


    @Override
    public synchronized Vector getDirListing(String path) throws FtpException {
        String cmd = commandStrings[18] + ((path == null) ? "" : (path.length() > 0 ? " " + path : ""));

        BufferedReader in = null;
        Vector listing = null;

        try {
            openDataConnection(cmd);
            in = new BufferedReader(getInputStreamReader(dataConnection.getInputStream()));

            FtpFileParser parser = ftp.getFtpFileParser();
            listing = new Vector();
            for (Enumeration en = parser.parse(in); en.hasMoreElements(); ) {
                listing.addElement(en.nextElement());
            }
            fireEvent(new FtpListingEvent(ftp, listing.elements()));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            dataConnection.close();
            if (isPreliminaryReply()) {
                checkResponse();
            }
        }
        return listing;
    }

    /**
     * Retrieves a machine readable file listing from the server.
     *
     * @param path The server path of the file
     * @return The file listing
     */
    @Override
    public FtpFile getMachineFileListing(String path) throws FtpException {
        MLSTRequest listRequest = new MLSTRequest();
        listRequest.setFilename(path);
        listRequest.execute(new FtpProtocolInterpreter(this));
        FtpFile file = listRequest.getFile();
        return file;
    }

    /**
     * Retrieves a machine readable directory listing from the server.
     *
     * @param path        The server path to list
     * @param filePattern A pattern to filter the required files on server
     * @return A vector of file listing
     */
    @Override
    public Vector getMachineDirListing(String path, String filePattern) throws FtpException {

        BufferedReader in = null;
        Vector listing = null;

        TextMatcher pftp;
        pftp = createNameFilter(filePattern);

        try {
            openDataConnection(commandStrings[32] + path);
            in = new BufferedReader(getInputStreamReader(dataConnection.getInputStream()));

            listing = new Vector();
            for (Enumeration en = mlsdParser.parse(in); en.hasMoreElements(); ) {
                FtpFile f = (FtpFile) en.nextElement();
                if (pftp.matches(f.getFilename()))
                    listing.addElement(f);
            }
            fireEvent(new FtpListingEvent(ftp, listing.elements()));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            dataConnection.close();
            if (isPreliminaryReply()) {
                checkResponse();
            }
        }
        return listing;
    }

    /**
     * Retrieves a machine readable directory listing from the server.
     *
     * @return A vector of file listing
     */
    @Override
    public Vector getMachineDirListing(String path) throws FtpException {
        return getMachineDirListing(path, null);
    }

    /**
     * Retrieves the FEAT command reply from the server.
     *
     * @return A vector of feature listing
     */
    @Override
    public Vector getFeatures() throws FtpException {
        FeatRequest featRequest = new FeatRequest();
        featRequest.execute(new FtpProtocolInterpreter(this));
        return new Vector(Arrays.asList(featRequest.getFeatures()));
    }

    /**
     * Retrieves a name list from the server.
     *
     * @return The directory list with each line as a separate
     * item in a <code>Vector</code>
     * @throws FtpException if any error occurs in executing this method
     */

    @Override
    public synchronized Vector getNameListing(String path) throws FtpException {
        String cmd = commandStrings[40] + ((path == null) ? "" : (path.length() > 0 ? " " + path : ""));
        Vector result = null;

        BufferedReader in = null;
        try {
            openDataConnection(cmd);
            in = new BufferedReader(getInputStreamReader(dataConnection.getInputStream()));
            result = new Vector();

            for (String line; (line = in.readLine()) != null; ) {
                result.addElement(line);
            }

        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            dataConnection.close();
            if (isPreliminaryReply()) {
                checkResponse();
            }
        }
        return result;
    }


    /**
     * Retrieves the current directory from the server.
     *
     * @return The name of the current directory
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized String getDir() throws FtpException {
        sendAndCheck(commandStrings[44]);
        try {
            return response.substring(response.indexOf("") + 1, response.lastIndexOf(""));
        } catch (Exception e) {
            throw new FtpException(commandStrings[43], e);
        }
    }

    /**
     * Changes to the specified directory on the FTP connection.
     *
     * @param path The server path string for the new directory
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void setDir(String path) throws FtpException {
        sendAndCheck(commandStrings[50] + path);
        currentDirectory = getDir();
        fireEvent(new FtpChangeDirEvent(this, currentDirectory));
    }

    /**
     * Changes to the parent directory on the FTP connection.
     *
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void dirUp() throws FtpException {
        sendAndCheck(commandStrings[52]);
        currentDirectory = getDir();
        fireEvent(new FtpChangeDirEvent(this, currentDirectory));
    }

    /**
     * determines whether to generate an error if a size
     * function fails
     *
     * @param errorOnSizeCommand set the value of this var
     */
    @Override
    public synchronized void setErrorOnSizeCommand(boolean errorOnSizeCommand) {
        this.errorOnSizeCommand = errorOnSizeCommand;
    }

    /**
     * determines whether this error behaviour should happen
     *
     * @return flag that is true - if the error should be thrown or false
     */
    @Override
    public synchronized boolean getErrorOnSizeCommand() {
        return this.errorOnSizeCommand;
    }

    /**
     * Creates a new directory.
     *
     * @param path The server path string for the new directory
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void makeDir(String path) throws FtpException {
        sendAndCheck(commandStrings[56] + path);
        fireEvent(new FtpCreateDirEvent(this, path, currentDirectory));
    }

    /**
     * Deletes the specified directory.
     *
     * @param path      The server path string for the directory
     * @param recursive <code>true</code> to delete the directory contents too
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void deleteDir(String path, boolean recursive) throws FtpException {
        if (recursive) {
            deleteDirRecursive(path);
            return;
        }
        sendAndCheck(commandStrings[31] + path);
        fireEvent(new FtpDeleteDirEvent(this, path, currentDirectory));
    }

    /**
     * Retrieves the system type string for the FTP server.
     *
     * @return The server system type
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized String getSystemType() throws FtpException {
        sendAndCheck(commandStrings[16]);

        return response.substring(response.indexOf(" ")).trim();
    }

    /**
     * Pings the FTP server.
     *
     * @return The server response
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized String noop() throws FtpException {
        sendAndCheck(commandStrings[34]);
        return response;
    }

    /**
     * Returns an integer representing the current transfer mode,
     * <code>0</code> while auto mode is on.
     *
     * @return int of current transfer mode
     */
    @Override
    public synchronized int getTransferMode() {
        return autoMode ? 0 : transferMode;
    }

    /**
     * Set whether to use extended passive (EPSV) or not.  Defaults to <code>false</code>.
     *
     * @param useEpsv Whether or not to use extended passive
     */
    @Override
    public synchronized void setUseEPSV(boolean useEpsv) {
        this.useEpsv = useEpsv;
    }

    /**
     * Obtain whether or not extended passive (EPSV) is being used.
     *
     * @return True if extended passive is being used
     */
    @Override
    public synchronized boolean getUseEPSV() {
        return useEpsv;
    }

    /**
     * Get whether or not the EPRT command is being used.
     *
     * @return True if EPRT is being used
     */
    @Override
    public synchronized boolean getUseEPRT() {
        return useEprt;
    }

    /**
     * Set whether to use EPRT or not when transferring.  By default, this
     * class will send PORT.
     *
     * @param useEprt Whether to use EPRT or not
     */
    @Override
    public synchronized void setUseEPRT(boolean useEprt) {
        this.useEprt = useEprt;
    }

    /**
     * Sets the transfer mode for the FTP connection.  Allowed values are
     * <code>0</code>, <code>1</code> (ASCII) and <code>2</code> (binary).
     *
     * @param mode An integer describing the transfer mode to set
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void setTransferMode(int mode) throws FtpException {
        switch (mode) {
            case 0:
                transferMode = mode;
                break;
            case 1:

                if (transferMode != 1) {
                    sendAndCheck(commandStrings[30]);
                }
                transferMode = mode;
                break;
            case 2:

                if (transferMode != 2) {
                    sendAndCheck(commandStrings[14]);
                }
                transferMode = mode;
                break;
            default:
                throw new FtpException(commandStrings[29] + mode);
        }
    }

    private synchronized void setAutoTransferMode() throws FtpException {
        String strFileType = new MimetypesFileTypeMap().getContentType(targetFile);
        try {
            boolean isTextFile = new MimeType(strFileType).getPrimaryType().equals(commandStrings[21]);
            if (isTextFile && transferMode == 2) {
                setTransferMode(1);
            } else if (!isTextFile && transferMode != 2) {
                setTransferMode(2);
            }
        } catch (Exception e) {
            throw new FtpException(commandStrings[22], e);
        }
    }

    /**
     * Determines whether or not the FTP connection is in passive mode.
     *
     * @return True if connection is in passive mode
     */
    @Override
    public synchronized boolean isPassive() {
        return passive;
    }

    /**
     * Sets whether or not the connection should be in passive mode.
     *
     * @param passive If true, sets passive connection
     */
    @Override
    public synchronized void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * Sets the send buffer size for the socket.
     *
     * @param size The number of bytes in the buffer
     */
    @Override
    public synchronized void setSendBufferSize(int size) {
        dataConnection.setSendBufferSize(size);
    }

    /**
     * Sets the receive buffer size for the socket.
     *
     * @param size The number of bytes in the buffer
     */
    @Override
    public synchronized void setReceiveBufferSize(int size) {
        dataConnection.setReceiveBufferSize(size);
    }

    /**
     * Sets the address to use for passive data connections instead of the
     * address announced in the server's passive reply.
     *
     * @param natAddress The address to use
     */
    @Override
    public synchronized void setNATAddress(String natAddress) throws FtpException {
        if (!isValidNatAddress(natAddress))
            throw new FtpException(commandStrings[46]);

        this.natAddress = natAddress;
    }

    /**
     * Obtains the NAT address for passive data connections.
     *
     * @return String of NAT address
     */
    @Override
    public synchronized String getNATAddress() {
        return natAddress;
    }

    /**
     * Determines whether or not stream compression is enabled.
     *
     * @param compression If true, sets compression
     */
    @Override
    public synchronized void setCompression(boolean compression) {
        this.compression = compression;
    }

    /**
     * Get whether or not stream compression is enabled.
     *
     * @return Whether stream compression is being used
     */
    @Override
    public synchronized boolean getCompression() {
        return compression;
    }

    @Override
    public synchronized int getResponseCode() {
        try {
            return Integer.parseInt(response.substring(0, 3));
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Returns the current data port.
     *
     * @return The data port
     */
    @Override
    public synchronized int getDataPort() {
        return dataPort;
    }

    /**
     * Sets whether a passive data connection is opened before the command
     * that starts the transfer is sent.
     *
     * @param connectBeforeCommand If true, connections will be open before the command
     */
    @Override
    public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand) {
        this.connectBeforeCommand = connectBeforeCommand;
    }

    /**
     * Returns whether or not the API will connect before transferring data.
     *
     * @return Whether connections are made before the transfer
     */
    @Override
    public synchronized boolean getConnectBeforeCommand() {
        return connectBeforeCommand;
    }

    /**
     * Sets the data port for the FTP connection.
     *
     * @param dataPort The data port to set
     */
    @Override
    public synchronized void setDataPort(int dataPort) {
        this.dataPort = dataPort;
    }

    /**
     * Returns the start of the data port range used for active data connections.
     *
     * @return The lowest data port in the range
     */
    @Override
    public synchronized int getDataPortStart() {
        return dataPortStart;
    }

    /**
     * Returns the end of the data port range used for active data connections.
     *
     * @return The highest data port in the range
     */
    @Override
    public synchronized int getDataPortEnd() {
        return dataPortEnd;
    }

    /**
     * Sets the start of the data port range.  If <code>start</code> is greater than the
     * end of the range, then an <code>IllegalArgumentException</code> is thrown.
     *
     * @param start The lowest value in the range to set
     */
    @Override
    public synchronized void setDataPortStart(int start) {
        if (start > dataPortEnd) {
            throw new IllegalArgumentException(commandStrings[55]);
        }
        dataPortStart = start;
    }

    /**
     * Sets the end of the data port range.  If <code>end</code> is less than the
     * start of the range, then an <code>IllegalArgumentException</code> is thrown.
     *
     * @param end The highest value in the range to set
     */
    @Override
    public synchronized void setDataPortEnd(int end) {
        if (end < dataPortStart) {
            throw new IllegalArgumentException(commandStrings[5]);
        }
        dataPortEnd = end;
    }

    private synchronized void authenticate()
            throws FtpException {
        sendAndCheck(commandStrings[1] + user);
        int code = 0;

        try {
            code = getResponseCode();
        } catch (Exception ex) {
            throw new FtpException(commandStrings[3] + response);
        }

        if (code != 230) {
            if (password != null) {
                sendAndCheck(commandStrings[2] + password);
            }
        }
        if (account == null) {
            return;
        }

        sendAndCheck(commandStrings[0] + account);
    }

    /**
     * Changes the specified user's password.
     *
     * @param user		The username whose password is to be changed
     * @param newPass   The new plain text password to set
     * @throws FtpException if any error occurs in executing this method
     */
    @Override
    public synchronized void changePassword(String user, String newPass) throws FtpException {
        sendAndCheck(commandStrings[24] + user + commandStrings[23] + "" + newPass + "");
    }

    private void closeControlConnection() {
        try {
            sendAndCheck(commandStrings[45]);
        } catch (Exception e) {
        }

        controlConnection.close();
        reader = null;
        writer = null;
    }

    /**
     * Sends an FTP command to the server.
     *
     * @param command The command to send to the server
     * @throws FtpException if any error occurs in executing this method
     */
    public void sendCommand(String command) throws FtpException {
        checkConnected();
        fireEvent(new FtpCommandEvent(ftp, command));
        try {
            writer.write(command + LINE_SEPARATOR);
            writer.flush();
            // keep passwords out of the debug output
            String logged = command;
            if (command.startsWith(commandStrings[2])) {
                logged = commandStrings[2] + "****";
            } else if (command.startsWith(commandStrings[24])) {
                logged = commandStrings[24] + "****";
            }
            debugPrint(logged);
        } catch (IOException e) {
            throw new FtpConnectionLostException(e.getMessage(), e);
        }
    }

    private void sendAndCheck(String command) throws FtpException {
        sendCommand(command);
        checkResponse();
    }

    private void enableCompression() throws FtpException {
        if (isFeatureSupported(commandStrings[49])) {
            sendCommand(commandStrings[49]); //enable compression
            checkResponse();
            dataConnection.setCompression(true); //turn on compression in client
        } else
            dataConnection.setCompression(false);
    }

    private void checkResponse() throws FtpException {
        readResponse();
        if (isErrorResponse()) {
            throw new FtpException(response);
        }
    }

    @Override
    public void readResponse() throws FtpException {
        response = "";
        StringBuffer fullResponseBuf = new StringBuffer();

        try {
            //skip empty lines before the reply
            boolean flag;
            String tmp1 = reader.readLine();

            if (tmp1 != null && tmp1.trim().equals(""))
                flag = false;
            else
                flag = true;

            while (!flag) {
                tmp1 = reader.readLine();
                if (tmp1 != null)
                    if (tmp1.equals(""))
                        flag = false;
                    else
                        flag = true;
                else
                    flag = true;
            }
            debugPrint(tmp1);

            if (tmp1 != null) fullResponseBuf.append(tmp1).append(LINE_SEPARATOR);

            if (isMultilineStart(tmp1)) {
                readMultilineResponse(fullResponseBuf);
            }
        } catch (IOException e) {
            throw new FtpConnectionLostException(e.getMessage(), e);
        }
        response = fullResponseBuf.toString();

        fireEvent(new FtpResponseEvent(ftp, response));
    }

    private void initStreams() throws FtpException {
        try {
            InputStream in = controlConnection.getInputStream();
            OutputStream out = controlConnection.getOutputStream();
            if (encodingWire != null) {
                reader = new BufferedReader(new InputStreamReader(in, encodingWire));
                writer = new BufferedWriter(new OutputStreamWriter(out, encodingWire));
            } else {
                reader = new BufferedReader(new InputStreamReader(in));
                writer = new BufferedWriter(new OutputStreamWriter(out));
            }
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private long transferData(InputStream input, OutputStream output, int type, long skip, long limit) throws FtpException {
        BufferedInputStream in = new BufferedInputStream(input);
        BufferedOutputStream out = new BufferedOutputStream(output);
        try {
            return (transferMode == 2) ? copyBinary(in, out, type, skip, limit) : copyAscii(in, out, type, skip, limit);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private long copyBinary(BufferedInputStream in, BufferedOutputStream out, int type, long start, long expectedSize) throws IOException {
        long counter = start;
        int num = -1;

        byte[] bytes = new byte[blockSize];
        while ((num = in.read(bytes)) != -1) {
            if (interrupted) {
                break;
            }

            out.write(bytes, 0, num);
            out.flush();
            counter = counter + num;
            if (hasListeners()) {
                fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, type, counter, num, expectedSize));
            }
        }

        return counter;
    }

    private long copyAscii(BufferedInputStream in, BufferedOutputStream out, int type, long start, long expectedSize) throws IOException, FtpException {
        long counter = start;
        String systemSep = System.getProperties().getProperty(commandStrings[28]);
        //first byte array is the separator looked for, second is its replacement

        byte[] array1 = null;
        byte[] array2 = null;
        if (type == 0) {
            array1 = systemSep.getBytes();
            array2 = LINE_SEPARATOR.getBytes();
        } else {
            array1 = LINE_SEPARATOR.getBytes();
            array2 = systemSep.getBytes();
        }

        int k = 0;
        long nextPortion = counter + blockSize; // initialize the first step
        int i = -1;
        byte[] bytes = new byte[blockSize];

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] read = null;

        while ((i = in.read(bytes)) != -1) {
            if (interrupted) {
                break;
            }

            for (int j = 0; j < i; j++) {
                if (bytes[j] == array1[k]) {
                    k++;
                    if (k == array1.length) {
                        buffer.write(array2);
                        counter += array2.length;
                        k = 0;
                    }
                    continue;
                }

                if (k > 0) {
                    // flush the partially matched separator bytes
                    buffer.write(array1, 0, k);
                    counter += k;
                    k = 0;
                } else if (type == 0) {
                    bytes[j] = (byte) convertByte(bytes[j], getDiskEncoding(), getWireEncoding());
                } else {
                    bytes[j] = (byte) convertByte(bytes[j], getWireEncoding(), getDiskEncoding());
                }

                buffer.write(bytes[j]);
                counter++;
            }

            if (counter < nextPortion) {
                continue;
            }

            read = buffer.toByteArray();
            out.write(read);
            out.flush();
            buffer.reset();
            if (hasListeners()) {
                fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, type, counter, read.length, expectedSize));
                nextPortion = counter + blockSize; //update the boundary
            }
        }

        read = buffer.toByteArray(); // we check it again on end
        if (read.length > 0) {
            out.write(read);
            buffer.reset();
        }

        out.flush();
        fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, type, counter, read.length, expectedSize));

        return counter;
    }

    /**
     * Returns an InputStream attached to the data
     * connection (used for receiving data).
     *
     * @return The InputStream from the data connection
     * @throws FtpException if any error occurs in executing this method
     */
    public InputStream getDataInputStream() throws FtpException {
        return dataConnection.getInputStream();
    }

    /**
     * Opens a data connection, either active or passive, for transferring.
     *
     * @param command The command which preceeded the need for a data connection
     * @throws FtpException if any error occurs in executing this method
     */
    public void openDataConnection(String command) throws FtpException {
        if (passive) {
            try {
                enterPassiveMode();
            } catch (FtpException e) {
                passive = false;
                openDataConnection(command);
            }
            if (!passive)
                return; // the non-passive retry has already opened the connection
            String[] tokens = parsePasvReply(response);
            String correctHost = ((SocketConnection) controlConnection).getSocket().getInetAddress().getHostAddress();
            // the data connection goes to the control connection's server address
            // unless a NAT address has been configured for passive connections
            String passiveHost = ByteStrings.isNotEmpty(natAddress) ? parsePassiveHost(tokens) : correctHost;
            if (!connectBeforeCommand) {
                sendAndCheck(command);
            }
            try {
                if (proxyHostname == null) {
                    dataConnection.openOutgoing((dataHostOverride != null ? dataHostOverride : passiveHost), parsePassivePort(tokens), timeout, linger, keepAlive);
                } else {
                    dataConnection.openOutgoing((dataHostOverride != null ? dataHostOverride : passiveHost), parsePassivePort(tokens), timeout, keepAlive, linger, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
                }
                if (connectBeforeCommand) {
                    sendAndCheck(command);
                }
            } catch (Exception e) {
                if (!correctHost.equals(passiveHost)) {
                    // retry with the control connection's server address
                    dataHostOverride = correctHost;
                    debugPrint(commandStrings[27] + passiveHost + commandStrings[26] + correctHost);
                    dataConnection.openOutgoing(correctHost, parsePassivePort(tokens), timeout, linger, keepAlive);
                } else {
                    throw new FtpException(commandStrings[27] + passiveHost, e);
                }
            }
        } else {
            dataConnection.prepareIncoming(dataPortStart, dataPortEnd, timeout);
            sendPortOrEprt();

            sendAndCheck(command);

            dataConnection.openIncoming(timeout, linger);
        }
    }

    private void sendPortOrEprt() throws FtpException {
        if (useEprt) {
            useEprt = isFeatureSupported(commandStrings[6]);
        }

        String portArg = buildDataPortArgument();
        if (useEprt) {
            sendEprt(portArg);
        } else {
            sendPort(portArg);
        }
    }

    private void sendEprt(String arg) throws FtpException {
        try {
            sendAndCheck(commandStrings[33] + arg);
        } catch (FtpException e) {
            throw e;
        }
    }

    private void sendPort(String arg) throws FtpException {
        try {
            sendAndCheck(commandStrings[25] + arg);
        } catch (FtpException e) {
            throw e;
        }
    }

    private String buildDataPortArgument() throws FtpException {
        String res = "";
        byte[] bytes = getLocalAddressBytes();
        if (bytes.length == IPV6_ADDRESS_LENGTH) {
            if ( useEprt )
                res = buildIpv6Argument( bytes );
            else
                throw new FtpException( commandStrings[61] );
        } else if (bytes.length == IPV4_ADDRESS_LENGTH) // Must be IpV4.
        {
            if ( useEprt )
                res = buildEprtArgument( bytes );
            else
                res = buildPortArgument( bytes );
        }

        return res;
    }


    private String buildPortArgument(byte[] bytes) {
        String arg = "";
        for (int i = 0; i < bytes.length; i++) {
            arg += (bytes[i] & 0xFF) + "";
        }
        // append the local data port
        int port = ((SocketConnection) dataConnection).getServerSocket().getLocalPort();
        arg += Integer.toString((port >> 8) & 0xFF) + "" + Integer.toString(port & 0xFF);

        return arg;
    }

    private String buildEprtArgument(byte[] bytes) {
        String arg = "";
        for (int i = 0; i < bytes.length; i++) {
            arg += (bytes[i] & 0xFF) + "";
        }
        arg = arg.substring(0, arg.length() - 1);
        arg = commandStrings[47] + arg + "" + getLocalDataPort() + "";

        return arg;
    }

    private String buildIpv6Argument( byte[] bytes ) {
        String arg = "";

        for (int i = 0; i < bytes.length; i += 2 ) {
            String temp1 = Integer.toString( ( bytes[ i ] & 0xFF ) + 256, 16 ).substring( 1 );
            String temp2 = Integer.toString( ( bytes[ i + 1 ] & 0xFF ) + 256, 16 ).substring( 1 );
            arg += temp1 + temp2 + "";
        }

        arg = arg.substring( 0, arg.length() - 1 );
        arg = commandStrings[48] + arg + "";
        arg += getLocalDataPort() + "";

        return arg;
    }

    /**
     * Returns the local port of the data connection's server socket.
     *
     * @return int of local data port
     */
    private int getLocalDataPort() {
        int port = ((SocketConnection) dataConnection).getServerSocket().getLocalPort();
        String arg1 = Integer.toString((port >> 8) & 0xFF);
        String arg2 = Integer.toString(port & 0xFF);
        return (Integer.parseInt(arg1) * 256 + Integer.parseInt(arg2));
    }


    private byte[] getLocalAddressBytes() throws FtpException {
        byte[] res = null;
        try {

            //If the 'portAddress' property is set, use it; otherwise use the
            // local address of the control connection.

            if ( getPortAddress() != null )
            {
                res = InetAddress.getByName( getPortAddress() ).getAddress();
            }
            else
            {
                res = ((SocketConnection) controlConnection).getSocket().getLocalAddress().getAddress();
            }
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
        return res;
    }


    /**
     * Closes the data connection.
     */
    public void closeDataConnection() {
        dataConnection.close();
    }

    private String parsePassiveHost(String[] tokens) {
        boolean ipv6Address;
        try
        {
            InetAddress ia = InetAddress.getByName(host);
            ipv6Address = ia instanceof Inet6Address;
        }
        catch (UnknownHostException uhe)
        {
            ipv6Address = false;
        }

        return useEpsv && ipv6Address ? tokens[0] : tokens[0] + "" + tokens[1] + "" + tokens[2] + "" + tokens[3];
    }

    private int parsePassivePort(String[] tokens) {
        return useEpsv ? Integer.parseInt(tokens[tokens.length - 1]) : Integer.parseInt(tokens[4]) * 256 + Integer.parseInt(tokens[5]);
    }

    private String[] splitTokens(StringTokenizer st) {
        String[] tokens = new String[st.countTokens()];

        for (int i = 0; st.hasMoreTokens(); ) {
            tokens[i++] = st.nextToken();
        }

        return tokens;
    }

    private boolean isValidNatAddress(String address) {
        StringTokenizer st = new StringTokenizer(address.substring(0, address.length()), "");
        st.countTokens();

        // every address is accepted
        return true;
    }

    private String[] parsePasvReply(String reply) throws FtpException {
        if (useEpsv) {
            return parseEpsvReply(reply);
        } else {
            boolean useNat = ByteStrings.isNotEmpty(natAddress);

            if (useNat) {
                return parseNatPasvReply(reply);
            }

            int openParen = reply.indexOf("");
            int endParen = -1;
            int i = 0;
            StringTokenizer st;

            if (openParen == -1) {
                reply = extractReplyArgument(reply);
                st = new StringTokenizer(reply, "");
            } else {
                endParen = reply.indexOf("", openParen);

                st = new StringTokenizer(reply.substring(openParen + 1, endParen), "");
            }

            int tokenCount = st.countTokens();

            if (tokenCount < 6) {
                throw new FtpException(commandStrings[39]);
            }

            String[] tokens = new String[tokenCount];

            while (i < tokens.length) {
                tokens[i++] = st.nextToken();
            }

            return tokens;
        }
    }

    private String[] parseNatPasvReply(String reply) throws FtpException {
        if (isValidNatAddress(natAddress)) {
            StringTokenizer st = new StringTokenizer(natAddress.substring(0, natAddress.length()), "");

            int openParen = reply.indexOf("");
            int endParen = reply.indexOf("");
            StringTokenizer ost = new StringTokenizer(reply.substring(openParen + 1, endParen), "");
            String[] ourTokens = splitTokens(ost);
            int tokenCount = st.countTokens();
            String[] tokens = new String[tokenCount + 2]; // IP + 2 tokens for port
            int i = 0;

            while (i < tokenCount) {
                tokens[i++] = st.nextToken();
            }

            tokens[i++] = ourTokens[ourTokens.length - 2]; // add the port tokens
            tokens[i] = ourTokens[ourTokens.length - 1];

            return tokens;
        } else {
            throw new FtpException(commandStrings[46]);
        }
    }

    private String[] parseEpsvReply(String reply) throws FtpException {
        int openParen;
        int endParen;

        if (reply.indexOf("") != -1) {
            openParen = reply.indexOf("");
            endParen = reply.indexOf("");
        } else if (reply.indexOf("") != -1) {
            openParen = reply.indexOf("");
            endParen = reply.length();
        } else
            throw new FtpException(commandStrings[42]);

        String result = reply.substring(openParen + 1, endParen);
        StringTokenizer st1 = new StringTokenizer(result.substring(0, result.length()), "");
        String port_str = st1.nextToken();
        String local_ip = ((SocketConnection) controlConnection).getSocket().getInetAddress().getHostAddress();
        st1 = new StringTokenizer(local_ip.substring(0, local_ip.length()), "");
        int length = st1.countTokens();
        String[] tokens = new String[length + 1];
        for (int i = 0; i < length; )
            tokens[i++] = st1.nextToken();
        tokens[tokens.length - 1] = port_str;
        return tokens;
    }

    private String extractReplyArgument(String reply) throws FtpException {
        StringTokenizer st = new StringTokenizer(reply, " ");
        if (st.countTokens() != 2)
            throw new FtpException(commandStrings[35]);

        st.nextToken(); // result code or junk
        return st.nextToken();
    }

    private void checkConnected() throws FtpException {
        if (!controlConnection.isOpen()) {
            throw new FtpException(commandStrings[51]);
        }
    }

    private boolean isMultilineStart(String resp) {
        boolean isMultiline = false;

        if (resp != null && resp.length() > 3) {
            if (resp.charAt(3) == '-') {
                isMultiline = true;
            }
        }

        return isMultiline;
    }

    private void readMultilineResponse(StringBuffer buffer)
            throws IOException {
        String multilineDelim = buffer.toString().substring(0, 3);
        multilineDelim += " ";
        String tmp = null;

        while (true) {
            tmp = reader.readLine();

            if (tmp == null) {
                break;
            }

            debugPrint(tmp);
            buffer.append(tmp).append(LINE_SEPARATOR);
            if (tmp.startsWith(multilineDelim)) {
                break;
            }
        }
    }

    private boolean isPreliminaryReply() {
        return response.startsWith("");
    }

    private void enterPassiveMode() throws FtpException {
        if (useEpsv)
            useEpsv = isFeatureSupported(commandStrings[38]);

        if (useEpsv) {
            tryExtendedPassive();
        } else {
            sendPasv();
        }
    }

    private void tryExtendedPassive() throws FtpException {
        try {
            if (useEpsv) {
                sendAndCheck(commandStrings[38]);
            }
        } catch (FtpException e) {
            useEpsv = false;
            sendPasv();
        }
    }

    private void sendPasv() throws FtpException {
        sendAndCheck(commandStrings[4]);
    }

    private boolean isErrorResponse() {
        boolean error = response.startsWith("");

        error = (error || response.startsWith(""));
        return error;
    }

    private int convertByte(int ch, String fromEncoding, String toEncoding) throws IOException {
        if (fromEncoding == null || toEncoding == null)
            return ch;

        if (fromEncoding.length() != 0 && toEncoding.length() != 0) {
            if (fromEncoding.equalsIgnoreCase(toEncoding))
                return ch;
            byte[] buf = new byte[1];
            buf[0] = (byte) (ch);

            return (new String(buf, fromEncoding).getBytes(toEncoding)[0]);
        } else
            return ch;
    }

    private TextMatcher createNameFilter(String ftpFilePattern)
            throws FtpException {
        try {
            TextMatcher filter = !ByteStrings.isNotEmpty(ftpFilePattern) ? (TextMatcher)
                    new AnyMatcher() : parserFactory.compile(ftpFilePattern);
            return filter;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private class DataConnectionInputStream extends InputStream {

        /**
         * Constructor
         */
        DataConnectionInputStream(FtpConnection socket) throws FtpException {
            this.socket = socket;
            this.is = socket.getInputStream();
        }

        /**
         * Returns the number of bytes that can be read without blocking
         *
         * @return number of bytes available on the socket input stream
         * @throws IOException if exception occurs accessing socket status
         */
        public int available() throws IOException {
            return is.available();
        }

        /**
         * Reads a character from the socket
         *
         * @return byte read from socket
         * @throws IOException if an exception occurs reading from socket
         */
        public int read() throws IOException {
            return is.read();
        }

        /**
         * Closes the socket and reads the completion response from the server
         */
        public void close() {
            IoUtils.closeQuietly(is);
            socket.close();

            try {
                readResponse();
            } catch (FtpException e) {
            }
        }

        /**
         * Forwards an invocation of reset to the socket input stream.
         *
         * @throws IOException if an exception occurs resetting the input stream
         */
        public void reset() throws IOException {
            is.reset();
        }

        /**
         * Returns whether or not marks are supported by the socket input stream
         *
         * @return true if marks are supported; false if not
         */
        public boolean markSupported() {
            return is.markSupported();
        }

        /**
         * Forwards an invocation of mark to the socket input stream.
         *
         * @param n limit value
         */
        public void mark(int n) {
            is.mark(n);
        }

        /**
         * Forwards an invocation of skip to the socket input stream
         *
         * @param n value to skip
         * @return the actual number of bytes skipped by the socket
         * @throws IOException if an exception occurs while attempting to skip
         */
        public long skip(long n) throws IOException {
            return is.skip(n);
        }

        /**
         * Reads from the socket
         *
         * @param b array to read into
         * @return number of bytes actually read
         * @throws IOException if an exception occurs while reading the socket
         */
        public int read(byte[] b) throws IOException {
            return is.read(b);
        }

        /**
         * Reads from the socket
         *
         * @param b    array to read into
         * @param off  offset to begin reading at
         * @param size maximum number of bytes to read
         * @return number of bytes actually read
         * @throws IOException if an exception occurs while reading the socket
         */
        public int read(byte[] b, int off, int size) throws IOException {
            return is.read(b, off, size);
        }
        private InputStream is = null;
        private FtpConnection socket = null;
    }

    private class DataConnectionOutputStream extends OutputStream {

        /**
         * Constructor
         *
         * @param implementation implementation that reads the completion response
         * @param socket socket to write to
         * @throws FtpException if an exception occurs creating the stream
         */
        DataConnectionOutputStream(FtpConnection socket) throws FtpException {
            this.socket = socket;
            os = socket.getOutputStream();

        }

        /**
         * Close data socket, read completion response from the server
         *
         * @throws IOException if an IOException occurs while attempting to close
         */
        public void close() throws IOException {
            IoUtils.closeQuietly(os);
            socket.close();

            try {
                readResponse();
            } catch (FtpException e) {
            }
        }

        /**
         * Flush the data socket's output stream
         *
         * @throws IOException if an exception occurs while flushing
         */
        public void flush() throws IOException {
            os.flush();
        }

        /**
         * Write a character to the data socket's output stream
         *
         * @param b character to write to the data socket
         * @throws IOException if an exception occurs while writing the character
         */
        public void write(int b) throws IOException {
            os.write(b);
        }

        /**
         * Write an array of bytes to the data socket's output stream
         *
         * @param b array of bytes to write to the data socket
         * @throws IOException if an IOException occurs while writing the array of bytes
         */
        public void write(byte[] b) throws IOException {
            os.write(b);
        }

        /**
         * Writes an array of bytes to the data socket's output stream
         *
         * @param b     array of bytes to write to the data socket
         * @param off   offset to start at in buffer
         * @param len   number of bytes to write
         * @throws IOException if an IOException occurs while writing the array of bytes
         */
        public void write(byte[] b, int off, int len) throws IOException {
            os.write(b, off, len);
        }
        private OutputStream os = null;
        private FtpConnection socket = null;
    }
}
