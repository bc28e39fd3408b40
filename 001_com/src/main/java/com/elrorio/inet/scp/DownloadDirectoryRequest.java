/*
 * Downloads a remote directory tree over an SSH connection into a local directory set beforehand
 * with setLocalDir. execute opens a ClientSession on the command built from commandName, starts it
 * in localDir, sends an initial STATUS_OK and then reads messages until receiveMessage returns
 * null. Each message goes to the MessageHandler the HandlerFactory maps to its class, and messages
 * with no handler are skipped. The session is closed in a finally block whether the loop ends
 * normally or a handler throws.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.handlers.MessageHandler;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.IOException;

/**
 * A request to download the specified directory.
 */
public final class DownloadDirectoryRequest
        extends AbstractRequest {

    private static final String commandName;
    private HandlerFactory handlersFactory;
    private File localDir;
    /**
     * Index 0 is the failure text for setLocalDir, index 1 the failure text for calling execute on
     * an invalid request.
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
     * @param handlersFactory a {@code MessageHandler}s factory
     * @param messageFactory  a {@code Message}s factory
     */
    public DownloadDirectoryRequest(MessageFactory messageFactory, HandlerFactory handlersFactory) {
        super(messageFactory);
        // Checked here because execute calls handlersFactory.getHandler for every message and has
        // no null guard of its own.
        ArgChecks.checkNotNull(handlersFactory);

        this.handlersFactory = handlersFactory;
    }

    /**
     * Get the {@code MessageHandler}s factory.
     *
     * @return the {@code MessageHandler}s factory
     */
    public HandlerFactory getHandlersFactory() {
        return handlersFactory;
    }

    /**
     * Get the local directory.
     *
     * @return the local directory
     */
    public File getLocalDir() {
        return localDir;
    }

    /**
     * Set the local directory.
     *
     * @param localDir a local directory
     */
    public void setLocalDir(File localDir) {
        // The directory must exist when it is set; execute does not check again, so a directory
        // removed later only fails inside the handlers.
        ArgChecks.checkArgument(localDir != null && localDir.exists() && localDir.isDirectory(), messages[0]);
        this.localDir = localDir;
    }

    /**
     * localDir only becomes non-null through setLocalDir, so a valid request has passed that
     * directory check.
     */
    public boolean isValid() {
        return super.isValid()
                && localDir != null;
    }

    public void execute(SshConnection connection)
            throws IOException {
        ArgChecks.checkState(isValid(), messages[1]);

        ClientSession client =
                new ClientSession(connection, getCommandLine(commandName), messageFactory);

        // Handlers receive the client, so the session's current directory is how they learn the
        // download target.
        client.setCurrentDir(localDir);
        client.setDownloadingBufferSize(bufferSize);
        client.setListener(listener);

        try {
            // The first STATUS_OK tells the remote side that this end is ready to receive.
            client.sendMessage(STATUS_OK);

            Message message;
            while ((message = client.receiveMessage()) != null) {
                MessageHandler handler = handlersFactory.getHandler(message);
                // A message class with no registered handler gets no reply from here and is simply
                // dropped.
                if (handler == null) {
                    continue;
                }

                handler.handleMessage(message, client);
            }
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
                    key = 86;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 46;
                    break;
            }
            // XOR with the same key twice gives back the original character, and the key cycles
            // every five positions.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
