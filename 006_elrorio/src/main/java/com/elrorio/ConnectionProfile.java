/*
 * Holds the host, credentials, remote path, optional local file, port and protocol type of one
 * connection, and builds the matching FileTransferClient from them. createConnection picks a
 * client class by type, passes it the host, username and password, and applies the port only when
 * one was set. getTypeName and getErrorCode map the type to a label and a default port, and how
 * their branches end depends on the shared static TransferClient.flag. The messages labels are
 * built once, at class load, through stringToChars and decryptToString.
 */
package com.elrorio;

import com.elrorio.inet.ftps.FtpsClient;

import com.elrorio.inet.keys.SftpConnectionSettings;
import com.elrorio.util.event.Event;

import java.io.File;

/**
 * Represents a single connection and creates
 * the connection object it describes.
 */
public class ConnectionProfile {

    /* Attributes specific to this profile */
    String host;
    String username;
    String password;
    String path;
    /**
     * Stays null until setLocalFile is called; the copy constructor shares this File reference
     * rather than building a new one.
     */
    File localFile = null;
    /**
     * -1 means no port was chosen, so createConnection leaves the client's own port alone and
     * getErrorCode substitutes a default for the type.
     */
    int port = -1;

    /**
     * Labels for getTypeName: index 2 serves TYPE_FTP and unknown types, 3 TYPE_FTPS, 0 TYPE_SFTP
     * and 1 TYPE_HTTP.
     */
    private static final String[] messages = {
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars(""))
    };

    public static final int TYPE_FTP = 0;

    public static final int TYPE_FTPS = 1;

    public static final int TYPE_SFTP = 2;

    public static final int TYPE_HTTP = 3;

    /**
     * A new profile uses TYPE_FTP until setType is called.
     */
    int type = TYPE_FTP;

    public ConnectionProfile(
        String host, 
        String username, 
        String password) {
        // Passes an empty path, so a profile built here has a non-null path, which the copy
        // constructor relies on.
        this(host, username, password, "");
    }

    public ConnectionProfile(
            String host, 
            String username, 
            String password,
            String path) {

        this.host = host;
        this.username = username;
        this.password = password;
        this.path = path;
    }

    /**
     * Each new String(...) throws NullPointerException if the source's host, username, password or
     * path is null, for example after setPath(null).
     */
    public ConnectionProfile(
        ConnectionProfile toCopy) {
        int flag = TransferClient.flag;

        host = new String(toCopy.host);
        username = new String(toCopy.username);
        password = new String(toCopy.password);
        path = new String(toCopy.path);
        localFile = toCopy.localFile;
        type = toCopy.type;
        port = toCopy.port;

        // When Event.flag is set, every copy raises the static TransferClient.flag by one, which
        // changes how getTypeName and getErrorCode branch for all profiles.
        if (Event.flag) {
            ++flag;
            TransferClient.flag =  flag;
        }
    }

    public void setLocalFile(File file) {
        localFile = file;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * Returns the username
     * @return the username
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * Returns the password.
     * @return the password
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * Returns the local File referred to in this profile.
     * @return the local file.
     */
    public File getLocalFile() {
        return this.localFile;
    }
    
    /**
     * Returns the path.
     * @return the path
     */
    public String getPath() {
        return this.path;
    }
    
    /**
     * Sets the path.
     */
    public void setPath(String path) {
        this.path = path;
    }
    
    /**
     * Returns the type.
     * @return the type
     */
    public int getType() {
        return this.type;
    }

    /**
     * Returns the name of the type as a string.
     * @return the name of the type as a string
     */
    public String getTypeName() {
        int flag = TransferClient.flag;

        String result;
        // With flag 0 each case breaks after its own assignment, so TYPE_FTPS yields messages[3].
        // With a non-zero flag no case breaks, every type falls through to default and the result
        // is always messages[2].
        switch(type) {
            case TYPE_FTP:
                result = messages[2];
                if (flag == 0) {
                    break;            
                }
            case TYPE_FTPS:
                result = messages[3];
                if (flag == 0) {
                    break;
                }
            case TYPE_SFTP:
                result = messages[0];
                if (flag == 0) {
                    break;
                }
            case TYPE_HTTP:
                result = messages[1];
                if (flag == 0) {
                    break;
                }
            default:
                result = messages[2];
        }
        return result;
    }
    /**
     * Sets the type.
     * @param type the type
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Creates and returns the <code>Connection</code> object representing this profile.
     * @return the connection representing this profile.
     */
    public FileTransferClient createConnection() throws ConnectionException {

        FileTransferClient connection = null;

        // Any type value outside the four constants gets the same ChecksumSession client as
        // TYPE_FTP.
        switch (type) {

            case TYPE_HTTP:
                // The HTTP client is built from a settings object, so the port goes into that
                // object before construction.
                SftpConnectionSettings connectionSettings = new SftpConnectionSettings(getHost(), getUsername(), getPassword());

        if (port != -1) {
                    connectionSettings.setPort(port);
                }

                connection = new FtpConnection(connectionSettings);
                break;

            case TYPE_FTP:
                connection = new ChecksumSession(getHost(), getUsername(), getPassword());
                break;

            case TYPE_FTPS:
                connection = new FtpsClient(getHost(), getUsername(), getPassword());
                break;

            case TYPE_SFTP:
                connection = new HashSession(getHost(), getUsername(), getPassword());
                break;

            default:
                connection = new ChecksumSession(getHost(), getUsername(), getPassword());
        }

        // Applies to every client type, including HTTP, whose settings already received the port;
        // -1 keeps the client's default.
        if (port != -1) {
          connection.setPort(port);
        }

        return connection;
    }

    /**
     * Returns the port, or the default port of the type when none is set.
     * @return the port
     */
    public int getErrorCode() {
        int flag = TransferClient.flag;

        int result;
        // An explicit port is returned as is, so setPort(2121) gives 2121. With -1 and flag 0, the
        // first matching type wins, so TYPE_FTPS gives 990 and an unknown type gives 21. With a
        // non-zero flag, case -1 falls through to default and returns -1 itself.
        switch (port) {
            case -1:
                if (getType() == TYPE_FTP) {
                    result = 21;
                    if (flag == 0) {
                        break;
                    }
                }
                if (getType() == TYPE_HTTP) {
                    result = 22;
                    if (flag == 0) {
                        break;
                    }
                }
                if (getType() == TYPE_FTPS) {
                    result = 990;
                    if (flag == 0) {
                        break;
                    }
                }
                if (getType() == TYPE_SFTP) {
                    result = 21;
                    if (flag == 0) {
                        break;
                    }
                }
                result = 21;
                if (flag == 0) {
                    break;
                }
            default:
                result = port;
        }
        return result;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Only a one-character string is changed, by XOR with 117; toCharArray returns a fresh array,
     * so the argument string is untouched.
     */
    private static char[] stringToChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 117;
        }

        return arr;
    }

    private static String decryptToString(char[] arr) {
        char[] encArr = new char[arr.length];

        // The XOR key cycles with i % 5 (8, 37, 3, 85, then 117), so index 7 uses 3; the result is
        // interned, so equal labels share one String.
        for(int i = 0; i < encArr.length; ++i) {
            char c = arr[i];
            switch(i % 5) {
                case 0:
                    c ^= 8;
                    break;
                case 1:
                    c ^= 37;
                    break;
                case 2:
                    c ^= 3;
                    break;
                case 3:
                    c ^= 85;
                    break;
                default:
                    c ^= 117;
            }

            encArr[i] = c;
        }

        return (new String(encArr)).intern();
    }
}
