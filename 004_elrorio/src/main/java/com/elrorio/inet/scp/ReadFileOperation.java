package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies a single file from the remote host to the local host.
 * <p/>
 * {@link ReadFileOperation} objects are not thread-safe.
 */
public class ReadFileOperation extends AbstractOperation{

    protected String sourcePath;
    /** Destination OutputStream for copied file. */
    protected OutputStream destination;
    protected boolean preserveFileAttributes;
    /** Source file modification date as supplied by scp command. Initially null. */
    protected Long sourceModificationDate;

    /**
     * Constructs a new {@code ReadFileOperation} object.
     *
     * @param sourcePath source file path on the remote host
     * @param destination target {@link OutputStream} on local file system
     * @param preserveFileAttributes true if client wants to preserve file modification times, false otherwise
     * @param operationListener event listener
     * @param timeout timeout
     */
    public ReadFileOperation(String sourcePath, OutputStream destination, boolean preserveFileAttributes, OperationListener operationListener, int timeout) {
        super(operationListener, timeout);
        ArgChecks.checkNotNull(destination);
        this.destination = destination;
        ArgChecks.checkNotNull((Object) sourcePath);
        this.sourcePath = sourcePath;
        this.preserveFileAttributes = preserveFileAttributes;
    }

    /**
     * @return source file modification date or {@code null} if unavailable
     */
    public Long getSourceModificationDate(){
        return sourceModificationDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(ScpConnection connection) throws IOException{

        resetModificationDate();
        // send status to indicate readiness for copy operation
        writeStatus(connection);
        // read modification date if attributes are preserved
        readSourceModificationDate(connection);

        FileMessage fileMessage = readFileMessage(connection);

        try{
            transferFile(connection, fileMessage);
            completeFileTransfer(connection);
        } catch(Exception e){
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
            close(connection);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(encodedStrings[5]).append(sourcePath).append('\'');
        sb.append(encodedStrings[2]).append(destination);
        sb.append(encodedStrings[1]).append(preserveFileAttributes);
        sb.append(encodedStrings[3]).append(sourceModificationDate);
        sb.append(encodedStrings[4]).append(super.toString());
        return sb.toString();
    }

    private ScpConnection openConnection(ClientConnector connector) throws Exception{
        return connector.connect(buildCommandLine());
    }

    private CommandLine buildCommandLine() {
        return new CommandLine(sourcePath, CommandOption.list(CommandOption.READ, preserveFileAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));
    }

    private void resetModificationDate() {
        sourceModificationDate = null;
    }

    private void readSourceModificationDate(ScpConnection connection) throws IOException{
        if (preserveFileAttributes) {
            sourceModificationDate = getModificationDate(connection);
        }
    }

    private FileMessage readFileMessage(ScpConnection connection) throws IOException{
        try{
            Message message = connection.read();
            checkFileMessage(message);

            // send status to indicate readiness to receive file data
            writeStatus(connection);

            return (FileMessage)message;
        } catch(Exception e){
            throw IoUtils.toIOException(e);
        }
    }

    private void checkFileMessage(Message message) throws IOException{
        if(!(message instanceof FileMessage)){
            throw new IOException(encodedStrings[0] + message);
        }
    }

    private void completeFileTransfer(ScpConnection connection) throws IOException{
        // expect status to indicate file transfer success
        readStatus(connection);
        // send status to indicate successful receipt of status message
        writeStatus(connection);
    }

    private void transferFile(ScpConnection connection, FileMessage fileMessage) throws Exception{
        transfer(connection.getInputStream(), destination, fileMessage.length, null);
    }


    private static final String[] encodedStrings;
    static{
        String[] strings = new String[6];
        
        char[] buffer0 = "".toCharArray();
        int bufferLength = buffer0.length;
        char[] charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{8, 91, 107, 73, 71}[i % 5]);
        }
        strings[0] = new String(charArray).intern();

        buffer0 = "".toCharArray();
        bufferLength = buffer0.length;
        charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{8, 91, 107, 73, 71}[i % 5]);
        }
        strings[1] = new String(charArray).intern();

        buffer0 = "".toCharArray();
        bufferLength = buffer0.length;
        charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{8, 91, 107, 73, 71}[i % 5]);
        }
        strings[2] = new String(charArray).intern();

        buffer0 = "".toCharArray();
        bufferLength = buffer0.length;
        charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{8, 91, 107, 73, 71}[i % 5]);
        }
        strings[3] = new String(charArray).intern();

        buffer0 = "".toCharArray();
        bufferLength = buffer0.length;
        charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{8, 91, 107, 73, 71}[i % 5]);
        }
        strings[4] = new String(charArray).intern();

        buffer0 = "".toCharArray();
        bufferLength = buffer0.length;
        charArray = buffer0;
        for(int i = 0; bufferLength > i; i++){
            charArray[i] = (char)(charArray[i] ^ new int[]{8, 91, 107, 73, 71}[i % 5]);
        }
        strings[5] = new String(charArray).intern();

        encodedStrings = strings;
    }
}
