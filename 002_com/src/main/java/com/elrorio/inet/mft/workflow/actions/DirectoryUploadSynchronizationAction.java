/*
 * Uploads a local directory to a remote directory through a TransferManager, mirroring the
 * download action with source and destination swapped. execute wraps sourceDirectory in a File and
 * builds the remote ConnectionProfile from the inherited connection fields plus
 * destinationDirectory and connectionType. FtpSyncTools configures the client with the
 * synchronization mode, the transfer mode and a debug stream. The client's output is closed in a
 * finally block after startUpload. Labels, message fragments and descriptors are built once in the
 * static initializer.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionProfile;
import com.elrorio.TransferManager;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

public class DirectoryUploadSynchronizationAction extends AbstractFtpAction {

    private static final String SYNC_TIMESTAMP;
    private static final String SYNC_FILESIZE;
    private static final String SYNC_CHECKSUM;
    private static final String FTP_REGULAR;
    private static final String SFTP_SSH;
    private static final String FTP_SSL;
    private static final String FTP_IMPLICIT;
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Expected to be one of the four ChoiceField values FTP_REGULAR, SFTP_SSH, FTP_SSL or
     * FTP_IMPLICIT. FtpSyncTools.setConnectionType reads it when the destination profile is built.
     */
    private String connectionType;
    private String destinationDirectory;
    private String sourceDirectory;
    /**
     * Expected to be SYNC_TIMESTAMP, SYNC_FILESIZE or SYNC_CHECKSUM.
     * FtpSyncTools.setSynchronizationMode interprets it on the client.
     */
    private String synchronizationMode;
    private static final String[] decodedStrings;

    public DirectoryUploadSynchronizationAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public String getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSynchronizationMode(String synchronizationMode) {
        this.synchronizationMode = synchronizationMode;
    }

    public String getSynchronizationMode() {
        return synchronizationMode;
    }

    /**
     * The local File is created without checking it, so a missing or non-directory sourceDirectory
     * is left for startUpload to handle.
     */
    protected void execute() throws Exception {
        File source = new File(sourceDirectory);
        ConnectionProfile destination = createDestination();
        TransferManager client = createClient();
        try {
            client.startUpload(source, destination);
            // The message names the remote destinationDirectory and is set only when startUpload
            // returns normally. An exception skips it and passes up after the finally block.
            resultMessage = decodedStrings[1] + destinationDirectory + decodedStrings[0];
        } finally {
            // Closing in the finally block releases the client's output stream on both success and
            // failure.
            IOTools.close(client.getOutput());
        }
    }

    /**
     * The connection fields are inherited from AbstractFtpAction. The profile's directory is the
     * remote destinationDirectory, so it is the target of the upload.
     */
    private ConnectionProfile createDestination() {
        ConnectionProfile destination = new ConnectionProfile(hostname, username, password);
        destination.setPort(port);
        destination.setDirectory(destinationDirectory);
        FtpSyncTools.setConnectionType(destination, connectionType);
        return destination;
    }

    /**
     * The IOException in the signature can only come from the FtpSyncTools calls or
     * createDebugStream. The returned client already has its modes and debug stream set.
     */
    private TransferManager createClient() throws IOException {
        TransferManager client = new TransferManager();
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        FtpSyncTools.setTransferMode(client, transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());
        client.addListener(new TransferListener() {
            public void transferStarted(TransferInfo info) {
            }

            public void transferStopped(TransferInfo info) {
            }

            public void transferProgress(TransferInfo info) {
            }

            public void transferError(TransferInfo info) {
            }

            public void transferCompleted(TransferInfo info) {
            }
        });
        return client;
    }

    static {
        // The ChoiceField arrays inside DESCRIPTORS read the connection and sync constants, so
        // those must all be assigned before the descriptor array is built.
        String[] strings = new String[2];
        SYNC_CHECKSUM = xorDecode(toXorChars(""));
        FTP_REGULAR = xorDecode(toXorChars(""));
        DESCRIPTION = xorDecode(toXorChars(""));
        SYNC_FILESIZE = xorDecode(toXorChars(""));
        SFTP_SSH = xorDecode(toXorChars(""));
        SYNC_TIMESTAMP = xorDecode(toXorChars(""));
        FTP_SSL = xorDecode(toXorChars(""));
        FTP_IMPLICIT = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        decodedStrings = strings;
        // Ten descriptors plus LOG_ACTION_DESCRIPTOR. Compared with the download action, the
        // DirectoryField and the plain entry that follows the connection choice swap places, and
        // only the final FileField is flagged false.
        DESCRIPTORS = (new PropertyDescriptor[] {
            new PropertyDescriptor(xorDecode(toXorChars("")), true), new PropertyDescriptor(xorDecode(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(xorDecode(toXorChars("")), true), new PropertyDescriptor(xorDecode(toXorChars("")), true, new PasswordField()), new PropertyDescriptor(xorDecode(toXorChars("")), true, new ChoiceField(new String[] {
                FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT
            })), new PropertyDescriptor(xorDecode(toXorChars("")), true, new DirectoryField()), new PropertyDescriptor(xorDecode(toXorChars("")), true), new PropertyDescriptor(xorDecode(toXorChars("")), true, new ChoiceField(new String[] {
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
            })), new PropertyDescriptor(xorDecode(toXorChars("")), true, new ChoiceField(new String[] {
                SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM
            })), new PropertyDescriptor(xorDecode(toXorChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
        });
    }
    /**
     * Makes a char array from the text. Only an input of exactly one character is XORed here.
     */
    private static char[] toXorChars(final String xorText) {
        final char[] xorChars = xorText.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] = (char) (xorChars[0] ^ 0x1D);
        }
        return xorChars;
    }

    /**
     * Each character is XORed in place with a constant chosen by index mod 5. Indexes 3 and 8
     * share the case 3 constant, and a one-character input is XORed twice in all. The result is
     * interned.
     */
    private static String xorDecode(final char[] xorChars) {
        int messageLength = xorChars.length;
        int messageCharIndex = 0;
        while (messageCharIndex < messageLength) {
            int modulus = messageCharIndex % 5;
            int decodeConstant;
            switch (modulus ) {
                case 0: {
                    decodeConstant = 0x0E;
                    break;
                }
                case 1: {
                    decodeConstant = 0x19;
                    break;
                }
                case 2: {
                    decodeConstant = 0x56;
                    break;
                }
                case 3: {
                    decodeConstant = 0x74;
                    break;
                }
                default: {
                    decodeConstant = 0x1D;
                }
            }
            xorChars[messageCharIndex] = (char) (xorChars[messageCharIndex] ^ decodeConstant);
            messageCharIndex++;
        }
        return new String(xorChars).intern();
    }

}
