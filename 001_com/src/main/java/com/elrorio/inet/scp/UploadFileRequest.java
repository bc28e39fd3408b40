package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request to upload the given file.
 */
public final class UploadFileRequest
        extends AbstractRequest {

    private static final String commandName;
    private InputStream input;
    private long fileModificationTime;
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
    public UploadFileRequest(MessageFactory messageFactory) {
        super(messageFactory);
    }

    /**
     * Get the input stream.
     *
     * @return the input stream
     */
    public InputStream getInput() {
        return input;
    }

    /**
     * Set the input stream.
     *
     * @param input an input stream
     */
    public void setInput(InputStream input) {
        this.input = input;
    }

    /**
     * Get the file modification time.
     *
     * @return the file modification time
     */
    public long getFileModificationTime() {
        return fileModificationTime;
    }

    /**
     * Set the file modification time.
     *
     * @param fileModificationTime a file modification time
     */
    public void setFileModificationTime(long fileModificationTime) {
        this.fileModificationTime = fileModificationTime;
    }

    public boolean isValid() {
        return super.isValid()
                && input != null;
    }

    public void execute(SshConnection connection)
            throws IOException {
        ArgChecks.checkState(isValid(), invalidRequestMessage);

        ClientSession client =
                new ClientSession(connection, getCommandLine(commandName), messageFactory);

        client.setUploadingBufferSize(bufferSize);
        client.setFilename(remoteName);
        client.setListener(listener);

        try {
            client.assertStatusOk(client.receiveMessage());

            sendFileTime(fileModificationTime, client);

            long available = input.available();
            client.assertStatusOk(client.sendRequest(new FileMessage(remoteName, available)));

            client.upload(input, available);
            client.assertStatusOk(client.sendRequest(STATUS_OK));
        } finally {
            client.close();
        }
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
