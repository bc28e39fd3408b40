package com.elrorio.ant;

import com.elrorio.inet.ExecuteWorkflow;

import com.elrorio.ErrorEvent;
import com.elrorio.FileCopier;
import com.elrorio.InfoEvent;
import com.elrorio.LogListener;
import com.elrorio.WarningEvent;
import com.elrorio.inet.client.Session;
import com.elrorio.inet.ftp2.CommandSentEvent;
import com.elrorio.inet.ftp2.ConnectFailedEvent;
import com.elrorio.inet.ftp2.ConnectedEvent;
import com.elrorio.inet.ftp2.CreateDirEvent;
import com.elrorio.inet.ftp2.DeleteDirEvent;
import com.elrorio.inet.ftp2.DeleteFileEvent;
import com.elrorio.inet.ftp2.DirectoryEntry;
import com.elrorio.inet.ftp2.DisconnectedEvent;
import com.elrorio.inet.ftp2.DownloadEvent;
import com.elrorio.inet.ftp2.FileEvent;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.ListingReceivedEvent;
import com.elrorio.inet.ftp2.Navigator;
import com.elrorio.inet.ftp2.RenameFileEvent;
import com.elrorio.inet.ftp2.ReplyReceivedEvent;
import com.elrorio.inet.ftp2.TransferProgressEvent;
import com.elrorio.inet.http.HttpClient;
import com.elrorio.inet.ssl.SslClient;
import com.elrorio.inet.transfer.TransferChangeDirEvent;
import com.elrorio.inet.transfer.TransferConnectedEvent;
import com.elrorio.inet.transfer.TransferCreateDirEvent;
import com.elrorio.inet.transfer.TransferDeleteDirEvent;
import com.elrorio.inet.transfer.TransferDeleteFileEvent;
import com.elrorio.inet.transfer.TransferDirListingEvent;
import com.elrorio.inet.transfer.TransferDisconnectedEvent;
import com.elrorio.inet.transfer.TransferDownloadEvent;
import com.elrorio.inet.transfer.TransferFileProgressEvent;
import com.elrorio.inet.transfer.TransferListener;
import com.elrorio.inet.transfer.TransferRenameFileEvent;
import com.elrorio.inet.transfer.TransferUploadEvent;
import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

public class FileTransferSession
        implements ParseListener, LogListener, Navigator, TransferListener {
    private boolean logEnabled;
    private boolean secure;
    private boolean passive;
    private Object connection;
    private String host;
    private String user;
    private String password;
    private String keyFile;
    private String protocol;
    private String transferMode;
    private String logFile;
    private int port;
    private int timeout;
    private PrintStream logStream;
    private File localDir;
    private Hashtable properties;
    private FileCopier fileManager;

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
        fileManager = new FileCopier();
        fileManager.addListener(this);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    private String resolve(String s) {
        return expandVariables(unquote(s));
    }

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

    public void createFtpClient() {
        FtpClient ftpclient = new FtpClient();
        ftpclient.addListener(this);
        ftpclient.setHostname(host);
        ftpclient.setUser(user);
        ftpclient.setPassword(password);
        if (port != -1)
            ftpclient.setPort(port);
        ftpclient.setTimeout(timeout * 1000);
        ftpclient.setLogging(logEnabled);
        ftpclient.setLogStream(logStream);
        if (localDir != null)
            ftpclient.setLocalDir(localDir);
        ftpclient.setPassive(passive);
        connection = ftpclient;
    }

    public void createSftpClient() {
        boolean flag = SyntaxNode.flowFlag;
        SslClient sslclient = new SslClient();
        label0:
        {
            if (protocol.equals(strings[28]) || protocol.equals(strings[29])) {
                sslclient.setSecurityMode(SslClient.MODE_IMPLICIT);
                if (!flag)
                    break label0;
            }
            if (protocol.equals(strings[27])) {
                sslclient.setSecurityMode(SslClient.MODE_EXPLICIT);
                if (!flag)
                    break label0;
            }
            if (protocol.equals(strings[30]))
                sslclient.setSecurityMode(SslClient.MODE_AUTH);
        }
        sslclient.addListener(this);
        sslclient.setHostname(host);
        sslclient.setUser(user);
        sslclient.setPassword(password);
        if (port != -1)
            sslclient.setPort(port);
        sslclient.setTimeout(timeout * 1000);
        sslclient.setLogging(logEnabled);
        sslclient.setLogStream(logStream);
        if (localDir != null)
            sslclient.setLocalDir(localDir);
        sslclient.setPassive(passive);
        connection = sslclient;
    }

    public void createHttpClient() {
        HttpClient httpclient = new HttpClient(host, user, password);
        if (keyFile != null)
            httpclient.setPrivateKey(new File(keyFile));
        if (port != -1)
            httpclient.setPort(port);
        Session session = new Session(httpclient);
        session.addListener(this);
        session.setTimeout(timeout * 1000);
        session.setLogging(logEnabled);
        session.setLogStream(logStream);
        if (localDir != null)
            session.setLocalDir(localDir);
        connection = session;
    }

    public void createClient() {
        boolean flag = SyntaxNode.flowFlag;
        connection = null;
        if (protocol.startsWith(strings[6])) {
            createHttpClient();
            if (!flag)
                return;
        }
        if (protocol.startsWith(strings[28])) {
            createSftpClient();
            if (!flag)
                return;
        }
        createFtpClient();
    }

    public Object visitUnsupported(SyntaxNode syntaxnode, Object obj) {
        return null;
    }

    public Object visitIgnored(IgnoreWorkflow ignoreworkflow, Object obj) {
        return null;
    }

    public Object visitSkipped(SkipWorkflow skipworkflow, Object obj) {
        return null;
    }

    public Object executeCommand(ExecuteWorkflow executeworkflow, Object obj)
            throws LoadException {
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
            throw new LoadException((new StringBuffer()).append(strings[58]).append(executeworkflow.getCommand()).append(strings[59]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object copyFile(CopyWorkflow copyworkflow, Object obj)
            throws LoadException {
        File file = new File(resolve(copyworkflow.getSource()));
        File file1 = new File(resolve(copyworkflow.getDestination()));
        try {
            fileManager.copy(file, file1);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[42]).append(file).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object moveFile(MoveWorkflow moveworkflow, Object obj)
            throws LoadException {
        File file = new File(resolve(moveworkflow.getSource()));
        File file1 = new File(resolve(moveworkflow.getDestination()));
        try {
            fileManager.move(file, file1);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[3]).append(file).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object setEncoding(SetEncodingWorkflow filesetencodingworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(filesetencodingworkflow.getEncoding());
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).setEncoding(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                logMessage(strings[45]);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).setEncoding(s);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[46]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object printMessage(MessageWorkflow message_workflow, Object obj)
            throws LoadException {
        try {
            logMessage(resolve(message_workflow.getMessage()));
            return null;
        } catch (Exception exception) {
            throw new LoadException(exception.getMessage(), exception);
        }
    }

    public Object applyOption(SetPropertyWorkflow setpropertyworkflow, Object obj)
            throws LoadException {
        try {
            setProperty(setpropertyworkflow.getName(), setpropertyworkflow.getValue());
            return null;
        } catch (Exception exception) {
            throw new LoadException(exception.getMessage(), exception);
        }
    }

    public Object applyOptionAlt(SetOptionWorkflow setoptionworkflow, Object obj)
            throws LoadException {
        try {
            setProperty(setoptionworkflow.getName(), setoptionworkflow.getValue());
            return null;
        } catch (Exception exception) {
            throw new LoadException(exception.getMessage(), exception);
        }
    }

    public Object promptInput(PromptWorkflow promptworkflow, Object obj)
            throws LoadException {
        try {
            String s = promptworkflow.getName();
            String s1 = resolve(promptworkflow.getPrompt());
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(System.in));
            System.out.print(s1);
            applyNamedSetting(s, bufferedreader.readLine());
            return null;
        } catch (Exception exception) {
            throw new LoadException(exception.getMessage(), exception);
        }
    }

    public Object promptPassword(PromptPasswordWorkflow promptpasswordworkflow, Object obj)
            throws LoadException {
        try {
            String name = promptpasswordworkflow.getName();
            String prompt = resolve(promptpasswordworkflow.getPrompt());
            new PasswordField();
            applyNamedSetting(name, String.valueOf(PasswordField.getPassword(System.in, prompt)));
            return null;
        } catch (Exception exception) {
            throw new LoadException(exception.getMessage(), exception);
        }
    }

    public Object setVariable(SetVariableWorkflow setvariableworkflow, Object obj)
            throws LoadException {
        try {
            applyNamedSetting(setvariableworkflow.getName(), resolve(setvariableworkflow.getValue()));
            return null;
        } catch (Exception exception) {
            throw new LoadException(exception.getMessage(), exception);
        }
    }

    private void applyNamedSetting(String settingName, String settingValue)
            throws LoadException {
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
                setLineEnding(settingValue);
                if (!flag)
                    break label0;
            }
            if (settingName.equals(strings[88])) {
                setProtocol(settingValue);
                if (settingValue.startsWith(strings[28]) || settingValue.startsWith(strings[6])) {
                    setSecure(true);
                    if (!flag)
                        break label0;
                }
                setSecure(false);
                if (!flag)
                    break label0;
            }
            try {
                applyIntSetting(settingName, Integer.parseInt(settingValue));
            } catch (Exception _ex) {
            }
            if (settingValue.equals(strings[16]) || settingValue.equals(strings[17]))
                applyBooleanSetting(settingName, Boolean.valueOf(settingValue).booleanValue());
        }
        setProperty(settingName, settingValue);
    }

    private void applyBooleanSetting(String settingName, boolean value)
            throws LoadException {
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

    public Object applyVariable(ApplyVariableWorkflow applyvariableworkflow, Object obj)
            throws LoadException {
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
            throw new LoadException(exception.getMessage(), exception);
        }
    }

    private boolean isInteger(String s) {
        boolean flag = true;
        try {
            Integer.parseInt(s);
        } catch (Exception _ex) {
            flag = false;
        }
        return flag;
    }

    private boolean isBooleanText(String s) {
        if (s != null && (s.equals(strings[16]) || s.equals(strings[17])))
            return true;
        else
            return false;
    }

    public Object setHostName(SetHostWorkflow sethostworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(sethostworkflow.getHost());
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).setRemoteHost(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).setRemoteHost(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).setRemoteHost(s);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[1]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object setLocalDir(SetLocalDirWorkflow setlocaldirworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        localDir = new File(resolve(setlocaldirworkflow.getDirectory()));
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).setLocalDir(localDir);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).setLocalDir(localDir);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).setLocalDir(localDir);
            return null;
        } catch (Exception exception) {
            throw new LoadException(exception.getMessage(), exception);
        }
    }

    public Object connectCommand(ConnectWorkflow connectworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        createClient();
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).connect();
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).connect();
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).connect();
            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new LoadException((new StringBuffer()).append(strings[44]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object disconnectCommand(DisconnectWorkflow disconnectworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).disconnect();
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).disconnect();
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).disconnect();
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[48]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object setRemoteDir(SetRemoteDirWorkflow setremotedirworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(setremotedirworkflow.getDirectory());
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).setRemoteDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).setRemoteDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).setRemoteDir(s);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[89]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object setAsciiMode(SetAsciiModeWorkflow setasciimodeworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(setasciimodeworkflow.getPath());
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).setAsciiMode(s, true);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).setAsciiMode(s, true);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).setAsciiMode(s, true);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[4]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object deleteRemoteFile(RenameWorkflow renameworkflow, Object obj)
            throws LoadException {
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
            throw new LoadException((new StringBuffer()).append(strings[69]).append(file.getAbsolutePath()).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object deleteLocalFile(DeleteLocalWorkflow deletelocalworkflow, Object obj)
            throws LoadException {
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
            throw new LoadException((new StringBuffer()).append(strings[13]).append(file).append(strings[0]).append(ioexception.getMessage()).toString(), ioexception);
        }
    }

    public Object removeDir(RemoveDirWorkflow removedirworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(removedirworkflow.getDirectory());
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).deleteDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).deleteDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).deleteDir(s);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[68]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object createDirectory(CreateDirWorkflow createdirworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(createdirworkflow.getDirectory());
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).makeDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).makeDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).makeDir(s);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[70]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object listDirectory(ListWorkflow listworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(listworkflow.getPath());
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).listDirectory(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).listDirectory(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).listDirectory(s);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[20]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object uploadFile(UploadWorkflow uploadworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(uploadworkflow.getLocalFile());
        String s1 = resolve(uploadworkflow.getRemoteFile());
        Object result = null;
        try {
            if (connection instanceof FtpClient) {
                FtpClient ftpclient = (FtpClient) connection;
                File file;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    ftpclient.upload(file, true);
                    if (!flag)
                        return null;
                }
                ftpclient.upload(file, s1, true);
            } else if (connection instanceof Session) {
                Session session = (Session) connection;
                File file1;
                if (localDir != null) {
                    file1 = new File(localDir, s);
                    if (!file1.exists())
                        file1 = new File(s);
                } else {
                    file1 = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    session.upload(file1, true);
                    if (!flag)
                        return null;
                }
                session.upload(file1, s1, true);
            } else {
                if (!(connection instanceof SslClient))
                    throw new LoadException(strings[66]);
                SslClient sslclient = (SslClient) connection;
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
            throw new LoadException((new StringBuffer()).append(strings[67]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object downloadFile(DownloadWorkflow downloadworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(downloadworkflow.getLocalFile());
        String s1 = resolve(downloadworkflow.getRemoteFile());
        File file = null;
        try {
            if (connection instanceof FtpClient) {
                FtpClient ftpclient = (FtpClient) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    ftpclient.download(file);
                    if (!flag)
                        return null;
                }
                ftpclient.download(file, s1);
            } else if (connection instanceof Session) {
                Session session = (Session) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    session.download(file);
                    if (!flag)
                        return null;
                }
                session.download(file, s1);
            } else {
                if (!(connection instanceof SslClient))
                    throw new LoadException(strings[19]);
                SslClient sslclient = (SslClient) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0) {
                    sslclient.download(file);
                    if (!flag)
                        return null;
                }
                sslclient.download(file, s1);
            }
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[18]).append(file != null ? file.getAbsolutePath() : s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object deleteDirectory(DeleteDirectoryWorkflow deletedirectoryworkflow, Object obj)
            throws LoadException {
        String s = resolve(deletedirectoryworkflow.getPath());
        File file = null;
        try {
            if (connection instanceof FtpClient) {
                FtpClient ftpclient = (FtpClient) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                ftpclient.download(file);
            } else if (connection instanceof Session) {
                Session session = (Session) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                session.removeDirectory(file);
            } else {
                if (!(connection instanceof SslClient))
                    throw new LoadException(strings[33]);
                SslClient sslclient = (SslClient) connection;
                if (localDir != null) {
                    file = new File(localDir, s);
                    if (!file.exists())
                        file = new File(s);
                } else {
                    file = new File(s);
                }
                sslclient.removeDirectory(file);
            }
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[32]).append(file != null ? file.getAbsolutePath() : s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object changeDirectory(ChangeDirWorkflow changedirworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(changedirworkflow.getDirectory());
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).changeDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).changeDir(s);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient) {
                ((SslClient) connection).changeDir(s);
                if (!flag)
                    return null;
            }
            throw new LoadException(strings[25]);
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[26]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object setTransferMode(SetTransferModeWorkflow settransfermodeworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        transferMode = resolve(settransfermodeworkflow.getMode());
        try {
            if (connection != null) {
                if (connection instanceof FtpClient) {
                    if (transferMode.equals(strings[56])) {
                        ((FtpClient) connection).useTextMode();
                        if (!flag)
                            return null;
                    }
                    if (!transferMode.equals(strings[55]))
                        return null;
                    ((FtpClient) connection).useBinaryMode();
                    if (!flag)
                        return null;
                }
                if (connection instanceof Session) {
                    if (transferMode.equals(strings[56])) {
                        ((Session) connection).useTextMode();
                        if (!flag)
                            return null;
                    }
                    if (!transferMode.equals(strings[55]))
                        return null;
                    ((Session) connection).useBinaryMode();
                    if (!flag)
                        return null;
                }
                if (connection instanceof SslClient) {
                    if (transferMode.equals(strings[56])) {
                        ((SslClient) connection).useTextMode();
                        if (!flag)
                            return null;
                    }
                    if (transferMode.equals(strings[55]))
                        ((SslClient) connection).useBinaryMode();
                }
            }
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[54]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object renameFile2(RenameFile2Workflow renamefile2workflow, Object obj)
            throws LoadException {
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
                throw new LoadException((new StringBuffer()).append(strings[11]).append(file.getAbsolutePath()).append(strings[0]).append(exception.getMessage()).toString(), exception);
            }
        }
        if (!flag)
            throw new LoadException((new StringBuffer()).append(strings[9]).append(s).append(strings[10]).append(s1).toString());
        else
            return null;
    }

    public Object changePermissions(ChangePermissionsWorkflow changepermissionsworkflow, Object obj)
            throws LoadException {
        boolean flag = SyntaxNode.flowFlag;
        String s = resolve(changepermissionsworkflow.getFileName());
        String s1 = resolve(changepermissionsworkflow.getPermissions());
        try {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).changePermissions(s, s1);
                if (!flag)
                    return null;
            }
            if (connection instanceof Session) {
                ((Session) connection).changePermissions(s, s1);
                if (!flag)
                    return null;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).changePermissions(s, s1);
            return null;
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[90]).append(s).append(strings[0]).append(exception.getMessage()).toString(), exception);
        }
    }

    public Object listFiles(ListFilesWorkflow listfilesworkflow, Object obj)
            throws LoadException {
        String filter = resolve(listfilesworkflow.getFilter());
        String listing = null;
        try {
            if (connection instanceof FtpClient) {
                if (filter != null)
                    listing = ((FtpClient) connection).listFiles(filter);
                else
                    listing = ((FtpClient) connection).listFiles(filter);
            } else if (connection instanceof Session) {
                if (filter != null)
                    listing = ((Session) connection).listFiles(filter);
                else
                    listing = ((Session) connection).listFiles();
            } else if (connection instanceof SslClient) {
                if (filter != null)
                    listing = ((SslClient) connection).listFiles(filter);
                else
                    listing = ((SslClient) connection).listFiles();
            }
        } catch (Exception exception) {
            throw new LoadException((new StringBuffer()).append(strings[77]).append(exception.getMessage()).toString(), exception);
        }
        logMessage(listing);
        return null;
    }

    public Object scheduleWait(ScheduledWorkflow scheduledworkflow, Object obj)
            throws LoadException {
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

    public void setLogEnabled(boolean flag) {
        boolean flag1 = SyntaxNode.flowFlag;
        logEnabled = flag;
        if (connection != null)
            try {
                if (connection instanceof FtpClient) {
                    ((FtpClient) connection).setLogging(logEnabled);
                    if (!flag1)
                        return;
                }
                if (connection instanceof Session) {
                    ((Session) connection).setLogging(logEnabled);
                    if (!flag1)
                        return;
                }
                if (connection instanceof SslClient)
                    ((SslClient) connection).setLogging(logEnabled);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
    }

    public void setHost(String s) {
        host = s;
    }

    public void setLineEnding(String s) {
        boolean flag = SyntaxNode.flowFlag;
        if (connection instanceof Session) {
            if (s.equals(strings[74])) {
                ((Session) connection).setLineSeparator(strings[71]);
                if (!flag)
                    return;
            }
            if (s.equals(strings[73])) {
                ((Session) connection).setLineSeparator("\r");
                if (!flag)
                    return;
            }
            if (s.equals(strings[72]))
                ((Session) connection).setLineSeparator("\n");
        }
    }

    public void setLocalDirFile(File file) {
        localDir = file;
    }

    public void setLogFile(String s) throws LoadException {
        logFile = s;
        File file = new File(logFile);
        FileOutputStream fileoutputstream = null;
        try {
            fileoutputstream = new FileOutputStream(new File(logFile));
        } catch (FileNotFoundException filenotfoundexception) {
            if (!file.mkdirs())
                throw new LoadException((new StringBuffer()).append(strings[79]).append(file.getAbsolutePath()).toString());
        } catch (IOException _ex) {
            throw new LoadException((new StringBuffer()).append(strings[79]).append(file.getAbsolutePath()).toString());
        }
        setLogStream(new PrintStream(fileoutputstream));
    }

    public void setLogStream(PrintStream printstream) {
        boolean flag = SyntaxNode.flowFlag;
        logStream = printstream;
        if (connection != null) {
            if (connection instanceof FtpClient) {
                ((FtpClient) connection).setLogStream(logStream);
                if (!flag)
                    return;
            }
            if (connection instanceof Session) {
                ((Session) connection).setLogStream(logStream);
                if (!flag)
                    return;
            }
            if (connection instanceof SslClient)
                ((SslClient) connection).setLogStream(logStream);
        }
    }

    public void setTransferModeName(String mode) {
        transferMode = mode;
    }

    public void setPassive(boolean flag) {
        passive = flag;
    }

    public void setPassword(String s) {
        password = s;
    }

    public void setPort(int i) {
        port = i;
    }

    public void setTimeout(int i) {
        timeout = i;
    }

    public void setSecure(boolean flag) throws LoadException {
        if (flag) {
            String s = System.getProperty(strings[41]);
            if (s.startsWith(strings[40]) || s.startsWith(strings[35]) || s.startsWith(strings[38]) || s.startsWith(strings[37]) || s.startsWith(strings[39]))
                throw new LoadException((new StringBuffer()).append(strings[36]).append(s).append(strings[34]).toString());
        }
        secure = flag;
    }

    public void setUser(String s) {
        user = s;
    }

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

    public void logMessage(String s) {
        if (logEnabled)
            logStream.println(s);
    }

    public void onError(ErrorEvent errorevent) {
        logMessage((new StringBuffer()).append(strings[47]).append(errorevent.getSource()).append(strings[15]).append(errorevent.getMessage()).toString());
    }

    public void onWarning(WarningEvent warningevent) {
        logMessage((new StringBuffer()).append(strings[23]).append(warningevent.getMessage()).toString());
    }

    public void onInfo(InfoEvent infoevent) {
        logMessage((new StringBuffer()).append(strings[43]).append(infoevent.getSource()).append(strings[15]).append(infoevent.getMessage()).toString());
    }

    public void deleteDir(DeleteDirEvent deletedirevent) {
        logMessage((new StringBuffer()).append(strings[2]).append(deletedirevent.getDirectory()).toString());
    }

    public void deleteFile(DeleteFileEvent deletefileevent) {
        logMessage((new StringBuffer()).append(strings[12]).append(deletefileevent.getFileName()).toString());
    }

    public void renameFile(RenameFileEvent renamefileevent) {
        logMessage((new StringBuffer()).append(strings[14]).append(renamefileevent.getOldName()).append(strings[15]).append(renamefileevent.getNewName()).toString());
    }

    public void createDir(CreateDirEvent createdirevent) {
        logMessage((new StringBuffer()).append(strings[21]).append(createdirevent.getDirectory()).toString());
    }

    public void changeDir(DirectoryEntry directoryentry) {
        logMessage((new StringBuffer()).append(strings[78]).append(directoryentry.getDirectory()).toString());
    }

    public void commandSent(CommandSentEvent commandsentevent) {
    }

    public void connected(ConnectedEvent connectedevent) {
        logMessage((new StringBuffer()).append(strings[31]).append(connectedevent.getHost()).toString());
    }

    public void connectionLost(ConnectFailedEvent connectfailedevent) {
    }

    public void disconnected(DisconnectedEvent disconnectedevent) {
        logMessage((new StringBuffer()).append(strings[24]).append(disconnectedevent.getHost()).toString());
    }

    public void download(DownloadEvent downloadevent) {
        logMessage((new StringBuffer()).append(strings[49]).append(downloadevent.getFileName()).append(strings[50]).append(downloadevent.getSize()).append(strings[51]).append(downloadevent.getTime()).append(strings[52]).toString());
    }

    public void progress(TransferProgressEvent transferprogressevent) {
    }

    public void listing(ListingReceivedEvent listingreceivedevent) {
    }

    public void responseReceived(ReplyReceivedEvent replyreceivedevent) {
    }

    public void upload(FileEvent fileevent) {
        logMessage((new StringBuffer()).append(strings[53]).append(fileevent.getFileName()).append(strings[50]).append(fileevent.getSize()).append(strings[51]).append(fileevent.getTime()).append(strings[52]).toString());
    }

    public void connected(TransferConnectedEvent transferconnectedevent) {
        logMessage((new StringBuffer()).append(strings[31]).append(transferconnectedevent.getHost()).toString());
    }

    public void deleteDir(TransferDeleteDirEvent transferdeletedirevent) {
        logMessage((new StringBuffer()).append(strings[2]).append(transferdeletedirevent.getDirectory()).toString());
    }

    public void deleteFile(TransferDeleteFileEvent transferdeletefileevent) {
        logMessage((new StringBuffer()).append(strings[12]).append(transferdeletefileevent.getFileName()).toString());
    }

    public void renameFile(TransferRenameFileEvent transferrenamefileevent) {
        logMessage((new StringBuffer()).append(strings[22]).append(transferrenamefileevent.getOldName()).append(strings[15]).append(transferrenamefileevent.getNewName()).toString());
    }

    public void createDir(TransferCreateDirEvent transfercreatedirevent) {
        logMessage((new StringBuffer()).append(strings[65]).append(transfercreatedirevent.getDirectory()).toString());
    }

    public void changeDir(TransferChangeDirEvent transferchangedirevent) {
        logMessage((new StringBuffer()).append(strings[78]).append(transferchangedirevent.getDirectory()).toString());
    }

    public void dirListing(TransferDirListingEvent transferdirlistingevent) {
    }

    public void download(TransferDownloadEvent transferdownloadevent) {
        logMessage((new StringBuffer()).append(strings[49]).append(transferdownloadevent.getFileName()).append(strings[50]).append(transferdownloadevent.getSize()).append(strings[51]).append(transferdownloadevent.getTime()).append(strings[52]).toString());
    }

    public void disconnected(TransferDisconnectedEvent transferdisconnectedevent) {
        logMessage((new StringBuffer()).append(strings[24]).append(transferdisconnectedevent.getHost()).toString());
    }

    public void progress(TransferFileProgressEvent transferprogressevent) {
    }

    public void upload(TransferUploadEvent transferuploadevent) {
        logMessage((new StringBuffer()).append(strings[53]).append(transferuploadevent.getFileName()).append(strings[50]).append(transferuploadevent.getSize()).append(strings[51]).append(transferuploadevent.getTime()).append(strings[52]).toString());
    }

    public String getKeyFileValue() {
        return keyFile;
    }

    public void setKeyFile(String s) throws LoadException {
        File file = new File(s);
        if (!file.exists())
            throw new LoadException((new StringBuffer()).append(strings[76]).append(file.getAbsolutePath()).append(strings[75]).toString());
        else
            keyFile = s;
    }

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
