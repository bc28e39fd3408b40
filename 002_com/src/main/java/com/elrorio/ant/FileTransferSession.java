/*
 * Executes parsed workflow steps against one file-transfer client and the local file system, and
 * logs what happens. Setting steps fill fields and the properties table. connectCommand calls
 * createClient, which builds a fresh Ftp, Ftps or Sftp client from those fields, so connection
 * settings must come before the connect step, while directory, mode and encoding steps reach only
 * the client it makes. Remote steps dispatch on the runtime type of connection, and string
 * arguments pass through resolve. Client and FileOperations events come back through the listener
 * methods and are written by logMessage, and failures are rethrown as TaskException with text from
 * the strings table.
 */
package com.elrorio.ant;


import com.elrorio.FileOperations;
import com.elrorio.file.FileListener;
import com.elrorio.file.NamePairEvent;
import com.elrorio.file.StringEvent;
import com.elrorio.file.StringPairEvent;
import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Most methods read SyntaxNode.flowFlag into a local once. While it is false, each if-chain stops
 * at its first match through return or break. While it is true, later checks and calls still run,
 * so later matches also take effect.
 */
public class FileTransferSession
        implements ParseListener, FileListener, FtpListener, SftpListener {
    /**
     * Gates logMessage and is passed to each new client as its debug flag; setLogEnabled also
     * pushes it to a live client.
     */
    private boolean logEnabled;
    /**
     * Set only through setSecure, which may refuse true. In this class it is read only by
     * isSecure, while createClient chooses the client from protocol alone.
     */
    private boolean secure;
    private boolean passive;
    /**
     * Holds the current client (an Ftp, Ftps or Sftp), or null before the first createClient.
     * Steps test its type with instanceof; with no client most of them do nothing and return null,
     * while changeDirectory, uploadFile, downloadFile and deleteDirectory throw TaskException.
     */
    private Object connection;
    private String host;
    private String user;
    private String password;
    /**
     * Path of a private key, set only after setKeyFile finds that the file exists and read only
     * when building the Sftp client.
     */
    private String keyFile;
    /**
     * createClient matches the prefix of this name to pick the client type, and createSftpClient
     * matches it exactly to pick the Ftps connection type.
     */
    private String protocol;
    /**
     * Last requested mode; clients built by createClient do not read it, so setTransferMode
     * applies it only to a client that already exists.
     */
    private String transferMode;
    private String logFile;
    /**
     * -1 means unset: the create methods pass the port on only when it differs from -1, leaving
     * the client's own default otherwise.
     */
    private int port;
    /**
     * In seconds; each create method multiplies it by 1000, so the default 60 becomes 60000.
     */
    private int timeout;
    /**
     * System.out until setLogStream or setLogFile replaces it; close() closes it only when it has
     * been replaced.
     */
    private PrintStream logStream;
    /**
     * Base directory for local paths; null means paths are used as given, relative to the working
     * directory. File steps try localDir first and fall back to the plain path.
     */
    private File localDir;
    /**
     * Name-to-value table read by expandVariables. Hashtable rejects null keys and values, so
     * storing a null throws NullPointerException, which the workflow methods wrap in
     * TaskException.
     */
    private Hashtable properties;
    /**
     * Performs local copy, move and delete; this session registers as its listener, so those
     * operations are logged.
     */
    private FileOperations fileManager;

    /**
     * Sets defaults without creating a client; connection stays null until createClient runs,
     * normally from connectCommand.
     */
    public FileTransferSession() {
        port = -1;
        timeout = 60;
        logStream = System.out;
        logEnabled = true;
        secure = false;
        protocol = strings[57];
        passive = true;
        transferMode = strings[55];
        localDir = null;
        properties = new Hashtable();
        fileManager = new FileOperations();
        fileManager.addListener(this);
    }

    /**
     * Stores text for later expansion only and does not change the matching field;
     * applyNamedSetting is the path that does both.
     */
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    /**
     * Quotes are removed before expansion, so quote characters that come out of a property value
     * are kept; expandVariables ends by running unescape.
     */
    private String resolve(String s) {
        return expandVariables(unquote(s));
    }

    /**
     * Returns null for null. When the text is taken as quoted, its first and last characters are
     * dropped; for example, a five-character string keeps characters 1 to 3, and a string of two
     * or fewer characters becomes empty. Otherwise the input is returned unchanged.
     */
    public static String unquote(String s) {
        String s1 = null;
        if (s != null)
            if ((s.startsWith("") && s.endsWith("")) || (s.startsWith("") && s.endsWith(""))) {
                if (s.length() > 2)
                    s1 = s.substring(1, s.length() - 1);
                else
                    s1 = "";
            } else {
                s1 = s;
            }
        return s1;
    }

    /**
     * Builds a plain Ftp client from the current fields and puts it in connection. This session is
     * registered as FTP listener so that the client's events are logged, and localDir is passed
     * only when it is set.
     */
    public void createFtpClient() {
        Ftp ftpclient = new Ftp();
        ftpclient.addFtpListener(this);
        ftpclient.setHostname(host);
        ftpclient.setUsername(user);
        ftpclient.setPassword(password);
        if (port != -1)
            ftpclient.setPort(port);
        ftpclient.setTimeout(timeout * 1000);
        ftpclient.setDebug(logEnabled);
        ftpclient.setDebugStream(logStream);
        if (localDir != null)
            ftpclient.setLocalDir(localDir);
        ftpclient.setPassive(passive);
        connection = ftpclient;
    }

    /**
     * Builds an Ftps client. The connection type follows an exact match of protocol: two names
     * give IMPLICIT_SSL, one gives AUTH_TLS and one gives AUTH_SSL, and any other protocol leaves
     * the Ftps default. The remaining settings are copied as in createFtpClient.
     */
    public void createSftpClient() {
        boolean flag = SyntaxNode.flowFlag;
        Ftps sslclient = new Ftps();
        label0:
        {
            // With flowFlag false, the first matching name breaks out of the block, so only one
            // connection type is set.
            if (protocol.equals(strings[28]) || protocol.equals(strings[29])) {
                sslclient.setConnectionType(Ftps.IMPLICIT_SSL);
                if (!flag)
                    break label0;
            }
            if (protocol.equals(strings[27])) {
                sslclient.setConnectionType(Ftps.AUTH_TLS);
                if (!flag)
                    break label0;
            }
            if (protocol.equals(strings[30]))
                sslclient.setConnectionType(Ftps.AUTH_SSL);
        }
        sslclient.addFtpListener(this);
        sslclient.setHostname(host);
        sslclient.setUsername(user);
        sslclient.setPassword(password);
        if (port != -1)
            sslclient.setPort(port);
        sslclient.setTimeout(timeout * 1000);
        sslclient.setDebug(logEnabled);
        sslclient.setDebugStream(logStream);
        if (localDir != null)
            sslclient.setLocalDir(localDir);
        sslclient.setPassive(passive);
        connection = sslclient;
    }

    /**
     * Builds an Sftp client from SshParameters carrying host, user and password. The key file is
     * attached only when keyFile is set, and the passive flag is not used on this path.
     */
    public void createHttpClient() {
        SshParameters httpclient = new SshParameters(host, user, password);
        if (keyFile != null)
            httpclient.setPrivateKey(new File(keyFile));
        if (port != -1)
            httpclient.setPort(port);
        httpclient.setConnectionTimeout(timeout * 1000);
        Sftp session = new Sftp(httpclient);
        session.addSftpListener(this);
        session.setDebug(logEnabled);
        session.setDebugStream(logStream);
        if (localDir != null)
            session.setLocalDir(localDir);
        connection = session;
    }

    /**
     * Picks the client by protocol prefix: one prefix builds Sftp through createHttpClient,
     * another builds Ftps through createSftpClient, and anything else builds plain Ftp. Every path
     * assigns a new client, so after a normal return connection is not null.
     */
    public void createClient() {
        boolean flag = SyntaxNode.flowFlag;
        // Cleared first so that if a create method throws, no earlier client remains in
        // connection.
        connection = null;
        if (protocol.startsWith(strings[6])) {
            createHttpClient();
            if (!flag)
                return;
        }
        // The same prefix makes applyNamedSetting mark the session secure when the protocol is
        // set.
        if (protocol.startsWith(strings[28])) {
            createSftpClient();
            if (!flag)
                return;
        }
        createFtpClient();
    }

    /**
     * Unsupported, ignored and skipped nodes have no effect; like every step in this class, they
     * return null.
     */
    public Object visitUnsupported(SyntaxNode syntaxnode, Object obj) {
        return null;
    }

    public Object visitIgnored(IgnoreWorkflow ignoreworkflow, Object obj) {
        return null;
    }

    public Object visitSkipped(SkipWorkflow skipworkflow, Object obj) {
        return null;
    }

    /**
     * Runs a shell command and copies its output into the log. When the lower-cased system
     * property strings[61] starts with strings[60] and the resolved command lacks the prefix
     * strings[63], strings[62] is put in front of it. The process is awaited before either stream
     * is read, and standard output lines are logged before error lines. The exit value is read but
     * does not affect the result, so a non-zero exit raises no TaskException; only exceptions from
     * exec, waitFor or reading are wrapped, naming the unresolved command.
     */
    public Object executeCommand(ExecuteWorkflow executeworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = System.getProperty(strings[61]).toLowerCase();
        String s1 = resolve(executeworkflow.getCommand());
        if (s.startsWith(strings[60]) && !s1.startsWith(strings[63]))
            s1 = (new StringBuffer()).append(strings[62]).append(s1).toString();
        Runtime runtime = Runtime.getRuntime();
        int i = -1;
        try {
            Process process = runtime.exec(s1);
            process.waitFor();
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader bufferedreader1 = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String s2 = bufferedreader.readLine();
            while (s2 != null) {
                logMessage(s2);
                s2 = bufferedreader.readLine();
                // With flowFlag true, only the first line of each stream is logged.
                if (flag)
                    break;
            }
            String s3 = bufferedreader1.readLine();
            while (s3 != null) {
                logMessage(s3);
                s3 = bufferedreader1.readLine();
                if (flag)
                    break;
            }
            process.exitValue();
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[58]).append(executeworkflow.getCommand()).append(strings[59]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Copies on the local file system. Unlike upload and download, the paths are not joined to
     * localDir, so relative paths start from the working directory; errors name the source file.
     */
    public Object copyFile(CopyWorkflow copyworkflow, Object obj)
            throws TaskException {
        File file = new File(resolve(copyworkflow.getSource()));
        File file1 = new File(resolve(copyworkflow.getDestination()));
        try {
            fileManager.copyPath(file, file1);
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[42]).append(file).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Moves a local path with the same path rules as copyFile; the fileMoved handler logs the
     * result.
     */
    public Object moveFile(MoveWorkflow moveworkflow, Object obj)
            throws TaskException {
        File file = new File(resolve(moveworkflow.getSource()));
        File file1 = new File(resolve(moveworkflow.getDestination()));
        try {
            fileManager.move(file, file1);
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[3]).append(file).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Applies an encoding only to an existing client: Ftp and Ftps receive it, an Sftp client only
     * causes a logged notice, and with no client nothing happens. connectCommand builds a fresh
     * client, so this step must follow the connect step to have effect.
     */
    public Object setEncoding(SetEncodingWorkflow filesetencodingworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(filesetencodingworkflow.getEncoding());
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).setCharacterEncoding(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                logMessage(strings[45]);
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).setCharacterEncoding(s);
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[46]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * The message is resolved first, so property references and escapes are expanded before
     * logging; nothing is printed when logging is off.
     */
    public Object printMessage(MessageWorkflow message_workflow, Object obj)
            throws TaskException {
        try {
            logMessage(resolve(message_workflow.getMessage()));
            return null;
        } catch (Exception exception) {
            throw new TaskException(exception.getMessage(), exception);
        }
    }

    /**
     * Stores name and value unresolved, in the properties table only; unlike setVariable, no field
     * such as host or port changes.
     */
    public Object applyOption(SetPropertyWorkflow setpropertyworkflow, Object obj)
            throws TaskException {
        try {
            setProperty(setpropertyworkflow.getName(), setpropertyworkflow.getValue());
            return null;
        } catch (Exception exception) {
            throw new TaskException(exception.getMessage(), exception);
        }
    }

    /**
     * Behaves like applyOption for the other workflow type: the value is stored unresolved and the
     * fields are untouched.
     */
    public Object applyOptionAlt(SetOptionWorkflow setoptionworkflow, Object obj)
            throws TaskException {
        try {
            setProperty(setoptionworkflow.getName(), setoptionworkflow.getValue());
            return null;
        } catch (Exception exception) {
            throw new TaskException(exception.getMessage(), exception);
        }
    }

    /**
     * Prints the resolved prompt to System.out, not logStream, reads one line from standard input
     * and applies it through applyNamedSetting. At end of input readLine gives null, which makes
     * that call fail with an exception that is wrapped in TaskException.
     */
    public Object promptInput(PromptWorkflow promptworkflow, Object obj)
            throws TaskException {
        try {
            String s = promptworkflow.getName();
            String s1 = resolve(promptworkflow.getPrompt());
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(System.in));
            System.out.print(s1);
            applyNamedSetting(s, bufferedreader.readLine());
            return null;
        } catch (Exception exception) {
            throw new TaskException(exception.getMessage(), exception);
        }
    }

    /**
     * Reads a password through PasswordField with the resolved prompt, turns it into a String and
     * applies it like a typed value, so a name matching the password setting fills the password
     * field.
     */
    public Object promptPassword(PromptPasswordWorkflow promptpasswordworkflow, Object obj)
            throws TaskException {
        try {
            String name = promptpasswordworkflow.getName();
            String prompt = resolve(promptpasswordworkflow.getPrompt());
            new PasswordField();
            applyNamedSetting(name, String.valueOf(PasswordField.getPassword(System.in, prompt)));
            return null;
        } catch (Exception exception) {
            throw new TaskException(exception.getMessage(), exception);
        }
    }

    /**
     * Resolves the value, then applies it by name; unlike applyVariable, it does not first try
     * boolean or integer handling.
     */
    public Object setVariable(SetVariableWorkflow setvariableworkflow, Object obj)
            throws TaskException {
        try {
            applyNamedSetting(setvariableworkflow.getName(), resolve(setvariableworkflow.getValue()));
            return null;
        } catch (Exception exception) {
            throw new TaskException(exception.getMessage(), exception);
        }
    }

    /**
     * The names for host, user, password, log file, key file, line ending and protocol call their
     * setters. Any other name is tried as an integer setting and then as a boolean setting. The
     * raw value is stored in properties at the end unless a setter throws, so later expansions see
     * it. Setting the protocol also sets secure: true when the value starts with either prefix
     * that createClient maps to Sftp or Ftps, and false otherwise.
     */
    private void applyNamedSetting(String settingName, String settingValue)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        label0:
        {
            if (settingName.equals(strings[83])) {
                setHost(settingValue);
                if (!flag)
                    break label0;
            }
            if (settingName.equals(strings[86])) {
                setUser(settingValue);
                if (!flag)
                    break label0;
            }
            if (settingName.equals(strings[84])) {
                setPassword(settingValue);
                if (!flag)
                    break label0;
            }
            if (settingName.equals(strings[85])) {
                // setLogFile opens the file at once, so a bad path raises TaskException here.
                setLogFile(settingValue);
                if (!flag)
                    break label0;
            }
            if (settingName.equals(strings[87])) {
                setKeyFile(settingValue);
                if (!flag)
                    break label0;
            }
            if (settingName.equals(strings[82])) {
                // setLineEnding acts only on a live Sftp client, so this name has effect only
                // after the connect step.
                setLineEnding(settingValue);
                if (!flag)
                    break label0;
            }
            if (settingName.equals(strings[88])) {
                setProtocol(settingValue);
                // setSecure(true) can throw TaskException, which leaves secure unchanged although
                // protocol has already been set.
                if (settingValue.startsWith(strings[28]) || settingValue.startsWith(strings[6])) {
                    setSecure(true);
                    if (!flag)
                        break label0;
                }
                setSecure(false);
                if (!flag)
                    break label0;
            }
            // A value that is not a decimal int throws NumberFormatException, which is swallowed,
            // so non-numeric values skip integer handling; for example, "21" reaches
            // applyIntSetting as 21.
            try {
                applyIntSetting(settingName, Integer.parseInt(settingValue));
            } catch (Exception _ex) {
            }
            // Boolean.valueOf is true only for text equal to "true" ignoring case, so the other
            // boolean word yields false.
            if (settingValue.equals(strings[16]) || settingValue.equals(strings[17]))
                applyBooleanSetting(settingName, Boolean.valueOf(settingValue).booleanValue());
        }
        setProperty(settingName, settingValue);
    }

    /**
     * One name sets secure and also sets protocol to the prefix that createClient maps to the Sftp
     * client, one toggles logging, and one toggles passive mode. Other names are only stored, and
     * the stored text is "true" or "false".
     */
    private void applyBooleanSetting(String settingName, boolean value)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        label0:
        {
            if (settingName.equals(strings[5])) {
                setSecure(value);
                setProtocol(strings[6]);
                if (!flag)
                    break label0;
            }
            if (settingName.equals(strings[8])) {
                setLogEnabled(value);
                if (!flag)
                    break label0;
            }
            if (settingName.equals(strings[7]))
                setPassive(value);
        }
        setProperty(settingName, (new Boolean(value)).toString());
    }

    /**
     * One name sets the port and another the timeout in seconds; any other name is only stored, as
     * decimal text, so 2121 is stored as "2121".
     */
    public void applyIntSetting(String settingName, int value) {
        if (settingName.equals(strings[80])) {
            setPort(value);
            if (!SyntaxNode.flowFlag) {
                setProperty(settingName, Integer.toString(value));
                return;
            }
        }
        if (settingName.equals(strings[81]))
            setTimeout(value);
        setProperty(settingName, Integer.toString(value));
    }

    /**
     * Tries the value as boolean text first, then as an int, and only then as a named setting.
     * With flowFlag false, a value of either kind never reaches applyNamedSetting. For example, a
     * numeric value given for the host name is stored as a property while the host field stays
     * unchanged.
     */
    public Object applyVariable(ApplyVariableWorkflow applyvariableworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String settingName = applyvariableworkflow.getName();
        String settingValue = resolve(applyvariableworkflow.getValue());
        try {
            if (isBooleanText(settingValue)) {
                applyBooleanSetting(settingName, Boolean.valueOf(settingValue).booleanValue());
                if (!flag)
                    return null;
            }
            if (isInteger(settingValue)) {
                applyIntSetting(settingName, Integer.parseInt(settingValue));
                if (!flag)
                    return null;
            }
            applyNamedSetting(settingName, settingValue);
            return null;
        } catch (Exception exception) {
            throw new TaskException(exception.getMessage(), exception);
        }
    }

    /**
     * True when parseInt accepts the text, which means an optional sign and decimal digits within
     * int range. "2147483648" overflows and gives false, and null also gives false because
     * parseInt throws for it.
     */
    private boolean isInteger(String s) {
        boolean flag = true;
        try {
            Integer.parseInt(s);
        } catch (Exception _ex) {
            flag = false;
        }
        return flag;
    }

    /**
     * Only the two boolean words from the table count; anything else, null included, gives false.
     */
    private boolean isBooleanText(String s) {
        if (s != null && (s.equals(strings[16]) || s.equals(strings[17])))
            return true;
        else
            return false;
    }

    /**
     * For Ftp and Ftps, the host is set on the live client. For Sftp only the host field changes,
     * and that takes effect at the next createClient. With no client, neither a client nor the
     * host field changes.
     */
    public Object setHostName(SetHostWorkflow sethostworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(sethostworkflow.getHost());
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).setHostname(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                host = s;
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).setHostname(s);
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[1]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * localDir is updated before the client is touched, so it applies to later createClient calls
     * and local path lookups, and a live client also receives it at once.
     */
    public Object setLocalDir(SetLocalDirWorkflow setlocaldirworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        localDir = new File(resolve(setlocaldirworkflow.getDirectory()));
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).setLocalDir(localDir);
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).setLocalDir(localDir);
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).setLocalDir(localDir);
            return null;
        } catch (Exception exception) {
            throw new TaskException(exception.getMessage(), exception);
        }
    }

    /**
     * Builds a new client from the current fields and connects it. Because createClient replaces
     * connection, settings applied to an earlier client (directory, mode, encoding, line ending)
     * are not carried over. The stack trace is printed to standard error as well as being wrapped.
     */
    public Object connectCommand(ConnectWorkflow connectworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        createClient();
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).connect();
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).connect();
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).connect();
            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new TaskException((new StringBuffer()).append(strings[44]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Disconnects the live client. connection keeps the same object afterwards, and with no client
     * this does nothing.
     */
    public Object disconnectCommand(DisconnectWorkflow disconnectworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).disconnect();
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).disconnect();
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).disconnect();
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[48]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Sets the remote working directory on the live client. changeDirectory does the same but
     * throws when there is no client, while this returns without error.
     */
    public Object setRemoteDir(SetRemoteDirWorkflow setremotedirworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(setremotedirworkflow.getDirectory());
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).setDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).setDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).setDir(s);
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[89]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Switches the live client to ASCII mode; the resolved path is used only in the error message.
     */
    public Object setAsciiMode(SetAsciiModeWorkflow setasciimodeworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(setasciimodeworkflow.getPath());
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).setAscii();
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).setAscii();
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).setAscii();
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[4]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Works on the local file system through fileManager, not on the connection. With localDir
     * set, it deletes localDir/name if that exists, else the name as given if that exists, else
     * calls deleteMatching on localDir with the name. Without localDir it tries the name, then
     * deleteMatching with null. With flowFlag false, only the first case found is acted on.
     */
    public Object deleteRemoteFile(RenameWorkflow renameworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        File file = null;
        String s = resolve(renameworkflow.getFileName());
        try {
            if (localDir != null) {
                file = new File(localDir, s);
                if (file.exists()) {
                    fileManager.delete(file);
                    if (!flag)
                        return null;
                }
                file = new File(s);
                if (file.exists()) {
                    fileManager.delete(file);
                    if (!flag)
                        return null;
                }
                fileManager.deleteMatching(localDir, s);
            } else {
                file = new File(s);
                if (file.exists()) {
                    fileManager.delete(file);
                    if (!flag)
                        return null;
                }
                fileManager.deleteMatching(null, s);
            }
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[69]).append(file.getAbsolutePath()).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Deletes localDir/name first when it exists. Otherwise, or without localDir, the name as
     * given is passed to delete whether or not it exists. Only IOException is wrapped; other
     * exceptions propagate as they are.
     */
    public Object deleteLocalFile(DeleteLocalWorkflow deletelocalworkflow, Object obj)
            throws TaskException {
        File file = null;
        String s = resolve(deletelocalworkflow.getFileName());
        try {
            if (localDir != null) {
                file = new File(localDir, s);
                if (file.exists()) {
                    fileManager.delete(file);
                    if (!SyntaxNode.flowFlag)
                        return null;
                }
                file = new File(s);
                fileManager.delete(file);
            } else {
                file = new File(s);
                fileManager.delete(file);
            }
            return null;
        } catch (IOException ioexception) {
            throw new TaskException((new StringBuffer()).append(strings[13]).append(file).append(strings[0]).append(ioexception.getMessage()).toString(), ioexception);
        }
    }

    /**
     * Removes a remote directory. For Sftp, false is passed as the second argument, whereas
     * deleteDirectory passes true to every client.
     */
    public Object removeDir(RemoveDirWorkflow removedirworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(removedirworkflow.getDirectory());
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).deleteDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).deleteDir(s, false);
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).deleteDir(s);
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[68]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Creates a remote directory on the live client; with no client nothing happens.
     */
    public Object createDirectory(CreateDirWorkflow createdirworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(createdirworkflow.getDirectory());
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).makeDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).makeDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).makeDir(s);
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[70]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * The listing is requested but its return value is dropped, and the listing handlers here are
     * empty, so this class logs nothing of it; listFiles is the step that logs a listing. For Sftp
     * the path is passed as a regular expression.
     */
    public Object listDirectory(ListWorkflow listworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(listworkflow.getPath());
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).getDirListing(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).getDirListingRegex(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).getDirListing(s);
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[20]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Uploads localDir/name when that file exists, else the name as given. A blank or null remote
     * name uploads under the file's own name; otherwise the remote name is used. With flowFlag
     * true, both upload calls run. A connection that is none of the three clients ends in
     * TaskException.
     */
    public Object uploadFile(UploadWorkflow uploadworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(uploadworkflow.getLocalFile());
        String s1 = resolve(uploadworkflow.getRemoteFile());
        Object result = null;
        try {
            if (connection instanceof Ftp) {
                Ftp ftpclient = (Ftp) connection;
                File file;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                // trim() makes whitespace-only names count as blank, so "  " uploads under the
                // local name.
                if (s1 == null || s1.trim().length() == 0) {
                    ftpclient.upload(file, true);
                    if (!flag)
                        return null;
                }
                ftpclient.upload(file, s1, true);
            } else if (connection instanceof Sftp) {
                Sftp session = (Sftp) connection;
                File file1;
                if (localDir != null) {
                    file1 = new File(localDir, s);
                    if (!file1.exists())
                        file1 = new File(s);
                } else {
                    file1 = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    session.upload(file1);
                    if (!flag)
                        return null;
                }
                session.upload(file1.getPath(), s1);
            } else {
                if (!(connection instanceof Ftps))
                    throw new TaskException(strings[66]);
                Ftps sslclient = (Ftps) connection;
                File file2;
                if (localDir != null) {
                    file2 = new File(localDir, s);
                    if (!file2.exists())
                        file2 = new File(s);
                } else {
                    file2 = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    sslclient.upload(file2, true);
                    if (!flag)
                        return null;
                }
                sslclient.upload(file2, s1, true);
            }
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[67]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Uses localDir/name as the local path only when that file already exists, otherwise the name
     * as given. A blank remote name falls back to the local file's name, so local "out/a.txt"
     * fetches remote "a.txt". Ftp and Ftps take the local path first, while Sftp takes the remote
     * name first.
     */
    public Object downloadFile(DownloadWorkflow downloadworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(downloadworkflow.getLocalFile());
        String s1 = resolve(downloadworkflow.getRemoteFile());
        File file = null;
        try {
            if (connection instanceof Ftp) {
                Ftp ftpclient = (Ftp) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    ftpclient.download(file.getPath(), file.getName());
                    if (!flag)
                        return null;
                }
                ftpclient.download(file.getPath(), s1);
            } else if (connection instanceof Sftp) {
                Sftp session = (Sftp) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    session.download(file.getName(), file.getPath());
                    if (!flag)
                        return null;
                }
                session.download(s1, file.getPath());
            } else {
                if (!(connection instanceof Ftps))
                    throw new TaskException(strings[19]);
                Ftps sslclient = (Ftps) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    sslclient.download(file.getPath(), file.getName());
                    if (!flag)
                        return null;
                }
                sslclient.download(file.getPath(), s1);
            }
            return null;
        } catch (Exception exception) {
            // file is null when the failure came before it was set, so the resolved name is
            // reported instead.
            throw new TaskException((new StringBuffer()).append(strings[18]).append(file != null ? file.getAbsolutePath() : s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Deletes a remote directory, passing true as the second argument to every client. The local
     * File is built only for the error message; the remote call gets the resolved path unchanged.
     */
    public Object deleteDirectory(DeleteDirectoryWorkflow deletedirectoryworkflow, Object obj)
            throws TaskException {
        String s = resolve(deletedirectoryworkflow.getPath());
        File file = null;
        try {
            if (connection instanceof Ftp) {
                Ftp ftpclient = (Ftp) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                ftpclient.deleteDir(s, true);
            } else if (connection instanceof Sftp) {
                Sftp session = (Sftp) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                session.deleteDir(s, true);
            } else {
                if (!(connection instanceof Ftps))
                    throw new TaskException(strings[33]);
                Ftps sslclient = (Ftps) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                sslclient.deleteDir(s, true);
            }
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[32]).append(file != null ? file.getAbsolutePath() : s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Unlike setRemoteDir, a missing client raises TaskException here.
     */
    public Object changeDirectory(ChangeDirWorkflow changedirworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(changedirworkflow.getDirectory());
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).setDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).setDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps) {
                ((Ftps) connection).setDir(s);
                if (!flag)
                    return null;
            }
            throw new TaskException(strings[25]);
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[26]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Stores the mode, then switches a live client: strings[56] selects ASCII and strings[55]
     * binary, which is also the constructor default. Any other value changes nothing on the
     * client. New clients do not read this field, so the step must follow the connect step.
     */
    public Object setTransferMode(SetTransferModeWorkflow settransfermodeworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        transferMode = resolve(settransfermodeworkflow.getMode());
        try {
            if (connection != null) {
                if (connection instanceof Ftp) {
                    if (transferMode.equals(strings[56])) {
                        ((Ftp) connection).setAscii();
                        if (!flag)
                            return null;
                    }
                    // A mode matching neither value returns here without touching the client.
                    if (!transferMode.equals(strings[55]))
                        return null;
                    ((Ftp) connection).setBinary();
                    if (!flag)
                        return null;
                }
                if (connection instanceof Sftp) {
                    if (transferMode.equals(strings[56])) {
                        ((Sftp) connection).setAscii();
                        if (!flag)
                            return null;
                    }
                    if (!transferMode.equals(strings[55]))
                        return null;
                    ((Sftp) connection).setBinary();
                    if (!flag)
                        return null;
                }
                if (connection instanceof Ftps) {
                    if (transferMode.equals(strings[56])) {
                        ((Ftps) connection).setAscii();
                        if (!flag)
                            return null;
                    }
                    if (transferMode.equals(strings[55]))
                        ((Ftps) connection).setBinary();
                }
            }
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[54]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Renames on the local file system with File.renameTo. When localDir is set and localDir/from
     * exists, both names are taken inside localDir; otherwise both are used as given. renameTo
     * reports failure by returning false, which becomes TaskException naming both paths; here flag
     * holds that result, not flowFlag.
     */
    public Object renameFile2(RenameFile2Workflow renamefile2workflow, Object obj)
            throws TaskException {
        File file = null;
        Object result = null;
        String s = resolve(renamefile2workflow.getFrom());
        String s1 = resolve(renamefile2workflow.getTo());
        boolean flag = false;
        label0:
        {
            try {
                if (localDir != null) {
                    file = new File(localDir, s);
                    File file1 = new File(localDir, s1);
                    if (file.exists()) {
                        flag = file.renameTo(file1);
                        if (!SyntaxNode.flowFlag)
                            break label0;
                    }
                    file = new File(s);
                    new File(s1);
                    flag = file.renameTo(new File(s1));
                } else {
                    file = new File(s);
                    flag = file.renameTo(new File(s1));
                }
            } catch (Exception exception) {
                throw new TaskException((new StringBuffer()).append(strings[11]).append(file.getAbsolutePath()).append(strings[0]).append(exception.getMessage()).toString(), exception);
            }
        }
        if (!flag)
            throw new TaskException((new StringBuffer()).append(strings[9]).append(s).append(strings[10]).append(s1).toString());
        else
            return null;
    }

    /**
     * FTP clients get a SITE CHMOD command with the permission text as given, while Sftp parses it
     * as octal, so "755" becomes 493 and "644" becomes 420. Text that is not octal, such as "rwx"
     * or "8", throws NumberFormatException, which is wrapped.
     */
    public Object changePermissions(ChangePermissionsWorkflow changepermissionsworkflow, Object obj)
            throws TaskException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(changepermissionsworkflow.getFileName());
        String s1 = resolve(changepermissionsworkflow.getPermissions());
        try {
            if (connection instanceof Ftp) {
                ((Ftp) connection).issueCommandCheck("SITE CHMOD " + s1 + " " + s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).setFilePermissions(s, Integer.parseInt(s1, 8));
                if (!flag)
                    return null;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).issueCommandCheck("SITE CHMOD " + s1 + " " + s);
            return null;
        } catch (Exception exception) {
            throw new TaskException((new StringBuffer()).append(strings[90]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    /**
     * Fetches a listing, filtered by a regular expression when a filter is given, and logs it.
     * Sftp returns an Enumeration, which textOf turns into lines. With no client the listing stays
     * null and logMessage prints "null".
     */
    public Object listFiles(ListFilesWorkflow listfilesworkflow, Object obj)
            throws TaskException {
        String filter = resolve(listfilesworkflow.getFilter());
        String listing = null;
        try {
            if (connection instanceof Ftp) {
                if (filter != null)
                    listing = ((Ftp) connection).getDirListingRegexAsString(filter);
                else
                    listing = ((Ftp) connection).getDirListingAsString();
            } else if (connection instanceof Sftp) {
                if (filter != null)
                    listing = textOf(((Sftp) connection).getDirListingRegex(filter));
                else
                    listing = textOf(((Sftp) connection).getDirListing());
            } else if (connection instanceof Ftps) {
                if (filter != null)
                    listing = ((Ftps) connection).getDirListingRegexAsString(filter);
                else
                    listing = ((Ftps) connection).getDirListingAsString();
            }
        } catch (Exception exception) {
            // Logging happens outside the try, so only fetching errors are wrapped.
            throw new TaskException((new StringBuffer()).append(strings[77]).append(exception.getMessage()).toString(), exception);
        }
        logMessage(listing);
        return null;
    }

    /**
     * Sleeps for the given seconds, so 30 gives 30000 ms. The product is an int, so counts above
     * 2147483 overflow; a negative product makes Thread.sleep throw IllegalArgumentException,
     * which is not caught. An interrupt ends the wait early and is swallowed.
     */
    public Object scheduleWait(ScheduledWorkflow scheduledworkflow, Object obj)
            throws TaskException {
        int timeToWait = scheduledworkflow.getSeconds();
        try {
            Thread.sleep(1000 * timeToWait);
        } catch (InterruptedException _ex) {
        }
        return null;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public String getHost() {
        return host;
    }

    public File getLocalDir() {
        return localDir;
    }

    public String getLogFile() {
        return logFile;
    }

    public String getTransferMode() {
        return transferMode;
    }

    public boolean isPassive() {
        return passive;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getUser() {
        return user;
    }

    /**
     * Stores the flag and pushes it to a live client as its debug flag; errors are printed, not
     * thrown.
     */
    public void setLogEnabled(boolean flag) {
        boolean flag1 = SyntaxNode.flowFlag;
        logEnabled = flag;
        if (connection != null)
            try {
                if (connection instanceof Ftp) {
                    ((Ftp) connection).setDebug(logEnabled);
                    if (!flag1)
                        return;
                }
                if (connection instanceof Sftp) {
                    ((Sftp) connection).setDebug(logEnabled);
                    if (!flag1)
                        return;
                }
                if (connection instanceof Ftps)
                    ((Ftps) connection).setDebug(logEnabled);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
    }

    /**
     * Read only when a client is built, so it affects only later connect steps.
     */
    public void setHost(String s) {
        host = s;
    }

    /**
     * Acts only on a live Sftp client: three names map to the separators strings[71], "\r" and
     * "\n". Other values and other clients are ignored, and a later connect builds a client
     * without the setting.
     */
    public void setLineEnding(String s) {
        boolean flag = SyntaxNode.flowFlag;
        if (connection instanceof Sftp) {
            if (s.equals(strings[74])) {
                ((Sftp) connection).setLineSeparator(strings[71]);
                if (!flag)
                    return;
            }
            if (s.equals(strings[73])) {
                ((Sftp) connection).setLineSeparator("\r");
                if (!flag)
                    return;
            }
            if (s.equals(strings[72]))
                ((Sftp) connection).setLineSeparator("\n");
        }
    }

    public void setLocalDirFile(File file) {
        localDir = file;
    }

    /**
     * Opens the log file with FileOutputStream, which replaces an existing file's content, and
     * routes all logging there. On FileNotFoundException, mkdirs is tried on that same path, and
     * TaskException follows only when mkdirs returns false.
     */
    public void setLogFile(String s) throws TaskException {
        logFile = s;
        File file = new File(logFile);
        FileOutputStream fileoutputstream = null;
        try {
            fileoutputstream = new FileOutputStream(new File(logFile));
        } catch (FileNotFoundException filenotfoundexception) {
            if (!file.mkdirs())
                throw new TaskException((new StringBuffer()).append(strings[79]).append(file.getAbsolutePath()).toString());
        } catch (IOException _ex) {
            throw new TaskException((new StringBuffer()).append(strings[79]).append(file.getAbsolutePath()).toString());
        }
        setLogStream(new PrintStream(fileoutputstream));
    }

    /**
     * Replaces the log stream and passes it to a live client as its debug stream; the old stream
     * is not closed here.
     */
    public void setLogStream(PrintStream printstream) {
        boolean flag = SyntaxNode.flowFlag;
        logStream = printstream;
        if (connection != null) {
            if (connection instanceof Ftp) {
                ((Ftp) connection).setDebugStream(logStream);
                if (!flag)
                    return;
            }
            if (connection instanceof Sftp) {
                ((Sftp) connection).setDebugStream(logStream);
                if (!flag)
                    return;
            }
            if (connection instanceof Ftps)
                ((Ftps) connection).setDebugStream(logStream);
        }
    }

    public void setTransferModeName(String mode) {
        transferMode = mode;
    }

    /**
     * Read only when an Ftp or Ftps client is built; a live client keeps its mode.
     */
    public void setPassive(boolean flag) {
        passive = flag;
    }

    public void setPassword(String s) {
        password = s;
    }

    public void setPort(int i) {
        port = i;
    }

    /**
     * In seconds and read only at client creation; each create method multiplies it by 1000.
     */
    public void setTimeout(int i) {
        timeout = i;
    }

    /**
     * Enabling checks the system property strings[41] against five prefixes and throws
     * TaskException naming the value when one matches. Disabling is not checked.
     */
    public void setSecure(boolean flag) throws TaskException {
        if (flag) {
            String s = System.getProperty(strings[41]);
            if (s.startsWith(strings[40]) || s.startsWith(strings[35]) || s.startsWith(strings[38]) || s.startsWith(strings[37]) || s.startsWith(strings[39]))
                throw new TaskException((new StringBuffer()).append(strings[36]).append(s).append(strings[34]).toString());
        }
        secure = flag;
    }

    public void setUser(String s) {
        user = s;
    }

    /**
     * Expands property references. The name starts two characters after the opening marker
     * strings[64] and ends before j, and the closing character is dropped; with the marker at 3
     * and the end at 10, the name is characters 5 to 9. The result is expanded again until no
     * marker remains, so a property value may contain further references, and then unescape runs
     * once. A missing property appends "null", since StringBuffer.append writes a null String that
     * way.
     */
    public String expandVariables(String s) {
        if (s != null) {
            StringBuffer stringbuffer = new StringBuffer();
            int i = s.indexOf(strings[64]);
            int j = s.indexOf("", s.indexOf(strings[64]));
            if (i != -1 && j != -1) {
                stringbuffer.append(s.substring(0, i));
                stringbuffer.append(getProperty(s.substring(i + 2, j)));
                stringbuffer.append(s.substring(j + 1));
                return expandVariables(stringbuffer.toString());
            }
            stringbuffer.append(s);
            return unescape(stringbuffer.toString());
        } else {
            return null;
        }
    }

    /**
     * Turns backslash escapes into characters, so a backslash followed by t becomes a tab;
     * backslash with r or n works the same way, and backslash-quote and double backslash are
     * handled separately. A trailing lone backslash makes charAt run past the end; the exception
     * is swallowed and the text built so far is returned without it. With flowFlag true, the loop
     * runs only once.
     */
    public static String unescape(String s) {
        boolean flag = SyntaxNode.flowFlag;
        StringBuffer stringbuffer = new StringBuffer(s.length());
        try {
            int i = 0;
            do {
                if (i >= s.length())
                    break;
                s.charAt(i);
                label0:
                {
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == '"') {
                        stringbuffer.append("");
                        i++;
                        if (!flag)
                            break label0;
                    }
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == 'r') {
                        stringbuffer.append("\r");
                        i++;
                        if (!flag)
                            break label0;
                    }
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == 'n') {
                        stringbuffer.append("\n");
                        i++;
                        if (!flag)
                            break label0;
                    }
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == 't') {
                        stringbuffer.append("\t");
                        i++;
                        if (!flag)
                            break label0;
                    }
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == '\\') {
                        stringbuffer.append("");
                        i++;
                        if (flag)
                            stringbuffer.append(s.charAt(i));
                    } else {
                        stringbuffer.append(s.charAt(i));
                    }
                }
                i++;
            } while (!flag);
        } catch (Exception _ex) {
        }
        return stringbuffer.toString();
    }

    /**
     * Appends each element's toString followed by a newline; an empty enumeration gives "".
     */
    private static String textOf(Enumeration entries) {
        StringBuffer text = new StringBuffer();
        while (entries.hasMoreElements())
            text.append(entries.nextElement()).append('\n');
        return text.toString();
    }

    /**
     * Writes one line to logStream only when logging is on; the stream is System.out or a log
     * file.
     */
    public void logMessage(String s) {
        if (logEnabled)
            logStream.println(s);
    }

    /**
     * FileOperations events are logged as a prefix, the first path, the separator strings[15] and
     * the second path; the rename handlers use the same separator between old and new names.
     */
    public void fileCopied(NamePairEvent errorevent) {
        logMessage((new StringBuffer()).append(strings[47]).append(errorevent.getFirst()).append(strings[15]).append(errorevent.getSecond()).toString());
    }

    public void fileDeleted(StringEvent warningevent) {
        logMessage((new StringBuffer()).append(strings[23]).append(warningevent.getValue()).toString());
    }

    public void fileMoved(StringPairEvent infoevent) {
        logMessage((new StringBuffer()).append(strings[43]).append(infoevent.getFirst()).append(strings[15]).append(infoevent.getSecond()).toString());
    }

    /**
     * Each FTP handler writes a fixed prefix from the table plus the event's detail. commandSent,
     * connectionLost, progress, listing and responseReceived are left empty, so those events
     * produce no output.
     */
    public void deleteDir(FtpDeleteDirEvent deletedirevent) {
        logMessage((new StringBuffer()).append(strings[2]).append(deletedirevent.getDirectory()).toString());
    }

    public void deleteFile(FtpDeleteFileEvent deletefileevent) {
        logMessage((new StringBuffer()).append(strings[12]).append(deletefileevent.getFile()).toString());
    }

    public void renameFile(FtpRenameFileEvent renamefileevent) {
        logMessage((new StringBuffer()).append(strings[14]).append(renamefileevent.getOldName()).append(strings[15]).append(renamefileevent.getNewName()).toString());
    }

    public void createDir(FtpCreateDirEvent createdirevent) {
        logMessage((new StringBuffer()).append(strings[21]).append(createdirevent.getDirectory()).toString());
    }

    public void changeDir(FtpChangeDirEvent directoryentry) {
        logMessage((new StringBuffer()).append(strings[78]).append(directoryentry.getDirectory()).toString());
    }

    public void commandSent(FtpCommandEvent commandsentevent) {
    }

    public void connected(FtpConnectedEvent connectedevent) {
        logMessage((new StringBuffer()).append(strings[31]).append(connectedevent.getHostname()).toString());
    }

    public void connectionLost(FtpConnectionLostEvent connectfailedevent) {
    }

    public void disconnected(FtpDisconnectedEvent disconnectedevent) {
        logMessage((new StringBuffer()).append(strings[24]).append(disconnectedevent.getHostname()).toString());
    }

    /**
     * Transfer lines combine file name, size and time with the separators strings[50], strings[51]
     * and strings[52], which the upload handlers share.
     */
    public void download(FtpDownloadEvent downloadevent) {
        logMessage((new StringBuffer()).append(strings[49]).append(downloadevent.getFilename()).append(strings[50]).append(downloadevent.getSize()).append(strings[51]).append(downloadevent.getTime()).append(strings[52]).toString());
    }

    public void progress(FtpProgressEvent transferprogressevent) {
    }

    public void listing(FtpListingEvent listingreceivedevent) {
    }

    public void responseReceived(FtpResponseEvent replyreceivedevent) {
    }

    public void upload(FtpUploadEvent fileevent) {
        logMessage((new StringBuffer()).append(strings[53]).append(fileevent.getFilename()).append(strings[50]).append(fileevent.getSize()).append(strings[51]).append(fileevent.getTime()).append(strings[52]).toString());
    }

    /**
     * Sftp events reuse the FTP prefixes for connect, disconnect, delete, change directory and
     * transfers, but rename and create directory use their own prefixes.
     */
    public void connected(SftpConnectedEvent transferconnectedevent) {
        logMessage((new StringBuffer()).append(strings[31]).append(transferconnectedevent.getHostname()).toString());
    }

    public void deleteDir(SftpDeleteDirEvent transferdeletedirevent) {
        logMessage((new StringBuffer()).append(strings[2]).append(transferdeletedirevent.getPath()).toString());
    }

    public void deleteFile(SftpDeleteFileEvent transferdeletefileevent) {
        logMessage((new StringBuffer()).append(strings[12]).append(transferdeletefileevent.getPath()).toString());
    }

    public void renameFile(SftpRenameFileEvent transferrenamefileevent) {
        logMessage((new StringBuffer()).append(strings[22]).append(transferrenamefileevent.getOldFile()).append(strings[15]).append(transferrenamefileevent.getNewFile()).toString());
    }

    public void createDir(SftpCreateDirEvent transfercreatedirevent) {
        logMessage((new StringBuffer()).append(strings[65]).append(transfercreatedirevent.getPath()).toString());
    }

    public void changeDir(SftpChangeDirEvent transferchangedirevent) {
        logMessage((new StringBuffer()).append(strings[78]).append(transferchangedirevent.getDirectory()).toString());
    }

    /**
     * Listing and progress events from Sftp are ignored.
     */
    public void dirListing(SftpListingEvent transferdirlistingevent) {
    }

    public void download(SftpDownloadEvent transferdownloadevent) {
        logMessage((new StringBuffer()).append(strings[49]).append(transferdownloadevent.getFilename()).append(strings[50]).append(transferdownloadevent.getFilesize()).append(strings[51]).append(transferdownloadevent.getTime()).append(strings[52]).toString());
    }

    public void disconnected(SftpDisconnectedEvent transferdisconnectedevent) {
        logMessage((new StringBuffer()).append(strings[24]).append(transferdisconnectedevent.getHostname()).toString());
    }

    public void progress(SftpProgressEvent transferprogressevent) {
    }

    public void upload(SftpUploadEvent transferuploadevent) {
        logMessage((new StringBuffer()).append(strings[53]).append(transferuploadevent.getFilename()).append(strings[50]).append(transferuploadevent.getFilesize()).append(strings[51]).append(transferuploadevent.getTime()).append(strings[52]).toString());
    }

    public String getKeyFileValue() {
        return keyFile;
    }

    /**
     * Accepts the path only if a file exists there, resolved against the working directory when
     * relative. Otherwise keyFile stays as it was and TaskException names the absolute path.
     */
    public void setKeyFile(String s) throws TaskException {
        File file = new File(s);
        if (!file.exists())
            throw new TaskException((new StringBuffer()).append(strings[76]).append(file.getAbsolutePath()).append(strings[75]).toString());
        else
            keyFile = s;
    }

    /**
     * Closes a log file stream but leaves System.out open; the connection is not disconnected
     * here.
     */
    public void close() {
        if (logStream != System.out)
            logStream.close();
    }

    public String getProtocolValue() {
        return protocol;
    }

    public void setProtocol(String s) {
        protocol = s;
    }

    /**
     * Copies the text to a new array; a one-character text gets an extra XOR with 116 before
     * decodeText.
     */
    private static char[] toChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 116;
        return ac;
    }

    // XOR-decodes an entry of the string table
    private static String decodeText(char ac[]) {
        int j1 = ac.length;
        char ac1[] = ac;
        for (int i = 0; i < (j1 = j1); i++) {
            char ac2[] = ac1;
            int k2 = i;
            char c = ac2[k2];
            int j3;
            // The key cycles by position i mod 5 through five values. The array is overwritten in
            // place, and interning lets equal entries share one String.
            switch (i % 5) {
                case 0:
                    j3 = 60;
                    break;

                case 1:
                    j3 = 73;
                    break;

                case 2:
                    j3 = 5;
                    break;

                case 3:
                    j3 = 89;
                    break;

                default:
                    j3 = 116;
                    break;
            }
            ac2[k2] = (char) (c ^ j3);
        }

        return (new String(ac1)).intern();
    }

    /**
     * Filled once when the class loads. Messages, setting names, protocol names and mode names
     * above are read from it by index, so entries must keep their positions.
     */
    private static final String strings[] = {decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")),
            decodeText(toChars("")),
            decodeText(toChars(""))};
}
