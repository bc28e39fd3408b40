package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.Session;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.ssh.SshParameters;
import com.elrorio.inet.transfer.ChangeDirEvent;
import com.elrorio.inet.ftp2.ConnectedEvent;
import com.elrorio.inet.ftp2.CreateDirEvent;
import com.elrorio.inet.ftp2.DeleteDirEvent;
import com.elrorio.inet.ftp2.DeleteFileEvent;
import com.elrorio.inet.transfer.DirListingEvent;
import com.elrorio.inet.ftp2.DisconnectedEvent;
import com.elrorio.inet.ftp2.DownloadEvent;
import com.elrorio.inet.ftp2.RenameFileEvent;
import com.elrorio.inet.transfer.SshListener;
import com.elrorio.inet.transfer.TransferProgressEvent;
import com.elrorio.inet.transfer.UploadEvent;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractSshAction extends AbstractRemoteAction implements SshListener {
    protected String privateKeyFile;
    protected String privateKeyFilePassword;

    private static final String[] transferModeNames =
            {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public String getPrivateKeyFilePassword() {
        return privateKeyFilePassword;
    }

    public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
        this.privateKeyFilePassword = privateKeyFilePassword;
    }

    public void connected(ConnectedEvent connectedEvent) {

    }

    public void disconnected(DisconnectedEvent disconnectedEvent) {
    }

    public void download(DownloadEvent downloadEvent) {
        new ExternalFileDownloadEvent(domain,
                hostname,
                port,
                downloadEvent.getFilename(),
                new File(downloadEvent.getClient().getLocalDir(), downloadEvent.getFilename()).getAbsolutePath(),
                downloadEvent.getSize(), false).fire();
    }

    public void upload(UploadEvent uploadEvent) {
        new ExternalFileUploadEvent(domain,
                hostname,
                port,
                uploadEvent.getFilename(),
                new File(uploadEvent.getClient().getLocalDir(), uploadEvent.getFilename()).getAbsolutePath(),
                uploadEvent.getSize(), false).fire();
    }

    public void progress(TransferProgressEvent transferProgressEvent) {

    }

    public void dirListing(DirListingEvent dirListingEvent) {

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

    protected Session createSftp() throws IOException {
        Session session = new Session(getSshParameters());
        session.addListener(this);

        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            session.setDebug(true);
            session.setDebugStream(debugStream);
        }
        return session;
    }

    protected void setTransferMode(Session sshClient) {
        if (transferModeNames[2].equals(transferMode)) {
            sshClient.setAscii();
        }
        if (transferModeNames[0].equals(transferMode)) {
            sshClient.setBinary();
        }
        if (transferModeNames[1].equals(transferMode)) {
            sshClient.setAuto(true);
        }
    }

    protected SshParameters getSshParameters() {
        SshParameters sshParameters = new SshParameters(hostname, port, username, password);

        if (StringTools.isValidString(privateKeyFile)) {
            sshParameters.setPrivateKey(new File(privateKeyFile), privateKeyFilePassword);
        }
        return sshParameters;
    }
    
    // Applies the single-character key to one-character strings before decoding.
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'K';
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
                    array[i] ^= 0x13;
                }
                break;
                case 1: {
                    array[i] ^= 0x3;
                }
                break;
                case 2: {
                    array[i] ^= 0x70;
                }
                break;
                case 3: {
                    array[i] ^= 0x26;
                }
                break;
                default: {
                    array[i] ^= 'K';
                }
                break;
            }
        }
        return new String(array).intern();
    }
}
