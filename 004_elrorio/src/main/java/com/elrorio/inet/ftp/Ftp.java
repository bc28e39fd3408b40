package com.elrorio.inet.ftp;

import com.elrorio.util.DirectoryEnumerator;
import com.elrorio.util.Flags;
import com.elrorio.util.IoUtils;
import com.elrorio.util.PathUtils;
import com.elrorio.util.UsageCheck;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.NameFilterFactory;
import com.elrorio.util.filter.PatternFilterFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import com.elrorio.util.FileUtils;

/**
 * The Ftp class provides FTP functionality.
 */
public class Ftp
{
    public static final int AUTO = 0;
    public static final int ASCII = 1;
    public static final int BINARY = 2;

    private static final NameFilterFactory filterFactory;

    private File localDir = null;
    private FtpFileParser fileParser = null;
    private FtpImplementation implementation = null;
    private Vector downloadItems = new Vector();
    private HashMap<String, FtpDownloadItem> downloadItemsByPath = new HashMap<String, FtpDownloadItem>();
    private Vector uploadItems = new Vector();
    private HashMap<String, FtpUploadItem> uploadItemsByPath = new HashMap<String, FtpUploadItem>();

    /**
     * Instantiates an Ftp class.
     *
     * @param implementation A FTP implementation for use by the client (you can
     *                       use the default implementation).
     */
    public Ftp(FtpImplementation implementation)
    {
        UsageCheck check = new UsageCheck();
        if (!check.isValid())
        	throw new RuntimeException(check.getMessage());

        this.implementation = implementation;
        this.implementation.setFtp(this);
    }
    private static final String[] strings;

    
    
    /**
     * Instantiates an Ftp class.
     */
    public Ftp()
    {
        this(new FtpBaseImplementation());
    }

    /**
     * Instantiates an FTP class.
     *
     * @param hostname       The name or IP address of the FTP host.
     * @param implementation A FTP implementation for use by the client (you can
     *                       use the default implementation).
     */
    public Ftp(String hostname, String username, String password, FtpImplementation implementation)
    {
        this(implementation);

        this.implementation.setHost(hostname);
        this.implementation.setUser(username);
        this.implementation.setPassword(password);
    }

    /**
     * Instantiates the Ftp class with the specified port and custom
     * implementation.
     *
     * @param hostname       The name or IP address of the FTP host.
     * @param port           The port to use.
     * @param implementation A FTP implementation for use by the client (you can
     *                       use the default implementation).
     */
    public Ftp(String hostname, String username, String password, int port, FtpImplementation implementation)
    {
        this(hostname, username, password, implementation);

        this.implementation.setPort(port);
    }

    /**
     * Instantiates the Ftp class with the specified local directory and custom
     * implementation.
     *
     * @param hostname       The name or IP address of the FTP host.
     * @param localDir       The local directory to use.
     * @param implementation A FTP implementation for use by the client (you can
     *                       use the default implementation).
     */
    public Ftp(String hostname, String username, String password, File localDir, FtpImplementation implementation)
    {
        this(hostname, username, password, implementation);
        this.localDir = localDir;
    }

    /**
     * Instantiates an FTP class.
     *
     * @param hostname The name or IP address of the FTP host.
     * @param username The user name to log into the FTP Host with.
     * @param password The password associated with the user name.
     */
    public Ftp(final String hostname, final String username, final String password)
    {
        this(hostname, username, password, new FtpBaseImplementation());
    }

    /**
     * Instantiates an Ftp class.
     *
     * @param hostname The name or IP address of the FTP host.
     * @param username The user name to log into the FTP Host with.
     * @param password The password associated with the user name.
     * @param account  The account string to use for the FTP Host.
     */
    public Ftp(final String hostname, final String username, final String password, final String account)
    {
        this(hostname, username, password, new FtpBaseImplementation());
        setAccount(account);
    }

    /**
     * Instantiates an Ftp class with the specified port.
     *
     * @param hostname The name of the FTP host.
     * @param username The user name for logging into the FTP Host.
     * @param password The password associated with the user name.
     * @param port     The port to use.
     */
    public Ftp(final String hostname, final String username, final String password, final int port)
    {
        this(hostname, username, password, port, new FtpBaseImplementation());
    }

    /**
     * Instantiates an Ftp class.
     *
     * @param hostname The name of the FTP host.
     * @param username The user name for logging into the FTP host.
     * @param password The password associated with the user name.
     * @param localDir The local directory to use.
     */
    public Ftp(final String hostname, final String username, final String password, final File localDir)
    {
        this(hostname, username, password, localDir, new FtpBaseImplementation());
    }

    /**
     * Changes the timezone that this FTP client operates in.
     *
     * @param timezone The TimeZone.
     */
    public synchronized void setTimezone(TimeZone timezone)
    {
        implementation.setTimezone(timezone);
    }

    /**
     * Retrieves the timezone that this FTP client operates in.
     *
     * @return The TimeZone.
     */
    public synchronized TimeZone getTimeZone()
    {
        return implementation.getTimeZone();
    }

    /**
     * Specify whether or not you want this FTP client to "copy" the timestamp of files on the FTP server to files on
     * your local system during download.
     * Each time a file is downloaded, its timestamp (last-modified-time) will be set to the timestamp of that file on
     * the FTP server.
     *
     * @param flag If true the client will preserve the timestamp of files on your local system that have been
     *             downloaded from the FTP server.
     */
    public synchronized void setPreserveDownloadTimestamp(final boolean flag)
    {
        implementation.setPreserveDownloadTimestamp(flag);
    }

    /**
     * Retrieves the current preserving timestamp setting for downloads. If the
     * value returned is true, the client will preserve the timestamp of files
     * on your local system that have been downloaded from the FTP server.
     *
     * @return Whether the preserving timestamp is set.
     */
    public synchronized boolean getPreserveDownloadTimestamp()
    {
        return implementation.getPreserveDownloadTimestamp();
    }

    /**
     * Determines whether or not the file timestamp or modification time preserving for uploads is turned on.
     *
     * @return true if the timestamp preserving for uploads is turned on;
     * false if the timestamp for file uploads is turned off.
     */
    public synchronized boolean getPreserveUploadTimestamp()
    {
        return implementation.getPreserveUploadTimestamp();
    }

    /**
     * Specify whether or not you want this FTP client to "copy" the timestamp of files on your local system to the
     * files on the FTP server when the files are uploaded to the server.
     * <p/>
     * Each time a file is uploaded, its timestamp (last-modified-time) will be set to the timestamp of that file on your local system.
     *
     * @param flag If true the client will preserve the timestamp of files on the FTP server that have been uploaded from your local system.
     */
    public synchronized void setPreserveUploadTimestamp(final boolean flag)
    {
        implementation.setPreserveUploadTimestamp(flag);
    }

    /**
     * Set whether or not IPv6 addresses should be auto-detected.
     * If set to false, the IPv6 addresses in the server's reply will be used as is.
     *
     * @param flag true if you want to have IPv6 addresses auto-detected; otherwise, false.
     */
    public synchronized void setAutoDetectIpv6(final boolean flag)
    {
        implementation.setAutoDetectIpv6(flag);
    }

    /**
     * Retrieve whether or not IPv6 addresses are auto-detected.
     *
     * @return true if IPv6 addresses are auto-detected; otherwise, false.
     */
    public synchronized boolean getAutoDetectIpv6()
    {
        return implementation.getAutoDetectIpv6();
    }

    /**
     * Sets the username and password that should be used to connect to your
     * proxy server.
     * This method will have no effect if the proxy settings have been cleared using
     * the clearProxySettings method.
     *
     * @param username The proxy username
     * @param password The proxy password
     * @see Ftp#clearProxySettings
     */
    public void setProxyAuthentication(String username, String password)
    {
        implementation.setProxyAuthentication(username, password);
    }

    /**
     * Sets your proxy's hostname and port.
     * This method will have no effect if the proxy settings have been cleared using
     * the clearProxySettings method.
     *
     * @param hostname The hostname of the proxy server.
     * @param port     The port to connect to on the proxy server.
     * @see Ftp#clearProxySettings
     */
    public void setProxyHost(String hostname, int port)
    {
        implementation.setProxyHost(hostname, port);
    }

    /**
     * Sets the proxy type.
     * Once you've set the proxy settings, use this class as you would any other
     * without a proxy. All communication will now be rerouted through the
     * proxy server.
     *
     * @param typeProxy Proxy type.
     */
    public void setProxyType(String typeProxy)
    {
        implementation.setProxyType(typeProxy);
    }

    /**
     * Clears all of the proxy settings.
     * Once you've cleared the proxy settings, use this class as you would any other
     * without a proxy. All communication will no longer be rerouted through
     * a proxy server.
     */
    public void clearProxySettings()
    {
        implementation.clearProxySettings();
    }

    /**
     * Sets the transfer mode for all future file transfers to ASCII.
     */
    public synchronized void setAscii() throws FtpException
    {
        implementation.setTransferMode(ASCII);
    }

    /**
     * Sets automatic detection of ascii file types.
     *
     * @param auto true to enable automatic detection of ascii file types; false
     *             to disable it.
     */
    public synchronized void setAuto(boolean auto)
    {
        implementation.setAuto(auto);
    }

    /**
     * Sets the transfer mode for all future file transfers to binary.
     */
    public synchronized void setBinary() throws FtpException
    {
        implementation.setTransferMode(BINARY);
    }

    /**
     * Sets the buffer size for file transfers.
     *
     * @param blocks The block transfer size.
     */
    public synchronized void setBlockTransferSize(int blocks)
    {
        implementation.setBlockTransferSize(blocks);
    }

    /**
     * Retrieves the current block transfer size.
     *
     * @return The block transfer size.
     */
    public synchronized int getBlockTransferSize()
    {
        return implementation.getBlockTransferSize();
    }

    /**
     * Change the Character Encoding Scheme.
     *
     * @param encoding Character Encoding Scheme
     */
    public synchronized void setCharacterEncoding(String encoding)
    {
        implementation.setEncoding(encoding);
    }

    /**
     * Retrieve current Character Encoding Scheme.
     *
     * @return The current Character Encoding Scheme.
     */
    public synchronized String getCharacterEncoding()
    {
        return implementation.getEncoding();
    }

    /**
     * Controls the connection between the class and the server.
     *
     * @param connectBeforeCommand true to force a connection for each command; false
     *                             to maintain a single connection for all commands.
     */
    public synchronized void setConnectBeforeCommand(final boolean connectBeforeCommand)
    {
        implementation.setConnectBeforeCommand(connectBeforeCommand);
    }

    /**
     * Retrieves the ConnectBeforeCommand setting of the class.
     *
     * @return Whether or not the connect before command feature of the class is on.
     */
    public synchronized boolean getConnectBeforeCommand()
    {
        return implementation.getConnectBeforeCommand();
    }

    /**
     * Whether the connection with the server is maintained.
     *
     * @return If the connection with the server is established.
     */
    public synchronized boolean isConnected()
    {
        return implementation.isConnected();
    }

    /**
     * Sets the port for the data socket.
     *
     * @param port The port to use for the data socket.
     */
    public void setDataPort(int port)
    {
        try
        {
            implementation.setDataPortStart(port);
            implementation.setDataPortEnd(port);
        }
        catch (Exception ioex)
        {
            System.err.println(ioex.getMessage());
        }
    }

    /**
     * Retrieves the port of the client data socket.
     *
     * @return The port of the client data socket.
     */
    public int getDataPort()
    {
        return implementation.getDataPort();
    }

    /**
     * Retrieves the ending port for the data socket.
     *
     * @return The ending port for the data socket.
     */
    public synchronized int getDataPortEnd()
    {
        return implementation.getDataPortEnd();
    }

    /**
     * Sets the range of ports to use for the data socket.
     *
     * @param portStart Starting port for data socket.
     * @param portEnd   Ending port for data socket.
     */
    public synchronized void setDataPortRange(int portStart, int portEnd)
    {
        implementation.setDataPortEnd(portEnd);
        implementation.setDataPortStart(portStart);
    }

    /**
     * Retrieves the starting port for the data socket.
     *
     * @return The starting port for the data socket.
     */
    public synchronized int getDataPortStart()
    {
        return implementation.getDataPortStart();
    }

    /**
     * Turns debugging on or off.
     *
     * @param debug true to turn debugging on; false to turn it off.
     */
    public synchronized void setDebug(final boolean debug)
    {
        implementation.setDebug(debug);
    }

    /**
     * Whether or not debugging is on.
     *
     * @return true if debugging is on; otherwise, false.
     */
    public synchronized boolean getDebug()
    {
        return implementation.getDebug();
    }

    /**
     * Sets the stream used for debugging.
     *
     * @param stream The stream to use for debugging.
     */
    public synchronized void setDebugStream(PrintStream stream)
    {
        implementation.setDebugStream(stream);
    }

    /**
     * Retrieves the stream used for debugging.
     *
     * @return The stream used for debugging.
     */
    public synchronized PrintStream getDebugStream()
    {
        return implementation.getDebugStream();
    }

    /**
     * Changes the working directory to the specified path.
     *
     * @param dir The path to change the working directory to.
     * @throws FtpException If there is a problem.
     */
    public synchronized void setDir(String dir) throws FtpException
    {
        implementation.setDir(dir);
    }

    /**
     * Retrieves the working directory.
     *
     * @return The working directory.
     * @throws FtpException If there is a problem.
     */
    public synchronized String getDir() throws FtpException
    {
        return implementation.getDir();
    }

    /**
     * Retrieves the directory listing of the specified directory path.
     *
     * @param dir The directory path to obtain a directory listing of.
     * @return A enumeration of instances implementing FtpFile.
     * @throws FtpException If there is a problem.
     * @see FtpFile
     */
    public synchronized Enumeration getDirListing(String dir) throws FtpException
    {
        return implementation.getDirListing(dir).elements();
    }

    /**
     * Retrieves the directory listing of the current working directory.
     *
     * @return A enumeration of instances implementing FtpFile.
     * @throws FtpException If there is a problem.
     * @see FtpFile
     */
    public synchronized Enumeration getDirListing() throws FtpException
    {
        return getDirListing(CURRENT_DIR);
    }

    /**
     * Retrieves the directory listing of the specified directory path.
     *
     * @param dir The directory path to obtain a directory listing of.
     * @return A string containing the directory listing of the specified directory path.
     * @throws FtpException If there is a problem.
     */
    public synchronized String getDirListingAsString(String dir) throws FtpException
    {
        return implementation.getDirListingAsString(dir);
    }

    /**
     * Retrieves the directory listing of the current working directory.
     *
     * @return A string containing the directory listing of the current working directory.
     * @throws FtpException If there is a problem.
     */
    public synchronized String getDirListingAsString() throws FtpException
    {
        return getDirListingAsString(CURRENT_DIR);
    }

    /**
     * Retrieves the directory listing of the current working directory that
     * matches the specified regular expression.
     *
     * @param regex The regular expression that results must match.
     * @return A enumeration of the matching FtpFile instances.
     * @throws FtpException If there is a problem.
     */
    public synchronized Enumeration getDirListingRegex(String regex)
            throws FtpException
    {
        NameFilter filter = getFilter(regex);
        Vector files = new Vector();

        Enumeration dirents = implementation.getDirListing(CURRENT_DIR).elements();

        while (dirents.hasMoreElements())
        {
            FtpFile file = (FtpFile) dirents.nextElement();

            if (filter.accept(file.getFilename()))
            {
                files.add(file);
            }
        }

        return files.elements();
    }

    /**
     * Changes the working directory to its parent directory.
     *
     * @throws FtpException If there is a problem.
     */
    public synchronized void setDirUp() throws FtpException
    {
        implementation.dirUp();
    }

    /**
     * Allows you to set whether or not you want to throw an exception when
     * the server returns an error code after issuing the SIZE command.
     *
     * @param allowSizeToThrowException true if you want to throw an exception when the server
     *                                  returns an error code after issuing the SIZE command.
     */
    public void setErrorOnSizeCommand(boolean allowSizeToThrowException)
    {
        implementation.setErrorOnSizeCommand(allowSizeToThrowException);
    }

    /**
     * Returns a flag indicating whether the client throws an exception when the
     * server returns an error after issuing the SIZE command.
     *
     * @return a flag indicating whether the client throws an exception when the
     *         server returns an error after issuing the SIZE command.
     */
    public boolean getErrorOnSizeCommand()
    {
        return implementation.getErrorOnSizeCommand();
    }

    /**
     * Whether a feature is supported.
     *
     * @param feature Feature.
     * @return If the feature is supported.
     * @throws FtpException If there is a problem.
     */
    public boolean isFeatureSupported(String feature) throws FtpException
    {
        return implementation.isFeatureSupported(feature);
    }

    /**
     * Retrieves all supported FTP features.
     *
     * @return All supported FTP features.
     * @throws FtpException If there is a problem.
     */
    public Enumeration getFeatures() throws FtpException
    {
        return implementation.getFeatures().elements();
    }

    /**
     * Changes the timestamp of a file.
     *
     * @param remoteFile File to change the timestamp for.
     * @param date       Timestamp to change the file to.
     * @throws FtpException If there is a problem.
     */
    public synchronized void setFileTimestamp(String remoteFile,
                                              Date date) throws FtpException
    {
        implementation.setFileTimeStamp(remoteFile, date);
    }

    /**
     * Retrieves the timestamp of remote file.
     *
     * @param fileName The file to retrieve the timestamp of.
     * @return The timestamp of the remote file.
     * @throws FtpException If there is a problem.
     */
    public synchronized Date getFileTimestamp(String fileName) throws FtpException
    {
        return implementation.getFileTimeStamp(fileName);
    }

    /**
     * Sets the file creation time on the FTP server for a file.
     *
     * @param path The file path.
     * @param date The date to use for the file creation time.
     * @throws FtpException Thrown when we encounter an error setting the file creation time.
     */
    public synchronized void setFileCreationTime(String path, Date date) throws FtpException
    {
        implementation.setFileCreationTime(path, date);
    }

    /**
     * Sets the file modification timestamp for a file on the server.
     *
     * @param path The file path.
     * @param date The date to use for the file modification time.
     * @throws FtpException Thrown when we encounter an error setting the file modification time.
     */
    public synchronized void setFileModificationTime(String path, Date date) throws FtpException
    {
        implementation.setFileModificationTime(path, date);
    }

    /**
     * Retrieves the size of the file.
     *
     * @param fileName The file to retrieve the size of.
     * @return The size of the file.
     * @throws FtpException If there is a problem.
     */
    public synchronized long getFilesize(String fileName) throws FtpException
    {
        return implementation.getFileSize(fileName);
    }

    /**
     * Sets parser to parse the FTP file information.
     *
     * @param fileParser The FTP file parser.
     */
    public synchronized void setFtpFileParser(FtpFileParser fileParser)
    {
        this.fileParser = fileParser;
    }

    /**
     * Retrieves the FTP file parser.
     *
     * @return The FTP file parser.
     */
    public FtpFileParser getFtpFileParser()
    {
        return fileParser;
    }

    /**
     * Changes the host to login with.
     *
     * @param hostname Name of host to login with.
     */
    public synchronized void setHostname(String hostname)
    {
        implementation.setHost(hostname);
    }

    /**
     * Sets an account string for the class which is used to identify your account
     * to the server.
     *
     * @param account Account string name.
     */
    public synchronized void setAccount(String account)
    {
        implementation.setAccount(account);
    }

    /**
     * Retrieves the account string.
     *
     * @return The account string.
     */
    public synchronized String getAccount()
    {
        return implementation.getAccount();
    }

    /**
     * Retrieves the FTP host name.
     *
     * @return The FTP host name.
     */
    public synchronized String getHostname()
    {
        return implementation.getHost();
    }

    /**
     * Retrieves the input stream to read the specified remote file at the specified offset point.
     *
     * @param remoteFile The remote file to be retrieved.
     * @param offset     The offset point of the remote file.
     * @return Input stream to read the specified remote file at the specified offset point.
     * @throws FtpException If there is a problem.
     */
    public synchronized InputStream getInputStream(String remoteFile, long offset) throws FtpException
    {
        return implementation.getInputStream(remoteFile, offset);
    }

    /**
     * Sets how long to keep the socket open after closing it.
     *
     * @param linger No. of seconds to keep socket open as closed.
     */
    public synchronized void setLinger(int linger)
    {
        implementation.setLinger(linger);
    }

    /**
     * Retrieves the socket linger seconds.
     *
     * @return Socket linger seconds.
     */
    public synchronized int getLinger()
    {
        return implementation.getLinger();
    }

    /**
     * Changes the local directory to the specified path.
     * This does not change the directory on the FTP host. It sets a local
     * directory used as the working directory when uploading and downloading files.
     *
     * @param dir Directory path.
     * @throws IllegalArgumentException If dir is not a valid directory on the file system
     */
    public synchronized void setLocalDir(File dir)
    {
        if (dir.exists() && dir.isDirectory())
        {
            localDir = dir;
        }
        else
        {
            throw new IllegalArgumentException(strings[13] + dir.toString());
        }
    }

    /**
     * Retrieves the local directory used for file uploads and downloads.
     *
     * @return Local directory used for file uploads and downloads.
     */
    public synchronized File getLocalDir()
    {
        if (localDir == null)
        {
            initLocalDir();
        }

        return localDir;
    }

    /**
     * Retrieves the directory listing of the local directory used for file uploads and downloads.
     *
     * @return Directory listing of the local directory used for file uploads and downloads.
     */
    public synchronized Enumeration getLocalDirListing()
    {
        return new DirectoryEnumerator(getLocalDir().toString(), "", false, true, false);
    }

    /**
     * Gets a directory listing of both the files and directories from the server.
     * This method does not provide any formatting. It stores the directory listing
     * returned by the Ftp Host into an array.
     *
     * @param dir The path to the directory you want to sort the directory listing.
     * @return An enumeration of the listing entries.
     * @throws FtpException If there is a problem.
     */
    public Enumeration getMachineDirListing(String dir) throws FtpException
    {
        Vector machineListing = implementation.getMachineDirListing(dir);
        return machineListing.elements();
    }

    /**
     * Gets a directory listing of both the files and directories from
     * the server with a filename specifying which files to return.
     * This method does not provide any formatting. It stores the directory
     * listing returned by the Ftp Host into an array.
     *
     * @param filename The filename match.
     * @param dir      The path to the directory you want to sort the directory listing.
     * @return An enumeration of the listing entries.
     * @throws FtpException If there is a problem.
     */
    public Enumeration getMachineDirListing(String filename, String dir) throws FtpException
    {
        Vector machineListing = implementation.getMachineDirListing(filename, dir);
        return machineListing.elements();
    }

    /**
     * Returns a FtpFile object detailing the file or directory on the server specified by the filename.
     *
     * @param filename The path to the file you want to return detailed status on.
     * @return A FtpFile object.
     * @throws FtpException If there is a problem.
     */
    public FtpFile getMachineFileListing(String filename) throws FtpException
    {
        FtpFile machineFileListing = implementation.getMachineFileListing(filename);
        return machineFileListing;
    }

    /**
     * Retrieves the file transfer mode for future transfers.
     */
    public synchronized int getMode()
    {
        return implementation.getTransferMode();
    }

    /**
     * Retrieves the directory listing of the specified path but only your file and directory names.
     *
     * @param dir The directory path to obtain the directory listing of.
     * @return An enumeration of Strings.
     * @throws FtpException If there is a problem.
     */
    public synchronized Enumeration getNameListing(String dir) throws FtpException
    {
        return implementation.getNameListing(dir).elements();
    }

    /**
     * Retrieves the directory listing of the current working directory without detailed file or folder information.
     *
     * @return An enumeration of Strings.
     * @throws FtpException If there is a problem.
     */
    public synchronized Enumeration getNameListing() throws FtpException
    {
        return getNameListing(CURRENT_DIR);
    }

    /**
     * Retrieves an output stream for the specified remote file.
     *
     * @param remoteFile Remote file.
     * @param offset     Specified offset point of the remote file.
     * @param uniqueFlag Whether the remote file should be unique.
     * @return An Output stream for the specified remote file.
     * @throws FtpException If there is a problem.
     */
    public synchronized OutputStream getOutputStream(String remoteFile, long offset, boolean uniqueFlag) throws FtpException
    {
        return implementation.getOutputStream(remoteFile, uniqueFlag, offset);
    }

    /**
     * Sets whether or not you will use the MODE Z command.
     *
     * @param compress Whether to use the MODE Z command.
     */
    public synchronized void setCompression(boolean compress)
    {
        implementation.setCompression(compress);
    }

    /**
     * Whether you will use the MODE Z command.
     */
    public synchronized boolean getCompression()
    {
        return implementation.getCompression();
    }

    /**
     * Sets the NAT address.
     *
     * @param address Your server's NAT address.
     */
    public void setNATAddress(String address) throws FtpException
    {
        implementation.setNATAddress(address);
    }

    /**
     * Returns the NAT address.
     *
     * @return Your server's NAT address.
     */
    public String getNATAddress()
    {
        return implementation.getNATAddress();
    }

    /**
     * Sets the current mode (passive or active).
     *
     * @param passive true for passive mode; false for active mode.
     */
    public synchronized void setPassive(boolean passive)
    {
        implementation.setPassive(passive);
    }

    /**
     * Tells wether or not passive mode is set.
     *
     * @return Whether or not passive mode is set.
     */
    public synchronized boolean getPassive()
    {
        return implementation.isPassive();
    }

    /**
     * Sets the password.
     *
     * @param password Password to use when logging in to the FTP server.
     */
    public synchronized void setPassword(String password)
    {
        implementation.setPassword(password);
    }

    /**
     * Retrieves the password.
     *
     * @return The password to use when logging in to the FTP server.
     */
    public synchronized String getPassword()
    {
        return implementation.getPassword();
    }

    /**
     * Sets the port to use for the control socket.
     *
     * @param port Port to use for the control socket.
     */
    public synchronized void setPort(int port)
    {
        implementation.setPort(port);
    }

    /**
     * Retrieves the port of the current control socket.
     *
     * @return Port of the current control socket.
     */
    public synchronized int getPort()
    {
        return implementation.getPort();
    }

    /**
     * Sets the address used in the PORT command when the
     * client sends a PORT command instead of the PASV command.
     *
     * @param NATAddress the IP address to set in the PORT command for active mode.
     */
    public void setPortAddress(String NATAddress)
    {
        implementation.setPortAddress(NATAddress);
    }

    /**
     * Retrieves the address used in the PORT command when the
     * client sends a PORT command instead of the PASV command.
     *
     * @return The Portaddress
     */
    public String getPortAddress()
    {
        return implementation.getPortAddress();
    }


    /**
     * Retrieves the response code from the last command sent to the FTP server.
     *
     * @return Response code from the last command sent to the FTP server.
     */
    public synchronized int getResponseCode()
    {
        return implementation.getResponseCode();
    }

    /**
     * Retrieves the system type.
     *
     * @return The system type.
     * @throws FtpException If there is a problem.
     */
    public synchronized String getSystemType() throws FtpException
    {
        return implementation.getSystemType();
    }

    /**
     * Changes the size of the send buffer for the data stream.
     *
     * @param size The new size of the send buffer for the data stream.
     */
    public synchronized void setSendBufferSize(int size)
    {
        implementation.setSendBufferSize(size);
    }

    /**
     * Changes the size of the receive buffer for the data stream.
     *
     * @param size The new size of the receive buffer for the data stream.
     */
    public synchronized void setReceiveBufferSize(int size)
    {
        implementation.setReceiveBufferSize(size);
    }

    /**
     * Sets the timeout period for reading from the socket.
     *
     * @param timeout Time to wait for input from the socket.
     */
    public synchronized void setTimeout(int timeout)
    {
        implementation.setTimeout(timeout);
    }

    /**
     * Retrieves the timeout period to wait for input from the socket.
     */
    public synchronized int getTimeout()
    {
        return implementation.getTimeout();
    }

    /**
     * Sets the keep alive setting of the underlying socket.
     *
     * @param keepAlive The keep alive setting.
     */
    public synchronized void setKeepAlive(boolean keepAlive)
    {
        implementation.setKeepAlive(keepAlive);
    }

    /**
     * Returns the keep alive setting of the underlying socket.
     *
     * @param keepAlive Value passed on to the implementation.
     * @return The keep alive setting.
     */
    public synchronized boolean getKeepAlive(final boolean keepAlive)
    {
        return implementation.getKeepAlive(keepAlive);
    }

    /**
     * Changes the current username.
     *
     * @param username Your current username.
     */
    public synchronized void setUsername(String username)
    {
        implementation.setUser(username);
    }

    /**
     * Sets usage of the EPSV command.
     *
     * @param useEspv true to use the EPSV command; false to not use it.
     */
    public synchronized void setUseEPSV(boolean useEspv)
    {
        implementation.setUseEPSV(useEspv);
    }

    /**
     * Whether the EPRT command will be used.
     *
     * @return Value.
     */
    public synchronized boolean getUseEPRT()
    {
        return implementation.getUseEPRT();
    }

    /**
     * Whether to use the EPRT command.
     *
     * @param useEprt Use.
     */
    public synchronized void setUseEPRT(boolean useEprt)
    {
        implementation.setUseEPRT(useEprt);
    }

    /**
     * Whether the EPSV command will be used.
     *
     * @return Value.
     */
    public synchronized boolean getUseEPSV()
    {
        return implementation.getUseEPSV();
    }

    /**
     * Retrieves the name of the user currently logged in to the FTP host.
     *
     * @return Name of the user currently logged in.
     */
    public synchronized String getUsername()
    {
        return implementation.getUser();
    }

    /**
     * Changes the Wire Encoding Scheme.
     *
     * @param encoding Encoding scheme.
     */
    public synchronized void setWireEncoding(String encoding)
    {
        implementation.setWireEncoding(encoding);
    }

    /**
     * Retrieves current Wire Encoding Scheme.
     *
     * @return Encoding scheme.
     */
    public synchronized String getWireEncoding()
    {
        return implementation.getWireEncoding();
    }

    /**
     * Adds an FtpListener.
     *
     * @param listener FtpListener to add.
     */
    public synchronized void addFtpListener(FtpListener listener)
    {
        implementation.addListener(listener);
    }

    /**
     * Physically changes the password for the current authenticated user.
     *
     * @param oldPassword Old password.
     * @param newPassword Password to set the current password to.
     * @throws FtpException If there is a problem.
     */
    public synchronized void changePassword(String oldPassword,
                                            String newPassword) throws FtpException
    {
        implementation.changePassword(oldPassword, newPassword);
    }

    /**
     * Computes the checksum of a local file and compares it against the
     * checksum of the remote file for the purpose of verifying a transfer.
     *
     * @param file       File.
     * @param remoteFile Remote file.
     * @return Does checksum of the local file match the checksum of the
     *         remote file.
     * @throws FtpException If there is a problem.
     */
    public synchronized boolean checksum(File file,
                                         String remoteFile) throws FtpException
    {
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(file);
            return verifyChecksum(fis, remoteFile);
        }
        catch (IOException ioex)
        {
            throw new FtpException(ioex.getMessage(), ioex);
        }
        finally
        {
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Computes the checksum of a local byte array and compares it against the
     * checksum of the remote file for the purpose of verifying a transfer.
     *
     * @param data       Data.
     * @param remoteFile Remote file.
     * @return Does checksum of the local file match the checksum of the
     *         remote file.
     * @throws FtpException If there is a problem.
     */
    public synchronized boolean checksum(byte[] data,
                                         String remoteFile) throws FtpException
    {
        InputStream fis = new ByteArrayInputStream(data);
        return verifyChecksum(fis, remoteFile);
    }

    /**
     * Logs into the FTP Host.
     *
     * @throws FtpException If there is a problem.
     */
    public synchronized void connect() throws FtpException
    {
        implementation.connect();
    }

    /**
     * Logs into the FTP Host.
     *
     * @param wait Whether or not to wait for a response from the server.
     * @throws FtpException If there is a problem.
     */
    public synchronized void connect(final boolean wait) throws FtpException
    {
        implementation.connect(wait);
    }

    /**
     * Deletes a directory. Depending upon the caller's parameters, it may or
     * may not first recursively delete the files in the directory.
     *
     * @param dir       Directory name or path.
     * @param recursive Whether to first delete the contents of the directory.
     * @throws FtpException If there is a problem.
     */
    public synchronized void deleteDir(String dir, boolean recursive) throws FtpException
    {
        implementation.deleteDir(dir, recursive);
    }

    /**
     * Deletes a directory. This call does not attempt to first recursively
     * delete the files in the directory.
     *
     * @param dir Directory name or path.
     * @throws FtpException If there is a problem.
     */
    public synchronized void deleteDir(String dir) throws FtpException
    {
        deleteDir(dir, false);
    }

    /**
     * Deletes a file from the working directory of the host.
     *
     * @param remoteFile Remote file name or path.
     * @throws FtpException If there is a problem.
     */
    public synchronized void deleteFile(String remoteFile) throws FtpException
    {
        implementation.deleteFile(remoteFile);
    }

    /**
     * Shuts down the FTP connection.
     */
    public synchronized void disconnect()
    {
        implementation.disconnect();
    }

    /**
     * Retrieves the specified remote file and writes it to a output stream.
     *
     * @param stream     The output stream to write to.
     * @param remoteFile The remote file to be downloaded.
     * @throws FtpException If there is a problem.
     */
    public synchronized void download(final OutputStream stream,
                                      final String remoteFile) throws FtpException
    {
        implementation.setTargetFile(remoteFile);
        try
        {
            implementation.download(stream, remoteFile, 0L);
        }
        finally
        {
            implementation.setTargetFile(null);
        }
    }

    /**
     * Downloads a specified remote file to a specified location on your
     * local file system.
     *
     * @param localFileName The local file name to use for the downloaded file.
     * @param remoteFile    The remote file name to be downloaded.
     * @return The downloaded file.
     * @throws FtpException If there is a problem.
     */
    public synchronized File download(String localFileName,
                                      String remoteFile) throws FtpException
    {
        File localFile = new File(getLocalDir(), localFileName);
        FtpException ftpException = null;
        makeParentDirs(localFile);

        OutputStream output = openOutputStream(localFile);

        implementation.setTargetPath(localFile.getAbsolutePath());
        String currentDirectory = implementation.getDir();
        try
        {
            download(output, remoteFile);
        }
        catch (FtpException ftpex)
        {
            ftpException = ftpex;
            throw ftpex;
        }
        finally
        {
            implementation.setTargetPath(null);
            closeStream(output);
            if (ftpException == null)
            {
                if (!implementation.isConnected())
                {
                    implementation.connect();
                    implementation.reset();
                    implementation.setDir(currentDirectory);
                }
                if (getPreserveDownloadTimestamp() && !implementation.interrupted())
                {
                    boolean timestampUpdated = localFile.setLastModified(getFileTimestamp(remoteFile).getTime());
                    if (timestampUpdated)
                    {
                        getDebugStream().println(strings[4] + localFile.getAbsolutePath() + strings[2] + new Date(localFile.lastModified()) + "");
                    }
                    else
                    {
                        getDebugStream().println(strings[4] + localFile.getAbsolutePath() + strings[3]);
                    }
                }
            }
        }

        if (ftpException != null)
        {
            if (localFile.length() == 0)
            {
                localFile.delete();
            }
            throw ftpException;
        }

        return localFile;
    }

    /**
     * Downloads a specified remote file.
     *
     * @param remoteFile The remote file name to be downloaded.
     * @return The downloaded file.
     * @throws FtpException If there is a problem.
     */
    public synchronized File download(String remoteFile) throws FtpException
    {
        return download(remoteFile, remoteFile);
    }

    /**
     * Downloads a specified remote directory.
     *
     * @param remoteDir The remote directory to download.
     * @throws FtpException If there is a problem.
     */
    public synchronized void downloadDir(String remoteDir)
            throws FtpException
    {
        String remoteDir2 = getDir();
        setDir(remoteDir);
        File dstBaseDir = getLocalDir();

        try
        {
            String baseName = baseName(remoteDir);
            if (!baseName.equals(UP_DIR))
            {
                checkLocalPath(baseName);
                setLocalDir(makeLocalDir(baseName));
            }

            for (Enumeration enumeration = getDirListing(); enumeration.hasMoreElements(); )
            {
                if (implementation.interrupted())
                {
                    return;
                }

                FtpFile dirent = (FtpFile) enumeration.nextElement();
                if (dirent.isDirectory())
                {
                    if (!isDotDir(dirent))
                    {
                        downloadDir(dirent.getFilename());
                    }
                }
                else
                {
                    String filename = dirent.getFilename();
                    checkLocalPath(filename);
                    download(filename);
                }
            }
        }
        finally
        {

            setDir(remoteDir2);
            setLocalDir(dstBaseDir);
            String localFilePath = dstBaseDir + File.separator + remoteDir;
            try
            {
                if (!interrupted() && isConnected())
                {
                    try
                    {
                        File localFile = new File(localFilePath);
                        localFile.setLastModified(getFileTimestamp(remoteDir).getTime());
                        getDebugStream().println(strings[17] + localFile.getAbsolutePath() + strings[16]);
                    }
                    catch (FtpException ftpe)
                    {
                        getDebugStream().println(strings[17] + localFilePath + strings[15]);
                    }
                }
            }
            catch (Exception ex)
            {
                getDebugStream().println(strings[18] + localFilePath + strings[15]);
            }
        }
    }

    /**
     * Downloads a specified remote directory .
     *
     * @param remoteDir  The remote directory to download.
     * @param maxRetries The maximum number of times the method will retry
     *                   downloading after an exception.
     * @param sync       Verify the downloaded files by checksum.
     * @throws FtpException If there is a problem.
     */
    public synchronized void downloadDir(String remoteDir, int maxRetries,
                                         boolean sync) throws FtpException
    {
        downloadDir(remoteDir, maxRetries, 0, sync);
    }


    /**
     * Downloads a specified remote directory Multi Thread
     *
     * @param remoteDir  The remote directory to download.
     * @param maxRetries The maximum number of times the method will retry
     *                   downloading after an exception.
     * @param sync       Verify the downloaded files by checksum.
     * @param nThreads   The number of threads to use during the download.
     * @throws FtpException If there is a problem.
     */
    public void downloadDir(String remoteDir, int maxRetries, boolean sync, int nThreads) throws FtpException
    {
        downloadDir(remoteDir, maxRetries, 0, sync, nThreads);
    }

    /**
     * Downloads a specified remote directory Multi Thread
     *
     * @param remoteDir  The remote directory to download.
     * @param maxRetries The maximum number of times the method will retry
     *                   downloading after an exception.
     * @param seconds    The pause between retries (in seconds).
     * @param sync       Verify the downloaded files by checksum.
     * @param nThreads   The number of threads to use during the download.
     * @throws FtpException If there is a problem.
     */
    public synchronized void downloadDir(String remoteDir, int maxRetries, int seconds,
                                         boolean sync, int nThreads) throws FtpException
    {
        // call original method if nThreads = 0 or 1
        if (nThreads == 0) {
            downloadDir(remoteDir, maxRetries, seconds, sync);
            return;
        }
        if (nThreads == 1) {
            downloadDir(remoteDir, maxRetries, seconds, sync);
            return;
        }

        // check nThreads
        if (nThreads < 0) {
            throw new FtpException(strings[7] + nThreads + strings[8]);
        }

        String remoteDir2 = getDir();
        setDir(remoteDir);
        File dstBaseDir = getLocalDir();

        boolean success = false;
        String baseName = baseName(remoteDir);
        if (!baseName.equals(UP_DIR))
        {
            checkLocalPath(baseName);
            setLocalDir(makeLocalDir(baseName));
        }

        Vector srcRemoteFileList = getRemoteFileList(remoteDir);

        // cloning the dir structure as a pre step
        createLocalDirs(getRemoteFilePaths(remoteDir), new File(remoteDir));

        String srcDir = getDir();
        File srcDirFile = getLocalDir();

        for (int retry = 0; retry <= maxRetries; retry++)
        {
            if (implementation.interrupted())
            {
                return;
            }

            try
            {
                startDownloadThreads(srcDir, srcDirFile, sync, srcRemoteFileList, nThreads);

                success = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                abortDownloadThreads();
                if (retry >= maxRetries)
                {
                    throw new FtpException(e.getMessage());
                }
                try
                {
                    Thread.sleep(seconds * 1000);
                }
                catch (InterruptedException ie)
                {
                }
                // Disconnect if we're having problems
                disconnect();
                connect();
            }

            if (success)
            {
                setDir(remoteDir2);
                setLocalDir(dstBaseDir);
                return;
            }
        }
    }


    /**
     * Splits the file list among the given number of download threads, starts
     * them and waits until they have finished.
     */
    private void startDownloadThreads(String srcDir, File srcDirFile, boolean sync, Vector srcRemoteFileList, int nThreads)
            throws IOException, FtpException
    {
        // Remove all tasks from previous round of download
        downloadItems.clear();
        downloadItemsByPath.clear();

        int nRemainingFiles = srcRemoteFileList.size();

        Vector remainingFiles = new Vector();
        for (int i = 0; i < nThreads; i++)
        {
            remainingFiles.add(new Vector());
        }
        for (int i = 0, j = 0; i < nRemainingFiles; i++)
        {
            if (j >= remainingFiles.size()) j = 0;

            Vector v = (Vector) remainingFiles.get(j);
            v.add(srcRemoteFileList.get(i));

            remainingFiles.setElementAt(v, j++);
        }

        for (int i = 0; i < remainingFiles.size(); i++)
        {
            Vector files = (Vector) remainingFiles.get(i);
            if (files.size() == 0) continue;
            FtpDownloadItem downloadItem = new FtpDownloadItem(this, files, sync, srcDir, localDir);
            downloadItems.add(downloadItem);
            for (int s = 0; s < files.size(); s++)
            {
                downloadItemsByPath.put(files.get(s).toString(), downloadItem);
            }
        }

        for (int i = 0; i < downloadItems.size(); i++)
        {
            ((FtpDownloadItem) downloadItems.get(i)).start();
        }

        /*
         * This block is waiting for all threads in download group to finish
         */

        int m = 0;
        for (int i = 0; i < downloadItems.size(); i++)
        {
            FtpDownloadItem downloadItem = (FtpDownloadItem) downloadItems.get(i);
            if (interrupted() == true) { abortDownloadThreads(); return;}
            m = m + (downloadItem.getConnected() == true ? 1 : 0);
            if (m == 1)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                }
                i--;
                m = 0;
            }
        }

    }


    public void abortDownloadThread(String filePath)
    {
        downloadItemsByPath.get(filePath).interruptTransfer();

    }

    public void abortDownloadThreads()
    {
        for (int i = 0; i < downloadItems.size(); i++)
        {
            ((FtpDownloadItem) downloadItems.get(i)).cancelTransfer();
        }
    }

    /**
     * Downloads a specified remote directory one file a time, similar to a 'get *'
     *
     * @param remoteDir  The remote directory to download.
     * @param maxRetries The maximum number of times to retry after a failed transfer.
     * @param seconds    The number of seconds to wait between retries.
     * @param sync       Verify the downloaded files by checksum.
     * @throws FtpException If there is a problem.
     */
    public synchronized void downloadDir(String remoteDir, int maxRetries, final int seconds,
                                         final boolean sync) throws FtpException
    {
        String savedRemoteDir = getDir();
        setDir(remoteDir);

        // Obtain a reference to the local dir.
        File savedLocalDir = getLocalDir();
        boolean success = false;
        final String baseName = baseName(remoteDir);
        if (!baseName.equals(UP_DIR))
        {
            checkLocalPath(baseName);
            setLocalDir(makeLocalDir(baseName));
        }

        final Vector remoteFileList = getRemoteFileList(remoteDir);

        // Clone the directory structure prior to downloading files.
        final Vector directories = getRemoteFilePaths(remoteDir);
        createLocalDirs(directories, new File(remoteDir));

        final String dir = getDir();
        final File localDir = getLocalDir();

        for (int retry = 0; retry <= maxRetries; retry++)
        {
            if (implementation.interrupted())
            {
                return;
            }

            try
            {
                downloadFiles(dir, localDir, sync, remoteFileList);
                success = true;
            }
            catch (Exception e)
            {
                if (retry >= maxRetries)
                {
                    throw new FtpException(e.getMessage());
                }
                try
                {
                    Thread.sleep(seconds * 1000);
                }
                catch (InterruptedException ie)
                {
                }
                // If we're having problems, disconnect and reconnect.
                disconnect();
                connect();
            }

            if (success)
            {
                setDir(savedRemoteDir);
                setLocalDir(savedLocalDir);
                return;
            }
        }
    }

    /**
     * Downloads the listed remote files one at a time, removing each from the
     * list once it has been transferred (and, if sync is set, verified).
     *
     * @param remoteDir Remote base directory.
     * @param localDir  Local base directory.
     * @param sync      Verify the downloaded files by checksum.
     * @param list      Remote file paths still to download.
     */
    private void downloadFiles(String remoteDir,
                               File localDir, boolean sync, Vector list) throws IOException, FtpException
    {
        File remoteDirFile = new File(remoteDir);

        while (list.size() > 0)
        {
            if (implementation.interrupted() == true) { return; }
            setDir(remoteDir);
            setLocalDir(localDir);
            String filepath = (String) list.elementAt(0);
            File file = new File(filepath);
            String relativePath = PathUtils.getRelativeDir(remoteDirFile, file);
            if (relativePath != null && !relativePath.equals(""))
            {
                setDir(relativePath);
                checkLocalPath(relativePath);
                setLocalDir(makeLocalDir(relativePath));
            }
            checkLocalPath(file.getName());
            download(file.getName());


            File localfile = new File(getLocalDir() + "" + file.getName());

            if (localfile.length() > 0)
            {
                if (sync == true)
                {
                    if (isFeatureSupported(strings[11]))
                    {
                        String currentWorkingDirectory = getDir();
                        if (!currentWorkingDirectory.endsWith(""))
                        {
                            if (!currentWorkingDirectory.endsWith("")) { currentWorkingDirectory += ""; }
                        }
                        boolean match = checksum(localfile, currentWorkingDirectory + file.getName());

                        if (match == true)
                        {
                            list.remove(0);
                        }
                        else
                        {
                            throw new FtpException(strings[12]);
                        }
                    }
                    else { list.remove(0); }
                }
                else { list.remove(0); }
            }
            else { list.remove(0); }
        }

    }


    /**
     * Attempts to interrupt the current file transfer.
     */
    public void interrupt()
    {
        implementation.interrupt();
    }

    /**
     * Determines if the current thread's current transfer has been interrupted.
     *
     * @return boolean
     */
    public boolean interrupted()
    {
        return implementation.interrupted();
    }

    /**
     * Issues an FTP command then use the Ftp class to read the response.
     *
     * @param command Command.
     * @return Response.
     * @throws FtpException If there is a problem.
     * @see Ftp#readResponse
     */
    public synchronized String issueCommand(String command) throws FtpException
    {
        return implementation.issueCommand(command);
    }

    /**
     * Issues the command to the server and reads the response.
     * Unlike issueCommand, this method throws an exception when the server
     * does not respond positively to the command being issued.
     *
     * @param command Command.
     * @return Response.
     * @throws FtpException If there is a problem.
     * @see Ftp#issueCommand
     * @see Ftp#readResponse
     */
    public synchronized String issueCommandCheck(String command) throws FtpException
    {
        return implementation.issueCommandCheck(command);
    }

    /**
     * Logs into the host.
     *
     * @throws FtpException If there is a problem.
     */
    public synchronized void login() throws FtpException
    {
        implementation.login();
    }

    /**
     * Creates a directory in the current working directory of the FTP host.
     *
     * @param dir Name of directory to create.
     * @throws FtpException If there is a problem.
     */
    public synchronized void makeDir(String dir) throws FtpException
    {
        implementation.makeDir(dir);
    }

    /**
     * Creates each directory specified in the dirSet argument.
     *
     * @param dirSet A set of directories.
     * @throws FtpException If there is a problem.
     */
    public synchronized void makeDirRecursive(String dirSet)
            throws FtpException
    {
        String currentWorkingDirectory = getDir();
        String remove = currentWorkingDirectory;
        if (dirSet.indexOf(currentWorkingDirectory) == 0) { remove = dirSet.substring(currentWorkingDirectory.length()); }
        else { remove = dirSet; }
        StringTokenizer dirList = new StringTokenizer(remove, "");

        while (dirList.hasMoreElements())
        {
            String dir = (String) dirList.nextElement();
            try
            {
                setDir(dir);
            }
            catch (FtpException ftpex)
            {
                try
                {
                    makeDir(dir);
                    setDir(dir);
                }
                catch (FtpException mkdirex)
                {
                    throw mkdirex;
                }
            }
        }

        setDir(currentWorkingDirectory);
    }

    /**
     * Creates the specified directory path on your local system.
     * If any of the directories in the specified path do not exist,
     * makeLocalDir creates them.
     *
     * @param dir The path on which to create the directories.
     * @return The created directory.
     */
    public synchronized File makeLocalDir(String dir)
    {
        File localDir = new File(getLocalDir(), dir);
        makeParentDirs(localDir);
        if (!localDir.exists()) { localDir.mkdir(); }

        return localDir;
    }

    /**
     * Deletes multiple file(s) or dir(s) at once from the server.
     *
     * @param filePattern A regular expression limiting the files to delete.
     * @throws FtpException If there is a problem.
     */
    public synchronized void mdelete(String filePattern) throws FtpException
    {
        NameFilter filter = getFilter(filePattern);

        Enumeration list = getDirListing();

        while (list.hasMoreElements())
        {
            if (implementation.interrupted() == true) { return; }
            FtpFile file = (FtpFile) list.nextElement();
            String filename = file.getFilename();
            boolean match = filter.accept(filename);

            if (match)
            {
                if (file.isDirectory())
                {
                    deleteDir(filename);
                }
                else
                {
                    deleteFile(filename);
                }
            }
        }
    }

    /**
     * Downloads the files specified in the Enumeration list.
     *
     * @param files An enumeration of the files to download.
     * @throws FtpException If there is a problem.
     */
    public synchronized void mdownload(Enumeration files) throws FtpException
    {
        while (files.hasMoreElements())
        {
            if (implementation.interrupted() == true) { return; }
            String filename = files.nextElement().toString();
            if (filename != null) { download(filename); }
        }
    }

    /**
     * Downloads multiple file(s) at once.
     *
     * @param filePattern A regular expression limiting the files to download.
     * @throws FtpException If there is a problem.
     */
    public synchronized void mdownload(String filePattern) throws FtpException
    {
        NameFilter filter = getFilter(filePattern);

        Enumeration list = getDirListing();

        while (list.hasMoreElements())
        {
            if (implementation.interrupted() == true) { return; }
            FtpFile file = (FtpFile) list.nextElement();
            String filename = file.getFilename();
            boolean isDir = file.isDirectory();
            boolean match;

            if (!isDir) { match = filter.accept(filename); }
            else { match = false; }

            if (match)
            {
                checkLocalPath(filename);
                download(filename);
            }
        }
    }

    /**
     * Uploads multiple files to the server. You must use the setLocalDir
     * method first to set the directory to use in uploading.
     *
     * @param files An enumeration of the files to upload.
     * @throws FtpException If there is a problem.
     */
    public synchronized void mupload(Enumeration files) throws FtpException
    {
        while (files.hasMoreElements())
        {
            if (implementation.interrupted() == true) { return; }
            String filename = (String) files.nextElement();
            if (filename != null) { upload(filename); }
        }
    }

    /**
     * Uploads multiple files to the server. You must use the setLocalDir
     * method first to set the directory to use in uploading.
     *
     * @param filePatten A regular expression limiting the files to upload.
     * @throws FtpException If there is a problem.
     */
    public synchronized void mupload(String filePatten) throws FtpException
    {
        NameFilter filter = getFilter(filePatten);

        File dir = getLocalDir();
        File[] list = dir.listFiles();

        for (int i = 0; i < list.length; i++)
        {
            if (implementation.interrupted() == true) { return; }
            boolean match = filter.accept(list[i].getName());
            if (match)
            {
                upload(list[i]);
            }
        }
    }

    /**
     * No operation (NOOP).
     * Sends a command to the server that elicits a response but does not actually do anything.
     *
     * @return Response from the server.
     * @throws FtpException If there is a problem.
     */
    public synchronized String noop() throws FtpException
    {
        return implementation.noop();
    }

    /**
     * Reads the FTP server response.
     *
     * @throws FtpException If there is a problem.
     * @see Ftp#issueCommand
     */
    public synchronized void readResponse() throws FtpException
    {
        implementation.readResponse();
    }

    /**
     * Removes a FtpListener.
     *
     * @param listener FtpListener to remove.
     */
    public synchronized void removeFtpListener(FtpListener listener)
    {
        implementation.removeListener(listener);
    }

    /**
     * Renames a file on the FTP server.
     *
     * @param oldName Previous name.
     * @param newName Name to rename to.
     * @throws FtpException If there is a problem.
     */
    public synchronized void renameFile(final String oldName, final String newName)
            throws FtpException
    {
        implementation.renameFile(oldName, newName);
    }

    /**
     * Resets the Ftp class.
     */
    public void reset()
    {
        implementation.reset();
    }

    /**
     * Resumes a file download.
     *
     * @param localFileName The local file name to use for the downloaded file.
     * @param offset        The offset point where the method should start writing.
     * @return The downloaded file.
     * @throws FtpException If there is a problem.
     */
    public synchronized File resumeDownload(String localFileName,
                                            long offset) throws FtpException
    {
        return resumeDownload(localFileName, localFileName, offset);
    }

    /**
     * Resumes a file download.
     *
     * @param localFileName The local file name to use for the downloaded file.
     * @param remoteFile    The remote file name to be downloaded.
     * @param offset        The offset point where the method should start writing.
     * @return The downloaded file.
     * @throws FtpException If there is a problem.
     */
    public synchronized File resumeDownload(String localFileName,
                                            String remoteFile, long offset) throws FtpException
    {
        if (offset == 0) { return download(localFileName, remoteFile); }

        File localFile = new File(getLocalDir(), localFileName);
        File localTemp = new File(getLocalDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + strings[1]);

        FileOutputStream output = null;
        BufferedInputStream input = null;
        RandomAccessFile final_ = null;

        try
        {
            output = new FileOutputStream(localTemp);
            implementation.setTargetPath(localFile.getAbsolutePath());
            implementation.setTargetFile(remoteFile);

            try
            {
                implementation.download(output, remoteFile, offset);
            }
            catch (FtpException ftpex)
            {
                // Ignored; whatever was received is still appended below.
            }

            int read = -1;
            byte[] buffer = new byte[30 * 1024];

            final_ = new RandomAccessFile(localFile, strings[0]);
            final_.seek(offset);

            input = new BufferedInputStream(new FileInputStream(localTemp));

            while ((read = input.read(buffer)) != -1)
            {
                final_.write(buffer, 0, read);
            }
        }
        catch (IOException ioex)
        {
            throw new FtpException(ioex.getMessage(), ioex);
        }
        finally
        {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);

            closeStream(output);
            closeStream(input);
            closeStream(final_);
            localTemp.delete();
        }

        return localFile;
    }

    /**
     * Resumes a file upload.
     *
     * @param localFile A Directory or file name to upload.
     * @param offset    Offset point where the file resume occurs.
     * @throws FtpException If there is a problem.
     */
    public synchronized void resumeUpload(File localFile, long offset)
            throws FtpException
    {
        resumeUpload(localFile, localFile.getName(), offset);
    }

    /**
     * Resumes a file upload.
     *
     * @param localFile  A Directory or file name to upload.
     * @param remoteFile Remote file to upload.
     * @param offset     Offset point where the file resume occurs.
     * @throws FtpException If there is a problem.
     */
    public synchronized void resumeUpload(File localFile,
                                          String remoteFile, long offset) throws FtpException
    {
        InputStream input = openInputStream(localFile);

        implementation.setTargetPath(localFile.getAbsolutePath());
        implementation.setTargetFile(remoteFile);
        boolean ftpex = false;
        try
        {
            implementation.upload(input, remoteFile, false, offset, localFile.length(), false);
        }
        catch (FtpException ftpexx)
        {
            ftpex = true;
            throw ftpexx;
        }
        finally
        {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);

            closeStream(input);

            try
            {
                if (!ftpex)
                {
                    if (!implementation.isConnected())
                    {
                        implementation.connect();
                        implementation.reset();
                    }
                    if (getPreserveUploadTimestamp() && !implementation.interrupted())
                    {
                        Date filetImestamp = new Date(localFile.lastModified());
                        setFileTimestamp(remoteFile, filetImestamp);
                        getDebugStream().println(strings[6] + remoteFile + strings[2] + filetImestamp.toString() + "");
                    }
                }
            }
            catch (FtpException ftpex_)
            {
                getDebugStream().println(strings[6] + remoteFile + strings[5]);
            }
        }
    }

    /**
     * Resumes a file upload.
     *
     * @param localFile A Directory or file name to upload.
     * @param offset    Offset point where the file resume occurs.
     * @throws FtpException If there is a problem.
     */
    public synchronized void resumeUpload(String localFile, long offset)
            throws FtpException
    {
        resumeUpload(localFile, localFile, offset);
    }

    /**
     * Resumes a file upload.
     *
     * @param localFile  A Directory or file name to upload.
     * @param remoteFile Remote file to upload.
     * @param offset     Offset point where the file resume occurs.
     * @throws FtpException If there is a problem.
     */
    public synchronized void resumeUpload(String localFile,
                                          String remoteFile, long offset) throws FtpException
    {
        File file = new File(getLocalDir(), localFile);
        resumeUpload(file, remoteFile, offset);
    }

    /**
     * Uploads the local file to the specified remote file.
     *
     * @param localFile  Source local file.
     * @param remoteFile Remote file to upload.
     * @param unique     Whether the upload file should always be unique.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(File localFile,
                                    String remoteFile, boolean unique) throws FtpException
    {
        File localFile_ = localFile;
        if (!localFile_.isFile())
        {
            uploadDir(localFile);
            return;
        }

        InputStream input = openInputStream(localFile_);

        implementation.setTargetPath(localFile.getAbsolutePath());
        implementation.setTargetFile(remoteFile);
        String currentDirectory = implementation.getDir();
        boolean ftpex = false;

        try
        {
            implementation.upload(input, remoteFile, unique, 0L, localFile.length(), false);
        }
        catch (FtpException ftpexx)
        {
            ftpex = true;
            throw ftpexx;
        }
        finally
        {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);

            closeStream(input);

            try
            {
                if (!ftpex)
                {
                    if (!implementation.isConnected())
                    {
                        implementation.connect();
                        implementation.reset();
                        implementation.setDir(currentDirectory);
                    }

                    if (implementation.getPreserveUploadTimestamp() && !implementation.interrupted())
                    {
                        Date filetImestamp = new Date(localFile.lastModified());
                        implementation.setFileTimeStamp(remoteFile, filetImestamp);
                        implementation.getDebugStream().println(strings[6] + remoteFile + strings[2] + filetImestamp.toString() + "");
                    }
                }
            }
            catch (FtpException ftpe)
            {
                try
                {
                    Date filetImestamp = new Date(localFile.lastModified());
                    implementation.setFileModificationTime(remoteFile, filetImestamp);
                    implementation.getDebugStream().println(strings[6] + remoteFile + strings[2] + filetImestamp.toString() + "");
                }
                catch (FtpException ftpe_)
                {
                    implementation.getDebugStream().println(strings[6] + remoteFile + strings[5]);
                }
            }
        }
    }

    /**
     * Uploads the input stream data to the specified remote file.
     *
     * @param input      Input stream to upload.
     * @param remoteFile Remote file to upload.
     * @param unique     Whether the upload file should always be unique.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(InputStream input, String remoteFile,
                                    boolean unique) throws FtpException
    {
        implementation.setTargetPath(null);
        implementation.setTargetFile(remoteFile);
        int available;
        try
        {
            available = input.available();
        }
        catch (IOException ioex)
        {
            available = -1;
        }
        try
        {
            implementation.upload(input, remoteFile, unique, 0L, available, false);
        }
        finally
        {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
        }
    }

    /**
     * Uploads the input stream data to the specified remote file.
     *
     * @param input      Input stream to upload.
     * @param remoteFile Remote file to upload.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(InputStream input, String remoteFile) throws FtpException
    {
        upload(input, remoteFile, false);
    }

    /**
     * Uploads the local file under its own name.
     *
     * @param localFile Source local file.
     * @param unique    Whether the upload file should always be unique.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(File localFile, boolean unique) throws FtpException
    {
        upload(localFile, localFile.getName(), unique);
    }

    /**
     * Uploads the local file to the specified remote file.
     *
     * @param localFile  Source local file.
     * @param remoteFile Remote file to upload.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(File localFile, String remoteFile) throws FtpException
    {
        upload(localFile, remoteFile, false);
    }

    /**
     * Uploads the local file under its own name.
     *
     * @param localFile Source local file.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(File localFile) throws FtpException
    {
        upload(localFile, false);
    }

    /**
     * Uploads the local file under a name built from the unique name pattern
     * and then renames it to the local file name.
     *
     * @param uniqueNamePattern Unique name pattern.
     * @param localFile         Source local file.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(String uniqueNamePattern, File localFile) throws FtpException
    {
        if (!Flags.hasValue(uniqueNamePattern))
        {
            upload(localFile, false);
            return;
        }

        String uploadName;
        if (uniqueNamePattern.startsWith(""))
        {
            uploadName = localFile.getName() + uniqueNamePattern;
        }
        else
        {
            uploadName = localFile.getName() + "" + uniqueNamePattern;
        }

        String currentDirectory = getDir();
        upload(localFile, uploadName);
        if (!isConnected())
        {
            connect();
            reset();
            setDir(currentDirectory);
        }
        if (!implementation.interrupted())
        {
            String name = localFile.getName();
            try
            {
                deleteFile(name);
            }
            catch (FtpException ftpe)
            {
            }
            try
            {
                renameFile(uploadName, name);
            }
            catch (FtpException ftpe)
            {
            }
        }
    }

    /**
     * Uploads a file from the local directory to the specified remote file.
     *
     * @param localFileName Name of the file in the local directory.
     * @param remoteFile    Remote file to upload.
     * @param unique        Whether the upload file should always be unique.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(String localFileName, String remoteFile, boolean unique) throws FtpException
    {
        upload(new File(getLocalDir(), localFileName), remoteFile, unique);
    }

    /**
     * Uploads a file from the local directory to the specified remote file.
     *
     * @param localFileName Name of the file in the local directory.
     * @param remoteFile    Remote file to upload.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(String localFileName, String remoteFile) throws FtpException
    {
        upload(localFileName, remoteFile, false);
    }

    /**
     * Uploads a file from the local directory under the same name.
     *
     * @param localFileName Name of the file in the local directory.
     * @param unique        Whether the upload file should always be unique.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(String localFileName, boolean unique) throws FtpException
    {
        upload(localFileName, localFileName, unique);
    }

    /**
     * Uploads a file from the local directory under the same name.
     *
     * @param localFileName Name of the file in the local directory.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(String localFileName) throws FtpException
    {
        upload(localFileName, false);
    }

    /**
     * Uploads the local byte data to the specified remote file.
     *
     * @param data       Data to upload.
     * @param remoteFile Remote file to upload.
     * @param unique     Whether the upload file should always be unique.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(byte[] data, String remoteFile,
                                    boolean unique) throws FtpException
    {
        InputStream input = new ByteArrayInputStream(data);

        implementation.setTargetFile(remoteFile);
        try
        {
            implementation.upload(input, remoteFile, unique, 0L, data.length, false);
        }
        finally
        {
            implementation.setTargetFile(null);
            closeStream(input);
        }
    }

    /**
     * Uploads the local byte data to the specified remote file.
     *
     * @param data       Data to upload.
     * @param remoteFile Remote file to upload.
     * @throws FtpException If there is a problem.
     */
    public synchronized void upload(byte[] data, String remoteFile)
            throws FtpException
    {
        upload(data, remoteFile, false);
    }

    /**
     * Uploads a local directory to the current directory on the FTP Host.
     *
     * @param localDir Local directory to upload from.
     * @throws FtpException If there is a problem.
     */
    public synchronized void uploadDir(File localDir) throws FtpException
    {
        uploadDir(localDir, null);
    }

    /**
     * Uploads a local directory to the current directory on the FTP Host.
     *
     * @param localDir Local directory to upload from.
     * @param uniqueNamePattern Unique name pattern.
     * @throws FtpException If there is a problem.
     */
    public synchronized void uploadDir(File localDir, String uniqueNamePattern) throws FtpException
    {
        String currentDirectory = getDir();

        if (!localDir.exists())
        {
            throw new FtpException(strings[10] + localDir.getAbsolutePath() + strings[9]);
        }

        try
        {
            makeDir(localDir.getName());
        }
        catch (FtpException ftpe)
        {
            // ignored; the remote directory may already exist
        }

        setDir(localDir.getName());
        File temp = getLocalDir();
        setLocalDir(localDir);
        FtpException exception = null;

        try
        {
            for (Enumeration files = getLocalDirListing(); files.hasMoreElements(); )
            {
                if (implementation.interrupted()) { break; }
                File file = (File) files.nextElement();
                if (file.isFile())
                {
                    upload(uniqueNamePattern, file);
                }
                else if (!isDotDir(file))
                {
                    uploadDir(file, uniqueNamePattern);
                }
            }
        }
        catch (FtpException ftpex)
        {
            exception = ftpex;
        }
        finally
        {
            setDir(currentDirectory);
            setLocalDir(temp);

            try
            {
                if (getPreserveUploadTimestamp() && !interrupted())
                {
                    Date filetImestamp = new Date(localDir.lastModified());
                    setFileTimestamp(localDir.getName(), filetImestamp);
                    getDebugStream().println(strings[14] + localDir.getName() + strings[2] + filetImestamp.toString() + "");
                }
            }
            catch (Exception ex_)
            {
                getDebugStream().println(strings[14] + localDir.getName() + strings[15]);
            }

        }

        if (exception != null) { throw exception; }
    }

    /**
     * Uploads a specified local directory to the current directory on the host.
     * This call will create the specified local directory on the FTP Host
     * if it is not already existing.
     *
     * @param localDir   Local directory to upload.
     * @param maxRetries The maximum number of times the method will retry uploading after an exception.
     * @param sync       Verify the uploaded files by checksum.
     * @throws FtpException If there is a problem.
     */
    public synchronized void uploadDir(File localDir, int maxRetries, boolean sync) throws FtpException
    {
        uploadDir(localDir, maxRetries, 0, sync, null);
    }

    /**
     * Uploads a specified local directory to the current directory on the host.
     * This call will create the specified local directory on the FTP Host
     * if it is not already existing.
     *
     * @param localDir          Local directory to upload.
     * @param maxRetries        The maximum number of times the method will retry uploading after an exception.
     * @param seconds           The pause between retries (in seconds).
     * @param sync              Verify the uploaded files by checksum.
     * @param uniqueNamePattern Unique name pattern.
     * @throws FtpException If there is a problem.
     */
    public synchronized void uploadDir(File localDir, int maxRetries, int seconds, boolean sync, String uniqueNamePattern) throws FtpException
    {
        String currentDirectory = getDir();

        if (!localDir.exists())
        {
            throw new FtpException(strings[10] + localDir.getAbsolutePath() + strings[9]);
        }

        try
        {
            makeDir(localDir.getName());
        }
        catch (FtpException ftpe)
        {
            // ignored; the remote directory may already exist
        }
        setDir(localDir.getName());
        File temp = getLocalDir();
        setLocalDir(localDir);

        Vector localFileList = PathUtils.listFilesRecursively(localDir);
        String srcDir = getDir();

        Vector directories = PathUtils.listDirectoriesRecursively(localDir);
        makeRemoteDirsFor(directories, localDir);

        boolean success = false;
        for (int retry = 0; retry <= maxRetries; retry++)
        {
            if (implementation.interrupted())
            {
                return;
            }

            try
            {
                uploadFiles(srcDir, sync, uniqueNamePattern, localFileList, localDir);
                success = true;
            }
            catch (Exception e)
            {
                if (retry >= maxRetries)
                {
                    throw new FtpException(e.getMessage());
                }
                try
                {
                    Thread.sleep(seconds * 1000);
                }
                catch (InterruptedException ie)
                {
                }
                // Disconnect if we're having problems
                disconnect();
                connect();
            }

            if (success)
            {
                setDir(currentDirectory);
                setLocalDir(temp);
                return;
            }
        }

    }

    /**
     * Uploads a specified local directory to the current directory on the host.
     * This call will create the specified local directory on the FTP Host
     * if it is not already existing.
     *
     * @param localDir          Local directory to upload.
     * @param maxRetries        The maximum number of times the method will retry
     *                          uploading after an exception.
     * @param sync              Verify the uploaded files by checksum.
     * @param uniqueNamePattern Unique name pattern.
     * @param nThreads          Number of threads to be launched
     * @throws FtpException If there is a problem.
     */
    public synchronized void uploadDir(File localDir, int maxRetries,
                                       boolean sync, String uniqueNamePattern, int nThreads) throws FtpException
    {
        uploadDir(localDir, maxRetries, 0, sync, uniqueNamePattern, nThreads);
    }

    /**
     * Uploads a specified local directory Multi Thread to the current directory on the host.
     * This call will create the specified local directory on the FTP Host
     * if it is not already existing.
     *
     * @param localDir          Local directory to upload.
     * @param maxRetries        The maximum number of times the method will retry
     *                          uploading after an exception.
     * @param seconds           The pause between retries (in seconds).
     * @param sync              Verify the uploaded files by checksum.
     * @param uniqueNamePattern Unique name pattern.
     * @param nThreads          Number of threads to be launched
     * @throws FtpException If there is a problem.
     */
    public synchronized void uploadDir(File localDir, int maxRetries,
                                       int seconds, boolean sync, String uniqueNamePattern, int nThreads)
            throws FtpException
    {
        // Call original method if nThreads = 0 or 1
        if (nThreads == 0) {
            uploadDir(localDir, maxRetries, seconds, sync, uniqueNamePattern);
            return;
        }
        if (nThreads == 1) {
            uploadDir(localDir, maxRetries, seconds, sync, uniqueNamePattern);
            return;
        }

        // check nThreads
        if (nThreads < 0) {
            throw new FtpException(strings[7] + nThreads + strings[8]);
        }

        String currentDirectory = getDir();

        if (!localDir.exists())
        {
            throw new FtpException(strings[10] + localDir.getAbsolutePath() + strings[9]);
        }

        try
        {
            makeDir(localDir.getName());
        }
        catch (FtpException ftpe)
        {
            // ignored; the remote directory may already exist
        }
        setDir(localDir.getName());
        File temp = getLocalDir();
        setLocalDir(localDir);

        Vector localFileList = PathUtils.listFilesRecursively(localDir);
        String srcDir = getDir();

        Vector directories = PathUtils.listDirectoriesRecursively(localDir);
        makeRemoteDirsFor(directories, localDir);

        boolean success = false;
        for (int retry = 0; retry <= maxRetries; retry++)
        {
            if (implementation.interrupted())
            {
                return;
            }

            try
            {
                startUploadThreads(srcDir, sync, uniqueNamePattern, localFileList, localDir, nThreads);

                success = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                abortUploadThreads();
                if (retry >= maxRetries)
                {
                    throw new FtpException(e.getMessage());
                }
                try
                {
                    Thread.sleep(seconds * 1000);
                }
                catch (InterruptedException ie)
                {
                    // Do Nothing
                }
                disconnect();
                connect();
            }

            if (success)
            {
                setDir(currentDirectory);
                setLocalDir(temp);
                return;
            }
        }
    }

    /**
     * Splits the file list among the given number of upload threads, starts
     * them and waits until they have finished.
     */
    private void startUploadThreads(String srcDir, boolean sync, String uniqueNamePattern, Vector localFileList, File localDir, int nThreads) throws FtpException, IOException
    {
        // clear previous Upload Items
        uploadItems.clear();
        uploadItemsByPath.clear();

        int nRemainingFiles = localFileList.size();

        Vector remainingFiles = new Vector();

        for (int i = 0; i < nThreads; i++)
        {
            remainingFiles.add(new Vector());
        }

        for (int i = 0, j = 0; i < nRemainingFiles; i++)
        {
            if (j >= remainingFiles.size()) j = 0;

            Vector v = (Vector) remainingFiles.get(j);
            v.add(localFileList.get(i));

            remainingFiles.setElementAt(v, j++);
        }

        for (int i = 0; i < remainingFiles.size(); i++)
        {
            Vector files = (Vector) remainingFiles.get(i);
            if (files.size() == 0) continue;
            FtpUploadItem uploadItem = new FtpUploadItem(this, uniqueNamePattern, files, srcDir, localDir, sync);
            uploadItems.add(uploadItem);
            for (int s = 0; s < files.size(); s++)
            {
                uploadItemsByPath.put(files.get(s).toString(), uploadItem);
            }
        }

        for (int i = 0; i < uploadItems.size(); i++)
        {
            ((FtpUploadItem) uploadItems.get(i)).start();
        }

        /*
         * This block is waiting for all threads in upload group to finish
         */
        int m = 0;
        for (int j = 0; j < uploadItems.size(); j++)
        {
            FtpUploadItem uploadItem = (FtpUploadItem) uploadItems.get(j);

            if (interrupted() == true) { abortUploadThreads(); return; }
            m = m + (uploadItem.getConnected() == true ? 1 : 0);
            if (m == 1)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                }
                j--;
                m = 0;
            }
        }
    }

    public void abortUploadThread(String filePath)
    {
        FtpUploadItem item = uploadItemsByPath.get(filePath);
        item.interruptTransfer();
    }
    
    public void abortUploadThreads()
    {
        for (int i = 0; i < uploadItems.size(); i++)
        {
            ((FtpUploadItem) uploadItems.get(i)).cancelTransfer();
        }
    }

    /**
     * Uploads the listed local files one at a time, removing each from the
     * list once it has been transferred (and, if sync is set, verified).
     *
     * @param srcDir            Remote base directory.
     * @param sync              Verify the uploaded files by checksum.
     * @param uniqueNamePattern Unique name pattern.
     * @param localList         Local file paths still to upload.
     * @param localDir          Local base directory.
     */
    private void uploadFiles(String srcDir, boolean sync, String uniqueNamePattern,
                             Vector localList, File localDir) throws FtpException, IOException
    {
        while (localList.size() > 0)
        {
            if (implementation.interrupted() == true) { return; }
            setDir(srcDir);
            String currentLocalPath = (String) localList.elementAt(0);

            File localFile = new File(currentLocalPath);
            String relativePath = PathUtils.getRelativeDir(localDir, localFile);

            if (relativePath != null && !relativePath.equals(""))
            {
                makeRemoteDirs(relativePath);
            }

            if (localFile.isFile())
            {
                upload(uniqueNamePattern, localFile);
                long localLength = localFile.length();

                if (localLength > 0)
                {
                    if (sync == true)
                    {
                        if (isFeatureSupported(strings[11]))
                        {
                            String currentWorkingDirectory = getDir();
                            if (!currentWorkingDirectory.endsWith(""))
                            {
                                if (!currentWorkingDirectory.endsWith("")) { currentWorkingDirectory += ""; }
                            }
                            boolean match = checksum(localFile, currentWorkingDirectory + localFile.getName());

                            if (match == true)
                            {
                                localList.remove(currentLocalPath);
                            }
                            else
                            {
                                throw new FtpException(strings[12]);
                            }
                        }
                        else
                        {
                            localList.remove(currentLocalPath);
                        }
                    }
                    else
                    {
                        localList.remove(currentLocalPath);
                    }
                }
                else
                {
                    localList.remove(currentLocalPath);
                }
            }
            else
            {
                localList.remove(currentLocalPath);
            }
        }
    }

    /**
     * Uploads the local file to a remote filename that is traditionally
     * unique (FTP Server dependent).
     *
     * @param localFileName Name of file to be uploaded.
     * @return The remote filename. If the FTP Server does not support the
     *         naming file to be uploaded uniquely, it returns null.
     * @throws FtpException If there is a problem.
     */
    public synchronized String uploadUnique(String localFileName)
            throws FtpException
    {
        return uploadUnique(localFileName, true);
    }

    /**
     * Uploads the local file to a remote filename that is traditionally
     * unique (FTP Server dependent).
     *
     * @param localFileName Name of file to be uploaded.
     * @param keepName      Whether to keep the name of the uploaded file.
     * @return The remote filename. If the keep name flag is false and
     *         the FTP Server does not support naming uploaded files uniquely,
     *         it returns null.
     * @throws FtpException If there is a problem.
     */
    public synchronized String uploadUnique(String localFileName, boolean keepName)
            throws FtpException
    {
        return uploadUnique(new File(localFileName), keepName);
    }

    /**
     * Uploads the local file to a remote filename that is traditionally
     * unique (FTP Server dependent).
     *
     * @param localFile File to be uploaded.
     * @return The remote filename. If the FTP Server does not support the
     *         naming file to be uploaded uniquely, it returns null.
     * @throws FtpException If there is a problem.
     */
    public synchronized String uploadUnique(File localFile)
            throws FtpException
    {
        return uploadUnique(localFile, true);
    }

    /**
     * Uploads the local file to a remote filename that is traditionally
     * unique (FTP Server dependent).
     *
     * @param localFile File to be uploaded.
     * @param keepName  Whether to keep the name of the uploaded file.
     * @return The remote filename. If the keep name flag is false and
     *         the FTP Server does not support naming uploaded files uniquely,
     *         it returns null.
     * @throws FtpException If there is a problem.
     */
    public synchronized String uploadUnique(File localFile, boolean keepName)
            throws FtpException
    {
        String remoteFileName;
        InputStream input = openInputStream(localFile);

        if (keepName)
        {
            remoteFileName = uploadUnique(input, localFile.getName());
        }
        else
        {
            remoteFileName = uploadUnique(input, null);
        }
        return remoteFileName;
    }

    /**
     * Uploads the input stream data to a remote filename should be traditionally
     * unique (FTP Server dependent).
     *
     * @param input      Input stream to upload.
     * @param remoteFile Name of file to use on remote side (if null - will get server-side generated name).
     * @return The remote filename. If the keep name flag is false and
     *         the FTP Server does not support naming uploaded files uniquely,
     *         it returns null.
     * @throws FtpException If there is a problem.
     */
    public synchronized String uploadUnique(InputStream input, String remoteFile)
            throws FtpException
    {
        String remoteFileName = null;
        implementation.setTargetFile(remoteFile);
        try
        {
            remoteFileName = implementation.uploadUnique(input, remoteFile);
        }
        finally
        {
            closeStream(input);
            implementation.setTargetFile(null);
        }
        return remoteFileName;
    }

    private static boolean isDotDir(FtpFile file)
    {
        String name = file.getFilename();

        return name.equals(CURRENT_DIR) || name.equals(UP_DIR);
    }

    private static boolean isDotDir(File file)
    {
        String name = file.getName();

        return name.equals(CURRENT_DIR) || name.equals(UP_DIR);
    }

    private static String baseName(String filePath)
    {
        filePath = filePath.trim();

        if (filePath.equals("") || filePath.equals("")) { return filePath; }

        if (filePath.endsWith(""))
        {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        else if (filePath.endsWith(""))
        {
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        if (filePath.indexOf("") != -1)
        {
            return filePath.substring(filePath.lastIndexOf("") + 1);
        }

        if (filePath.indexOf("") != -1)
        {
            return filePath.substring(filePath.lastIndexOf("") + 1);
        }

        return filePath;
    }

    private static InputStream openInputStream(File file)
            throws FtpException
    {
        InputStream input;
        try
        {
            input = new FileInputStream(file);
        }
        catch (FileNotFoundException fnfex)
        {
            throw new FtpException(fnfex.getMessage(), fnfex);
        }

        return input;
    }

    private boolean isDirEmpty(FtpFile file)
            throws FtpException
    {
        boolean isEmpty = true;
        String currentDirectory = getDir();
        setDir(file.getFilename());

        for (Enumeration children = getDirListing(); children.hasMoreElements(); )
        {
            if (!isDotDir((FtpFile) children.nextElement()))
            {
                isEmpty = false;
                break;
            }
        }

        setDir(currentDirectory);
        return isEmpty;
    }

    private static OutputStream openOutputStream(File file)
            throws FtpException
    {
        OutputStream output;
        try
        {
            output = new FileOutputStream(file);
        }
        catch (IOException ioex)
        {
            throw new FtpException(ioex.getMessage(), ioex);
        }
        return output;
    }

    /**
     * Collects the paths of the empty remote directories below the current
     * working directory, prefixed with currentDir.
     */
    private Vector getRemoteFilePaths(String currentDir)
            throws FtpException
    {
        Vector remoteFileList = new Vector();
        Enumeration remoteFiles = getDirListing();

        if (!currentDir.endsWith(""))
        {
            if (!currentDir.endsWith(""))
            {
                currentDir += "";
            }
        }

        while (remoteFiles.hasMoreElements())
        {
            FtpFile file = (FtpFile) remoteFiles.nextElement();
            if (file.isDirectory())
            {
                if (!isDotDir(file))
                {
                    if (isDirEmpty(file))
                    {
                        remoteFileList.add(currentDir + file.getFilename());
                    }
                    else
                    {
                        String previousDir = getDir();
                        setDir(file.getFilename());
                        remoteFileList.addAll(getRemoteFilePaths(currentDir + file.getFilename()));
                        setDir(previousDir);
                    }
                }
            }
        }

        return remoteFileList;
    }

    /**
     * Gets the number of files in a directory recursively.
     *
     * @param dir Directory.
     * @return Number of files in a directory recursively.
     */
    public synchronized int getRecursiveDirectoryFileCount(String dir)
    {
        int count = 0;
        try
        {
            String currentWorkingDirectory = getDir();
            setDir(dir);
            Vector vec = getRemoteFileList(CURRENT_DIR);
            count = vec.size();
            setDir(currentWorkingDirectory);
        }
        catch (FtpException ex)
        {
        }

        return count;
    }

    /**
     * Gets the size of the directory recursively
     *
     * @param dir Directory.
     * @return Size of the directory.
     */
    public synchronized long getRecursiveDirectorySize(String dir)
    {
        long size = 0;
        try
        {
            String currentWorkingDirectory = getDir();
            setDir(dir);
            Vector list = getRemoteFileList(CURRENT_DIR);
            for (int i = 0; i < list.size(); i++)
            {
                size += getFilesize(list.elementAt(i).toString());
            }
            setDir(currentWorkingDirectory);
            return size;
        }
        catch (FtpException ex)
        {
        }
        return size;
    }

    /**
     * Gets the recursive file list of the current working directory.
     *
     * @param srcDir Source directory.
     * @return The recursive file list of the current working directory.
     * @throws FtpException If there is a problem.
     */
    public synchronized Vector getRemoteFileList(String srcDir)
            throws FtpException
    {
        Enumeration remoteFiles = getDirListing();
        Vector remoteFileList = new Vector();
        String currentDir = getDir();

        if (!currentDir.endsWith(""))
        {
            if (!currentDir.endsWith(""))
            {
                currentDir += "";
            }
        }

        while (remoteFiles.hasMoreElements())
        {
            FtpFile file = (FtpFile) remoteFiles.nextElement();
            if (file.isDirectory())
            {
                if (isDotDir(file)) continue;
                String previousDirectory = getDir();
                setDir(file.getFilename());
                remoteFileList.addAll(getRemoteFileList(currentDir));
                setDir(previousDirectory);
            }
            else
            {
                remoteFileList.add(currentDir + file.getFilename());
            }
        }

        return remoteFileList;
    }

    /**
     * Returns the list of file objects of the current working directory, recursively.
     *
     * @param srcDir Source directory.
     * @return Vector
     * @throws FtpException If there is a problem.
     */
    public synchronized Vector<FtpFile> getRemoteFileObjectList(String srcDir) throws FtpException
    {
        Enumeration remoteFiles = getDirListing();
        Vector<FtpFile> remoteFileList = new Vector<FtpFile>();
        String currentDir = getDir();

        if (!currentDir.endsWith(""))
        {
            if (!currentDir.endsWith(""))
            {
                currentDir += "";
            }
        }

        while (remoteFiles.hasMoreElements())
        {
            FtpFile file = (FtpFile) remoteFiles.nextElement();
            if (file.isDirectory())
            {
                if (isDotDir(file)) continue;
                String previousDirectory = getDir();
                setDir(file.getFilename());
                remoteFileList.addAll(getRemoteFileObjectList(currentDir));
                setDir(previousDirectory);

            }
            else
            {
                remoteFileList.add(file);
            }
        }

        return remoteFileList;
    }

    private static void closeStream(InputStream input)
    {
        try
        {
            if (input != null)
            {
                input.close();
            }
        }
        catch (IOException ioex)
        {
            // just ignore it
        }
    }

    private static void closeStream(OutputStream output)
    {
        try
        {
            if (output != null)
            {
                output.close();
            }
        }
        catch (IOException ioex)
        {
            // just ignore it
        }
    }

    private static void closeStream(RandomAccessFile final_)
    {
        try
        {
            if (final_ != null)
            {
                final_.close();
            }
        }
        catch (Exception e)
        {
            // just ignore it
        }


    }

    private void makeRemoteDirsFor(Vector directories, File localDir) throws FtpException
    {
        try
        {
            Enumeration enumerator = directories.elements();
            String currentDirectory = getDir();

            if (!currentDirectory.endsWith(""))
            {
                if (!currentDirectory.endsWith("")) { currentDirectory += ""; }
            }

            while (enumerator.hasMoreElements())
            {
                String localPath = (String) enumerator.nextElement();
                String dir = PathUtils.getRelativePath(localDir, new File(localPath), false);
                makeRemoteDirs(dir);
                // Set back to the original directory.
                setDir(currentDirectory);
            }
        }
        catch (IOException ioex)
        {
            throw new FtpException(ioex.getMessage());
        }
    }

    private void createLocalDirs(Vector directories, File baseDir) throws FtpException
    {
        Enumeration enumerator = directories.elements();

        while (enumerator.hasMoreElements())
        {
            String remotePath = (String) enumerator.nextElement();
            File f = new File(remotePath);
            String dir;
            try
            {
                dir = PathUtils.getRelativePath(baseDir, f, false);
            }
            catch (IOException ioex)
            {
                throw new FtpException(ioex.getMessage());
            }
            if (dir != null && !dir.equals(""))
            {
                checkLocalPath(dir);
                makeLocalDir(dir);
            }
        }
    }

    /**
     * Creates each directory of the given relative path on the server and
     * changes into it.
     */
    private void makeRemoteDirs(String localPath)
            throws FtpException
    {
        File f = new File(localPath);
        if (f.getParent() != null) { makeRemoteDirs(f.getParent()); }
        String currentWorkingDirectory = f.getName();

        try
        {
            if (currentWorkingDirectory != null && !currentWorkingDirectory.equals(""))
            {
                makeDir(currentWorkingDirectory);
            }
        }
        catch (FtpException ftpe) { }
        setDir(currentWorkingDirectory);
    }

    private String computeChecksum(InputStream input) throws FtpException
    {
        try
        {
            CRCComputer c = new CRCComputer();
            long ck = c.compute(input, input.available());
            return Long.toHexString(ck);
        }
        catch (Exception cex)
        {
            throw new FtpException(cex.getMessage(), cex);
        }
    }

    /**
     * Calculates the local checksum for a file.
     *
     * @param file File to calculate the checksum for.
     * @return The local checksum for a file.
     * @throws FtpException If an IO exception occurs.
     */
    public String getLocalChecksum(File file) throws FtpException
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            return computeChecksum(fis);
        }
        catch (IOException ioex)
        {
            throw new FtpException(ioex.getMessage(), ioex);
        }
        finally
        {
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Retrieves a remote file checksum.
     *
     * @param remoteFile File to retrieve the checksum for.
     * @return Remote file checksum.
     * @throws FtpException If there is a problem.
     */
    public String getRemoteFileChecksum(String remoteFile)
            throws FtpException
    {
        if (!isFeatureSupported(strings[11]))
        {
            throw new FtpException(strings[19]);
        }

        String command = strings[20] + remoteFile;
        String response = "";
        try
        {
            response = issueCommandCheck(command);
        }
        catch (FtpException ftpe)
        {
            int index = command.indexOf(" ");
            String fileName = command.substring(index + 1, command.length());
            if (fileName.indexOf(" ") != -1)
            {
                command = command.substring(0, index + 1);
                fileName = "" + fileName + "";
                command = command + fileName;
                response = issueCommandCheck(command);
            }
            else
            {
                throw ftpe;
            }
        }

        StringTokenizer st = new StringTokenizer(response);
        st.nextToken();
        return st.nextToken();
    }

    private boolean verifyChecksum(InputStream input, String remoteFile)
            throws FtpException
    {
        try
        {
            String localValue = computeChecksum(input);
            String remoteValue = getRemoteFileChecksum(remoteFile);
            return localValue.equalsIgnoreCase(remoteValue);
        }
        catch (Exception ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    private void makeParentDirs(File file)
    {
        String parent = file.getParent();
        File parentFile = new File(parent);
        boolean exists = parentFile.exists();

        if (!exists)
        {
            makeParentDirs(parentFile);
            parentFile.mkdir();
        }
    }

    private void checkLocalPath(String name) throws FtpException
    {
        File base = getLocalDir();
        try
        {
            String basePath = base.getCanonicalPath();
            String filePath = new File(base, name).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
            {
                throw new FtpException("Local path is outside of the local directory: " + name);
            }
        }
        catch (IOException ioex)
        {
            throw new FtpException(ioex.getMessage(), ioex);
        }
    }

    private void initLocalDir()
    {
        synchronized (this)
        {
            File cwd = new File(CURRENT_DIR);
            String cwdString;
            try
            {
                cwdString = cwd.getCanonicalPath();
            }
            catch (IOException ignore)
            {
                cwdString = CURRENT_DIR;
            }
            cwdString = cwdString.replace('\\', '/');
            localDir = new File(cwdString);
        }
    }

    private NameFilter getFilter(String pattern)
            throws FtpException
    {
        NameFilter filter;

        try
        {
            if (Flags.hasValue(pattern)) { filter = filterFactory.create(pattern); }
            else { filter = new AcceptAllFilter(); }

            return filter;
        }
        catch (Exception e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

    // Constants
    public static final String CURRENT_DIR = "";
    public static final String UP_DIR;

    // Reverses the XOR encoding applied to the string constants.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static
    {
        UP_DIR = decode("");
        strings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        filterFactory = new PatternFilterFactory();
    }

    static class FtpDownloadItem extends Thread {

      private Ftp        sourceFtp      = null;
      private Ftp        transferFtp    = null;
      private Vector     files          = null;
      private boolean    verifyChecksum = false;
      private String     remoteDir      = null;
      private File       localDir       = null;
      private boolean    connected      = true;
      private boolean    cancelled      = false;

      public FtpDownloadItem( Ftp this$0, Ftp sourceFtp, Vector files,
                                  boolean verifyChecksum, String remoteDir,
                                  File localDir ) 
      {
        super();
        this.this$0 = this$0;

        this.sourceFtp = sourceFtp;
        this.files = files;
        this.verifyChecksum = verifyChecksum;
        this.remoteDir = remoteDir;
        this.localDir = localDir;

        transferFtp = new Ftp(sourceFtp.getHostname(), 
          sourceFtp.getUsername(), sourceFtp.getPassword());
        transferFtp.setTimezone(sourceFtp.getTimeZone());
        transferFtp.setPreserveDownloadTimestamp(sourceFtp.getPreserveDownloadTimestamp());
        transferFtp.setPreserveUploadTimestamp(sourceFtp.getPreserveUploadTimestamp());
        transferFtp.setPassive(sourceFtp.getPassive());
        transferFtp.setPort(sourceFtp.getPort());
        transferFtp.setConnectBeforeCommand(sourceFtp.getConnectBeforeCommand());
        transferFtp.setBlockTransferSize(sourceFtp.getBlockTransferSize());
        transferFtp.setCompression(sourceFtp.getCompression());
        transferFtp.setDataPortRange(sourceFtp.getDataPortStart(), sourceFtp.getDataPortEnd());
        transferFtp.setErrorOnSizeCommand(sourceFtp.getErrorOnSizeCommand());
        transferFtp.setFtpFileParser(sourceFtp.getFtpFileParser());
        transferFtp.setLocalDir(sourceFtp.getLocalDir());
        transferFtp.setLinger(sourceFtp.getLinger());
        transferFtp.setDebug(sourceFtp.getDebug());
        transferFtp.setDebugStream(sourceFtp.getDebugStream());
        try { transferFtp.setNATAddress(sourceFtp.getNATAddress()); } catch ( Exception ex ) {}
        transferFtp.setPortAddress(sourceFtp.getPortAddress());
        transferFtp.setProxyAuthentication(Ftp.getImplementation(sourceFtp).getProxyUsername(), Ftp.getImplementation(sourceFtp).getProxyPassword());
        transferFtp.setProxyHost(Ftp.getImplementation(sourceFtp).getProxyHostname(), Ftp.getImplementation(sourceFtp).getProxyPort());
        transferFtp.setProxyType(Ftp.getImplementation(sourceFtp).getProxyType());
        transferFtp.setTimeout(sourceFtp.getTimeout());
        transferFtp.setUseEPRT(sourceFtp.getUseEPRT());
        transferFtp.setUseEPSV(sourceFtp.getUseEPSV());

        Ftp.getImplementation(transferFtp).setListeners(Ftp.getImplementation(sourceFtp).getListeners());
      }

      public boolean getConnected() { return connected; }

      public void interruptTransfer() {
        try { transferFtp.interrupt(); } catch ( Exception ex ) {}
      }

      public void cancelTransfer() {
        try {
          cancelled = true;
          transferFtp.interrupt();
        } catch ( Exception ex ) {} finally {
          connected = false;
        }
      }

      public void run() {
        boolean b;
        try {
          transferFtp.connect();
          connected = true;

          // transfer modes: 1 = ascii, 2 = binary, 0 = auto
          int transferMode = transferFtp.getMode();
          if ( transferMode == 1 ) {
            transferFtp.setAscii();
          } else {
            transferMode = transferFtp.getMode();
            if ( transferMode == 2 ) {
              transferFtp.setBinary();
            } else if ( transferFtp.getMode() == 0 ) {
              transferFtp.setAuto(true);
            }
          }

          String localFileName;
          File localFile;
          String transferDir;
          for ( Enumeration enu = files.elements(); enu.hasMoreElements(); ) {
            if ( cancelled ) break;

            transferFtp.reset();
            transferFtp.setDir(remoteDir);
            transferFtp.setLocalDir(localDir);

            localFileName = (String) enu.nextElement();
            localFile = new File(localFileName);
            transferDir = FileUtils.relativePath(new File(remoteDir), localFile);
            if ( transferDir != null && !transferDir.equals("") ) {
              transferFtp.setDir(transferDir);
              transferFtp.checkLocalPath(transferDir);
              transferFtp.setLocalDir(transferFtp.makeLocalDir(transferDir));
            }
            try {
              transferFtp.download(localFile.getName());
            } catch ( FtpException ex ) {
              if ( transferFtp.interrupted() ) {
                continue;
              }
              throw ex;
            }

            localFile = new File(transferFtp.getLocalDir() + "" + localFile.getName());
            if ( localFile.length() > 0 ) {
              if ( verifyChecksum ) {
                if  ( sourceFtp.isFeatureSupported(strings[0]) ) {
                  transferDir = transferFtp.getDir();
                  if ( !transferDir.endsWith("") ) {
                    if ( !transferDir.endsWith("") ) {
                      transferDir += "";
                    }
                  }
                  b = transferFtp.checksum(localFile, transferDir + localFile.getName());
                  if ( !b ) {
                    throw new FtpException(strings[1]);
                  }
                }
              }
            }
          }
        } catch (Exception ex) {
        } finally {
          transferFtp.disconnect();
          connected = false;
        }
      }

  
      // --- Auto Generated Outer This -----------------------------------------

      final Ftp this$0;
  
      // --- Auto Generated Outer This -----------------------------------------

  
      // --- String Deobfuscation -----------------------------------------------


  
      private static final String[] strings = {
        "".intern(),
        "".intern() };
  
  
      // --- String Deobfuscation -----------------------------------------------


    }

    static class FtpUploadItem extends Thread {
      private Ftp sourceFtp = null;
      private Ftp transferFtp = null;
      private String remoteName = null;
      private Vector files = null;
      private String remoteDir = null;
      private boolean connected = true;
      private File localFile = null;
      private File localDir = null;
      private boolean verifyChecksum = false;
      private boolean cancelled = false;


      public FtpUploadItem(
                                Ftp this$0, 
                                Ftp sourceFtp, 
                                String remoteName, 
                                Vector files, 
                                String remoteDir, 
                                File localDir, 
                                boolean verifyChecksum  ) {
        super();
        this.this$0 = this$0;

        this.sourceFtp = sourceFtp;
        this.remoteName = remoteName;
        this.files = files;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
        this.verifyChecksum = verifyChecksum;

        transferFtp = new Ftp(sourceFtp.getHostname(), 
          sourceFtp.getUsername(), sourceFtp.getPassword());
        transferFtp.setTimezone(sourceFtp.getTimeZone());
        transferFtp.setPreserveUploadTimestamp(sourceFtp.getPreserveUploadTimestamp());
        transferFtp.setPreserveDownloadTimestamp(sourceFtp.getPreserveDownloadTimestamp());
        transferFtp.setPassive(sourceFtp.getPassive());
        transferFtp.setPort(sourceFtp.getPort());
        transferFtp.setConnectBeforeCommand(sourceFtp.getConnectBeforeCommand());
        transferFtp.setBlockTransferSize(sourceFtp.getBlockTransferSize());
        transferFtp.setCompression(sourceFtp.getCompression());
        transferFtp.setDataPortRange(sourceFtp.getDataPortStart(), sourceFtp.getDataPortEnd());
        transferFtp.setErrorOnSizeCommand(sourceFtp.getErrorOnSizeCommand());
        transferFtp.setFtpFileParser(sourceFtp.getFtpFileParser());
        transferFtp.setLocalDir(sourceFtp.getLocalDir());
        transferFtp.setLinger(sourceFtp.getLinger());
        try { transferFtp.setNATAddress(sourceFtp.getNATAddress()); } catch ( Exception ex ) {}
        transferFtp.setPortAddress(sourceFtp.getPortAddress());
        transferFtp.setProxyAuthentication(Ftp.getImplementation(sourceFtp).getProxyUsername(), Ftp.getImplementation(sourceFtp).getProxyPassword());
        transferFtp.setProxyHost(Ftp.getImplementation(sourceFtp).getProxyHostname(), Ftp.getImplementation(sourceFtp).getProxyPort());
        transferFtp.setProxyType(Ftp.getImplementation(sourceFtp).getProxyType());
        transferFtp.setTimeout(sourceFtp.getTimeout());
        transferFtp.setUseEPRT(sourceFtp.getUseEPRT());
        transferFtp.setUseEPSV(sourceFtp.getUseEPSV());

        Ftp.getImplementation(transferFtp).setListeners(Ftp.getImplementation(sourceFtp).getListeners());
      }

      public boolean getConnected() { return connected; }

      public void interruptTransfer() {
        try { transferFtp.interrupt(); } catch ( Exception ex ) {}
      }

      public void cancelTransfer() {
        try {
          cancelled = true;
          transferFtp.interrupt();
        } catch ( Exception ex ) {}
      }

      public void run() {
        boolean b;
        try {
          transferFtp.connect();
          connected = true;

          // transfer modes: 1 = ascii, 2 = binary, 0 = auto
          int transferMode = transferFtp.getMode();
          if ( transferMode == 1 ) {
            transferFtp.setAscii();
          } else {
            transferMode = transferFtp.getMode();
            if ( transferMode == 2 ) {
              transferFtp.setBinary();
            } else if ( transferFtp.getMode() == 0 ) {
              transferFtp.setAuto(true);
            }
          }

          for ( Enumeration enu = files.elements(); enu.hasMoreElements(); ) {
            if ( cancelled ) break;

            transferFtp.reset();
            transferFtp.setDir(remoteDir);
            localFile = new File((String) enu.nextElement());

            String transferDir = "";
            String relPath = FileUtils.relativePath(localDir, localFile);
            if ( relPath != null && !relPath.equals("") ) {
              Ftp.makeRemoteDirs(transferFtp, relPath);
            } else {
              transferDir = remoteDir;
            }

            if ( localFile.isFile() ) {
              try {
                transferFtp.upload(remoteName, localFile);
              } catch ( FtpException ex ) {
                if ( transferFtp.interrupted() ) {
                  continue;
                }
                throw ex;
              }
              if ( localFile.length() > 0 ) {
                if ( verifyChecksum ) {
                  if  ( sourceFtp.isFeatureSupported(strings[1]) ) {
                    transferDir = transferFtp.getDir();
                    if ( !transferDir.endsWith("") ) {
                      if ( !transferDir.endsWith("") ) {
                        transferDir += "";
                      }
                    }
                    b = transferFtp.checksum(localFile, transferDir + localFile.getName());
                    if ( !b ) {
                      throw new FtpException(strings[0]);
                    }
                  }
                }
              }
            }
          }
        } catch (Exception ex) {
        } finally {
          transferFtp.disconnect();
          connected = false;
        }
      }


  
      // --- Auto Generated Outer This -----------------------------------------

      final Ftp this$0;
  
      // --- Auto Generated Outer This -----------------------------------------

  
    // --- String Deobfuscation -----------------------------------------------


      private static final String[] strings = {
        "".intern(),
        "".intern() };
  
  
    // --- String Deobfuscation -----------------------------------------------


    }
}
