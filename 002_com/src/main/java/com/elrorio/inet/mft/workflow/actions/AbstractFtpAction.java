package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.ChangeDirEvent;
import com.elrorio.inet.ftp2.CommandSentEvent;
import com.elrorio.inet.ftp2.ConnectedEvent;
import com.elrorio.inet.ftp2.ConnectionLostEvent;
import com.elrorio.inet.ftp2.CreateDirEvent;
import com.elrorio.inet.ftp2.DeleteDirEvent;
import com.elrorio.inet.ftp2.DeleteFileEvent;
import com.elrorio.inet.ftp2.DisconnectedEvent;
import com.elrorio.inet.ftp2.DownloadEvent;
import com.elrorio.inet.ftp2.FileEvent;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.ftp2.FtpFile;
import com.elrorio.inet.ftp2.FtpListener;
import com.elrorio.inet.ftp2.ListingReceivedEvent;
import com.elrorio.inet.ftp2.RenameFileEvent;
import com.elrorio.inet.ftp2.ReplyReceivedEvent;
import com.elrorio.inet.ftp2.TransferProgressEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.ssl.FtpSession;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public abstract class AbstractFtpAction extends AbstractRemoteAction implements FtpListener {
    private static final String[] transferModeNames = {decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};

    public void connected(ConnectedEvent connectedEvent) {
    }

    public void disconnected(DisconnectedEvent disconnectedEvent) {
    }

    public void deleteDir(DeleteDirEvent deleteDirEvent) {

    }

    public void deleteFile(DeleteFileEvent deleteFileEvent) {
    }

    public void renameFile(RenameFileEvent renameFileEvent) {

    }

    public void createDir(CreateDirEvent createDirEvent) {

    }

    public void changeDir(ChangeDirEvent changeDirEvent) {

    }

    public void upload(FileEvent fileEvent) {
        String remoteDir;
        if (fileEvent.getSource() instanceof FtpClient) {
            remoteDir = ((FtpClient)fileEvent.getSource()).getLocalDir();
        } else {
            remoteDir = ((FtpSession)fileEvent.getSource()).getLocalDir();
        }

        String name = new File(remoteDir, fileEvent.getFilename()).getAbsolutePath();
        new ExternalFileUploadEvent(domain, hostname, port, fileEvent.getFilename(), name, fileEvent.getSize(), false).fire();
    }

    public void download(DownloadEvent downloadEvent) {
        String name;

        String remoteFile = downloadEvent.getFilename();
        if (StringTools.isValidString(remoteFile)) {
            name = new File(remoteFile).getName();
        } else {
            name = "";
        }

        String remoteDir;
        if (downloadEvent.getSource() instanceof FtpClient) {
            remoteDir = ((FtpClient)downloadEvent.getSource()).getLocalDir();
        } else {
            remoteDir = ((FtpSession)downloadEvent.getSource()).getLocalDir();
        }

        String path = new File(remoteDir, downloadEvent.getFilename()).getAbsolutePath();
        new ExternalFileDownloadEvent(domain, hostname, port, name, path, downloadEvent.getSize(), false).fire();
    }

    public void progress(TransferProgressEvent transferProgressEvent) {

    }

    public void listing(ListingReceivedEvent listingReceivedEvent) {

    }

    public void commandSent(CommandSentEvent commandSentEvent) {

    }

    public void responseReceived(ReplyReceivedEvent replyReceivedEvent) {

    }

    public void connectionLost(ConnectionLostEvent connectionLostEvent) {

    }

    protected FtpClient createFtp() throws IOException {
        FtpClient ftpClient = new FtpClient(hostname, username, password, port);
        ftpClient.addListener(this);

        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            ftpClient.setDebug(true);
            ftpClient.setDebugStream(debugStream);
        }
        return ftpClient;
    }

    protected void setTransferMode(FtpClient ftpClient) throws FtpException {
        if (transferModeNames[2].equals(transferMode)) {
            ftpClient.setAscii();
        }
        if (transferModeNames[0].equals(transferMode)) {
            ftpClient.setBinary();
        }
        if (transferModeNames[1].equals(transferMode)) {
            ftpClient.setAuto(true);
        }
    }

    public boolean isEmptyDir(Enumeration enumeration) throws Exception {
        while (enumeration.hasMoreElements()) {
            String name = ((FtpFile) enumeration.nextElement()).getFilename();
            if (!(name.equals("") || name.equals(transferModeNames[3]))) {
                return false;
            }
        }
        return true;
    }
    
    // Applies the single-character key to one-character strings before decoding.
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\\';
        }
        return chars;
    }

    // Decodes an encoded string constant with a five-byte repeating XOR key.
    private static String decodeString(char[] input) {
        char[] array = input;
        int len = array.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    array[i] ^= 0x34;
                }
                break;
                case 1: {
                    array[i] ^= 0x7f;
                }
                break;
                case 2: {
                    array[i] ^= 0x48;
                }
                break;
                case 3: {
                    array[i] ^= 0x72;
                }
                break;
                default: {
                    array[i] ^= 0x5c;
                }
                break;
            }
        }
        return new String(array).intern();
    }
}
