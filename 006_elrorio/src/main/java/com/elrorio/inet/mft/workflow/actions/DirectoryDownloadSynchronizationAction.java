/*
 * Downloads a remote directory into a local directory over one of several FTP-family connection
 * types, using a chosen synchronization mode. execute builds the remote ConnectionProfile with
 * createSource and a configured TransferClient with createClient, runs the download and records a
 * result message. Host, port and credentials come from inherited FTP action state. Each file the
 * client moves is reported through the inherited download callback as a DownloadEvent.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.ConnectionProfile;
import com.elrorio.TransferAdapter;
import com.elrorio.TransferClient;
import com.elrorio.TransferSpec;
import com.elrorio.inet.format.DownloadEvent;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

public class DirectoryDownloadSynchronizationAction extends AbstractFtpAction {
	private String connectionType;
    private String destinationDirectory;
    private String sourceDirectory;
    private String synchronizationMode;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String s) {
        connectionType = s;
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

    protected void execute() throws Exception {
        ConnectionProfile source = createSource();
        // This is the local target. Only the remote side is described by a ConnectionProfile.
        File destination = new File(destinationDirectory);
        // The client is built before the try, so if creating it fails there is no client for the
        // finally block to close.
        TransferClient client = createClient();
        try {
            client.download(source, destination);
            // The message is set only when download returns normally. If download throws,
            // resultMessage keeps its earlier value.
            resultMessage = (new StringBuffer()).append(decodedStrings[0]).append(sourceDirectory).append(decodedStrings[1]).toString();
        } finally {
            // This runs on success and on failure alike, closing whatever output the client
            // returns.
            IOTools.close(client.getOutput());
        }
    }

    private ConnectionProfile createSource() {
        // Hostname, username, password and port are inherited fields. The path set here is the
        // remote directory to read from.
        ConnectionProfile source = new ConnectionProfile(hostname, username, password);
        source.setPort(port);
        source.setPath(sourceDirectory);
        // FtpSyncTools applies the chosen connection-type text to the profile.
        FtpSyncTools.setConnectionType(source, connectionType);
        return source;
    }

    private TransferClient createClient() throws IOException {
        TransferClient client = new TransferClient();
        // Synchronization mode, transfer mode and debug stream are all applied before the listener
        // is added and the client is handed back.
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        FtpSyncTools.setTransferMode(client, transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());
        client.addListener(new TransferAdapter() {
            public void transfer(TransferSpec spec) {
                // File splits the secondary name into name and parent, so a/b/c.txt gives the
                // event c.txt and a/b.
                File targetFile = new File(spec.getSecondaryName());
                DownloadEvent downloadEvent = new DownloadEvent(spec.getTarget(), targetFile.getName(), targetFile.getParent(), spec.getStart(), spec.getEnd());
                // The qualified this reaches the enclosing action, whose inherited download method
                // receives one event per transferred file.
                DirectoryDownloadSynchronizationAction.this.download(downloadEvent);
            }
        });
        return client;
    }

    /**
     * The static block fills these constants, and they become the choices offered for connection
     * type and synchronization mode in DESCRIPTORS.
     */
    private static final String FTP_REGULAR;
    private static final String SFTP_SSH;
    private static final String FTP_SSL;
    private static final String FTP_IMPLICIT;
    private static final String SYNC_TIMESTAMP;
    private static final String SYNC_FILESIZE;
    private static final String SYNC_CHECKSUM;
    private static final String DESCRIPTION;
    private static final String[] decodedStrings;
    private static final PropertyDescriptor DESCRIPTORS[];

    // Decodes an XOR-obfuscated string constant
    private static String fromXorChars(char chars[]) {
        // The given array is changed in place. Each char is XORed with a key chosen by its index
        // mod 5 from a cycle of five keys, then the string is interned.
        int i = chars.length;
        for(int j = 0; i > j; j++) {
            switch(j % 5) {
            case 0: 
                chars[j] = (char)(chars[j] ^ 1);
                break;

            case 1: 
                chars[j] = (char)(chars[j] ^ 0x19);
                break;

            case 2: 
                chars[j] = (char)(chars[j] ^ 0x72);
                break;

            case 3: 
                chars[j] = (char)(chars[j] ^ 0x5b);
                break;

            default:
                chars[j] = (char)(chars[j] ^ 0x71);
                break;
            }
        }
        return (new String(chars)).intern();
    }
    
    private static char[] toXorChars(String base) {
        char sDecryptOutput[] = base.toCharArray();
        // Only a single-char input is XORed with 'q' before fromXorChars runs. Longer input passes
        // through unchanged.
        if (sDecryptOutput.length == 1)
            sDecryptOutput[0] ^= 'q';
        return sDecryptOutput;
    }
    
    static {
        String[] s = new String[2];
        // These assignments must stay ahead of DESCRIPTORS. The choice fields below read the
        // constants by simple name, and Java rejects reading a blank final before it is assigned.
        DESCRIPTION = fromXorChars(toXorChars(""));
        SYNC_FILESIZE = fromXorChars(toXorChars(""));
        SYNC_TIMESTAMP = fromXorChars(toXorChars(""));
        FTP_REGULAR = fromXorChars(toXorChars(""));
        SFTP_SSH = fromXorChars(toXorChars(""));
        SYNC_CHECKSUM = fromXorChars(toXorChars(""));
        FTP_IMPLICIT = fromXorChars(toXorChars(""));
        FTP_SSL = fromXorChars(toXorChars(""));
        s[0] = fromXorChars(toXorChars(""));
        s[1] = fromXorChars(toXorChars(""));
        decodedStrings = s;
        // There are ten descriptors plus the shared log descriptor. The second is an IntegerField
        // built with 21, the standard FTP control port, and 65535, the highest TCP port number.
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(fromXorChars(toXorChars("")), true), new PropertyDescriptor(fromXorChars(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(fromXorChars(toXorChars("")), true), new PropertyDescriptor(fromXorChars(toXorChars("")), true, new PasswordField()), new PropertyDescriptor(fromXorChars(toXorChars("")), true, new ChoiceField(new String[] {
                FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT
            })), new PropertyDescriptor(fromXorChars(toXorChars("")), true), new PropertyDescriptor(fromXorChars(toXorChars("")), true, new DirectoryField()), new PropertyDescriptor(fromXorChars(toXorChars("")), true, new ChoiceField(new String[] {
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
            })), new PropertyDescriptor(fromXorChars(toXorChars("")), true, new ChoiceField(new String[] {
                SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM
            })), new PropertyDescriptor(fromXorChars(toXorChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR
        };
    }
    
}
