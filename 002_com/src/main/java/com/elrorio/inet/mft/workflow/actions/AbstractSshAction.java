/*
 * SFTP counterpart of the FTP action. createSftp builds a session from SshParameters assembled
 * from the inherited host, port, user and password, plus an optional private key, and registers
 * this object as SftpListener. Through that registration, download and upload callbacks become
 * external file events with the absolute local path and size; the other callbacks do nothing.
 * setTransferMode maps the configured mode string onto the session.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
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
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractSshAction extends AbstractRemoteAction implements SftpListener {
    /**
     * Used only when it passes StringTools.isValidString; the key password is passed alongside it
     * and may be null.
     */
    protected String privateKeyFile;
    protected String privateKeyFilePassword;

    /**
     * Index 0 selects binary, 1 selects auto and 2 selects ASCII in setTransferMode.
     */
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

    /**
     * Empty handlers only satisfy SftpListener; of the listener methods, only download and upload
     * fire events.
     */
    public void connected(SftpConnectedEvent connectedEvent) {

    }

    public void disconnected(SftpDisconnectedEvent disconnectedEvent) {
    }

    /**
     * Unlike the FTP download handler, the raw file name is reported without stripping
     * directories. The local directory comes straight from the typed event source, so local dir
     * /data and file in/c.txt give name in/c.txt and path /data/in/c.txt.
     */
    public void download(SftpDownloadEvent downloadEvent) {
        new ExternalFileDownloadEvent(domain,
                hostname,
                port,
                downloadEvent.getFilename(),
                new File(downloadEvent.getSource().getLocalDir(), downloadEvent.getFilename()).getAbsolutePath(),
                downloadEvent.getFilesize(), false).fire();
    }

    /**
     * Same shape as download: the size comes from getFilesize and the path is the file name
     * resolved against the session's local directory.
     */
    public void upload(SftpUploadEvent uploadEvent) {
        new ExternalFileUploadEvent(domain,
                hostname,
                port,
                uploadEvent.getFilename(),
                new File(uploadEvent.getSource().getLocalDir(), uploadEvent.getFilename()).getAbsolutePath(),
                uploadEvent.getFilesize(), false).fire();
    }

    public void progress(SftpProgressEvent transferProgressEvent) {

    }

    public void dirListing(SftpListingEvent dirListingEvent) {

    }

    public void deleteDir(SftpDeleteDirEvent deleteDirEvent) {

    }

    public void deleteFile(SftpDeleteFileEvent deleteFileEvent) {

    }

    public void renameFile(SftpRenameFileEvent renameFileEvent) {
    }

    public void createDir(SftpCreateDirEvent createDirEvent) {
    }

    public void changeDir(SftpChangeDirEvent changeDirEvent) {
    }

    /**
     * The parameters are rebuilt from the current fields on every call, so setter changes made
     * after a session is created affect only later sessions.
     */
    protected Sftp createSftp() throws IOException {
        Sftp session = new Sftp(getSshParameters());
        session.addSftpListener(this);

        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            session.setDebug(true);
            session.setDebugStream(debugStream);
        }
        return session;
    }

    /**
     * Unlike the FTP versions, this method declares no FtpException. An unmatched or null mode
     * leaves the session's default.
     */
    protected void setTransferMode(Sftp sshClient) {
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

    /**
     * The password is always passed. When a key file is set, the key is added as well, so both
     * credentials reach the session.
     */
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
        // Interning lets the decoded constants share identity with equal interned strings
        // elsewhere.
        return new String(array).intern();
    }
}
