/*
 * Copies files and directory trees over the SCP protocol, running on an SSH session connection.
 * Starting the lifecycle connects once through the factory. Each read or write then opens its own
 * session channel, execs a formatted SCP command on it, and exchanges protocol messages over
 * buffered streams on that channel, with most steps acknowledged by an OK message in one direction
 * or the other. Downloads follow incoming time, file, directory and end-directory messages into
 * local files, and uploads walk the local tree and send the matching messages. The channel and its
 * streams are instance fields shared by all helpers: each operation replaces them at its start and
 * closes the channel in a finally block.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.protocol.marshaling.CommandFormat;
import com.elrorio.inet.scp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.scp.protocol.marshaling.Messages;
import com.elrorio.inet.scp.protocol.messages.Command;
import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.OkMessage;
import com.elrorio.inet.scp.protocol.messages.ReadDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFileCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFilesCommand;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import com.elrorio.inet.scp.protocol.messages.WarningMessage;
import com.elrorio.inet.scp.protocol.messages.WriteDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.WriteFileCommand;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.util.IoUtils;
import com.elrorio.util.FileUtils;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.lifecycle.AbstractLifecycle;
import com.elrorio.util.ArgChecks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScpFileService extends AbstractLifecycle<Void> implements FileService {

    /**
     * Shared by every instance. The static block builds it with Messages.init, and every message
     * read or write goes through it.
     */
    private static final MessageCodec codec;
    private static final String defaultFileMode;
    private static final String defaultDirectoryMode;
    private static final String[] strings;

    /**
     * Local file streams are buffered at three times bufferSize, but never below 8 KiB. For
     * example, bufferSize 1024 gives max(3072, 8192) = 8192, and bufferSize 4096 gives 12288.
     */
    private static final int BUFFER_FACTOR = 3;
    private static final int MIN_BUFFER_SIZE = 8 * 1024;

    static {
        // All constants are filled in by decode at class load, and the codec is set up after them.
        defaultFileMode = decode("");
        defaultDirectoryMode = decode("");
        strings = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
        codec = Messages.init(new MessageCodec());
    }

    /**
     * Called once, in actualStart, to obtain the connection that every later channel is opened on.
     */
    private final ConnectionFactory<SessionConnection> connectionProvider;

    /**
     * Set only by actualStart. available, sessionConnection and the logging helpers dereference
     * it, so they need the service to be started first.
     */
    private SessionConnection connection;
    /**
     * Volatile so that cancelTransferOperation, which closes it, sees the channel that the thread
     * running a transfer stored in openChannel.
     */
    private volatile SessionChannelConnection channel;
    /**
     * Both streams wrap the current channel and are replaced by openChannel. No code here closes
     * them directly; closing the channel is what ends them.
     */
    private InputStream input;
    private OutputStream output;

    /**
     * Length of the copy array in transferData, and so the largest single read or write of
     * transfer data.
     */
    private final int bufferSize;
    private final Logger logger;

    public ScpFileService(ConnectionFactory<SessionConnection> connectionProvider, int bufferSize, Logger logger) {
        ArgChecks.checkNotNull(connectionProvider);
        this.connectionProvider = connectionProvider;
        ArgChecks.checkArgument(bufferSize, 0L, strings[1]);
        this.bufferSize = bufferSize;
        ArgChecks.checkNotNull(logger);
        this.logger = logger;
    }

    // String constants are stored XOR-encoded with a five-character key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    @Override
    public boolean available() {
        return !connection.closed();
    }

    @Override
    public Long readFile(String source, OutputStream target, boolean includeLastModifiedDate, TransferListener listener)
            throws OperationException {
        ArgChecks.checkNotNull(listener);
        try {
            openChannel();
            // The initial OK tells the remote side to start sending. After that come the optional
            // time message, the file header (also acknowledged), the raw bytes, the remote's
            // trailing OK and a final OK from this side. The result is the remote modification
            // date, or null when it was not requested.
            sendCommand(new ReadFileCommand(source, includeLastModifiedDate));
            sendOk();
            Long modificationDate = readModificationDate(includeLastModifiedDate);
            // The generic cast assumes a file header comes next. Any other message type fails here
            // with a ClassCastException, which the catch wraps.
            FileMessage file = readMessage();
            sendOk();
            listener.onTransferStarted(file.fileName, file.fileLength);
            transferData(input, target, file.fileLength, listener);
            expectOk();
            sendOk();
            return modificationDate;
        } catch (Exception e) {
            // Every failure is rethrown through OperationException.wrap, including ScpException
            // from a remote warning or error.
            throw OperationException.wrap(e);
        } finally {
            closeChannel();
        }
    }

    @Override
    public void readFiles(String sourceDirectory, File targetDirectory, boolean includeLastModifiedDate,
                          TransferListener listener) throws OperationException {
        ArgChecks.checkNotNull(listener);
        try {
            openChannel();
            sendCommand(new ReadFilesCommand(sourceDirectory, includeLastModifiedDate));
            sendOk();
            // Passing false lets the stream end quietly between entries, since no end-directory
            // message closes the top level of a multi-file read.
            receiveEntries(targetDirectory, false, listener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        } finally {
            closeChannel();
        }
    }

    @Override
    public void readDirectory(String sourceDirectory, File targetDirectory, boolean includeLastModifiedDate,
                              TransferListener listener) throws OperationException {
        ArgChecks.checkNotNull(listener);
        try {
            openChannel();
            sendCommand(new ReadDirectoryCommand(sourceDirectory, includeLastModifiedDate));
            sendOk();
            Long modificationDate = readModificationDate(includeLastModifiedDate);
            // The date is applied only after the whole tree is written, because adding entries to
            // the directory would otherwise change its timestamp again.
            File createdDirectory = receiveDirectory(readMessage(), targetDirectory, listener);
            applyModificationDate(createdDirectory, modificationDate);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        } finally {
            closeChannel();
        }
    }

    @Override
    public void writeFile(InputStream source, String targetPath, String targetFileName, long length, String mode,
                          Long modificationDate, TransferListener listener) throws OperationException {
        try {
            openChannel();
            // The boolean tells the remote command whether a time message follows. The same date
            // is then passed for both TimeMessage arguments.
            sendCommand(new WriteFileCommand(targetPath, modificationDate != null));
            expectOk();
            if (modificationDate != null) sendAndExpectOk(
                    new TimeMessage(modificationDate, modificationDate));
            // A null mode falls back to the default file mode.
            sendAndExpectOk(new FileMessage(targetFileName, length, mode != null ? mode : defaultFileMode));
            listener.onTransferStarted(targetFileName, length);
            transferData(source, output, length, listener);
            // After the raw bytes, this OK message marks the end of the file data, and the
            // remote's reply confirms it was stored.
            sendAndExpectOk(new OkMessage());
        } catch (Exception e) {
            throw OperationException.wrap(e);
        } finally {
            closeChannel();
        }
    }

    @Override
    public void writeDirectory(File source, String targetPath, String targetDirectoryName, String mode,
                               boolean includeLastModiifedDate, TransferListener listener) throws OperationException {
        try {
            openChannel();
            sendCommand(new WriteDirectoryCommand(targetPath, includeLastModiifedDate));
            expectOk();
            if (includeLastModiifedDate) {
                // The time message for the top directory goes before its header, as it does for
                // each nested entry in sendDirectoryContents.
                sendAndExpectOk(new TimeMessage(source.lastModified(), source.lastModified()));
            }
            sendAndExpectOk(new DirectoryMessage(targetDirectoryName, mode != null ? mode : defaultDirectoryMode));
            // sendDirectoryContents also sends the end-directory message that closes this
            // top-level directory.
            sendDirectoryContents(source, includeLastModiifedDate, listener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        } finally {
            closeChannel();
        }
    }

    @Override
    public void cancelTransferOperation() {
        // May be called from another thread while a transfer is running. It only closes the
        // current channel.
        closeChannel();
    }

    public SessionConnection sessionConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return strings[7] + connectionProvider + strings[8] + bufferSize + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Only one connection is made per start; every operation reuses it.
        connection = connectionProvider.connect();
        logConnected();
    }

    @Override
    protected void actualStop() {
        connection.close();
        logDisconnected();
    }

    private void openChannel() throws Exception {
        // Fresh streams are created for each channel, so nothing buffered during a previous
        // operation carries over.
        channel = connection.openSessionChannel(true);
        input = new BufferedInputStream(new RawConnectionInputStream(channel));
        output = new BufferedOutputStream(new RawConnectionOutputStream(channel));
    }

    private void closeChannel() {
        // The null check lets both an operation's finally block and cancelTransferOperation call
        // this without failing on an already cleared channel.
        if (channel == null) return;
        channel.close();
        channel = null;
    }

    private void sendCommand(Command command) throws Exception {
        logCommand(command);
        String formatted = CommandFormat.format(command);
        channel.exec(formatted, true);
    }

    private void sendMessage(Message message) throws Exception {
        logSentMessage(message);
        codec.write(message, output);
    }

    private void sendOk() throws Exception {
        sendMessage(new OkMessage());
    }

    private <M extends Message> M readMessage() throws Exception {
        Message message = codec.read(input);
        logReceivedMessage(message);
        // Unchecked cast to whatever message type the caller assigns the result to.
        return (M) message;
    }

    private void expectOk() throws Exception {
        Message message = readMessage();
        // Remote warnings and fatal errors both become ScpException carrying the remote's text.
        // Any other non-OK message becomes a plain Exception.
        if (!(message instanceof OkMessage)) {
            if (message instanceof WarningMessage) {
                throw new ScpException(((WarningMessage) message).message);
            } else if (message instanceof FatalErrorMessage) {
                throw new ScpException(((FatalErrorMessage) message).message);
            } else {
                throw new Exception(strings[3] + message);
            }
        }
    }

    private Long readModificationDate(boolean includeLastModifiedDate) throws Exception {
        // A time message is read only when one was requested, and it is acknowledged before its
        // date is returned.
        if (!includeLastModifiedDate) return null;
        TimeMessage time = readMessage();
        sendOk();
        return time.modificationDate;
    }

    private void sendAndExpectOk(Message message) throws Exception {
        sendMessage(message);
        expectOk();
    }

    private File receiveFile(FileMessage file, File targetDirectory, TransferListener listener) throws Exception {
        // This local variable shadows the channel output field, so the received bytes are written
        // to the local file.
        OutputStream output = null;
        try {
            File createdFile = entryFile(targetDirectory, file.fileName);
            output = bufferOutput(new FileOutputStream(createdFile));
            // The OK that requests the data is sent only after the local file has been opened. A
            // bad name or a failure to create the file therefore aborts before any bytes are sent.
            sendOk();
            listener.onTransferStarted(file.fileName, file.fileLength);
            transferData(input, output, file.fileLength, listener);
            expectOk();
            sendOk();
            return createdFile;
        } finally {
            // Closes the local file on both success and failure. It is still null if validating
            // the name or opening the file threw.
            IoUtils.closeQuietly(output);
        }
    }

    private File receiveDirectory(DirectoryMessage message, File targetDirectory, TransferListener listener)
            throws Exception {
        File createdDirectory = entryFile(targetDirectory, message.directoryName);
        // After the directory is created and acknowledged, its contents are read with
        // insideTransfer true. Inside a subdirectory, an end of stream is always an error, because
        // its end-directory message is required.
        FileUtils.ensureDirectory(createdDirectory);
        sendOk();
        receiveEntries(createdDirectory, true, listener);
        return createdDirectory;
    }

    private File entryFile(File baseDirectory, String name) throws Exception {
        // Rejects null, empty, "." and "..", and any name containing either slash or the platform
        // separator. Every accepted name therefore resolves to a direct child of the base
        // directory.
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(File.separatorChar) >= 0) {
            throw new ScpException("Invalid entry name: " + name);
        }
        return new File(baseDirectory, name);
    }

    private void receiveEntries(File baseDirectory, boolean insideTransfer, TransferListener listener) throws Exception {
        // Holds the date from the most recent time message for the next entry. It is never cleared
        // after use, so it also applies to later entries that arrive without their own time
        // message.
        Long modificationDate = null;
        try {
            do {
                Message transferMessage = readMessage();
                if (transferMessage instanceof TimeMessage) {
                    modificationDate = ((TimeMessage) transferMessage).modificationDate;
                    sendOk();
                    // A time message must be followed by an entry, so an end of stream from here
                    // on is rethrown.
                    insideTransfer = true;
                } else if (transferMessage instanceof FileMessage) {
                    insideTransfer = true;
                    File createdFile = receiveFile((FileMessage) transferMessage, baseDirectory, listener);
                    applyModificationDate(createdFile, modificationDate);
                    insideTransfer = false;
                } else if (transferMessage instanceof DirectoryMessage) {
                    insideTransfer = true;
                    File createdDirectory = receiveDirectory((DirectoryMessage) transferMessage, baseDirectory, listener);
                    applyModificationDate(createdDirectory, modificationDate);
                    insideTransfer = false;
                } else if (transferMessage instanceof EndDirectoryMessage) {
                    sendOk();
                    return;
                }
            } while (true);
        } catch (EOFException e) {
            rethrowUnlessEof(e, insideTransfer);
        }
    }

    private void rethrowUnlessEof(EOFException e, boolean insideTransfer) throws EOFException {
        // An end of stream is an error only in the middle of an entry or inside a directory.
        // Otherwise it just ends the walk.
        if (insideTransfer) throw e;
    }

    private void sendDirectoryContents(File directory, boolean includeLastModiifedDate, TransferListener listener)
            throws Exception {
        // listFiles returns null when the path is not a readable directory, and that case is
        // reported as an IOException carrying the path.
        File[] files = directory.listFiles();
        if (files == null) throw new IOException(directory.getPath());
        for (File file : files) {
            if (includeLastModiifedDate) {
                sendAndExpectOk(new TimeMessage(file.lastModified(), file.lastModified()));
            }
            if (file.isDirectory()) {
                sendDirectory(file, includeLastModiifedDate, listener);
            } else {
                sendFile(file, listener);
            }
        }
        // Closes this directory level on the remote side after all its children have been sent.
        sendAndExpectOk(new EndDirectoryMessage());
    }

    private void sendDirectory(File directory, boolean includeLastModiifedDate, TransferListener listener)
            throws Exception {
        // Nested directories always use the default mode; only the top-level directory takes the
        // caller's mode.
        sendAndExpectOk(new DirectoryMessage(directory.getName(), defaultDirectoryMode));
        sendDirectoryContents(directory, includeLastModiifedDate, listener);
    }

    private void sendFile(File file, TransferListener listener) throws Exception {
        // The local file is opened before its header is sent, so a file that cannot be read fails
        // before the remote side is told about it.
        InputStream input = bufferInput(new FileInputStream(file));
        try {
            sendAndExpectOk(new FileMessage(file.getName(), file.length(), defaultFileMode));
            listener.onTransferStarted(file.getName(), file.length());
            // Here output is the channel output field, since this method declares no local
            // variable of that name.
            transferData(input, output, file.length(), listener);
            sendAndExpectOk(new OkMessage());
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    private void transferData(InputStream source, OutputStream targetOutput, long length, TransferListener listener)
            throws Exception {
        // Each read asks for at most min(bufferSize, remaining). For example, with length 10000
        // and bufferSize 4096, the reads are 4096, 4096 and 1808. Bounding the last read keeps the
        // bytes of the next protocol message from being consumed as file data when the source is
        // the channel.
        byte[] buffer = new byte[bufferSize];
        long transferred = 0;
        long available = Math.min(buffer.length, length);
        while (transferred < length) {
            int read = source.read(buffer, 0, (int) available);
            // If the source ends early, the loop stops and completion is reported with the smaller
            // count. No exception is raised here.
            if (isEndOfStream(read)) break;
            targetOutput.write(buffer, 0, read);
            transferred += read;
            listener.onTransferProgress(transferred);
            available = Math.min(buffer.length, length - transferred);
        }
        // Flushing pushes the data to the channel or file before the caller sends or waits for the
        // next acknowledgement.
        targetOutput.flush();
        listener.onTransferCompleted(transferred);
    }

    private void applyModificationDate(File file, Long modificationDate) {
        // A null date means no time message was requested or received, and the timestamp is left
        // as it is.
        if (modificationDate != null) file.setLastModified(modificationDate);
    }

    private boolean isEndOfStream(int read) {
        // True only when read returns -1.
        return (read == -1 & true);
    }

    private InputStream bufferInput(InputStream inputStream) {
        // Same sizing rule as bufferOutput: max(bufferSize * BUFFER_FACTOR, MIN_BUFFER_SIZE).
        return new BufferedInputStream(inputStream, Math.max(bufferSize * BUFFER_FACTOR, MIN_BUFFER_SIZE));
    }

    private OutputStream bufferOutput(OutputStream outputStream) {
        return new BufferedOutputStream(outputStream, Math.max(bufferSize * BUFFER_FACTOR, MIN_BUFFER_SIZE));
    }

    private void logConnected() {
        // Checking isLoggable first avoids building the formatted string when FINE logging is off.
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, String.format(strings[0], connection.localAddress(), connection.remoteAddress()));
    }

    private void logDisconnected() {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, String.format(strings[5], connection.localAddress(), connection.remoteAddress()));
    }

    private void logCommand(Command command) {
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, String.format(strings[2], connection.localAddress(), connection.remoteAddress(), command));
    }

    private void logSentMessage(Message message) {
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, String.format(strings[6], channel.localAddress(), channel.remoteAddress(), message));
    }

    private void logReceivedMessage(Message message) {
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, String.format(strings[4], channel.localAddress(), channel.remoteAddress(), message));
    }

}
