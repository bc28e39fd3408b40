/*
 * Downloads one remote file over an SCP-style connection into an OutputStream the caller supplies,
 * and can capture the source's modification date. execute(ScpConnection) runs the exchange on a
 * connection that is already open. execute(ClientConnector) first opens a connection with a read
 * command built from sourcePath and the preserve flag, then closes it. The exchange runs in a
 * fixed order: send a status, optionally read a date, read the file header and acknowledge it,
 * copy fileLength bytes, then read a status and send one back. The captured date stays in
 * sourceModificationDate, where callers can read it after execute.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.protocol.marshaling.CommandLine;
import com.elrorio.inet.scp.protocol.marshaling.CommandOption;

import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ReadFileOperation extends AbstractOperation {
    /**
     * Five text fragments, filled by the static block, that toString places between the field
     * values.
     */
    private static final String[] strings;
    protected String sourcePath;
    protected OutputStream destination;
    protected boolean preserveFileAttributes;
    /**
     * Null until a run reads a date, and reset at the start of every execute(ScpConnection), so a
     * value never carries over from an earlier run.
     */
    protected Long sourceModificationDate;

    /**
     * Both references pass ArgChecks.checkNotNull before being stored; the permission provider,
     * listener and timeout go to AbstractOperation.
     */
    public ReadFileOperation(final String sourcePath, final OutputStream destinationStream,
                             final boolean preserveFileAttributes, final OperationPermissionProvider permissionProvider,
                             final OperationListener listener, final int operationTimeout) {
        super(permissionProvider, listener, operationTimeout);
        ArgChecks.checkNotNull(destinationStream);
        this.destination = destinationStream;
        ArgChecks.checkNotNull((Object) sourcePath);
        this.sourcePath = sourcePath;
        this.preserveFileAttributes = preserveFileAttributes;
    }

    /**
     * Supplies a NullProvider, whose methods do nothing, so no transfer is refused on permission
     * grounds.
     */
    public ReadFileOperation(final String sourcePath, final OutputStream destinationStream,
                             final boolean preserveFileAttributes, final OperationListener listener,
                             final int operationTimeout) {
        this(sourcePath, destinationStream, preserveFileAttributes, new OperationPermissionProvider.NullProvider(),
                listener, operationTimeout);
    }

    /**
     * Meaningful only after execute; it stays null when neither flowFlag nor
     * preserveFileAttributes was set during the run.
     */
    public Long getSourceModificationDate() {
        return sourceModificationDate;
    }

    @Override
    public void execute(final ScpConnection connection) throws IOException {
        // Cleared first, so a failed or date-less run does not leave the previous run's date
        // behind.
        clearModificationDate();
        // Every read below happens only after this opening status is sent.
        writeStatus(connection);
        readModificationDate(connection);
        final FileMessage message = readFileMessage(connection);
        // Only the data copy and the final acknowledgement sit inside the try; failures while
        // reading the date or header propagate without writeError being called.
        try {
            transferFile(connection, message);
            awaitAcknowledgement(connection);
        } catch (Exception e) {
            // The failure is written to the peer before it is rethrown as an IOException.
            writeError(connection, e);
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Owns the connection it opens: close runs in finally whether execute succeeds or throws, and
     * also when openConnection throws, in which case connection is still null.
     */
    public void execute(final ClientConnector connector) throws IOException {
        ScpConnection connection = null;
        try {
            connection = openConnection(connector);
            execute(connection);
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        } finally {
            close(connection);
        }
    }

    @Override
    public String toString() {
        // Interleaves the strings entries at indices 2, 4, 3, 0 and 1 with sourcePath,
        // destination, preserveFileAttributes, sourceModificationDate and AbstractOperation's own
        // text.
        return ReadFileOperation.strings[2] + sourcePath + '\'' + ReadFileOperation.strings[4] + destination + ReadFileOperation.strings[3]
                + preserveFileAttributes + ReadFileOperation.strings[0] + sourceModificationDate + ReadFileOperation.strings[1] + super.toString();
    }

    private ScpConnection openConnection(final ClientConnector connector) throws Exception {
        final CommandLine command = buildCommandLine();
        return connector.connect(command);
    }

    private CommandLine buildCommandLine() {
        // READ is always passed; the second element is PRESERVE_FILE_ATTRIBUTES when
        // preserveFileAttributes is true and null otherwise.
        return new CommandLine(sourcePath, CommandLine.asList(CommandOption.READ,
                (preserveFileAttributes) ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));
    }

    private void clearModificationDate() {
        sourceModificationDate = null;
    }

    private void readModificationDate(final ScpConnection connection) throws IOException {
        // A date is also read when flowFlag is set, so sourceModificationDate can be non-null even
        // though preserveFileAttributes is false.
        if (flowFlag || preserveFileAttributes) {
            sourceModificationDate = getModificationDate(connection);
        }
    }

    private FileMessage readFileMessage(final ScpConnection connection) throws IOException {
        try {
            // A message of any other type fails the cast, and that ClassCastException is converted
            // by IoUtils.toIOException like any other failure here.
            final FileMessage message = (FileMessage) connection.read();
            // The header is acknowledged only after it has been read and cast.
            writeStatus(connection);
            return message;
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Reads the peer's status after the data and answers with one of its own, which ends the
     * exchange for this file.
     */
    private void awaitAcknowledgement(final ScpConnection connection) throws IOException {
        readStatus(connection);
        writeStatus(connection);
    }

    private void transferFile(final ScpConnection connection, final FileMessage message) throws Exception {
        // Copies the length announced in the header into destination, passing null where
        // ReadDirectoryOperation passes the local ScpFile; destination is never closed by this
        // class.
        transfer(connection.getInputStream(), destination, message.fileLength, null);
    }

    // decodes the text table used by toString
    static {
        // Builds each of the five entries the same way: take a literal's characters, XOR each with
        // a key character chosen by its index modulo 5, then intern the result.
        final String[] array = new String[5];
        String str;
        int length;
        int i;
        char[] charArray;
        for (length = (charArray = "".toCharArray()).length, i = 0; i < length; ++i) {
            final char c = charArray[i];
            // One key character per case, so the key repeats every five characters.
            switch (i % 5) {
                case 0: {
                    str = "]";
                    break;
                }
                case 1: {
                    str = "]";
                    break;
                }
                case 2: {
                    str = "p";
                    break;
                }
                case 3: {
                    str = "\"";
                    break;
                }
                default: {
                    str = "4";
                    break;
                }
            }
            charArray[i] = (char) (c ^ str.charAt(0));
        }
        str = new String(charArray).intern();
        int length2;
        array[0] = str;
        char[] charArray2;
        for (length2 = (charArray2 = "".toCharArray()).length, i = 0; i < length2; ++i) {
            final char c = charArray2[i];
            switch (i % 5) {
                case 0: {
                    str = "]";
                    break;
                }
                case 1: {
                    str = "]";
                    break;
                }
                case 2: {
                    str = "p";
                    break;
                }
                case 3: {
                    str = "\"";
                    break;
                }
                default: {
                    str = "4";
                    break;
                }
            }
            charArray2[i] = (char) (c ^ str.charAt(0));
        }
        str = new String(charArray2).intern();
        int length3;
        array[1] = str;
        char[] charArray3;
        for (length3 = (charArray3 = "".toCharArray()).length, i = 0; i < length3; ++i) {
            final char c = charArray3[i];
            switch (i % 5) {
                case 0: {
                    str = "]";
                    break;
                }
                case 1: {
                    str = "]";
                    break;
                }
                case 2: {
                    str = "p";
                    break;
                }
                case 3: {
                    str = "\"";
                    break;
                }
                default: {
                    str = "4";
                    break;
                }
            }
            charArray3[i] = (char) (c ^ str.charAt(0));
        }
        str = new String(charArray3).intern();
        int length4;
        array[2] = str;
        char[] charArray4;
        for (length4 = (charArray4 = "".toCharArray()).length, i = 0; i < length4; ++i) {
            final char c = charArray4[i];
            switch (i % 5) {
                case 0: {
                    str = "]";
                    break;
                }
                case 1: {
                    str = "]";
                    break;
                }
                case 2: {
                    str = "p";
                    break;
                }
                case 3: {
                    str = "\"";
                    break;
                }
                default: {
                    str = "4";
                    break;
                }
            }
            charArray4[i] = (char) (c ^ str.charAt(0));
        }
        str = new String(charArray4).intern();
        int length5;
        array[3] = str;
        char[] charArray5;
        for (length5 = (charArray5 = "".toCharArray()).length, i = 0; i < length5; ++i) {
            final char c = charArray5[i];
            switch (i % 5) {
                case 0: {
                    str = "]";
                    break;
                }
                case 1: {
                    str = "]";
                    break;
                }
                case 2: {
                    str = "p";
                    break;
                }
                case 3: {
                    str = "\"";
                    break;
                }
                default: {
                    str = "4";
                    break;
                }
            }
            charArray5[i] = (char) (c ^ str.charAt(0));
        }
        str = new String(charArray5).intern();
        array[4] = str;
        // Assigned only after all five entries are set, because toString indexes the array
        // directly.
        strings = array;
    }
}
