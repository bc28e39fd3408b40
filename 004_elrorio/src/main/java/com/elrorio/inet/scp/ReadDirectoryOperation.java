/*
 * Downloads a remote directory tree over an scp connection into a local directory.
 * execute(ClientConnector) opens a connection whose command line asks for a recursive read, plus
 * attribute preservation when requested, then hands it to execute(ScpConnection), which sends a
 * ready status and reads the top-level entry. readEntry reads one message and dispatches it: an
 * end-of-directory message returns null, a file message streams bytes into a new local file, and a
 * directory message creates a subdirectory and recurses through readEntries until that directory's
 * end message. Each step is acknowledged with writeStatus, and any failure is reported back with
 * writeError and rethrown as IOException.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.WarningMessage;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a directory tree from the remote host to the local file system. The scp command line
 * includes the recursive option.
 * <p/>
 * Clients can track created directories by implementing
 * {@link OperationListener#onDirectoryCreated(java.io.File)}.
 * <p/>
 * {@link ReadDirectoryOperation} objects are not thread-safe.
 */
public class ReadDirectoryOperation extends AbstractOperation{

    /**
     * Remote path sent as the command line argument; the constructor rejects null.
     */
    private String sourcePath;
    private File targetDirectory;
    /**
     * When true, this flag both adds the preserve option to the command line and makes readEntry
     * read a modification date before every entry message, so the two effects must stay in step.
     */
    private boolean preserveFileAttributes;

    /**
     * Constructs a new {@code ReadDirectoryOperation} instance.
     *
     * @param sourcePath source path on remote host
     * @param targetDirectory target directory on local file system
     * @param preserveFileAttributes true if file modification dates should be synchronized
     * @param operationListener operation listener
     * @param timeout timeout
     */
    public ReadDirectoryOperation(String sourcePath, File targetDirectory, boolean preserveFileAttributes, OperationListener operationListener, int timeout) {
        super(operationListener, timeout);
        ArgChecks.checkNotNull((Object) sourcePath);
        this.sourcePath = sourcePath;
        ArgChecks.checkNotNull(targetDirectory);
        this.targetDirectory = targetDirectory;
        this.preserveFileAttributes = preserveFileAttributes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(ScpConnection connection) throws IOException{
        writeStatus(connection);

        // Only the top-level entry is read here: a directory message pulls in its whole subtree
        // recursively, while a file message writes a single file into targetDirectory.
        try{
            readEntry(connection, targetDirectory);
        } catch(Exception e){
            // The error is sent to the remote side before rethrowing, so the remote side learns
            // the transfer was abandoned.
            writeError(connection, e);
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void execute(ClientConnector connector) throws IOException{
        ScpConnection connection = null;
        try{
            connection = openConnection(connector);
            execute(connection);
        } catch(Exception e){
            throw IoUtils.toIOException(e);
        } finally{
            // Runs even when openConnection threw, in which case connection is still null.
            close(connection);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(encodedStrings[0]).append(sourcePath).append('\'');
        sb.append(encodedStrings[3]).append(targetDirectory);
        sb.append(encodedStrings[2]).append(preserveFileAttributes);
        sb.append(encodedStrings[1]).append(super.toString());
        return sb.toString();
    }

    private ScpConnection openConnection(ClientConnector connector) throws Exception{
        return connector.connect(buildCommandLine());
    }

    private CommandLine buildCommandLine(){
        // READ and RECURSIVE are always present; when preservation is off, null is passed in place
        // of the preserve option.
        return new CommandLine(sourcePath, CommandOption.list(CommandOption.READ, CommandOption.RECURSIVE, preserveFileAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));
    }

    private Long readModificationDate(ScpConnection connection) throws IOException{
        // A null result tells readEntry to skip setLastModified for this entry.
        return preserveFileAttributes ? getModificationDate(connection) : null;
    }

    private File readEntry(ScpConnection connection, File directory) throws Exception{
        // The date is read before the message it belongs to.
        Long modificationDate = readModificationDate(connection);

        Message message = connection.read();
        checkMessage(message);

        // EndDirectoryMessage yields null, which ends the readEntries loop; FileMessage goes to
        // readFile; any other message is cast to DirectoryMessage.
        File entryFile = (isEndDirectory(message) ? null : (isFileMessage(message)
                ? readFile(connection, (FileMessage) message, directory) : readDirectory(connection, (DirectoryMessage) message, directory)));

        // The date is applied after the content is written, so for a directory it is set after all
        // its children exist; creating those children would otherwise change the directory's
        // modification time again.
        if(entryFile != null && modificationDate != null){
            entryFile.setLastModified(modificationDate);
        }
        return entryFile;
    }

    private File readFile(ScpConnection connection, FileMessage message, File directory) throws Exception{
        File file = resolveEntry(directory, message.name);

        // The local file is opened before the ready status is sent, so a failure to create it
        // stops the transfer before any data arrives.
        FileOutputStream output = new FileOutputStream(file);
        writeStatus(connection);

        try{
            // Exactly message.length bytes are copied from the connection; completeTransfer then
            // reads the remote status and acknowledges it.
            transfer(connection.getInputStream(), output, message.length, file);
            completeTransfer(connection);
        } finally{
            IoUtils.closeQuietly(output);
        }

        return file;
    }

    private void checkMessage(Message message) throws IOException{
        // Warning and fatal error messages both abort the read, with the message text in the
        // exception.
        if(message instanceof WarningMessage || message instanceof FatalErrorMessage){
            throw new IOException(encodedStrings[4] + message);
        }
    }

    private boolean isEndDirectory(Message message){
        return (message instanceof EndDirectoryMessage);
    }

    private boolean isFileMessage(Message message){
        return (message instanceof FileMessage);
    }

    private File resolveEntry(File directory, String name) throws IOException{
        // Ensures each entry lands directly inside directory: null, empty, "..", "a/b" or "../x"
        // are rejected, while "report.txt" is accepted.
        if(name == null || name.length() == 0 || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0){
            throw new IOException("Invalid entry name: " + name);
        }
        return new File(directory, name);
    }

    private File readDirectory(ScpConnection connection, DirectoryMessage message, File directory) throws Exception{
        File subdirectory = resolveEntry(directory, message.name);
        // mkdirs also creates missing parents, so a targetDirectory that does not exist yet is
        // created along with the first subdirectory.
        subdirectory.mkdirs();

        // The listener hears of the directory before the remote side is told to send its contents.
        listener.onDirectoryCreated(subdirectory);
        writeStatus(connection);

        readEntries(connection, subdirectory);
        // Acknowledges the end-of-directory message after all children have been read.
        sendStatus(connection);

        return subdirectory;
    }

    private void readEntries(ScpConnection connection, File directory) throws Exception{
        // Recursion depth follows the depth of the remote tree, since each nested directory
        // message calls readDirectory and this loop again.
        while(readEntry(connection, directory) != null){
            // read all entries until the end of the directory
        }
    }

    private void sendStatus(ScpConnection connection) throws IOException{
        writeStatus(connection);
    }

    private void completeTransfer(ScpConnection connection) throws IOException{
        // The remote status must be consumed before acknowledging it, or the next readEntry would
        // read the status instead of a message.
        readStatus(connection);
        writeStatus(connection);
    }


    private static final String[] encodedStrings;
    static{
        String[] strings = new String[5];
        
        char[] buffer0 = "".toCharArray();
        int bufferLength = buffer0.length;
        char[] charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{95, 39, 108, 92, 31}[i % 5]);
        }
        strings[0] = new String(charArray).intern();

        buffer0 = "".toCharArray();
        bufferLength = buffer0.length;
        charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{95, 39, 108, 92, 31}[i % 5]);
        }
        strings[1] = new String(charArray).intern();

        buffer0 = "".toCharArray();
        bufferLength = buffer0.length;
        charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{95, 39, 108, 92, 31}[i % 5]);
        }
        strings[2] = new String(charArray).intern();

        buffer0 = "".toCharArray();
        bufferLength = buffer0.length;
        charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{95, 39, 108, 92, 31}[i % 5]);
        }
        strings[3] = new String(charArray).intern();

        buffer0 = "".toCharArray();
        bufferLength = buffer0.length;
        charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{95, 39, 108, 92, 31}[i % 5]);
        }
        strings[4] = new String(charArray).intern();

        encodedStrings = strings;
    }
}
