/*
 * Uploads a local directory over SFTP into a remote directory as a workflow action. execute opens
 * a session from createSftp and applies the inherited transfer mode. It then changes the remote
 * working directory to remoteDirectory and passes a File for localDirectory, along with
 * retryLimit, to uploadDir. Descriptors, the description and the two message fragments are
 * produced at class load by prepareChars and then decodeText, using this class's own five-slot
 * key. The finally block disconnects and closes the connection whether the upload returns or
 * throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpDirUploadAction extends AbstractSshAction {

    private static final String DESCRIPTION; //$NON-NLS-1$

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new PasswordField()),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new FileField()),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new PasswordField()),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new DirectoryField()), // 6
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new ChoiceField(new String[] {
                decodeText(prepareChars("")), decodeText(prepareChars("")), decodeText(prepareChars("")) /*$NON-NLS-2$*//*$NON-NLS-3$*//*$NON-NLS-1$*/
                    }
            )),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new ChoiceField(new String[] {""/*$NON-NLS-1$*/, ""/*$NON-NLS-1$*/, ""/*$NON-NLS-1$*/, ""/*$NON-NLS-1$*/
                    }
            )),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String localDirectory;
    private String remoteDirectory;
    /**
     * Stays 0 unless set; it is passed unchanged to uploadDir, which decides how it is applied.
     */
    private int retryLimit;

    public SftpDirUploadAction() {
    }

    // service

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    protected void execute() throws Exception {
        Sftp sftp = createSftp();
        try {
            sftp.connect();
            // Applied after connect and before any transfer, so the configured mode is in effect
            // for uploadDir.
            setTransferMode(sftp);
            // The remote working directory is changed before uploadDir runs, so the upload call
            // starts from remoteDirectory rather than the directory the session opened in.
            sftp.setDir(remoteDirectory);
            // A null localDirectory makes the File constructor throw NullPointerException here,
            // after setDir but before any upload.
            sftp.uploadDir(new File(localDirectory), retryLimit);
            // The order is the reverse of the download action: strings[0], the local path, then
            // strings[1].
            resultMessage = strings[0] + localDirectory + strings[1];
        } finally {
            // Also runs when connect, setDir or the upload throws.
            sftp.disconnect();
            IOTools.close(sftp.getConnection());
        }
    }

    // implementation

    static {
        // Runs after DESCRIPTORS in textual order and assigns the blank finals DESCRIPTION and
        // strings.
        DESCRIPTION = decodeText(prepareChars(""));/*$NON-NLS-1$*/
        strings = new String[]{
                decodeText(prepareChars("")),/*$NON-NLS-1$*/
                decodeText(prepareChars(""))/*$NON-NLS-1$*/
        };
    }

    private static String decodeText(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Character i is XORed in place with the key slot for i % 5 (index 8 uses slot 3), and
            // the result is interned.
            chars[i] ^= ((i % 5) == 0) ?
                    '\u0013' :
                    (((i % 5) == 1) ?
                            ']' :
                            (((i % 5) == 2) ?
                                    '`' :
                                    ((i % 5) == 3) ?
                                            'a' :
                                            '\u0017'));
        }
        return new String(chars).intern();
    }

    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR before decodeText applies the
            // positional key.
            chars[0] = (char) (chars[0] ^ 23);
        }
        return chars;
    }


    private static final String[] strings;

}
