/*
 * Sends one local file into a configured remote directory through an FTP client from createFtp,
 * and repeats connect, transfer and verify until it succeeds or retryLimit extra attempts have
 * failed. Each attempt connects, changes to remoteDirectory before setting the transfer mode,
 * uploads or resumes, optionally checks a checksum and then disconnects. The descriptors and
 * message strings come from the static initializer, and the debug stream is closed once, after the
 * loop.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;


import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Uploads a single local file over FTP.
 */
public class FtpFileUploadAction extends AbstractFtpAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String localFile;

    private String remoteDirectory;

    private boolean performChecksum;

    /**
     * Counts the attempts allowed after the first one. A value of 0 gives one try, and 1 gives up
     * to two. A negative value skips the loop entirely, so nothing is uploaded and resultMessage
     * stays unset.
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
        Ftp client = createFtp();
        try {
            for (int attempt = 0; attempt <= retryLimit; ++attempt) {
                try {
                    client.connect();
                    // The directory change comes first because the resume and checksum steps look
                    // the file up in the current remote directory by file.getName().
                    client.setDir(remoteDirectory);
                    setTransferMode(client);
                    File file = new File(localFile);
                    uploadFile(client, file, attempt);
                    checkIntegrity(client, file);
                    // Reached only after the transfer and the optional verification have both
                    // succeeded. The next line then ends the retry loop.
                    resultMessage = strings[1] + localFile + strings[0];
                    break;
                } catch (Exception ex) {
                    // Earlier failures are swallowed and the loop tries again. With retryLimit 1,
                    // an error at attempt 0 is dropped, and an error at attempt 1 reaches the
                    // caller.
                    if (attempt == retryLimit) {
                        throw ex;
                    }
                } finally {
                    // Disconnects after every attempt, including a successful one, so each retry
                    // connects again from scratch.
                    client.disconnect();
                }
            }
        } finally {
            IOTools.close(client.getDebugStream());
        }
    }

    private static final String[] strings;

    /**
     * XORs each char in place with one of five keys, chosen by its index mod 5, and returns the
     * interned String. The argument array is overwritten.
     */
    private static final String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x6f;
                    break;
                case 1:
                    c ^= 0x0d;
                    break;
                case 2:
                    c ^= 0x48;
                    break;
                case 3:
                    c ^= 0x5a;
                    break;
                default:
                    c ^= 0x6e;
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    /**
     * Returns the chars of str. Only a one-char input gets an extra XOR with the default-branch
     * key before decodeString runs.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    static {
        DESCRIPTION = decodeString(toXorChars(""));
        strings = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(new String[]{
                        decodeString(toXorChars("")),
                        decodeString(toXorChars("")),
                        decodeString(toXorChars(""))
                })),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new ChoiceField(new String[]{
                        "", "", "", ""
                })),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    // later attempts try to resume from the remote file's current size
    private void uploadFile(Ftp client, File file, int attempt) throws FtpException {
        // Attempt 0 always sends the whole file. Later attempts first try to continue a partial
        // upload.
        if (!(attempt > 0)) {
            client.upload(file);
        } else {
            try {
                // The resume offset is the size the server reports for file.getName(). If either
                // getFilesize or resumeUpload throws, the catch falls back to a full upload.
                client.resumeUpload(file, client.getFilesize(file.getName()));
            } catch (Exception ex) {
                client.upload(file);
            }
        }
    }

    /**
     * Verification is skipped silently when performChecksum is false or the server lacks the
     * feature named by strings[2].
     */
    private void checkIntegrity(Ftp client, File file) throws FtpException {
        if (performChecksum) {
            if (client.isFeatureSupported(strings[2])) {
                // A mismatch throws FtpException carrying the file name. execute treats it as a
                // failed attempt, so the file may be uploaded again.
                if (!client.checksum(file, file.getName())) throw new FtpException(file.getName());
            }
        }
    }
}
