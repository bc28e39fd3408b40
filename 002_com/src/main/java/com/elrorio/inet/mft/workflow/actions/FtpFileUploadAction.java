/*
 * Uploads one local file over FTP into a remote directory, retrying a set number of times. The
 * static arrays are built once, when the class loads, through toXorChars and xorToString, and hold
 * the description, the message pieces, a feature name and the property descriptors. Each attempt
 * in execute connects, changes to the remote directory, sets the transfer mode, uploads (resuming
 * after the first attempt), optionally verifies a checksum and always disconnects. The connection
 * is closed once after all attempts.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpFileUploadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = xorToString(toXorChars(""));

    private static final String[] decodedStrings = new String[] {
    xorToString(toXorChars("")),
    xorToString(toXorChars("")),
    xorToString(toXorChars(""))
};

    /**
     * Built after DESCRIPTION and decodedStrings because static initialisers run in textual order.
     * The shared LOG_ACTION_DESCRIPTOR ends the list.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
        new PropertyDescriptor(xorToString(toXorChars("")), true),
        new PropertyDescriptor(xorToString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(xorToString(toXorChars("")), true),
        new PropertyDescriptor(xorToString(toXorChars("")), true, new PasswordField()),
        new PropertyDescriptor(xorToString(toXorChars("")), true, new FileField()),
        new PropertyDescriptor(xorToString(toXorChars("")), true),
        new PropertyDescriptor(xorToString(toXorChars("")), false, new ChoiceField(new String[]{
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
        })),
        new PropertyDescriptor(xorToString(toXorChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(xorToString(toXorChars("")), true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(xorToString(toXorChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    private String localFile;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Retries after the first attempt: 0 gives one attempt and 3 gives up to four. A negative
     * value runs no attempt at all.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    protected void execute() throws Exception {
        FtpClient ftp = createFtp();
        try {
            for (int i = 0; i <= retryLimit; i = i + 1) {
                try {
                    ftp.connect();
                    // The remote directory is set before any transfer because uploadFile and
                    // checkIntegrity refer to the remote file only by the local file's bare name.
                    ftp.setDir(remoteDirectory);
                    setTransferMode(ftp);
                    File local = new File(localFile);
                    uploadFile(ftp, local, i);
                    checkIntegrity(ftp, local);
                    // Set only once the upload and any check succeed. The break then ends the
                    // retries.
                    resultMessage = decodedStrings[0] + localFile + decodedStrings[1];
                    break;
                } catch (Exception e) {
                    // Only the failure on the last attempt escapes. Earlier ones lead to a fresh
                    // connect on the next pass.
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    ftp.disconnect();
                }
            }
        } finally {
            // Runs once after the loop, even when the last failure is rethrown.
            IOTools.close(ftp.getConnection());
        }
    }

    private void uploadFile(FtpClient ftp, File local, int iteration) throws FtpException {
        // A retry asks the server how much of the file already arrived and resumes from there. A
        // remote size of 8192 gives resumeUpload(local, 8192). If that throws, the whole file is
        // uploaded again.
        if (iteration > 0) {
            try {
                ftp.resumeUpload(local, ftp.getFilesize(local.getName()));
            } catch (Exception e) {
                ftp.upload(local);
            }
        } else {
            ftp.upload(local);
        }
    }

    private void checkIntegrity(FtpClient ftp, File local) throws FtpException {
        // Verifies only when enabled and the server reports the feature named by
        // decodedStrings[2]. The local file is compared with the remote file of the same name.
        if (performChecksum && ftp.isFeatureSupported(decodedStrings[2])) {
            ftp.verifyChecksum(local, local.getName());
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // toCharArray gives a fresh array, so the in-place XOR leaves the literal unchanged. A
        // one-character input is XORed with 0x6f here and then with 75 in xorToString.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat every five characters, so index 6 uses 37 and index 9 uses 111.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
