/*
 * Downloads one remote file into a caller-supplied OutputStream and can record its modification
 * time. execute runs a fixed exchange: it sends STATUS_OK, and if preserveTime is set it expects a
 * TimeMessage, stores its time, acknowledges it and reads again. It then requires a FileMessage,
 * acknowledges it, copies exactly that message's length in bytes into output, checks the remote
 * status and sends a final STATUS_OK. A missing message or one of the wrong class ends the
 * exchange with an IOException, and the session is closed in finally.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request to download the specified file. The downloaded file will be stored in the given {@code OutputStream}.
 */
public final class DownloadFileRequest
        extends AbstractRequest {

    private static final String commandName;
    private OutputStream output;
    /**
     * There is no setter; the value stays 0 unless execute ran with preserveTime and received a
     * TimeMessage.
     */
    private long fileModificationTime;
    /**
     * Index 0 is the failure text for an invalid request, index 1 the IOException text for a
     * missing or unexpected message.
     */
    private static String[] messages;

    static {
        commandName = decode("");
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        messages = decoded;
    }

    /**
     * Create a new request.
     *
     * @param messageFactory a {@code Message}s factory
     */
    public DownloadFileRequest(MessageFactory messageFactory) {
        super(messageFactory);
    }

    /**
     * Get the output stream.
     *
     * @return the output stream
     */
    public OutputStream getOutput() {
        return output;
    }

    /**
     * Set the output stream.
     *
     * @param output an output stream
     */
    public void setOutput(OutputStream output) {
        // Rejecting null here matters because isValid treats a null output as not yet configured.
        ArgChecks.checkNotNull(output);

        this.output = output;
    }

    /**
     * Get the file modification time.
     *
     * @return the file modification time
     */
    public long getFileModificationTime() {
        return fileModificationTime;
    }

    public boolean isValid() {
        return super.isValid()
                && output != null;
    }

    public void execute(SshConnection connection)
            throws IOException {
        ArgChecks.checkState(isValid(), messages[0]);

        ClientSession client =
                new ClientSession(connection, getCommandLine(commandName), messageFactory);

        client.setFilename(remoteName);
        client.setDownloadingBufferSize(bufferSize);
        client.setListener(listener);

        try {
            client.sendMessage(STATUS_OK);

            Message message = client.receiveMessage();

            if (preserveTime) {
                // The check uses exact class equality, so a subclass of TimeMessage is refused,
                // and null, meaning no message arrived, fails the same way.
                if (message == null || !TimeMessage.class.equals(message.getClass())) {
                    throw new IOException(messages[1]);
                }

                fileModificationTime = ((TimeMessage) message).getModificationTime();

                // The time must be acknowledged before the remote sends the file header.
                client.sendMessage(STATUS_OK);
                message = client.receiveMessage();
            }

            if (message == null || !FileMessage.class.equals(message.getClass())) {
                throw new IOException(messages[1]);
            }

            client.sendMessage(STATUS_OK);
            // output is written but not closed here; the caller keeps ownership of it.
            client.download(output, ((FileMessage)message).getLength());

            // With preserveTime off the sequence is: send OK, receive FileMessage, send OK, read
            // length bytes, receive status, send OK.
            client.assertStatusOk(client.receiveMessage());
            client.sendMessage(STATUS_OK);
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
                    key = 58;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 99;
                    break;
            }
            // Applying the same per-position XOR again restores the input.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
