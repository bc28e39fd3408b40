/*
 * Uploads a list of local files and directories into a remote directory named remoteName. execute
 * waits for the remote's first status, sends the first entry's time and a DirectoryMessage for
 * remoteName, then passes each entry to uploadFile. uploadFile sends a time for the entry, then
 * either recurses through uploadDirectory or sends the content through uploadFileContents. A
 * directory is opened with a DirectoryMessage, its children are uploaded and a CdupMessage closes
 * it. Every request's reply is checked with assertStatusOk, and the session is closed in finally.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.FeatureFlags;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A request to upload the given directory.
 */
public final class UploadDirectoryRequest
        extends AbstractRequest {

    private static final String commandName;
    /**
     * Held as a copy made in setFiles, so later changes to the caller's array do not change what
     * is uploaded.
     */
    private File[] files;
    private static String invalidRequestMessage;

    static {
        invalidRequestMessage = decode("");
        commandName = decode("");
    }

    /**
     * Create a new request.
     *
     * @param messageFactory a {@code Message}s factory
     */
    public UploadDirectoryRequest(MessageFactory messageFactory) {
        super(messageFactory);
    }

    /**
     * Get the list of files.
     *
     * @return the list of files
     */
    public File[] getFiles() {
        return (File[])files.clone();
    }

    /**
     * Set the list of files.
     *
     * @param files a list of files
     */
    public void setFiles(File[] files) {
        ArgChecks.checkNotNull(files);

        // Only the array is copied; the File objects themselves are shared.
        this.files = (File[])files.clone();
    }

    public boolean isValid() {
        return super.isValid()
                && files != null;
    }

    public void execute(SshConnection connection)
            throws IOException {
        ArgChecks.checkState(isValid(), invalidRequestMessage);

        ClientSession client =
                new ClientSession(connection, getCommandLine(commandName), messageFactory);

        client.setUploadingBufferSize(bufferSize);
        client.setListener(listener);

        try {
            // Unlike the downloads, the uploading side first waits for the remote side's status
            // before it sends anything.
            client.assertStatusOk(client.receiveMessage());

            // The time of the first entry also stands for the remote directory named remoteName.
            sendFileTime(files[0].lastModified(), client);

            client.assertStatusOk(client.sendRequest(new DirectoryMessage(remoteName)));

            for (int i = 0; i < files.length; i++) {
                uploadFile(files[i], client);
            }
        } finally {
            client.close();
        }
    }

    private void uploadFile(File file, ClientSession client)
            throws IOException {
        // Every entry, directory or file, is preceded by its own time message.
        sendFileTime(file.lastModified(), client);
        if (file.isDirectory()) {
            uploadDirectory(file, client);
            return;
        }

        uploadFileContents(file, client);
    }

    private void uploadDirectory(File file, ClientSession client)
            throws IOException {
        client.assertStatusOk(client.sendRequest(new DirectoryMessage(file.getName())));

        // listFiles returns null when the path cannot be listed; that case becomes an IOException
        // carrying the path, and children are uploaded in the order listFiles returns.
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException(file.getPath());
        }
        for (int i = 0; i < files.length; i++) {
            uploadFile(files[i], client);
        }

        // For a directory a containing b.txt the exchange is: Time, Directory a, Time, File b.txt,
        // data, OK, Cdup.
        client.assertStatusOk(client.sendRequest(new CdupMessage()));
    }

    private void uploadFileContents(File file, ClientSession client)
            throws IOException {
        // The header announces file.length() bytes, while the copy below sends in.available()
        // bytes.
        client.assertStatusOk(client.sendRequest(new FileMessage(file.getName(), file.length())));

        InputStream in = new FileInputStream(file);
        client.setFilename(file.getName());

        try {
            client.upload(in, in.available());
            client.assertStatusOk(client.sendRequest(STATUS_OK));
        } finally {
            // The file stream is closed even when the upload or the status check throws.
            FeatureFlags.closeQuietly(in);
        }
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 39;
                    break;
            }
            // XOR with the same five-position key cycle is its own inverse.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
