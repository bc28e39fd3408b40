/*
 * Base class for FTP workflow actions that turns the client's upload and download callbacks into
 * external file events. Each event carries the action's domain, host, port, a file name, the
 * absolute local path and the size. createFtp builds a client from the connection settings
 * inherited from AbstractRemoteAction and registers this object as its listener, so those two
 * handlers run during transfers; a debug stream is attached when a debug file is set.
 * setTransferMode maps the configured mode string onto the client, and isEmptyDir checks a
 * directory listing. All other listener callbacks do nothing.
 */
package com.elrorio.inet.mft.workflow.actions;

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
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public abstract class AbstractFtpAction extends AbstractRemoteAction implements FtpListener {
    /**
     * Index roles follow from the code below: 0 selects binary, 1 selects auto and 2 selects ASCII
     * in setTransferMode, while 3 is an entry name that isEmptyDir ignores.
     */
    private static final String[] transferModeNames = {decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};

    /**
     * The empty handlers exist only to satisfy FtpListener; of the listener methods, only upload
     * and download produce events.
     */
    public void connected(FtpConnectedEvent connectedEvent) {
    }

    public void disconnected(FtpDisconnectedEvent disconnectedEvent) {
    }

    public void deleteDir(FtpDeleteDirEvent deleteDirEvent) {

    }

    public void deleteFile(FtpDeleteFileEvent deleteFileEvent) {
    }

    public void renameFile(FtpRenameFileEvent renameFileEvent) {

    }

    public void createDir(FtpCreateDirEvent createDirEvent) {

    }

    public void changeDir(FtpChangeDirEvent changeDirEvent) {

    }

    /**
     * The event source is passed to getLocalDir, which casts it to the client type, so subclasses
     * override getLocalDir for their own client. The raw file name is reported as given, so local
     * dir /data and file out/a.txt give name out/a.txt and path /data/out/a.txt.
     */
    public void upload(FtpUploadEvent fileEvent) {
        File remoteDir = getLocalDir(fileEvent.getSource());

        String name = new File(remoteDir, fileEvent.getFilename()).getAbsolutePath();
        new ExternalFileUploadEvent(domain, hostname, port, fileEvent.getFilename(), name, fileEvent.getSize(), false).fire();
    }

    public void download(FtpDownloadEvent downloadEvent) {
        String name;

        String remoteFile = downloadEvent.getFilename();
        // Unlike upload, only the last path component is reported as the name; if StringTools
        // rejects the file name, an empty name is used instead.
        if (StringTools.isValidString(remoteFile)) {
            name = new File(remoteFile).getName();
        } else {
            name = "";
        }

        File remoteDir = getLocalDir(downloadEvent.getSource());

        // The full file name, not the stripped one, is resolved against the local directory, so
        // in/b.txt under /data gives name b.txt and path /data/in/b.txt.
        String path = new File(remoteDir, downloadEvent.getFilename()).getAbsolutePath();
        new ExternalFileDownloadEvent(domain, hostname, port, name, path, downloadEvent.getSize(), false).fire();
    }

    public void progress(FtpProgressEvent transferProgressEvent) {

    }

    public void listing(FtpListingEvent listingReceivedEvent) {

    }

    public void commandSent(FtpCommandEvent commandSentEvent) {

    }

    public void responseReceived(FtpResponseEvent replyReceivedEvent) {

    }

    public void connectionLost(FtpConnectionLostEvent connectionLostEvent) {

    }

    /** Local directory of the client that raised a transfer event. */
    protected File getLocalDir(Object client) {
        // A source that is not an Ftp makes this cast throw ClassCastException.
        return ((Ftp) client).getLocalDir();
    }

    /**
     * Registering the listener before returning ensures that transfers made through this client
     * reach upload and download. Each call opens its own debug stream through createDebugStream.
     */
    protected Ftp createFtp() throws IOException {
        Ftp ftpClient = new Ftp(hostname, username, password, port);
        ftpClient.addFtpListener(this);

        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            ftpClient.setDebug(true);
            ftpClient.setDebugStream(debugStream);
        }
        return ftpClient;
    }

    /**
     * The three checks are independent, and each calls equals on the constant, so a null or
     * unmatched transferMode simply leaves the client's own default mode in place.
     */
    protected void setTransferMode(Ftp ftpClient) throws FtpException {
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

    /**
     * Returns false at the first entry whose name is neither empty nor transferModeNames[3], and
     * returns true for an empty enumeration. Every element must be an FtpFile, otherwise the cast
     * throws ClassCastException.
     */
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
        // Interning lets the decoded constants share identity with equal interned strings
        // elsewhere.
        return new String(array).intern();
    }
}
