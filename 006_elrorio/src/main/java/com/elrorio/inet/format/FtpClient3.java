package com.elrorio.inet.format;

import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.http.ListingParser;
import com.elrorio.inet.vfs.FileEntry;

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
 * File transfer client implementation.
 */
public class FtpClient3
        extends FtpClient2 {
    private static final String BLANK = "";
    private static final String DEFAULT_NAME = "";
    private static final String DEFAULT_ENTRY = "";
    private static final String MARKER = "";
    private static final String AFFIX = "";
    private static final String LINE_SEPARATOR =
            decodeString(decodeChars(""));
    /**
     * Default transfer mode.
     */
    private static final int DEFAULT_MODE = 0;
    private static final String[] MESSAGES;

    static {
        String[] messages = new String[59];
        messages[0] = decodeString(decodeChars(""));
        messages[1] = decodeString(decodeChars(""));
        messages[2] = decodeString(decodeChars(""));
        messages[3] = decodeString(decodeChars(""));
        messages[4] = decodeString(decodeChars(""));
        messages[5] = decodeString(decodeChars(""));
        messages[6] = decodeString(decodeChars(""));
        messages[7] = decodeString(decodeChars(""));
        messages[8] = decodeString(decodeChars(""));
        messages[9] = decodeString(decodeChars(""));
        messages[10] = decodeString(decodeChars(""));
        messages[11] = decodeString(decodeChars(""));
        messages[12] = decodeString(decodeChars(""));
        messages[13] = decodeString(decodeChars(""));
        messages[14] = decodeString(decodeChars(""));
        messages[15] = decodeString(decodeChars(""));
        messages[16] = decodeString(decodeChars(""));
        messages[17] = decodeString(decodeChars(""));
        messages[18] = decodeString(decodeChars(""));
        messages[19] = decodeString(decodeChars(""));
        messages[20] = decodeString(decodeChars(""));
        messages[21] = decodeString(decodeChars(""));
        messages[22] = decodeString(decodeChars(""));
        messages[23] = decodeString(decodeChars(""));
        messages[24] = decodeString(decodeChars(""));
        messages[25] = decodeString(decodeChars(""));
        messages[26] = decodeString(decodeChars(""));
        messages[27] = decodeString(decodeChars(""));
        messages[28] = decodeString(decodeChars(""));
        messages[29] = decodeString(decodeChars(""));
        messages[30] = decodeString(decodeChars(""));
        messages[31] = decodeString(decodeChars(""));
        messages[32] = decodeString(decodeChars(""));
        messages[33] = decodeString(decodeChars(""));
        messages[34] = decodeString(decodeChars(""));
        messages[35] = decodeString(decodeChars(""));
        messages[36] = decodeString(decodeChars(""));
        messages[37] = decodeString(decodeChars(""));
        messages[38] = decodeString(decodeChars(""));
        messages[39] = decodeString(decodeChars(""));
        messages[40] = decodeString(decodeChars(""));
        messages[41] = decodeString(decodeChars(""));
        messages[42] = decodeString(decodeChars(""));
        messages[43] = decodeString(decodeChars(""));
        messages[44] = decodeString(decodeChars(""));
        messages[45] = decodeString(decodeChars(""));
        messages[46] = decodeString(decodeChars(""));
        messages[47] = decodeString(decodeChars(""));
        messages[48] = decodeString(decodeChars(""));
        messages[49] = decodeString(decodeChars(""));
        messages[50] = decodeString(decodeChars(""));
        messages[51] = decodeString(decodeChars(""));
        messages[52] = decodeString(decodeChars(""));
        messages[53] = decodeString(decodeChars(""));
        messages[54] = decodeString(decodeChars(""));
        messages[55] = decodeString(decodeChars(""));
        messages[56] = decodeString(decodeChars(""));
        messages[57] = decodeString(decodeChars(""));
        messages[58] = decodeString(decodeChars(""));
        MESSAGES = messages;
    }

    private static final ListingParser LIST_PARSER = new RecordParser();
    private static final RegexFactory REGEX_FACTORY = new Perl5RegexFactory();
    private boolean passiveMode2 = true;
    private String lastResponse = BLANK; // last response received
    // data transfer mode
    private int transferMode = 2;
    private int connectTimeout = 0;
    private int minPort = 0;
    private int maxPort = 0;
    private Transport control;
    private Transport data;
    private BufferedReader controlReader;
    private BufferedWriter controlWriter;
    private String overrideHost;
    private String passiveAddress;
    private boolean commandAfterData = true;
    private String proxyConfig = null;
    private boolean extendedPassive = false;
    private boolean failOnSizeError = false;
    private boolean secureData = false;

    /**
     * <p/>Creates new client with default transports.
     */
    public FtpClient3() {
        transferType = 21;
        control = new SocketTransport();
        data = new SocketTransport();
    }

    public FtpClient3(Transport control, Transport data) {
        transferType = 21;
        this.control = control;
        this.data = data;
    }

    /**
     * Returns the response the last command sent to server.
     *
     * @return last response received.
     */
    public String getLastResponse() {
        return lastResponse;
    }

    /**
     * Connects to server and negotiates the session.
     *
     * @throws FtpException if an error occurs during connection
     */
    public synchronized void connect()
            throws FtpException {
        openSession(true);
    }

    /**
     * Connects to server. Performs post-connect negotiation if
     * <code>negociateFlag</code> is <code>true</code>.
     *
     * @param negociateFlag indicates whether the session should be
     *                      negotiated.
     * @throws FtpException if an error occurs during connection
     */
    public synchronized void openSession(boolean negociateFlag)
            throws FtpException {
        // initialize override
        overrideHost = null;

        // close any existing connection, then connect
        if (isConnected2()) {
            disconnect();
        }

        if (socksServer == null) {
            control.connect(host, transferType, timeout,
                    retryCount);
        } else {
            control.connectViaProxy(host, transferType, timeout,
                    retryCount, socksServer, socksPort, socksHost, socksUser,
                    startDir);
        }

        // fire a connect event
        fireEvent(new ConnectedEvent(this, host));

        // open the control reader and writer
        openStreams();

        // read the initial reply
        checkReply();

        if (isPreliminaryReply()) {
            checkReply();
        }

        // negociate connection if needed
        if (negociateFlag) {
            negotiate();
        }

        // populate passiveAddress from the server's reply
        try {
            passiveAddress = parsePassiveAddress();
        } catch (Exception e) {
        }

        // set up data protection
        if (secureData) {
            applyDataProtection();
        } else {
            data.setSecure(false);
        }
    }

    /**
     * Performs post-connect requests.
     *
     * @throws FtpException if an error occurs during negotiation.
     */
    public synchronized void negotiate()
            throws FtpException {
        // log in
        login();

        // if no list parser is set, choose one from the server's reply
        if (listener.getListingParser() == null) {
            try {
                String response = execute(MESSAGES[12]);

                StringTokenizer tokenizer = new StringTokenizer(response);
                tokenizer.nextToken();

                String systemType = tokenizer.nextToken();

                if (systemType.equalsIgnoreCase(MESSAGES[8])) {
                    listener.setListingParser(new UnixListFormat());
                } else {
                    if (systemType.equalsIgnoreCase(MESSAGES[11])) {
                        listener.setListingParser(new WindowsListFormat());
                    } else {
                        if (systemType.equalsIgnoreCase(MESSAGES[7])) {
                            listener.setListingParser(new VmsListFormat());
                        } else {
                            if (systemType.equalsIgnoreCase(MESSAGES[10])) {
                                listener.setListingParser(new NetwareListFormat());
                            } else {
                                // fall back to the default format
                                listener.setListingParser(new UnixListFormat());
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // set the initial transfer type
        sendCommand(MESSAGES[9]);
    }

    /**
     * Closes the data connection if open, then closes the control
     * connection if open.
     */
    public synchronized void disconnect() {
        if (data.isConnected()) {
            data.close();
        }

        if (control.isConnected()) {
            sendQuitAndClose();

            // fire a disconnect event
            fireEvent(new DisconnectedEvent(this, host));
        }
    }

    /**
     * Polls connection for connectivity by sending a polling command.
     * Useful for determining is a connection is still alive and
     * responding.
     *
     * @return <code>true</code> if connection is available, <code>false</code>
     *         otherwise
     */
    public synchronized boolean isConnected2() {
        boolean connected1 = control.isConnected();
        boolean connected2 = false;

        if (connected1) {
            try {
                noop();
                connected2 = true;
            } catch (FtpException e) {
                if (e.getMessage().startsWith(MARKER)) {
                    connected2 = true;
                }
            }
        }

        if (connected1 && !connected2) {
            fireEvent(new ConnectFailEvent(listener, host));
        }

        return (connected1 && connected2);
    }

    /**
     * Writes specified command to server and reads the reply.
     *
     * @param command command to execute.
     * @return last response received.
     * @throws FtpException if an error occurs during command execution.
     */
    public synchronized String executeAndRead(String command)
            throws FtpException {
        writeCommand(command);
        readReply();

        if (isPreliminaryReply()) {
            readReply();
        }

        return lastResponse;
    }

    /**
     * Executes specified command.
     *
     * @param command command to execute.
     * @return last response received.
     * @throws FtpException if an error occurs during command execution.
     */
    public synchronized String execute(String command)
            throws FtpException {
        sendCommand(command);

        if (isPreliminaryReply()) {
            checkReply();
        }

        return lastResponse;
    }

    public boolean supportsFeature(String featureName) {
        boolean found = false;
        String trimmedName = featureName.trim();

        try {
            Vector features = getFeatures();

            for (int i = 0; i < features.size(); i++) {
                if (((String) features.elementAt(i)).trim().startsWith(
                        trimmedName)) {
                    found = true;
                    break;
                }
            }
        } catch (FtpException e) {
            found = false;
        }

        return found;
    }

    public synchronized OutputStream openUploadStream(String remoteName,
                                                      boolean append,
                                                      long offset)
            throws FtpException {
        Assert.notNull(remoteName, MESSAGES[21]);

        if (offset <= 0) {
            prepareDataConnection((append ? MESSAGES[56] : MESSAGES[55]) +
                    remoteName);
        } else {
            prepareDataConnection(MESSAGES[3] + offset);
            sendCommand(MESSAGES[55] + remoteName);
        }

        return new UploadStream(this, data);
    }

    /**
     * Uploads specified stream to server as a new file.
     *
     * @param stream source stream (local).
     * @param remoteName target file name (remote).
     * @return the server filename of the uploaded file.
     * @throws FtpException if an error occurs during upload.
     */
    public synchronized String upload(InputStream stream, String remoteName)
            throws FtpException {
        return uploadStream(stream, remoteName, false, 0, 0, true);
    }

    private synchronized String getFileName(String file) {
        String name = DEFAULT_NAME;
        int start;

        // find the start of the last path segment
        for (start = file.length() - 1;
             start > 0 && file.charAt(start - 1) != '/'; start--) {
        }

        return file.substring(start, file.length());
    }

    private synchronized String findListEntry(String files, String name) {
        String file = DEFAULT_ENTRY;

        if ((name != null) && (files != null)) {
            String temp = getFileName(name);
            StringTokenizer tokenizer = new StringTokenizer(files);

            while (tokenizer.hasMoreElements()) {
                String entry = (String) tokenizer.nextElement();

                if (entry.indexOf(temp) != -1) {
                    file = entry;
                    break;
                }
            }

            if (file.equals(DEFAULT_ENTRY)) {
                tokenizer = new StringTokenizer(files);

                while (tokenizer.hasMoreElements()) {
                    file = (String) tokenizer.nextElement();
                }
            }
        } else if ((name == null) && (files != null)) {
            StringTokenizer tokenizer = new StringTokenizer(files);

            while (tokenizer.hasMoreElements()) {
                file = (String) tokenizer.nextElement();
            }
        }

        if (file.endsWith(MARKER)) {
            file = file.substring(0, file.length() - 1);
        }

        return file;
    }

    /**
     * Uploads specified stream to server as a new file.
     *
     * @param stream     source stream (local).
     * @param remoteName target file name (remote).
     * @param append     whether to append to the remote file.
     * @param offset     offset to resume the transfer from.
     * @param size       total size reported in progress events.
     * @param findName   whether to find file name in listing or not.
     * @return the server filename of the uploaded file
     * @throws FtpException if an error occurs during upload.
     */
    public synchronized String uploadStream(InputStream stream,
                                            String remoteName,
                                            boolean append,
                                            long offset,
                                            long size,
                                            boolean findName)
            throws FtpException {
        String file = DEFAULT_ENTRY;

        skipBytes(stream, offset);

        if (passiveMode) {
            updateTransferTypeForFile();
        }

        try {
            if (findName == true) {
                if (remoteName != null) {
                    prepareDataConnection(MESSAGES[57] + remoteName);
                } else {
                    prepareDataConnection(MESSAGES[58]);
                }

                file = findListEntry(lastResponse, remoteName);
            } else {
                if (offset <= 0) {
                    prepareDataConnection(
                            (append ? MESSAGES[56] :
                                    MESSAGES[55]) + remoteName);
                } else {
                    prepareDataConnection(MESSAGES[3] + offset);
                    sendCommand(MESSAGES[55] + remoteName);
                }
            }

            OutputStream output = data.getOutputStream();
            long start = System.currentTimeMillis();
            long bytesTransferred =
                    copyStream(stream, output, 0,
                            offset, size);
            long duration = System.currentTimeMillis() - start;

            if (remoteName == null) {
                fireEvent(new UploadEvent(listener, file,
                        passiveAddress, bytesTransferred, duration));
            } else {
                fireEvent(new UploadEvent(listener, remoteName,
                        passiveAddress, bytesTransferred, duration));
            }
        } finally {
            data.close();

            if (isPreliminaryReply()) {
                readReply();
            }
        }

        return file;
    }

    /**
     * Returns all or part of a file as an <code>InputStream</code>. If the
     * <code>offset</code> parameter is greater than zero, attempts to
     * resume the download.
     *
     * @param name    name of file to download.
     * @param offset offset into remote file for resuming.
     * @return stream reading file from remote server.
     * @throws FtpException if an error occurs during the download.
     */
    public synchronized InputStream openDownloadStream(String name,
                                                       long offset)
            throws FtpException {
        Assert.notNull(name, MESSAGES[21]);

        if (offset <= 0) {
            prepareDataConnection(MESSAGES[2] + name);
        } else {
            prepareDataConnection(MESSAGES[3] + offset);
            sendCommand(MESSAGES[2] + name);
        }

        return new DownloadStream(this, data);
    }

    /**
     * Downloads all or part of a file. If the <code>offset</code> parameter
     * is greater than zero, attempts to resume the download.
     *
     * @param stream output stream for receiving file on local system.
     * @param name   name of file to download.
     * @param offset offset into remote file for resuming.
     * @throws FtpException if an error occurs during the download.
     */
    public synchronized void download(OutputStream stream, String name,
                                      long offset)
            throws FtpException {
        // get the size first
        long fileSize = -1;

        try {
            fileSize = getFileSize(name);
        } catch (FtpException e) {
            if (failOnSizeError) {
                throw e;
            }
        }

        // change transfer mode if required
        if (passiveMode) {
            updateTransferTypeForFile();
        }

        try {
            // open socket
            if (offset <= 0) {
                prepareDataConnection(MESSAGES[2] + name);
            } else {
                prepareDataConnection(MESSAGES[3] + offset);
                sendCommand(MESSAGES[2] + name);
            }

            InputStream input = data.getInputStream();

            long start = System.currentTimeMillis();
            long bytesTransferred =
                    copyStream(input, stream, 1, offset,
                            fileSize);
            long duration = System.currentTimeMillis() - start;

            fireEvent(new DownloadEvent(listener, name,
                    passiveAddress, bytesTransferred, duration));
        } finally {
            data.close();

            if (isPreliminaryReply()) {
                checkReply();
            }
        }
    }

    /**
     * <p/>Returns the size of the specified file or directory.</p>
     *
     * @param name the name of the file to retrieve the size.
     * @return the size of the file or directory.
     * @throws FtpException if an error occurs or the size cannot be parsed.
     */
    public synchronized long getFileSize(String name)
            throws FtpException {
        // request the size
        sendCommand(MESSAGES[24] + name);

        // parse size from response
        StringTokenizer tokenizer = new StringTokenizer(lastResponse);
        tokenizer.nextToken();
        String token = tokenizer.nextToken();

        try {
            return Long.parseLong(token);
        } catch (NumberFormatException e) {
            throw new FtpException(MESSAGES[23] + token);
        }
    }

    /**
     * Returns the timestamp of the specified file.
     *
     * @param name the name of the file to get the timestamp.
     * @throws FtpException if an error occurs.
     */
    public synchronized Date getModifiedDate(String name)
            throws FtpException {
        // request the timestamp
        sendCommand(MESSAGES[16] + name);

        // parse time from response
        StringTokenizer tokenizer = new StringTokenizer(lastResponse);
        tokenizer.nextToken();
        String token = tokenizer.nextToken();
        SimpleDateFormat format = new SimpleDateFormat(MESSAGES[17]);
        format.setTimeZone(TimeZone.getTimeZone(MESSAGES[15]));

        try {
            return format.parse(token);
        } catch (ParseException e) {
            throw new FtpException(MESSAGES[29] + token);
        }
    }

    /**
     * Sets the timestamp of the specified file.
     *
     * @param name the name of the file to set the timestamp.
     * @throws FtpException if an error occurs.
     */
    public synchronized void setLocalTimestamp(String name, Date modifiedDate)
            throws FtpException {
        String dateAsString =
                new SimpleDateFormat(MESSAGES[17]).format(modifiedDate);
        sendCommand(MESSAGES[51] + dateAsString + " " + name);
    }

    /**
     * Sets the timestamp of the specified file.
     *
     * @param name the name of the file to set the timestamp.
     * @throws FtpException if an error occurs.
     */
    public synchronized void setTimestamp(String name, Date modifiedDate)
            throws FtpException {
        String dateAsString =
                new SimpleDateFormat(MESSAGES[17]).format(modifiedDate);
        sendCommand(MESSAGES[26] + dateAsString + " " + name);
    }

    public synchronized void setModifiedDate(String name, Date modifiedDate)
            throws FtpException {
        TimeZone utc = TimeZone.getTimeZone(MESSAGES[15]);
        SimpleDateFormat dateFormat =
                new SimpleDateFormat(MESSAGES[17]);
        dateFormat.setTimeZone(utc);
        String dateAsString = dateFormat.format(modifiedDate);

        sendCommand(MESSAGES[16] + dateAsString + " " + name);
    }

    /**
     * Deletes specified file from the remote server.
     *
     * @param name name of file to delete.
     * @throws FtpException if an error occurs during deletion.
     */
    public synchronized void deleteFile(String name)
            throws FtpException {
        sendCommand(MESSAGES[4] + name);
        fireEvent(new DeleteFileEvent(this, name, passiveAddress));
    }

    /**
     * Renames the specified file on the remote server.
     *
     * @param oldName old name of file.
     * @param newName new name of file.
     * @throws FtpException if an error occurs during rename.
     */
    public synchronized void renameFile(String oldName, String newName)
            throws FtpException {
        // send old name
        sendCommand(MESSAGES[18] + oldName);

        // send new name
        sendCommand(MESSAGES[19] + newName);

        // fire a rename handler
        fireEvent(new RenameFileEvent(this, oldName, newName,
                passiveAddress));
    }

    /**
     * Returns a raw directory listing as a string for the specified path. If
     * <code>path</code> is <code>null</code> or is an empty string, then
     * returns listing for current directory.
     *
     * @param path        the path to get listing for.
     * @return the raw listing.
     * @throws FtpException if socket error occurs.
     */
    public synchronized String getListing(String path)
            throws FtpException {
        final String command = MESSAGES[28];
        String arg = ((path != null) && (path.length() > 0)) ? " " + path : DEFAULT_ENTRY;

        StringBuffer listing = new StringBuffer();
        InputStreamReader reader = null;

        try {
            prepareDataConnection(command + arg);
            reader = createReader(data.getInputStream());
            BufferedReader bufReader = new BufferedReader(reader);

            String line = null;

            while ((line = bufReader.readLine()) != null) {
                listing.append(line).append(LINE_SEPARATOR);
            }

            return listing.toString();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            data.close();

            if (isPreliminaryReply()) {
                readReply();
            }
        }
    }

    /**
     * Returns the directory listing for the specified path. If
     * <code>path</code> is <code>null</code> or is an empty string, then
     * returns listing for current directory.
     *
     * @param path        the path to get listing for.
     * @return the directory listing as a <code>Vector</code> of parsed
     *         entries.
     * @throws FtpException if socket error occurs.
     */
    public synchronized Vector getParsedList(String path)
            throws FtpException {
        final String command = MESSAGES[28];
        String arg = ((path != null) && (path.length() > 0)) ? " " + path : DEFAULT_ENTRY;

        InputStreamReader reader = null;

        try {
            prepareDataConnection(command + arg);
            reader = createReader(data.getInputStream());
            BufferedReader bufReader = new BufferedReader(reader);
            ListingParser parser = listener.getListingParser();
            Vector list = new Vector();

            for (Enumeration enumeration = parser.parseAll(bufReader);
                 enumeration.hasMoreElements(); ) {
                list.addElement(enumeration.nextElement());
            }

            fireEvent(new ListEvent(listener, list.elements()));

            return list;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            data.close();

            if (isPreliminaryReply()) {
                readReply();
            }
        }
    }

    /**
     * Returns the information for a single file.
     */
    public FileEntry getFileInfo(String file)
            throws FtpException {
        FileListBuilder builder = new FileListBuilder();
        builder.setPath(file);
        builder.setListener(new FeatureCollectorListener(this));
        return builder.build();
    }

    public Vector listMatching(String directory, String wildcard)
            throws FtpException {
        Regex regex = compileRegex(wildcard);
        InputStreamReader reader = null;

        try {
            prepareDataConnection(MESSAGES[46] + directory);
            reader = createReader(data.getInputStream());
            BufferedReader bufReader = new BufferedReader(reader);

            Vector entries = new Vector();

            for (Enumeration enumeration = LIST_PARSER.parseAll(bufReader);
                 enumeration.hasMoreElements(); ) {
                FileEntry entry = (FileEntry) enumeration.nextElement();

                if (regex.matches(entry.getFilename())) {
                    entries.addElement(entry);
                }
            }

            fireEvent(new ListEvent(listener, entries.elements()));

            return entries;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            data.close();

            if (isPreliminaryReply()) {
                readReply();
            }
        }
    }

    public Vector listFiles(String directory)
            throws FtpException {
        return listMatching(directory, null);
    }

    public Vector getFeatures()
            throws FtpException {
        FeatureCollector collector = new FeatureCollector();
        collector.setListener(new FeatureCollectorListener(this));

        return new Vector(Arrays.asList(collector.collect()));
    }

    /**
     * Returns a directory list for specified path, if directory exists, using
     * the raw list format.
     *
     * @param directory path of directory to list
     * @return the directory listing as a <code>Vector</code> of
     *         <code>String</code> elements
     * @throws FtpException if file/directory does not exist, or is invalid
     */
    public synchronized Vector getRawList(String directory)
            throws FtpException {
        final String command = MESSAGES[50];
        String arg = ((directory != null) && (directory.length() > 0)) ? " " +
                directory : DEFAULT_ENTRY;

        InputStreamReader reader = null;

        try {
            prepareDataConnection(command + arg);
            reader = createReader(data.getInputStream());
            BufferedReader bufReader = new BufferedReader(reader);
            Vector list = new Vector();

            String line = null;

            while ((line = bufReader.readLine()) != null) {
                list.addElement(line);
            }

            return list;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            data.close();

            if (isPreliminaryReply()) {
                readReply();
            }
        }
    }

    /**
     * Sends a request and returns the part of the reply between its
     * delimiters.
     *
     * @throws FtpException if the request fails or the reply cannot be
     *                      parsed.
     */
    public synchronized String parsePassiveAddress()
            throws FtpException {
        sendCommand(MESSAGES[1]);

        try {
            return lastResponse.substring(lastResponse.indexOf(MARKER) + 1,
                    lastResponse.lastIndexOf(MARKER));
        } catch (Exception e) {
            throw new FtpException(MESSAGES[0], e);
        }
    }

    /**
     * Changes the remote directory to specified path.
     *
     * @param path path of directory to change to.
     * @throws FtpException if directory does not exist.
     */
    public synchronized void changeDirectory(String path)
            throws FtpException {
        sendCommand(MESSAGES[33] + path);
        passiveAddress = parsePassiveAddress();
        fireEvent(new DirectoryChangeEvent2(this, passiveAddress));
    }

    /**
     * Changes the remote directory to it's parent directory.
     *
     * @throws FtpException if an error occurs.
     */
    public synchronized void changeToParentDirectory()
            throws FtpException {
        sendCommand(MESSAGES[48]);
        passiveAddress = parsePassiveAddress();

        fireEvent(new DirectoryChangeEvent2(this, passiveAddress));
    }

    /**
     * Specifies the behavior if <code>download(OutputStream, String, long)
     * </code> cannot obtain the file size. If a value of <code>true</code>
     * is supplied, then an <code>FtpException</code> will be thrown if the
     * file size cannot be determined, otherwise [default behavior] the
     * download will continue with an unknown file size.
     *
     * @param choice whether an exception should be thrown if no size can be
     *               obtained.
     */
    public synchronized void setFailOnSizeError(boolean choice) {
        failOnSizeError = choice;
    }

    /**
     * Returns whether or not this client will thrown an exception if the file
     * size cannot be determined.
     */
    public synchronized boolean isFailOnSizeError() {
        return failOnSizeError;
    }

    /**
     * Deletes the specified directory.
     *
     * @param path path of directory to delete.
     * @throws FtpException if a directory does not exist.
     */
    public synchronized void deleteDirectory(String path)
            throws FtpException {
        sendCommand(MESSAGES[49] + path);
        fireEvent(new CreateDirEvent(this, path, passiveAddress));
    }

    /**
     * Creates a directory. If <code>flag</code> is set, delegates to
     * <code>createDirectories</code> instead.
     *
     * @param path path of new directory to make remotely.
     * @throws FtpException if an error occurs during command execution.
     */
    public synchronized void createDirectory(String path,
                                             boolean flag)
            throws FtpException {
        if (flag) {
            createDirectories(path);
        } else {
            sendCommand(MESSAGES[47] + path);
            fireEvent(new DeleteDirEvent(this, path, passiveAddress));
        }
    }

    public synchronized String getSystemType()
            throws FtpException {
        sendCommand(MESSAGES[12]);
        return lastResponse.substring(lastResponse.indexOf(" ")).trim();
    }

    /**
     * Polls the connection. This command does not perform any action.
     *
     * @return last server response.
     * @throws FtpException if an error occurs.
     */
    public synchronized String noop()
            throws FtpException {
        sendCommand(MESSAGES[27]);
        return lastResponse;
    }

    public synchronized int getTransferType() {
        if (passiveMode) {
            return DEFAULT_MODE;
        }

        return transferMode;
    }

    public synchronized void setExtendedPassive(boolean flag) {
        extendedPassive = flag;
    }

    public synchronized boolean isExtendedPassive() {
        return extendedPassive;
    }

    /**
     * Sets the type of transfer to use when transferring data.
     *
     * @param type transfer type: 0 keeps the current one, 1 or 2 send the
     *             matching request if the type changes.
     * @throws FtpException if an invalid type is supplied.
     */
    public synchronized void setTransferType(int type)
            throws FtpException {
        switch (type) {
            case 0:
                break;
            case 1:
                if (transferMode != 1) {
                    sendCommand(MESSAGES[44]);
                }
                break;
            case 2:
                if (transferMode != 2) {
                    sendCommand(MESSAGES[9]);
                }
                break;
            default:
                throw new FtpException(MESSAGES[45] + type);
        }

        transferMode = type;
    }

    private synchronized void updateTransferTypeForFile()
            throws FtpException {
        // get mime type
        MimetypesFileTypeMap map = new MimetypesFileTypeMap();
        String mimeType = map.getContentType(proxyHost);

        // get primary type
        try {
            MimeType type = new MimeType(mimeType);

            boolean isASCII =
                    type.getPrimaryType().equals(MESSAGES[32]);

            if (isASCII && (transferMode == 2)) {
                setTransferType(1);
            } else {
                if (!isASCII && (transferMode != 2)) {
                    setTransferType(2);
                }
            }
        } catch (Exception e) {
            throw new FtpException(MESSAGES[31], e);
        }
    }

    public synchronized boolean isPassiveMode() {
        return passiveMode2;
    }

    public synchronized void setPassiveMode2(boolean flag) {
        passiveMode2 = flag;
    }

    /**
     * Sets the size of the send buffer for the data connection.
     */
    public synchronized void setSendBufferSize(int size) {
        data.setSendBufferSize(size);
    }

    /**
     * Sets the size of the receive buffer for the data connection.
     */
    public synchronized void setReceiveBufferSize(int size) {
        data.setReceiveBufferSize(size);
    }

    public synchronized void setProxyConfig(String config)
            throws FtpException {
        if (isValidProxyFormat(config)) {
            proxyConfig = config;
        } else {
            throw new FtpException(MESSAGES[25]);
        }
    }

    public synchronized void setSecureData(boolean flag) {
        secureData = flag;
    }

    public synchronized boolean isSecureData() {
        return secureData;
    }

    public synchronized int getReplyCode() {
        try {
            return Integer.parseInt(lastResponse.substring(0, 3));
        } catch (Exception e) {
            return -1;
        }
    }

    public synchronized int getConnectTimeout() {
        return connectTimeout;
    }

    public synchronized void setCommandAfterData(boolean flag) {
        commandAfterData = flag;
    }

    public synchronized boolean isCommandAfterData() {
        return commandAfterData;
    }

    public synchronized void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public synchronized int getMinPort() {
        return minPort;
    }

    public synchronized int getMaxPort() {
        return maxPort;
    }

    public synchronized void setMinPort(int minPort) {
        if (minPort > maxPort) {
            throw new IllegalArgumentException(MESSAGES[54]);
        }

        this.minPort = minPort;
    }

    public synchronized void setMaxPort(int maxPort) {
        if (maxPort < minPort) {
            throw new IllegalArgumentException(MESSAGES[22]);
        }

        this.maxPort = maxPort;
    }

    private synchronized void login()
            throws FtpException {
        sendCommand(MESSAGES[38] + currentDir);

        int replyCode;

        try {
            replyCode = getReplyCode();
        } catch (Exception e) {
            throw new FtpException(MESSAGES[37] +
                    lastResponse);
        }

        // skipped when the reply code is 230
        if (replyCode != 230 && serverType != null) {
            sendCommand(MESSAGES[39] + serverType);
        }

        if (username != null) {
            sendCommand(MESSAGES[40] + username);
        }
    }

    /**
     * Sends the specified raw command with its arguments to the server.
     */
    public synchronized void sendRawCommand(String command, String args)
            throws FtpException {
        sendCommand(MESSAGES[35] + command + MESSAGES[34] + AFFIX + args +
                AFFIX);
    }

    /**
     * Sends a closing command, ignoring any error, and closes the control
     * connection.
     */
    private void sendQuitAndClose() {
        try {
            sendCommand(MESSAGES[53]);
        } catch (Exception e) {
        }

        control.close();
        controlReader = null;
        controlWriter = null;
    }

    /**
     * Sends <code>String</code> command to server. Note that before
     * sending any commands, checks connection to see if valid, and throws an
     * exception if the connection is unavailable.
     *
     * @param command command to send to server.
     */
    public void writeCommand(String command)
            throws FtpException {
        requireConnected();

        // fire command event
        fireEvent(new CommandEvent(listener, command));

        try {
            controlWriter.write(command + LINE_SEPARATOR);
            controlWriter.flush();
            logMessage(command);
        } catch (IOException e) {
            throw new FtpIOException(e.getMessage(), e);
        }
    }

    private void sendCommand(String command)
            throws FtpException {
        writeCommand(command);
        checkReply();
    }

    private void applyDataProtection()
            throws FtpException {
        if (supportsFeature(MESSAGES[6])) {
            writeCommand(MESSAGES[6]);
            readReply();
            data.setSecure(true);
        } else {
            data.setSecure(false);
        }
    }

    private void checkReply()
            throws FtpException {
        readReply();
        if (isErrorReply()) {
            throw new FtpException(lastResponse);
        }
    }

    public void readReply()
            throws FtpException {
        lastResponse = BLANK;
        String line = null;
        StringBuffer reply = new StringBuffer();

        try {
            if (((line = controlReader.readLine()) != null) &&
                    line.trim().equals(BLANK)) {
                while ((line = controlReader.readLine()).equals(BLANK)) {
                }
                ;
            }

            logMessage(line);

            if (line != null) {
                reply.append(line).append(LINE_SEPARATOR);
            }

            if (isMultilineStart(line)) {
                readMultilineReply(reply);
            }
        } catch (IOException e) {
            throw new FtpIOException(e.getMessage(), e);
        }

        lastResponse = reply.toString();

        fireEvent(new ReplyEvent(listener, lastResponse));
    }

    private void openStreams()
            throws FtpException {
        try {
            InputStream input = control.getInputStream();
            OutputStream output = control.getOutputStream();

            if (encoding != null) {
                controlReader =
                        new BufferedReader(new InputStreamReader(input,
                                encoding));
                controlWriter =
                        new BufferedWriter(new OutputStreamWriter(output,
                                encoding));
            } else {
                controlReader =
                        new BufferedReader(new InputStreamReader(input));
                controlWriter =
                        new BufferedWriter(new OutputStreamWriter(output));
            }
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private long copyStream(InputStream input, OutputStream output,
                            int direction, long start, long size)
            throws FtpException {
        BufferedInputStream inStream = new BufferedInputStream(input);
        BufferedOutputStream outStream =
                new BufferedOutputStream(output);

        try {
            return (transferMode == 2) ?
                    copyBinary(inStream, outStream, direction, start,
                            size) :
                    copyAscii(inStream, outStream, direction, start, size);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private long copyBinary(BufferedInputStream input,
                            BufferedOutputStream output, int direction,
                            long bytesTransferred, long size)
            throws IOException {
        int count = 0;
        byte[] buffer = new byte[bufferSize];

        while ((count = input.read(buffer)) != -1) {
            if (connected) {
                break;
            }

            output.write(buffer, 0, count);
            output.flush();
            bytesTransferred += count;

            if (hasListeners()) {
                fireEvent(new TransferProgressEvent(listener, proxyHost,
                        proxyUser,
                        direction, bytesTransferred, size));
            }
        }

        return bytesTransferred;
    }

    private long copyAscii(BufferedInputStream input,
                           BufferedOutputStream output, int direction,
                           long bytesTransferred, long size)
            throws IOException, FtpException {
        String fromMarker = System.getProperties()
                .getProperty(MESSAGES[30]);
        byte[] fromMarkerChars, toMarkerChars;

        // direction 0 sends data to the server
        if (direction == 0) {
            fromMarkerChars = fromMarker.getBytes();
            toMarkerChars = LINE_SEPARATOR.getBytes();
        } else {
            fromMarkerChars = LINE_SEPARATOR.getBytes();
            toMarkerChars = fromMarker.getBytes();
        }

        int count = -1;
        int matchLength = 0;
        long nextUpdate = bytesTransferred + bufferSize;
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream temp = new ByteArrayOutputStream();

        while ((count = input.read(buffer)) != -1) {
            if (connected) {
                break;
            }

            for (int i = 0; i < count; i++) {
                if (buffer[i] == fromMarkerChars[matchLength]) {
                    matchLength++;

                    if (matchLength == fromMarkerChars.length) {
                        temp.write(toMarkerChars);
                        bytesTransferred += toMarkerChars.length;

                        // done with this marker, reset it
                        matchLength = 0;
                    }
                } else {
                    if (matchLength > 0) {
                        temp.write(fromMarkerChars, 0, matchLength);
                        bytesTransferred += matchLength;

                        // done with this marker, reset it
                        matchLength = 0;
                    } else {
                        if (direction == 0) {
                            buffer[i] =
                                    (byte) convertByte(buffer[i],
                                            getLastMessage(),
                                            getEncoding());
                        } else {
                            buffer[i] =
                                    (byte) convertByte(buffer[i],
                                            getEncoding(),
                                            getLastMessage());
                        }
                    }

                    temp.write(buffer[i]);
                    bytesTransferred++;
                }
            }

            if (bytesTransferred >= nextUpdate) {
                output.write(temp.toByteArray());
                output.flush();
                temp.reset();

                if (hasListeners()) {
                    fireEvent(new TransferProgressEvent(listener,
                            proxyHost, proxyUser, direction,
                            bytesTransferred, size));
                    nextUpdate = bytesTransferred + bufferSize;
                }
            }
        }

        byte[] out = temp.toByteArray();
        if ((out != null) && (out.length > 0)) {
            output.write(out);
            temp.reset();
        }
        output.flush();

        // publish last update
        fireEvent(new TransferProgressEvent(listener, proxyHost,
                proxyUser, direction, bytesTransferred,
                size));

        return bytesTransferred;
    }

    public InputStream getDataInputStream()
            throws FtpException {
        return data.getInputStream();
    }

    public void prepareDataConnection(final String commandToExecute)
            throws FtpException {
        if (passiveMode2) {
            try {
                // enter passive mode
                sendPassiveCommand();
            } catch (FtpException e) {
                // on failure, leave passive mode and retry
                passiveMode2 = false;
                prepareDataConnection(commandToExecute);
            }

            // prepare data connection if still in passive mode
            if (passiveMode2) {
                String[] tokens = parseAddressTokens(lastResponse);
                String address = ((SocketTransport) control).getSocket()
                        .getInetAddress().getHostAddress();

                if (!commandAfterData) {
                    sendCommand(commandToExecute);
                }

                try {
                    if (socksServer == null) {
                        data.connect(overrideHost != null ? overrideHost : formatHostPort(tokens),
                                parsePort(tokens), timeout, retryCount);
                    } else {
                        data.connectViaProxy(overrideHost != null ? overrideHost : formatHostPort(tokens),
                                parsePort(tokens), timeout, retryCount,
                                socksServer, socksPort, socksHost,
                                socksUser, startDir);
                    }

                    if (commandAfterData) {
                        sendCommand(commandToExecute);
                    }
                } catch (Exception e) {
                    if (address.equals(formatHostPort(tokens))) {
                        throw new FtpException(MESSAGES[43] +
                                formatHostPort(tokens), e);
                    } else {
                        overrideHost = address;
                        logMessage(MESSAGES[43] +
                                formatHostPort(tokens) + MESSAGES[41] +
                                address);

                        data.connect(overrideHost, parsePort(tokens), timeout,
                                retryCount);
                    }
                }
            }
        } else {
            // listen locally and send the local address
            data.listen(minPort, maxPort, timeout);
            sendCommand(MESSAGES[42] + formatPortArgument());

            // send the command
            sendCommand(commandToExecute);

            data.accept(timeout, retryCount);
        }
    }

    public void closeDataConnection() {
        data.close();
    }

    private String formatHostPort(String[] tokens) {
        return tokens[0] + MARKER + tokens[1] +
                MARKER + tokens[2] + MARKER + tokens[3];
    }

    private String[] tokenize(StringTokenizer tokenizer) {
        String[] tokens = new String[tokenizer.countTokens()];
        int count = 0;

        while (tokenizer.hasMoreTokens()) {
            tokens[count++] = tokenizer.nextToken();
        }

        return tokens;
    }

    private boolean isValidProxyFormat(String config) {
        boolean result = true;

        if (new StringTokenizer(config.substring(0, config.length()),
                MARKER).countTokens() == 4) {
            result = true;
        }

        return result;
    }

    private int parsePort(String[] tokens) {
        // compute port from tokens
        int port;

        if (!extendedPassive) {
            port = Integer.parseInt(tokens[4]) * 256 +
                    Integer.parseInt(tokens[5]);
        } else {
            port = Integer.parseInt(tokens[4]);
        }

        return port;
    }

    private String[] parseAddressTokens(String line)
            throws FtpException {
        String[] tokens;

        if (extendedPassive) {
            tokens = parseExtendedPassive(line);
        } else {
            // no proxy configuration set
            if (!StringTools.isValidString(proxyConfig)) {
                int leftPar = -1;
                int rightPar = -1;

                StringTokenizer tokenizer;
                leftPar = line.indexOf(MARKER);

                if (leftPar == -1) {
                    // try again, taking the address as the second word of the line
                    line = parseSimpleAddress(line);

                    tokenizer = new StringTokenizer(line, MARKER);
                } else {
                    rightPar = line.indexOf(MARKER, leftPar);

                    tokenizer =
                            new StringTokenizer(line.substring(leftPar + 1,
                                    rightPar), MARKER);
                }

                // get host address components, store in array
                int size = tokenizer.countTokens();

                if (size >= 6) {
                    tokens = new String[size];

                    for (int i = 0; i < tokens.length; i++) {
                        tokens[i] = tokenizer.nextToken();
                    }
                } else {
                    throw new FtpException(MESSAGES[36]);
                }
            } else {
                tokens = parseProxyAddress(line);
            }
        }

        return tokens;
    }

    private String[] parseProxyAddress(String line)
            throws FtpException {
        if (isValidProxyFormat(proxyConfig)) {
            StringTokenizer tokenizer =
                    new StringTokenizer(proxyConfig.substring(0,
                            proxyConfig.length()), MARKER);
            int leftPar = line.indexOf(MARKER);
            int rightPar = line.indexOf(MARKER);

            String[] tokens =
                    tokenize(new StringTokenizer(line.substring(leftPar + 1,
                            rightPar),
                            MARKER));

            int size = tokenizer.countTokens();
            String[] output = new String[size + 2];

            // get host address components, store in array
            int i;
            for (i = 0; i < size; i++) {
                output[i] = tokenizer.nextToken();
            }

            output[i] = tokens[tokens.length - 2];
            output[++i] = tokens[tokens.length - 1];

            return output;
        } else {
            throw new FtpException(MESSAGES[25]);
        }
    }

    private String[] parseExtendedPassive(String line)
            throws FtpException {
        int leftPar = 0;
        int rightPar = 0;

        if (line.indexOf(MARKER) != -1) {
            leftPar = line.indexOf(MARKER);
            rightPar = line.indexOf(MARKER);
        } else if (line.indexOf(MARKER) != -1) {
            leftPar = line.indexOf(MARKER);
            rightPar = line.length();
        } else {
            throw new FtpException(MESSAGES[52]);
        }

        String portStr = line.substring(leftPar + 1, rightPar);
        StringTokenizer portTokenizer =
                new StringTokenizer(portStr.substring(0, portStr.length()),
                        MARKER);
        String port = portTokenizer.nextToken();

        String host = ((SocketTransport) control).getSocket()
                .getInetAddress().getHostAddress();
        StringTokenizer hostTokenizer =
                new StringTokenizer(host.substring(0, host.length()),
                        MARKER);
        int ipTokenCount = hostTokenizer.countTokens();
        String[] output = new String[ipTokenCount + 1];

        // get host address components, store in array
        int i;
        for (i = 0; i < ipTokenCount; i++) {
            output[i] = hostTokenizer.nextToken();
        }

        output[i] = port;

        return output;
    }

    private String parseSimpleAddress(String line)
            throws FtpException {
        StringTokenizer tokenizer = new StringTokenizer(line, " ");
        String address;

        if (tokenizer.countTokens() == 2) {
            tokenizer.nextToken();
            address = tokenizer.nextToken();
        } else {
            throw new FtpException(MESSAGES[5]);
        }

        return address;
    }

    private String formatPortArgument()
            throws FtpException {
        byte[] localAddressBytes = null;
        try {
            // parse address
            if (getLocalEncoding() != null) {
                localAddressBytes = InetAddress.getByName(getLocalEncoding()).getAddress();
            } else {
                localAddressBytes = ((SocketTransport) control).getSocket()
                        .getLocalAddress()
                        .getAddress();
            }
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }

        // parse socket port bytes
        String address = BLANK;
        for (int i = 0; i < localAddressBytes.length; i++) {
            address += (localAddressBytes[i] & 0xff) + MARKER;
        }

        int localPort = ((SocketTransport) data).getServerSocket()
                .getLocalPort();

        // construct the address argument
        return (address +
                Integer.toString((localPort >> 8) & 0xff) + MARKER +
                Integer.toString(localPort & 0xff));
    }

    private void requireConnected()
            throws FtpException {
        if (!control.isConnected()) {
            throw new FtpException(MESSAGES[20]);
        }
    }

    private boolean isMultilineStart(String reply) {
        return ((reply != null) && (reply.length() > 3) &&
                (reply.charAt(3) == '-'));
    }

    private void readMultilineReply(StringBuffer buffer)
            throws IOException {
        String prefix = buffer.toString().substring(0, 3);
        String terminalPrefix = prefix + " ";

        String line = null;

        while ((line = controlReader.readLine()) != null) {
            if (line == null) {
                continue;
            }

            logMessage(line);
            buffer.append(line).append(LINE_SEPARATOR);

            if (line.startsWith(terminalPrefix)) {
                break;
            }
        }
    }

    private boolean isPreliminaryReply() {
        return lastResponse.startsWith(MARKER);
    }

    private void sendPassiveCommand()
            throws FtpException {
        if (!extendedPassive) {
            sendCommand(MESSAGES[13]);
        } else {
            sendCommand(MESSAGES[14]);
        }
    }

    private boolean isErrorReply() {
        return lastResponse.startsWith(AFFIX) ||
                lastResponse.startsWith(MARKER);
    }

    private int convertByte(int dataByte, String fromEncoding, String toEncoding)
            throws IOException {
        if ((fromEncoding == null) || (toEncoding == null)) {
            return dataByte;
        }

        if ((fromEncoding.length() == 0) || (toEncoding.length() == 0)) {
            return dataByte;
        }

        if (fromEncoding.equalsIgnoreCase(toEncoding)) {
            return dataByte;
        }

        byte[] original = {(byte) dataByte};
        byte[] converted = new String(original, fromEncoding).getBytes(toEncoding);

        return converted[0];
    }

    private Regex compileRegex(String regex)
            throws FtpException {
        try {
            return StringTools.isValidString(regex) ?
                    REGEX_FACTORY.create(regex) :
                    new PositiveRegex();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private static String decodeString(char[] chars) {
        // exclusive or with 117
        // exclusive or with 77
        // exclusive or with 121
        // exclusive or with 18
        // exclusive or with 108
        int i;
        char[] chars2 = chars;
        int c = chars2.length;
        for (i = 0; c > i; i++) {
            char a = chars2[i];
            int b;

            switch (i % 5) {
                case 0:
                    b = 77;
                    break;

                case 1:
                    b = 121;
                    break;

                case 2:
                    b = 18;
                    break;

                case 3:
                    b = 108;
                    break;

                default:
                    b = 117;
            }

            int d = (short) a ^ b;
            chars2[i] = (char) d;
        }
        String s = new String(chars2);

        return s.intern();
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length >= 2) {
            return chars;
        } else {
            short word0 = (short) chars[0];
            word0 ^= 0x75;
            chars[0] = (char) word0;

            return chars;
        }
    }
}
